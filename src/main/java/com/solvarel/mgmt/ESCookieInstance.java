package com.solvarel.mgmt;

import com.solvarel.util.ESDataTuple;

import java.sql.SQLException;

import javax.management.MBeanServer;
import javax.management.ObjectName;

/**
 * The cookie values of a client: get(name) is the value name of the
 * client MBean's attribute Cookie.
 */
public class ESCookieInstance extends ESMBeanTuple
{

    public ESCookieInstance(ObjectName name, MBeanServer server)
    {
        super(name, server);
    }

    //-----------------------------------------------------------------
    //		get
    //-----------------------------------------------------------------
    public String get(String name)
        throws SQLException
    {
        // The whole Cookie attribute is fetched again at each get. A missing MBean or cookie gives
        // null for every name.
        ESDataTuple cookie = (ESDataTuple)getAttribute(server_, name_, "Cookie");
        return cookie == null ? null : cookie.get(name);
    }
}
