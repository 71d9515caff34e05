package com.solvarel.util;

import java.sql.SQLException;

/**
 * A set of rows (ESDataTuple) that the template expander loops on.
 */
public interface ESDataSet {

	public void open() throws SQLException;
	public void close() throws SQLException;
	public boolean next() throws SQLException;
	public boolean dataAvailable() throws SQLException;
	public ESDataTuple getTuple() throws SQLException;
	/**
	 * Boundaries are 1-based and set after open, which resets them in ESEnumDataSet.
	 */
	public void setBoundaries(int low, int high) throws SQLException;
	public boolean isTransient();
}
