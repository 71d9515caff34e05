package com.solvarel.db;

import com.solvarel.base.ESClient;
import com.solvarel.base.ESServletRequest;
import com.solvarel.util.ESDataTuple;
import com.solvarel.util.ESDbMapper;

import java.math.BigDecimal;
import java.sql.Connection;
import java.sql.ResultSet;
import java.sql.ResultSetMetaData;
import java.sql.SQLException;
import java.sql.Statement;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Vector;

/**
 * One row of a table, held as ESColumn values. The columns and their types come from a result
 * set's metadata, or from the table's own.
 */
public class ESDbObject implements ESDataTuple {
    //~ Instance Fields ******************************************************************************

    protected ESClient   session_ = null;
    protected ESDbMapper map_ = null;
    protected String     table_ = null;

    // The column names in the table's order, and the ESColumn of each by upper-case name
    protected Vector    names_ = new Vector();
    protected Hashtable columns_ = new Hashtable();

    //~ Constructors *********************************************************************************

    /**
     * CONSTRUCTOR. The object has no column until initialize is called.
     */
    public ESDbObject() {
    }

    /**
     * CONSTRUCTOR.
     *
     * @param session The client whose database holds the table.
     * @param table The table's name, renamed through the client's ESDbMapper.
     * @param rs The result set whose current row gives the values; null for an empty row.
     */
    public ESDbObject(ESClient session, String table, ResultSet rs) throws SQLException {
	session_ = session;
	map_ = session.getDbMapper();
	// The name is kept as the mapper gives it, so every query built from table_ uses the
	// database's own table name.
	table_ = map_.getTable(table);

	if (rs == null) {
	    // WHERE 1=0 matches no row, so the query returns only the metadata, from which the columns
	    // and their types are read.
	    ResultSet empty = session_.queryDB("SELECT * FROM " + table_ + " WHERE 1=0");

	    try {
		// No current row exists on an empty result, so no value is read and every column starts
		// null.
		readColumns(empty, false);
	    }
	    finally {
		// Closed even when reading the metadata throws.
		empty.close();
	    }
	}
	else {
	    readColumns(rs, true);
	}
    }

    //~ Methods **************************************************************************************

    /**
     * Sets the table and its columns up on a connection.
     *
     * @param c The database connection.
     * @param table The table's name.
     * @param rs The result set whose current row gives the values; null for an empty row.
     */
    public void initialize(Connection c, String table, ResultSet rs) throws SQLException {
	// The name is taken as given here; this path does not go through the client's mapper.
	table_ = table;

	if (rs == null) {
	    Statement st = c.createStatement();

	    try {
		readColumns(st.executeQuery("SELECT * FROM " + table_ + " WHERE 1=0"), false);
	    }
	    finally {
		// Closing the statement also closes the result set it produced.
		st.close();
	    }
	}
	else {
	    readColumns(rs, true);
	}
    }

    /**
     * Reads the columns from the metadata, and their values from the current row if asked.
     */
    private void readColumns(ResultSet rs, boolean values) throws SQLException {
	ResultSetMetaData md = rs.getMetaData();

	// JDBC columns are numbered from 1.
	for (int i = 1; i <= md.getColumnCount(); i++) {
	    String name = md.getColumnLabel(i);

	    names_.addElement(name);
	    // Keyed by upper case so lookups ignore case, while names_ keeps each label as given and
	    // in order. Two labels differing only in case share one entry, and the later one wins.
	    columns_.put(name.toUpperCase(),
		new ESColumn(values ? rs.getString(i) : null, md.getColumnType(i), !md.isReadOnly(i)));
	}
    }

    /**
     * The column of that name, whatever the case.
     *
     * @throws SQLException when the table has no such column
     */
    private ESColumn column(String name) throws SQLException {
	ESColumn c = (ESColumn) columns_.get(name.toUpperCase());

	// Unlike get, a missing column is an error here.
	if (c == null) {
	    throw new SQLException("ESDbObject: no column " + name + " in " + table_);
	}

	return c;
    }

    /**
     * Returns the value of a column, whatever the case of its name; null if there is no such column.
     */
    public String get(String name) throws SQLException {
	ESColumn c = (ESColumn) columns_.get(name.toUpperCase());

	return (c == null) ? null : c.getString();
    }

    /**
     * Returns the value of a column as a number; 0 when it is empty.
     */
    public double getDouble(String name) throws SQLException {
	// the column itself: a subclass's get may compute the value from getDouble (ESOrder's TotalPrice)
	ESColumn c = (ESColumn) columns_.get(name.toUpperCase());
	String v = (c == null) ? null : c.getString();

	// A null or blank value counts as 0 rather than an error.
	if ((v == null) || (v.trim().length() == 0)) {
	    return 0.0;
	}

	try {
	    // Trimmed so that surrounding spaces, as in " 12.5 ", do not make the parse fail.
	    return Double.valueOf(v.trim()).doubleValue();
	}
	catch (NumberFormatException e) {
	    throw new SQLException("ESDbObject: " + name + " is not a number: " + v);
	}
    }

