package com.solvarel.mgmt;

import com.solvarel.util.ESDataSet;
import com.solvarel.util.ESDataTuple;

import java.sql.SQLException;
import java.util.Vector;

/**
 * A data set over the rows (ESDataTuple) that its subclass lists when the
 * set is opened.
 */
public abstract class ESListDataSet implements ESDataSet
{

    Vector rows_ = null;
    int idx_ = -1;      // index of the current row, -1 before the first next()
    int high_ = -1;     // 1-based index of the last row, -1 for no bound

    //-----------------------------------------------------------------
    //		readRows
    //-----------------------------------------------------------------
    /** The rows of the set, as they stand now */
    abstract Vector readRows()
        throws SQLException;

    //-----------------------------------------------------------------
    //		open
    //-----------------------------------------------------------------
    public void open()
        throws SQLException
    {
        // Reopening reads the rows again and drops any boundaries.
        rows_ = readRows();
        idx_ = -1;
        high_ = -1;
    }

    //-----------------------------------------------------------------
    //		close
    //-----------------------------------------------------------------
    public void close()
        throws SQLException
    {
        rows_ = null;
        idx_ = -1;
        high_ = -1;
    }

    //-----------------------------------------------------------------
    //		next
    //-----------------------------------------------------------------
    public boolean next()
        throws SQLException
    {
        // next, dataAvailable and setBoundaries each open the set themselves on first use.
        if(rows_ == null)
            open();
        // Stops at the end of the rows or at high_. With high_ 3, the third next() moves idx_ to 2
        // and the fourth returns false.
        if(idx_ + 1 >= rows_.size() || (high_ >= 0 && idx_ + 1 >= high_))
            return false;
        idx_++;
        return true;
    }

    //-----------------------------------------------------------------
    //		dataAvailable
    //-----------------------------------------------------------------
    public boolean dataAvailable()
        throws SQLException
    {
        if(rows_ == null)
            open();
        // high_ is not checked here, so this can be true while next() returns false at the bound.
        return idx_ + 1 < rows_.size();
    }

    //-----------------------------------------------------------------
    //		getTuple
    //-----------------------------------------------------------------
    public ESDataTuple getTuple()
        throws SQLException
    {
        // Needs a prior next() that returned true; before that, idx_ is -1.
        return (ESDataTuple)rows_.elementAt(idx_);
    }

    //-----------------------------------------------------------------
    //		setBoundaries
    //-----------------------------------------------------------------
    /** Rows low to high, 1-based; high below low means no upper bound */
    public void setBoundaries(int low, int high)
        throws SQLException
    {
        if(rows_ == null)
            open();
        if(low < 1)
            low = 1;
        // Placed one before row low, so that the following next() lands on it: low 3 gives idx_ 1,
        // and next() makes it 2, the third row.
        idx_ = low - 2;
        // A high below low, e.g. 0, removes the upper bound.
        high_ = high >= low ? high : -1;
    }

    //-----------------------------------------------------------------
    //		isTransient
    //-----------------------------------------------------------------
    public boolean isTransient()
    {
        return false;
    }
}
