/*
 * Wraps a JDBC ResultSet together with the Statement that produced it, so the pair can be handed
 * out as one ResultSet and released by one close call. Every method except close passes straight
 * through to the wrapped result set with the same arguments and returns its result unchanged. No
 * value is converted, cached or checked on the way. Cursor position, warnings and the null flag
 * that wasNull reads all live in the wrapped object, so reads and moves made through this wrapper
 * share one state with any made on the wrapped result set itself. Only close touches the
 * statement: it closes the result set first and then the statement.
 */
package com.solvarel.base;

import java.io.InputStream;
import java.io.Reader;
import java.math.BigDecimal;
import java.net.URL;
import java.sql.Array;
import java.sql.Blob;
import java.sql.Clob;
import java.sql.Date;
import java.sql.NClob;
import java.sql.Ref;
import java.sql.ResultSet;
import java.sql.ResultSetMetaData;
import java.sql.RowId;
import java.sql.SQLException;
import java.sql.SQLWarning;
import java.sql.SQLXML;
import java.sql.Statement;
import java.sql.Time;
import java.sql.Timestamp;
import java.util.Calendar;
import java.util.Map;

/**
 * Implements the whole ResultSet interface, including the forms JDBC marks deprecated, and adds
 * behaviour of its own only in close.
 */
