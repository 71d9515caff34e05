package com.solvarel.mgmt;

import com.solvarel.util.ESDataTuple;

import java.sql.SQLException;

/**
 * The statistics of one client: name, store, start, last (its last access)
 * and end; the dates are in milliseconds, end is null while the client lives.
 */
public class ESStat implements ESDataTuple
{

    String name_;
    String store_;
    long start_;
    long last_;
    /**
     * 0 stands for "not ended yet", and getValue then gives null for end.
     */
    long end_ = 0;


    public ESStat(long lastaccess, String name, String store)
    {
        // A new client starts with its start and last access at the same moment.
        start_ = lastaccess;
        last_ = lastaccess;
        name_ = name;
        store_ = store;
    }

    public void setEndDate(long end)
    {
        end_ = end;
    }

    public void setLastDate(long last)
    {
        last_ = last;
    }

    //-----------------------------------------------------------------
    //		getValue
    //-----------------------------------------------------------------
    /** The value of the column name (any case), null if there is none */
    public Comparable getValue(String name)
    {
        if(name == null)
            return null;
        if(name.equalsIgnoreCase("name"))
            return name_;
        if(name.equalsIgnoreCase("store"))
            return store_;
        // The dates are returned as Long so that they sort by value, not as text.
        if(name.equalsIgnoreCase("start"))
            return new Long(start_);
        if(name.equalsIgnoreCase("last"))
            return new Long(last_);
        // end reads as null while end_ is 0, so a live client has no end value.
        if(name.equalsIgnoreCase("end") && end_ != 0)
            return new Long(end_);
        return null;
    }

    //-----------------------------------------------------------------
    //		get
    //-----------------------------------------------------------------
    public String get(String name)
        throws SQLException
    {
        Comparable value = getValue(name);
        return value == null ? null : value.toString();
    }
}
