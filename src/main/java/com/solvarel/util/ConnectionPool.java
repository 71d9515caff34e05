/*
 * Interface through which a store gets database connections by data source name and client id,
 * runs queries and updates on them, and hands them back with checkIn; the pool tests pass a null
 * data source name to connectDb and to checkIn.
 */
package com.solvarel.util;

import java.sql.Connection;
import java.sql.ResultSet;
import java.sql.SQLException;

/**
 * Hands out the database connections of a store and runs its queries and updates.
 */
public interface ConnectionPool {

	public void setShopConfig(ESShopConfiguration shopConfig, String name) throws Exception;
	public Connection connectDb(String datasourcename, String clientId) throws Exception;
	public Connection reconnectDB(String datasourcename, Connection con, String clientId) throws SQLException, Exception;
	public ResultSet queryDB(String datasourcename, String sql, Connection con, String clientId) throws SQLException;
	public Connection updateDB(String datasourcename, String sql, Connection con, String clientId) throws SQLException, Exception;
	public void checkIn(String datasourcename, Connection con, String clientId);
}
