/*
 * Lists the statistics of one store's clients for the ESListDataSet cursor. readRows copies the
 * ESStat entries of that store from the shared table and sorts the copy by the chosen column.
 */
package com.solvarel.mgmt;

import java.sql.SQLException;
import java.util.Collections;
import java.util.Comparator;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Vector;

import javax.management.MBeanServer;

/**
 * The statistics (ESStat) of the clients of a store, ordered by the column
 * col, direction asc or desc.
 */
public class ESStatInstance extends ESListDataSet
{

    Hashtable stats_;
    String shopId_;
    String col_;
    boolean desc_;


    public ESStatInstance(Hashtable stats, String shopId, MBeanServer server, String col, String direction)
    {
        stats_ = stats;
        shopId_ = shopId;
        col_ = col;
        // Any direction other than desc, including null, sorts ascending.
        desc_ = "desc".equalsIgnoreCase(direction);
    }

    //-----------------------------------------------------------------
    //		readRows
    //-----------------------------------------------------------------
    Vector readRows()
        throws SQLException
    {
        Vector rows = new Vector();
        for(Enumeration e = stats_.elements(); e.hasMoreElements();)
        {
            ESStat stat = (ESStat)e.nextElement();
            // A stat whose store is null never matches.
            if(shopId_.equals(stat.store_))
                rows.addElement(stat);
        }
        Collections.sort(rows, new Comparator()
        {
            public int compare(Object a, Object b)
            {
                Comparable va = ((ESStat)a).getValue(col_);
                Comparable vb = ((ESStat)b).getValue(col_);
                int c;
                // A null value, such as the end of a live client or an unknown column, sorts
                // before every value when ascending and after every value when descending.
                if(va == null)
                    c = vb == null ? 0 : -1;
                else
                    c = vb == null ? 1 : va.compareTo(vb);
                // Collections.sort is stable, so stats that compare equal keep the order in which
                // the table enumerated them.
                return desc_ ? -c : c;
            }
        });
        return rows;
    }
}
