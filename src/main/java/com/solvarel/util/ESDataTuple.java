package com.solvarel.util;

import java.sql.SQLException;

/**
 * One row of named values, as read by the template expander.
 */
public interface ESDataTuple {

	/**
	 * ESEnumDataSet's tuples ignore the name and return their token.
	 */
	public String get(String name) throws SQLException;
}
