/*
 * Lists the MBeans of one store's data sources as rows for the ESListDataSet cursor. readRows puts
 * the default MBean first, then each MBean in the table whose key starts with the store id and two
 * underscores. Each row is a tuple that reads its attributes from the server.
 */
package com.solvarel.mgmt;

import java.sql.SQLException;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Vector;

import javax.management.MBeanServer;
import javax.management.ObjectName;

/**
 * The data sources of a store, each an ESAllDataSourceWrapperInstance:
 * the default one (keyed by the store's name) first, then the named ones
 * (keyed by store__name).
 */
public class ESAllDataSourceInstance extends ESListDataSet
{

    Hashtable datasources_;
    String shopId_;
    ObjectName default_;
    MBeanServer server_;


    public ESAllDataSourceInstance(Hashtable datasources, String shopId, ObjectName mbeanObjectName, MBeanServer server)
    {
        datasources_ = datasources;
        shopId_ = shopId;
        default_ = mbeanObjectName;
        server_ = server;
    }

    //-----------------------------------------------------------------
    //		readRows
    //-----------------------------------------------------------------
    Vector readRows()
        throws SQLException
    {
        Vector rows = new Vector();
        // With a null default name, the list holds only the named data sources.
        if(default_ != null)
            rows.addElement(new ESAllDataSourceWrapperInstance(default_, server_));
        for(Enumeration e = datasources_.keys(); e.hasMoreElements();)
        {
            String key = (String)e.nextElement();
            // Hashtable key order is unspecified, so the named rows come in no fixed order.
            // Because the prefix includes the double underscore, store shop does not match key
            // shop2__x.
            if(key.startsWith(shopId_ + "__"))
                rows.addElement(new ESAllDataSourceWrapperInstance((ObjectName)datasources_.get(key), server_));
        }
        return rows;
    }
}
