package com.solvarel.gencode;

import com.solvarel.util.ESDataSet;
import com.solvarel.util.ESDataTuple;

import java.sql.SQLException;
import java.util.Vector;

/**
 * Wraps another data set and keeps every tuple it hands out since open, so positions already read
 * can be revisited through skip.
 */
public class ESMaterializeDataSet implements ESDataSet {

    ESDataSet dset_ = null;
    Vector    materialized_ = new Vector();

    int cursor_ = 0;
    int low_ = 0;
    int high_ = -1;

    public ESMaterializeDataSet(ESDataSet ds) throws SQLException {
        dset_ = ds;
    }

    private void materialize(ESDataTuple t) {
        materialized_.addElement(t);
    }

    public boolean next() throws SQLException {
        // The upper bound only applies once setBoundaries has set high at or above low; with the
        // defaults 0 and -1 there is no limit.
        if ((high_ >= low_) && (cursor_ >= high_))
            return false;

        // A position already materialized (after a skip back) is served again from the cache,
        // without moving the wrapped set.
        if (cursor_ < materialized_.size()) {
            cursor_ ++;
            return true;
        }

        boolean nx = dset_.next();

        if (nx) cursor_ ++;
        return nx;
    }

    public boolean dataAvailable() throws SQLException {
        if (cursor_ < materialized_.size())
            return true;

        return dset_.dataAvailable();
    }

    public ESDataTuple getTuple() throws SQLException {
        ESDataTuple t;

        // next() has moved the cursor past the current tuple; tuples already materialized are
        // served from the cache instead of the wrapped set.
        if (cursor_ <= materialized_.size()) {
            t = (ESDataTuple)materialized_.elementAt(cursor_ - 1);
        } else {
            t = dset_.getTuple();
            materialize(t);
        }

        return t;
    }

    public void open() throws SQLException {
        dset_.open();
        cursor_ = 0;
        materialized_.removeAllElements();
    }

    public void close() throws SQLException {
        dset_.close();
    }

    public boolean isTransient() {
        return true;
    }

    public boolean skip(int pos) {
        // Only positions already materialized can be reached; skipping ahead of what was read
        // fails. The next call to next() gives the tuple at pos.
        if (pos >= materialized_.size())
            return false;

        cursor_ = pos;
        return true;
    }

    public void setBoundaries(int low, int high) throws SQLException {
        // Boundaries are 1-based: low 0 or less is treated as 1, and the rows before low are
        // read (and materialized), so that next() gives row low.
        if (low <= 0) low = 1;

        low_ = low;
        high_ = high;

        while (cursor_ < low - 1 && next()) getTuple();
    }
}
