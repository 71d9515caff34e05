package com.solvarel.db;

import com.solvarel.util.ESDataSet;
import com.solvarel.util.ESDataTuple;

import java.sql.ResultSet;
import java.sql.ResultSetMetaData;
import java.sql.SQLException;
import java.util.Hashtable;

/**
 * A data set over the rows of a result set, read forward. Before the first next(),
 * dataAvailable() may read the first row early; that next() then stays on it, so getResultSet()
 * is always at the current row.
 */
public class ESDBDataSet implements ESDataSet {
    //~ Instance Fields ******************************************************************************

    ResultSet rs_;
    boolean   cache_;
    int       row_ = 0; // rows handed out by next()
    boolean   ahead_ = false; // dataAvailable() has read the first row before next()
    boolean   more_ = true; // the last read found a row
    /**
     * 1-based row bounds. high_ below low_ (it starts at -1) means there is no upper limit.
     */
    int       low_ = 1;
    int       high_ = -1;

    //~ Constructors *********************************************************************************

    /**
     * CONSTRUCTOR.
     *
     * @param rs The result set to read.
     * @param cache 'true': each tuple keeps a copy of its row, and stays valid once the cursor has
     *        moved on; 'false': a tuple reads the result set's current row.
     */
    public ESDBDataSet(ResultSet rs, boolean cache) {
	rs_ = rs;
	cache_ = cache;
    }

    //~ Methods **************************************************************************************

    /**
     * The result set, at the current row.
     */
    public ResultSet getResultSet() {
	return rs_;
    }

    /**
     * Nothing to do: the result set is open already.
     */
    public void open() throws SQLException {
    }

    public void close() throws SQLException {
	rs_.close();
    }

    /**
     * Moves to the next row, within the boundaries if any.
     */
    public boolean next() throws SQLException {
	// Stops at high_ without touching the cursor: with low 3 and high 5, next() gives rows 3, 4
	// and 5, then false.
	if ((high_ >= low_) && (row_ >= high_)) {
	    return false;
	}

	// The row that dataAvailable() read early is handed out now without moving the cursor.
	if (ahead_) {
	    ahead_ = false;
	}
	else if (more_) {
	    more_ = rs_.next();
	}

	if (more_) {
	    row_++;
	}

	return more_;
    }

    /**
     * Whether a row is still to come; before the first next(), the first row is read early.
     */
    public boolean dataAvailable() throws SQLException {
	// The early read happens at most once, and only before the first next().
	if ((row_ == 0) && !ahead_ && more_) {
	    more_ = rs_.next();
	    ahead_ = true;
	}

	return more_;
    }

    /**
     * The current row as a tuple.
     */
    public ESDataTuple getTuple() throws SQLException {
	Row t = new Row();

	// Without cache, the tuple reads whatever row the result set is on when get() is called.
	if (cache_) {
	    ResultSetMetaData md = rs_.getMetaData();

	    t.values_ = new Hashtable();

	    for (int i = 1; i <= md.getColumnCount(); i++) {
		String v = rs_.getString(i);

		// SQL NULL columns are left out, so get() gives null for them just as for unknown names.
		if (v != null) {
		    // The label is upper-cased, so lookups ignore case and follow column aliases.
		    t.values_.put(md.getColumnLabel(i).toUpperCase(), v);
		}
	    }
	}

	return t;
    }

    /**
     * Keeps the rows low to high (1-based, both included; high below low: no upper limit) and
     * skips the rows before low.
     */
    public void setBoundaries(int low, int high) throws SQLException {
	if (low <= 0) {
	    low = 1;
	}

	// No upper limit while skipping, so old bounds do not stop next() early.
	high_ = -1;

	// Example: low 3 skips two rows; a shorter result set ends the skip early.
	while (row_ < (low - 1)) {
	    if (!next()) {
		break;
	    }
	}

	low_ = low;
	high_ = high;
    }

    public boolean isTransient() {
	return true;
    }

    //~ Inner Classes ********************************************************************************

    /**
     * A row: its column values by name, whatever the case; null for a name that is no column.
     */
    class Row implements ESDataTuple {
	Hashtable values_ = null; // the copied values by upper-case name, with cache

	public String get(String name) throws SQLException {
	    if (values_ != null) {
		return (String) values_.get(name.toUpperCase());
	    }

	    int i;

	    try {
		// An unknown column gives null instead of an exception.
		i = rs_.findColumn(name);
	    }
	    catch (SQLException e) {
		return null;
	    }

	    return rs_.getString(i);
	}
    }
}
