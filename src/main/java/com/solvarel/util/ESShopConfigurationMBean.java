/*
 * Get and set pairs for the shop configuration attributes that the administration reads and
 * changes: the JDBC driver, URL, user and password, the cart, pool and driver classes, the pool
 * sizes, timeout and file names. Conffilename has only a getter, so the administration can read it
 * but not change it.
 */
package com.solvarel.util;

/**
 * Describes the attributes of ESShopConfiguration seen by the administration.
 */
public interface ESShopConfigurationMBean {

	public String getJdbcDriverClass();
	public void setJdbcDriverClass(String driverclass);
	public String getCartClass();
	public void setCartClass(String cartclass);
	public String getConnectionPoolClass();
	public void setConnectionPoolClass(String poolclass);
	public String getDataSourceName();
	public void setDataSourceName(String datasourcename);
	public String getJdbcUser();
	public void setJdbcUser(String user);
	public String getJdbcPassword();
	public void setJdbcPassword(String password);
	public String getJdbcUrl();
	public void setJdbcUrl(String jdbcurl);
	/**
	 * The pool tests rely on these sizes: under MaxConn 1 and Multiplex 2 two clients share one
	 * connection and a third gets none, and an idle connection stays open under MinConn 2.
	 */
	public int getMaxConn();
	public void setMaxConn(int maxconn);
	public int getMinConn();
	public void setMinConn(int minconn);
	public int getMultiplex();
	public void setMultiplex(int multiplex);
	public String getJdbcTestStmt();
	public void setJdbcTestStmt(String jdbcteststmt);
	public boolean isGC();
	public void setGC(boolean gc);
	public int getCheckLevelObject();
	public void setCheckLevelObject(int checklevelobject);
	public String getDriverClass();
	public void setDriverClass(String driverclass);
	public int getTimeout();
	public void setTimeout(int time);
	public String getDelegatefile();
	public void setDelegatefile(String dfile);
	public String getConffilename();
	public String getOfftmpl();
	public void setOfftmpl(String off);
	public String getMbeanserver();
	public void setMbeanserver(String mbeanserver);
}