public class ESResultSet implements ResultSet{
	/**
	 * All calls are forwarded to this result set. It must be non-null for every method except
	 * close, which checks it first. The field is package-private, so other classes in
	 * com.solvarel.base can reach it directly.
	 */
	ResultSet jdbcResultSet_;
	/**
	 * This statement is closed together with the result set, and null is allowed, in which case
	 * close only closes the result set. getStatement does not read this field.
	 */
	Statement statement_;
	/**
	 * Stores both references as given, without checks; note that the statement comes first and the
	 * result set second.
	 */
	public ESResultSet(Statement st, ResultSet rs) {
		statement_=st;
		jdbcResultSet_=rs;
	}
  /**
   * The wrapped cursor starts before the first row, so a caller calls this once before any getter.
   * It returns false once the rows are exhausted, and for zero rows the very first call already
   * returns false.
   */
  public boolean next() throws SQLException{
		return jdbcResultSet_.next();
	}
  /**
   * Closes the result set before its statement, and skips either one when it is null. If the
   * result set's close throws, the exception leaves the method before the statement line runs, so
   * the statement stays open.
   */
  public void close() throws SQLException{
		if (jdbcResultSet_!=null) jdbcResultSet_.close();
		// Because the statement is closed here, a statement given to the constructor must not be
		// shared with other open result sets or used again after this call.
		if (statement_!=null) statement_.close();
	}
	/**
	 * Answers for the last column read through any getter of this wrapper, since every getter
	 * reads the same wrapped object. For example, getInt(2) on an SQL NULL returns 0, and
	 * wasNull() then returns true.
	 */
	public boolean wasNull() throws SQLException{
		return jdbcResultSet_.wasNull();
	}
	/**
	 * Column indexes are 1-based as in JDBC, so the first column is 1. An index of 0, or one past
	 * the column count, makes the wrapped result set throw SQLException.
	 */
	public String getString(int columnIndex) throws SQLException{
		return jdbcResultSet_.getString(columnIndex);
	}
  /**
   * Returns false for SQL NULL, so a false value alone does not tell NULL apart from a stored
   * false.
   */
  public boolean getBoolean(int columnIndex) throws SQLException{
		return jdbcResultSet_.getBoolean(columnIndex);
	}
  public byte getByte(int columnIndex) throws SQLException{
		return jdbcResultSet_.getByte(columnIndex);
	}
  public short getShort(int columnIndex) throws SQLException{
		return jdbcResultSet_.getShort(columnIndex);
	}
  /**
   * Primitive getters return 0 for SQL NULL, so callers who must tell NULL from zero follow up
   * with wasNull.
   */
  public int getInt(int columnIndex) throws SQLException{
		return jdbcResultSet_.getInt(columnIndex);
	}
  public long getLong(int columnIndex) throws SQLException{
		return jdbcResultSet_.getLong(columnIndex);
	}
  public float getFloat(int columnIndex) throws SQLException{
		return jdbcResultSet_.getFloat(columnIndex);
	}
  public double getDouble(int columnIndex) throws SQLException{
		return jdbcResultSet_.getDouble(columnIndex);
	}
	/**
	 * JDBC deprecates this form that takes a scale; getBigDecimal(int) further down returns the
	 * value at full precision.
	 */
	public BigDecimal getBigDecimal(int columnIndex, int scale) throws SQLException{
		return jdbcResultSet_.getBigDecimal(columnIndex, scale);
	}
	public byte[] getBytes(int columnIndex) throws SQLException{
		return jdbcResultSet_.getBytes(columnIndex);
	}
  public Date getDate(int columnIndex) throws SQLException{
		return jdbcResultSet_.getDate(columnIndex);
	}
  public Time getTime(int columnIndex) throws SQLException{
		return jdbcResultSet_.getTime(columnIndex);
	}
  public Timestamp getTimestamp(int columnIndex) throws SQLException{
		return jdbcResultSet_.getTimestamp(columnIndex);
	}
	/**
	 * The data in a returned stream must be read before any other column is read, because the next
	 * getter call closes the stream.
	 */
	public InputStream getAsciiStream(int columnIndex) throws SQLException{
		return jdbcResultSet_.getAsciiStream(columnIndex);
	}
	/**
	 * JDBC deprecates this method; getCharacterStream is the non-deprecated way to read text as a
	 * stream.
	 */
	public InputStream getUnicodeStream(int columnIndex) throws SQLException{
		return jdbcResultSet_.getUnicodeStream(columnIndex);
	}
	public InputStream getBinaryStream(int columnIndex) throws SQLException{
		return jdbcResultSet_.getBinaryStream(columnIndex);
	}
	/**
	 * The name-based overloads resolve the label inside the wrapped result set. findColumn gives
	 * the same mapping as a 1-based index, so a loop can resolve a name once and then read by
	 * index.
	 */
	public String getString(String columnName) throws SQLException{
		return jdbcResultSet_.getString(columnName);
	}
  public boolean getBoolean(String columnName) throws SQLException{
		return jdbcResultSet_.getBoolean(columnName);
	}
  public byte getByte(String columnName) throws SQLException{
		return jdbcResultSet_.getByte(columnName);
	}
  public short getShort(String columnName) throws SQLException{
		return jdbcResultSet_.getShort(columnName);
	}
  public int getInt(String columnName) throws SQLException{
		return jdbcResultSet_.getInt(columnName);
	}
  public long getLong(String columnName) throws SQLException{
		return jdbcResultSet_.getLong(columnName);
	}
  public float getFloat(String columnName) throws SQLException{
		return jdbcResultSet_.getFloat(columnName);
	}
  public double getDouble(String columnName) throws SQLException{
		return jdbcResultSet_.getDouble(columnName);
	}
	public BigDecimal getBigDecimal(String columnName, int scale) throws SQLException{
		return jdbcResultSet_.getBigDecimal(columnName, scale);
	}
	public byte[] getBytes(String columnName) throws SQLException{
		return jdbcResultSet_.getBytes(columnName);
	}
  public Date getDate(String columnName) throws SQLException{
		return jdbcResultSet_.getDate(columnName);
	}
  public Time getTime(String columnName) throws SQLException{
		return jdbcResultSet_.getTime(columnName);
	}
  public Timestamp getTimestamp(String columnName) throws SQLException{
		return jdbcResultSet_.getTimestamp(columnName);
	}
	public InputStream getAsciiStream(String columnName) throws SQLException{
		return jdbcResultSet_.getAsciiStream(columnName);
	}
	public InputStream getUnicodeStream(String columnName) throws SQLException{
		return jdbcResultSet_.getUnicodeStream(columnName);
	}
	public InputStream getBinaryStream(String columnName) throws SQLException{
		return jdbcResultSet_.getBinaryStream(columnName);
	}
  /**
   * Only warnings chained on the wrapped result set are returned; any warnings on statement_ are
   * not included.
   */
  public SQLWarning getWarnings() throws SQLException{
		return jdbcResultSet_.getWarnings();
	}
  public void clearWarnings() throws SQLException{
		jdbcResultSet_.clearWarnings();
	}
  public String getCursorName() throws SQLException{
		return jdbcResultSet_.getCursorName();
	}
	public ResultSetMetaData getMetaData() throws SQLException{
		return jdbcResultSet_.getMetaData();
	}
	/**
	 * Unlike the primitive getters, this returns null for SQL NULL, so no wasNull check is needed
	 * after it.
	 */
	public Object getObject(int columnIndex) throws SQLException{
		return jdbcResultSet_.getObject(columnIndex);
	}
	public Object getObject(String columnName) throws SQLException{
		return jdbcResultSet_.getObject(columnName);
	}
	/**
	 * For example, with a query that selects id and then name, findColumn("name") yields 2.
	 */
	public int findColumn(String columnName) throws SQLException{
		return jdbcResultSet_.findColumn(columnName);
	}
	/**
	 * This needs a scrollable result set, and on a forward-only one the wrapped object throws
	 * SQLException. Positive rows count from the start and negative rows from the end, so
	 * absolute(1) is the first row and absolute(-1) is the last.
	 */
	public boolean absolute(int row) throws SQLException{
		return jdbcResultSet_.absolute(row);
	}
	public void afterLast() throws SQLException{
		jdbcResultSet_.afterLast();
	}
	public void beforeFirst() throws SQLException{
		jdbcResultSet_.beforeFirst();
	}
	/**
	 * Discards the update calls made on the current row since the last updateRow, and has no
	 * effect once updateRow has run.
	 */
	public void cancelRowUpdates() throws SQLException{
		jdbcResultSet_.cancelRowUpdates();
	}
	public void deleteRow() throws SQLException{
		jdbcResultSet_.deleteRow();
	}
	/**
	 * first and last below need a scrollable result set, just as absolute does.
	 */
	public boolean first() throws SQLException{
		return jdbcResultSet_.first();
	}
	public Array getArray(int i) throws SQLException{
		return jdbcResultSet_.getArray(i);
	}
	public Array getArray(String colname) throws SQLException{
		return jdbcResultSet_.getArray(colname);
	}
	/**
	 * Unlike the deprecated overload that takes a scale, this returns the value at full precision.
	 */
	public BigDecimal getBigDecimal (String columnName) throws SQLException{
		return jdbcResultSet_.getBigDecimal(columnName);
	}
	public BigDecimal getBigDecimal (int columnIndex) throws SQLException{
		return jdbcResultSet_.getBigDecimal(columnIndex);
	}
	public Blob getBlob(int i) throws SQLException{
		return jdbcResultSet_.getBlob(i);
	}
	public Blob getBlob(String colname) throws SQLException{
		return jdbcResultSet_.getBlob(colname);
	}
	public Clob getClob(int i) throws SQLException{
		return jdbcResultSet_.getClob(i);
	}
	public Clob getClob(String colname) throws SQLException{
		return jdbcResultSet_.getClob(colname);
	}
	public Reader getCharacterStream(int i) throws SQLException{
		return jdbcResultSet_.getCharacterStream(i);
	}
	public Reader getCharacterStream(String columnName) throws SQLException{
		return jdbcResultSet_.getCharacterStream(columnName);
	}
	/**
	 * The update methods further down work only when this reports CONCUR_UPDATABLE.
	 */
	public int getConcurrency() throws SQLException{
		return jdbcResultSet_.getConcurrency();
	}
	public Date getDate (int columnIndex, Calendar cal) throws SQLException{
		return jdbcResultSet_.getDate(columnIndex, cal);
	}
	public Date getDate (String columnName, Calendar cal) throws SQLException{
		return jdbcResultSet_.getDate(columnName, cal);
	}
	public int getFetchDirection() throws SQLException{
		return jdbcResultSet_.getFetchDirection();
	}
	public int getFetchSize() throws SQLException{
		return jdbcResultSet_.getFetchSize();
	}
	/**
	 * The map goes through as a raw Map; the wrapped result set uses it to look up custom mappings
	 * for SQL user-defined types.
	 */
	public Object getObject(int i, Map map) throws SQLException{
		return jdbcResultSet_.getObject(i, map);
	}
	public Object getObject(String colName, Map map) throws SQLException{
		return jdbcResultSet_.getObject(colName, map);
	}
	public Ref getRef(int i) throws SQLException{
		return jdbcResultSet_.getRef(i);
	}
	public Ref getRef(String colname) throws SQLException{
		return jdbcResultSet_.getRef(colname);
	}
	/**
	 * Returns 0 when there is no current row, for example before next is first called or after the
	 * last row.
	 */
	public int getRow() throws SQLException{
		return jdbcResultSet_.getRow();
	}
	/**
	 * Returns the statement reported by the wrapped result set, not the statement_ field, so the
	 * two can differ when the constructor was given a different statement or null.
	 */
	public Statement getStatement() throws SQLException{
		return jdbcResultSet_.getStatement();
	}
	/**
	 * The Calendar variants use the calendar's time zone to build the value when the database
	 * stores it without one.
	 */
	public Time getTime(int columnIndex, Calendar cal) throws SQLException{
		return jdbcResultSet_.getTime(columnIndex, cal);
	}
	public Time getTime(String columnName, Calendar cal) throws SQLException{
		return jdbcResultSet_.getTime(columnName, cal);
	}
	public Timestamp getTimestamp(int columnIndex, Calendar cal) throws SQLException{
		return jdbcResultSet_.getTimestamp(columnIndex, cal);
	}
	public Timestamp getTimestamp(String columnName, Calendar cal) throws SQLException{
		return jdbcResultSet_.getTimestamp(columnName, cal);
	}
	public int getType() throws SQLException{
		return jdbcResultSet_.getType();
	}
	/**
	 * This is valid only while the cursor is on the insert row. The order is moveToInsertRow, then
	 * the update calls, then insertRow, then moveToCurrentRow to go back.
	 */
	public void insertRow() throws SQLException{
		jdbcResultSet_.insertRow();
	}
	/**
	 * Returns false for an empty result set, because there are no rows to be after; isBeforeFirst
	 * behaves the same way on an empty result set.
	 */
	public boolean isAfterLast() throws SQLException{
		return jdbcResultSet_.isAfterLast();
	}
	public boolean isBeforeFirst() throws SQLException{
		return jdbcResultSet_.isBeforeFirst();
	}
	public boolean isLast() throws SQLException{
		return jdbcResultSet_.isLast();
	}
	public boolean isFirst() throws SQLException{
		return jdbcResultSet_.isFirst();
	}
	public boolean last() throws SQLException{
		return jdbcResultSet_.last();
	}
	public void moveToCurrentRow() throws SQLException{
		jdbcResultSet_.moveToCurrentRow();
	}
	public void moveToInsertRow() throws SQLException{
		jdbcResultSet_.moveToInsertRow();
	}
	public boolean previous() throws SQLException{
		return jdbcResultSet_.previous();
	}
	/**
	 * Reloads the current row from the database and drops pending update calls; it is not allowed
	 * while the cursor is on the insert row.
	 */
	public void refreshRow() throws SQLException{
		jdbcResultSet_.refreshRow();
	}
	/**
	 * Moves by a signed count from the current row: from row 3, relative(2) goes to row 5 and
	 * relative(-1) goes to row 2. It returns false when the move lands before the first row or
	 * after the last row.
	 */
	public boolean relative(int rows) throws SQLException{
		return jdbcResultSet_.relative(rows);
	}
	public boolean rowDeleted() throws SQLException{
		return jdbcResultSet_.rowDeleted();
	}
	public boolean rowInserted() throws SQLException{
		return jdbcResultSet_.rowInserted();
	}
	public boolean rowUpdated() throws SQLException{
		return jdbcResultSet_.rowUpdated();
	}
	public void setFetchDirection(int direction) throws SQLException{
		jdbcResultSet_.setFetchDirection(direction);
	}
	/**
	 * This is only a hint for how many rows the driver fetches per round trip; a value of 0 leaves
	 * the choice to the driver.
	 */
	public void setFetchSize(int rows) throws SQLException{
		jdbcResultSet_.setFetchSize(rows);
	}
	/**
	 * The int-length stream updaters come from the earlier JDBC interface. The long-length and
	 * length-less variants further down are forwarded in the same way.
	 */
	public void updateAsciiStream(int columnIndex, InputStream x, int length) throws SQLException{
		jdbcResultSet_.updateAsciiStream(columnIndex, x, length);
	}
	public void updateAsciiStream(String columnName, InputStream x, int length) throws SQLException{
		jdbcResultSet_.updateAsciiStream(columnName, x, length);
	}
	public void updateBigDecimal(int columnIndex, BigDecimal x) throws SQLException{
		jdbcResultSet_.updateBigDecimal(columnIndex, x);
	}
	public void updateBigDecimal(String columnName, BigDecimal x) throws SQLException{
		jdbcResultSet_.updateBigDecimal(columnName, x);
	}
	public void updateBinaryStream(int columnIndex, InputStream x, int length) throws SQLException{
		jdbcResultSet_.updateBinaryStream(columnIndex, x, length);
	}
	public void updateBinaryStream(String columnName, InputStream x, int length) throws SQLException{
		jdbcResultSet_.updateBinaryStream(columnName, x, length);
	}
	public void updateBoolean(int columnIndex, boolean x) throws SQLException{
		jdbcResultSet_.updateBoolean(columnIndex, x);
	}
	public void updateBoolean(String columnName, boolean x) throws SQLException{
		jdbcResultSet_.updateBoolean(columnName, x);
	}
	public void updateByte(int columnIndex, byte x) throws SQLException{
		jdbcResultSet_.updateByte(columnIndex, x);
	}
	public void updateByte(String columnName, byte x) throws SQLException{
		jdbcResultSet_.updateByte(columnName, x);
	}
	public void updateBytes(int columnIndex, byte[] x) throws SQLException{
		jdbcResultSet_.updateBytes(columnIndex, x);
	}
	public void updateBytes(String columnName, byte[] x) throws SQLException{
		jdbcResultSet_.updateBytes(columnName, x);
	}
	public void updateCharacterStream(int columnIndex, Reader x, int length) throws SQLException{
		jdbcResultSet_.updateCharacterStream(columnIndex, x, length);
	}
	public void updateCharacterStream(String columnName, Reader reader, int length) throws SQLException{
		jdbcResultSet_.updateCharacterStream(columnName, reader, length);
	}
	public void updateDate(int columnIndex, Date x) throws SQLException{
		jdbcResultSet_.updateDate(columnIndex, x);
	}
	public void updateDate(String columnName, Date x) throws SQLException{
		jdbcResultSet_.updateDate(columnName, x);
	}
	public void updateDouble(int columnIndex, double x) throws SQLException{
		jdbcResultSet_.updateDouble(columnIndex, x);
	}
	public void updateDouble(String columnName, double x) throws SQLException{
		jdbcResultSet_.updateDouble(columnName, x);
	}
	public void updateFloat(int columnIndex, float x) throws SQLException{
		jdbcResultSet_.updateFloat(columnIndex, x);
	}
	public void updateFloat(String columnName, float x) throws SQLException{
		jdbcResultSet_.updateFloat(columnName, x);
	}
	public void updateInt(int columnIndex, int x) throws SQLException{
		jdbcResultSet_.updateInt(columnIndex, x);
	}
	public void updateInt(String columnName, int x) throws SQLException{
		jdbcResultSet_.updateInt(columnName, x);
	}
	public void updateLong(int columnIndex, long x) throws SQLException{
		jdbcResultSet_.updateLong(columnIndex, x);
	}
	public void updateLong(String columnName, long x) throws SQLException{
		jdbcResultSet_.updateLong(columnName, x);
	}
	public void updateNull(int columnIndex) throws SQLException{
		jdbcResultSet_.updateNull(columnIndex);
	}
	public void updateNull(String columnName) throws SQLException{
		jdbcResultSet_.updateNull(columnName);
	}
	public void updateObject(int columnIndex, Object x) throws SQLException{
		jdbcResultSet_.updateObject(columnIndex, x);
	}
	/**
	 * scale is the number of digits after the decimal point, and it applies to DECIMAL and NUMERIC
	 * values.
	 */
	public void updateObject(int columnIndex, Object x, int scale) throws SQLException{
		jdbcResultSet_.updateObject(columnIndex, x, scale);
	}
	public void updateObject(String columnName, Object x) throws SQLException{
		jdbcResultSet_.updateObject(columnName, x);
	}
	public void updateObject(String columnName, Object x, int scale) throws SQLException{
		jdbcResultSet_.updateObject(columnName, x, scale);
	}
	/**
	 * Writes the pending update calls on the current row to the database. Without this call,
	 * moving the cursor away discards those changes.
	 */
	public void updateRow() throws SQLException{
		jdbcResultSet_.updateRow();
	}
	public void updateShort(int columnIndex, short x) throws SQLException{
		jdbcResultSet_.updateShort(columnIndex, x);
	}
	public void updateShort(String columnName, short x) throws SQLException{
		jdbcResultSet_.updateShort(columnName, x);
	}
	public void updateString(int columnIndex, String x) throws SQLException{
		jdbcResultSet_.updateString(columnIndex, x);
	}
	public void updateString(String columnName, String x) throws SQLException{
		jdbcResultSet_.updateString(columnName, x);
	}
	public void updateTime(int columnIndex, Time x) throws SQLException{
		jdbcResultSet_.updateTime(columnIndex, x);
	}
	public void updateTime(String columnName, Time x) throws SQLException{
		jdbcResultSet_.updateTime(columnName, x);
	}
	public void updateTimestamp(int columnIndex, Timestamp x) throws SQLException{
		jdbcResultSet_.updateTimestamp(columnIndex, x);
	}
	public void updateTimestamp(String columnName, Timestamp x) throws SQLException{
		jdbcResultSet_.updateTimestamp(columnName, x);
	}
	public URL getURL(int columnIndex) throws SQLException{
		return jdbcResultSet_.getURL(columnIndex);
	}
	public URL getURL(String columnName) throws SQLException{
		return jdbcResultSet_.getURL(columnName);
	}
	public void updateRef(int columnIndex, Ref x) throws SQLException{
		jdbcResultSet_.updateRef(columnIndex, x);
	}
	public void updateRef(String columnName, Ref x) throws SQLException{
		jdbcResultSet_.updateRef(columnName, x);
	}
	public void updateBlob(int columnIndex, Blob x) throws SQLException{
		jdbcResultSet_.updateBlob(columnIndex, x);
	}
	public void updateBlob(String columnName, Blob x) throws SQLException{
		jdbcResultSet_.updateBlob(columnName, x);
	}
	public void updateClob(int columnIndex, Clob x) throws SQLException{
		jdbcResultSet_.updateClob(columnIndex, x);
	}
	public void updateClob(String columnName, Clob x) throws SQLException{
		jdbcResultSet_.updateClob(columnName, x);
	}
	public void updateArray(int columnIndex, Array x) throws SQLException{
		jdbcResultSet_.updateArray(columnIndex, x);
	}
	public void updateArray(String columnName, Array x) throws SQLException{
		jdbcResultSet_.updateArray(columnName, x);
	}
	public RowId getRowId(int columnIndex) throws SQLException{
		return jdbcResultSet_.getRowId(columnIndex);
	}
	public RowId getRowId(String columnName) throws SQLException{
		return jdbcResultSet_.getRowId(columnName);
	}
	public void updateRowId(int columnIndex, RowId x) throws SQLException{
		jdbcResultSet_.updateRowId(columnIndex, x);
	}
	public void updateRowId(String columnName, RowId x) throws SQLException{
		jdbcResultSet_.updateRowId(columnName, x);
	}
	public int getHoldability() throws SQLException{
		return jdbcResultSet_.getHoldability();
	}
	/**
	 * Reports only on the wrapped result set and says nothing about whether statement_ is closed.
	 */
	public boolean isClosed() throws SQLException{
		return jdbcResultSet_.isClosed();
	}
	/**
	 * The N-prefixed methods handle national character types, NCHAR, NVARCHAR and NCLOB, rather
	 * than the plain character types.
	 */
	public void updateNString(int columnIndex, String x) throws SQLException{
		jdbcResultSet_.updateNString(columnIndex, x);
	}
	public void updateNString(String columnName, String x) throws SQLException{
		jdbcResultSet_.updateNString(columnName, x);
	}
	public void updateNClob(int columnIndex, NClob x) throws SQLException{
		jdbcResultSet_.updateNClob(columnIndex, x);
	}
	public void updateNClob(String columnName, NClob x) throws SQLException{
		jdbcResultSet_.updateNClob(columnName, x);
	}
	public NClob getNClob(int columnIndex) throws SQLException{
		return jdbcResultSet_.getNClob(columnIndex);
	}
	public NClob getNClob(String columnName) throws SQLException{
		return jdbcResultSet_.getNClob(columnName);
	}
	public SQLXML getSQLXML(int columnIndex) throws SQLException{
		return jdbcResultSet_.getSQLXML(columnIndex);
	}
	public SQLXML getSQLXML(String columnName) throws SQLException{
		return jdbcResultSet_.getSQLXML(columnName);
	}
	public void updateSQLXML(int columnIndex, SQLXML x) throws SQLException{
		jdbcResultSet_.updateSQLXML(columnIndex, x);
	}
	public void updateSQLXML(String columnName, SQLXML x) throws SQLException{
		jdbcResultSet_.updateSQLXML(columnName, x);
	}
	public String getNString(int columnIndex) throws SQLException{
		return jdbcResultSet_.getNString(columnIndex);
	}
	public String getNString(String columnName) throws SQLException{
		return jdbcResultSet_.getNString(columnName);
	}
	public Reader getNCharacterStream(int columnIndex) throws SQLException{
		return jdbcResultSet_.getNCharacterStream(columnIndex);
	}
	public Reader getNCharacterStream(String columnName) throws SQLException{
		return jdbcResultSet_.getNCharacterStream(columnName);
	}
	public void updateNCharacterStream(int columnIndex, Reader x, long length) throws SQLException{
		jdbcResultSet_.updateNCharacterStream(columnIndex, x, length);
	}
	public void updateNCharacterStream(String columnName, Reader reader, long length) throws SQLException{
		jdbcResultSet_.updateNCharacterStream(columnName, reader, length);
	}
	public void updateAsciiStream(int columnIndex, InputStream x, long length) throws SQLException{
		jdbcResultSet_.updateAsciiStream(columnIndex, x, length);
	}
	public void updateBinaryStream(int columnIndex, InputStream x, long length) throws SQLException{
		jdbcResultSet_.updateBinaryStream(columnIndex, x, length);
	}
	public void updateCharacterStream(int columnIndex, Reader x, long length) throws SQLException{
		jdbcResultSet_.updateCharacterStream(columnIndex, x, length);
	}
	public void updateAsciiStream(String columnName, InputStream x, long length) throws SQLException{
		jdbcResultSet_.updateAsciiStream(columnName, x, length);
	}
	public void updateBinaryStream(String columnName, InputStream x, long length) throws SQLException{
		jdbcResultSet_.updateBinaryStream(columnName, x, length);
	}
	public void updateCharacterStream(String columnName, Reader reader, long length) throws SQLException{
		jdbcResultSet_.updateCharacterStream(columnName, reader, length);
	}
	public void updateBlob(int columnIndex, InputStream inputStream, long length) throws SQLException{
		jdbcResultSet_.updateBlob(columnIndex, inputStream, length);
	}
	public void updateBlob(String columnName, InputStream inputStream, long length) throws SQLException{
		jdbcResultSet_.updateBlob(columnName, inputStream, length);
	}
	public void updateClob(int columnIndex, Reader reader, long length) throws SQLException{
		jdbcResultSet_.updateClob(columnIndex, reader, length);
	}
	public void updateClob(String columnName, Reader reader, long length) throws SQLException{
		jdbcResultSet_.updateClob(columnName, reader, length);
	}
	public void updateNClob(int columnIndex, Reader reader, long length) throws SQLException{
		jdbcResultSet_.updateNClob(columnIndex, reader, length);
	}
	public void updateNClob(String columnName, Reader reader, long length) throws SQLException{
		jdbcResultSet_.updateNClob(columnName, reader, length);
	}
	/**
	 * With no length given, the driver reads the stream until it reaches the end.
	 */
	public void updateNCharacterStream(int columnIndex, Reader x) throws SQLException{
		jdbcResultSet_.updateNCharacterStream(columnIndex, x);
	}
	public void updateNCharacterStream(String columnName, Reader reader) throws SQLException{
		jdbcResultSet_.updateNCharacterStream(columnName, reader);
	}
	public void updateAsciiStream(int columnIndex, InputStream x) throws SQLException{
		jdbcResultSet_.updateAsciiStream(columnIndex, x);
	}
	public void updateBinaryStream(int columnIndex, InputStream x) throws SQLException{
		jdbcResultSet_.updateBinaryStream(columnIndex, x);
	}
	public void updateCharacterStream(int columnIndex, Reader x) throws SQLException{
		jdbcResultSet_.updateCharacterStream(columnIndex, x);
	}
	public void updateAsciiStream(String columnName, InputStream x) throws SQLException{
		jdbcResultSet_.updateAsciiStream(columnName, x);
	}
	public void updateBinaryStream(String columnName, InputStream x) throws SQLException{
		jdbcResultSet_.updateBinaryStream(columnName, x);
	}
	public void updateCharacterStream(String columnName, Reader reader) throws SQLException{
		jdbcResultSet_.updateCharacterStream(columnName, reader);
	}
	public void updateBlob(int columnIndex, InputStream inputStream) throws SQLException{
		jdbcResultSet_.updateBlob(columnIndex, inputStream);
	}
	public void updateBlob(String columnName, InputStream inputStream) throws SQLException{
		jdbcResultSet_.updateBlob(columnName, inputStream);
	}
	public void updateClob(int columnIndex, Reader reader) throws SQLException{
		jdbcResultSet_.updateClob(columnIndex, reader);
	}
	public void updateClob(String columnName, Reader reader) throws SQLException{
		jdbcResultSet_.updateClob(columnName, reader);
	}
	public void updateNClob(int columnIndex, Reader reader) throws SQLException{
		jdbcResultSet_.updateNClob(columnIndex, reader);
	}
	public void updateNClob(String columnName, Reader reader) throws SQLException{
		jdbcResultSet_.updateNClob(columnName, reader);
	}
	/**
	 * Asks the wrapped result set to convert the column to the given class. An unsupported
	 * conversion fails there with SQLException.
	 */
	public <T> T getObject(int columnIndex, Class<T> type) throws SQLException{
		return jdbcResultSet_.getObject(columnIndex, type);
	}
	public <T> T getObject(String columnName, Class<T> type) throws SQLException{
		return jdbcResultSet_.getObject(columnName, type);
	}
	/**
	 * The request goes straight to the wrapped result set, so the answer concerns that object and
	 * its driver rather than this wrapper class; isWrapperFor below works the same way.
	 */
	public <T> T unwrap(Class<T> iface) throws SQLException{
		return jdbcResultSet_.unwrap(iface);
	}
	public boolean isWrapperFor(Class<?> iface) throws SQLException{
		return jdbcResultSet_.isWrapperFor(iface);
	}
}