    /**
     * Throws for a column the row lacks, where get would return null.
     */
    public void set(String name, String val) throws SQLException {
	column(name).set(val);
    }

    public void set(String name, int val) throws SQLException {
	set(name, Integer.toString(val));
    }

    public void set(String name, long val) throws SQLException {
	set(name, Long.toString(val));
    }

    /**
     * Double.toString may give exponent form, e.g. 1.0E7 for ten million, which value() still
     * parses as a BigDecimal.
     */
    public void set(String name, double val) throws SQLException {
	set(name, Double.toString(val));
    }

    /**
     * Sets every column that the request names.
     */
    public void setFromRequest(ESServletRequest req) throws SQLException {
	Enumeration e = req.getParameterNames();

	while (e.hasMoreElements()) {
	    String name = (String) e.nextElement();

	    // Parameters that are not columns are skipped, so a request may carry other fields.
	    if (columns_.get(name.toUpperCase()) != null) {
		set(name, req.getParameter(name));
	    }
	}
    }

    /**
     * Empties every column; none is set any more.
     */
    public void clearValues() {
	for (int i = 0; i < names_.size(); i++) {
	    String   key = ((String) names_.elementAt(i)).toUpperCase();
	    ESColumn c = (ESColumn) columns_.get(key);

	    // A fresh ESColumn replaces the old one; it keeps the type and writability but not the
	    // value.
	    columns_.put(key, new ESColumn(null, c.type_, c.isWritable()));
	}
    }

    /**
     * The value of a column for the database: null for no value, a BigDecimal for a number, else
     * the text.
     */
    private Object value(String name, ESColumn c) throws SQLException {
	String v = c.getString();

	if (!c.isNumeric()) {
	    return v;
	}

	// A blank number becomes SQL NULL, not 0.
	if ((v == null) || (v.trim().length() == 0)) {
	    return null;
	}

	try {
	    // BigDecimal keeps the digits as written, e.g. 19.90 stays 19.90 instead of passing
	    // through a double.
	    return new BigDecimal(v.trim());
	}
	catch (NumberFormatException e) {
	    throw new SQLException("ESDbObject: " + name + " is not a number: " + v);
	}
    }

    /**
     * Returns the INSERT statement of the set columns: numbers bare, text quoted.
     */
    public String insertQuery() throws SQLException {
	StringBuffer cols = new StringBuffer();
	StringBuffer vals = new StringBuffer();

	for (int i = 0; i < names_.size(); i++) {
	    String   name = (String) names_.elementAt(i);
	    ESColumn c = (ESColumn) columns_.get(name.toUpperCase());

	    // Only changed, writable columns go into the statement.
	    if (!c.valueChanged() || !c.isWritable()) {
		continue;
	    }

	    // The separator goes before every column but the first, in both lists alike.
	    if (cols.length() > 0) {
		cols.append(", ");
		vals.append(", ");
	    }

	    Object v = value(name, c);

	    cols.append(name);

	    if (v == null) {
		vals.append("NULL");
	    }
	    else if (v instanceof BigDecimal) {
		vals.append(v.toString());
	    }
	    else {
		// Quotes inside the text are doubled, e.g. it's becomes 'it''s'.
		vals.append("'").append(((String) v).replace("'", "''")).append("'");
	    }
	}

	// With no changed column the result is INSERT INTO table () VALUES ().
	return new StringBuffer().append("INSERT INTO ").append(table_).append(" (").append(cols)
	    .append(") VALUES (").append(vals).append(")").toString();
    }

    /**
     * Writes the changed columns to the rows that match the condition, the values as parameters.
     *
     * @param where The SQL condition, without WHERE.
     */
    public void saveChanges(String where) throws SQLException {
	StringBuffer sql = new StringBuffer().append("UPDATE ").append(table_).append(" SET ");
	Vector       values = new Vector();

	for (int i = 0; i < names_.size(); i++) {
	    String   name = (String) names_.elementAt(i);
	    ESColumn c = (ESColumn) columns_.get(name.toUpperCase());

	    if (!c.valueChanged() || !c.isWritable()) {
		continue;
	    }

	    // values holds one entry per column already added, so it tells whether a separator is due.
	    if (values.size() > 0) {
		sql.append(", ");
	    }

	    sql.append(name).append("=?");
	    // Values are added in the same order as the placeholders.
	    values.addElement(value(name, c));
	}

	// With nothing changed, no statement is sent and where is not used.
	if (values.isEmpty()) {
	    return;
	}

	// The condition is appended as given.
	sql.append(" WHERE ").append(where);

	session_.updateDB(sql.toString(), values.toArray());
    }
}
