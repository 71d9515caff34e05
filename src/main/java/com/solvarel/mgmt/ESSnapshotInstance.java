package com.solvarel.mgmt;

import java.sql.SQLException;
import java.util.Hashtable;

import javax.management.MBeanServer;
import javax.management.ObjectName;

/**
 * The parameters of a client's last request: get(name) is the value of
 * the parameter name, read from the client MBean's attribute Param.
 */
public class ESSnapshotInstance extends ESMBeanTuple
{

    public ESSnapshotInstance(ObjectName name, MBeanServer server)
    {
        super(name, server);
    }

    //-----------------------------------------------------------------
    //		get
    //-----------------------------------------------------------------
    public String get(String name)
        throws SQLException
    {
        // Param is fetched anew at each get, so the values follow the client's latest request.
        Hashtable params = (Hashtable)getAttribute(server_, name_, "Param");
        if(params == null)
            return null;
        // The lookup uses the exact name, unlike the case-free columns of ESDbObject.
        Object value = params.get(name);
        return value == null ? null : value.toString();
    }
}
