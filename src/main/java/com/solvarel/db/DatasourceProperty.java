/*
 * Holds the settings of one named data source as plain fields, with a getter and setter for each
 * and no checks or defaults beyond Java's (null strings, zero ints). ESDataSourceWrapper.init,
 * given such an object rather than null, copies its driver, URL, user, password and multiplex
 * instead of the shop's jdbc settings.
 */
package com.solvarel.db;

/**
 * The settings of one named data source, read from the shop configuration's datasource.NAME.* keys.
 */
public class DatasourceProperty {
    //~ Instance Fields ******************************************************************************

    private String name_;
    /**
     * ESDataSourceWrapper loads this class with Class.forName before opening a connection; a class
     * that cannot be found there becomes an SQLException.
     */
    private String driver_;
    private String url_;
    private String user_;
    private String password_;
    private int    minConn_;
    private int    maxConn_;
    /**
     * Clients per shared connection. Left unset it is 0, so a wrapper sharing nothing opens a new
     * connection for every client until MaxCon are open.
     */
    private int    multiplex_;
    private String sqlEncodeSubst_;
    private String sqlEncodeSeparator_;

    //~ Constructors *********************************************************************************

    /**
     * CONSTRUCTOR.
     *
     * @param name The full name of the data source (shop name, "__" and the data source's name).
     */
    public DatasourceProperty(String name) {
	name_ = name;
    }

    //~ Methods **************************************************************************************

    public String getName() {
	return name_;
    }

    public String getDriver() {
	return driver_;
    }

    public void setDriver(String driver) {
	driver_ = driver;
    }

    public String getUrl() {
	return url_;
    }

    public void setUrl(String url) {
	url_ = url;
    }

    public String getUser() {
	return user_;
    }

    public void setUser(String user) {
	user_ = user;
    }

    public String getPassword() {
	return password_;
    }

    public void setPassword(String password) {
	password_ = password;
    }

    public int getMinConn() {
	return minConn_;
    }

    public void setMinConn(int minConn) {
	minConn_ = minConn;
    }

    public int getMaxConn() {
	return maxConn_;
    }

    public void setMaxConn(int maxConn) {
	maxConn_ = maxConn;
    }

    public int getMultiplex() {
	return multiplex_;
    }

    public void setMultiplex(int multiplex) {
	multiplex_ = multiplex;
    }

    public String getSqlEncodeSubst() {
	return sqlEncodeSubst_;
    }

    public void setSqlEncodeSubst(String subst) {
	sqlEncodeSubst_ = subst;
    }

    public String getSqlEncodeSeparator() {
	return sqlEncodeSeparator_;
    }

    public void setSqlEncodeSeparator(String separator) {
	sqlEncodeSeparator_ = separator;
    }
}
