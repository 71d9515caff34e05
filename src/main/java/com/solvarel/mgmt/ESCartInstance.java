/*
 * Lists a cart's lines for the ESListDataSet cursor by reading the Content table of the cart MBean
 * each time the set is opened. A missing MBean or attribute gives an empty list.
 */
package com.solvarel.mgmt;

import java.sql.SQLException;
import java.util.Hashtable;
import java.util.Vector;

import javax.management.MBeanServer;
import javax.management.ObjectName;

/**
 * The lines of a cart (ESCartItem tuples), read from the cart MBean's
 * attribute Content.
 */
public class ESCartInstance extends ESListDataSet
{

    ObjectName name_;
    MBeanServer server_;


    public ESCartInstance(ObjectName name, MBeanServer server)
    {
        name_ = name;
        server_ = server;
    }

    //-----------------------------------------------------------------
    //		readRows
    //-----------------------------------------------------------------
    Vector readRows()
        throws SQLException
    {
        Hashtable content = (Hashtable)ESMBeanTuple.getAttribute(server_, name_, "Content");
        if(content == null)
            return new Vector();
        // The lines follow the Hashtable's value order, which is unspecified.
        return new Vector(content.values());
    }
}
