package com.solvarel.db;

import com.solvarel.util.DataSourceWrapper;
import com.solvarel.util.ESCategory;
import com.solvarel.util.ESShopConfiguration;
import com.solvarel.util.LogWriter;

import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.SQLException;
import java.sql.Statement;
import java.util.Vector;

import org.apache.log4j.Category;

/**
 * A pool of connections to one database. A connection serves up to Multiplex clients at once; a
 * new one is opened while fewer than MaxCon are open. A connection that no client uses any more
 * is closed when more than MinCon are open, and an idle one is tested with JdbcTestStmt before it
 * is handed out again.
 */
public class ESDataSourceWrapper implements DataSourceWrapper, ESDataSourceWrapperMBean {
    //~ Instance Fields ******************************************************************************

    private String  name_;
    private String  driver_;
    private String  url_;
    private String  user_;
    private String  password_;
    /**
     * Defaults: no connection kept idle, at most one connection, and one client per connection.
     */
    private int     minCon_ = 0;
    private int     maxCon_ = 1;
    private int     multiplex_ = 1;
    private int     checkLevelObject_ = 0;
    private String  jdbcTestStmt_;
    private boolean debug_ = false;

    // The open connections, one PoolEntry each
    private Vector pool_ = new Vector();

    // Logger
    private Category logger;

    //~ Constructors *********************************************************************************

    /**
     * CONSTRUCTOR.
     *
     * @param name The name of the shop, used for the logging categories.
     */
    public ESDataSourceWrapper(String name) {
	name_ = name;
	logger = ESCategory.getCategory(name, "solvarel.db");
    }

    //~ Methods **************************************************************************************

    /**
     * Takes the database settings from the data source's properties, or from the shop
     * configuration's jdbc settings when there are none.
     *
     * @param conf The shop configuration.
     * @param prop The named data source, or null for the shop's default database.
     */
    public void init(ESShopConfiguration conf, DatasourceProperty prop) {
	// Only the driver, URL, user, password and multiplex come from the source; MinCon and MaxCon
	// keep what their setters gave.
	if (prop == null) {
	    driver_ = conf.getJdbcDriverClass();
	    url_ = conf.getJdbcUrl();
	    user_ = conf.getJdbcUser();
	    password_ = conf.getJdbcPassword();
	    multiplex_ = conf.getMultiplex();
	}
	else {
	    driver_ = prop.getDriver();
	    url_ = prop.getUrl();
	    user_ = prop.getUser();
	    password_ = prop.getPassword();
	    multiplex_ = prop.getMultiplex();
	}

	// The test statement and check level always come from the shop configuration, for named data
	// sources too.
	jdbcTestStmt_ = conf.getJdbcTestStmt();
	checkLevelObject_ = conf.getCheckLevelObject();
	logger.debug(new StringBuffer().append("ESDataSourceWrapper:init driver=<").append(driver_)
	    .append("> url=<").append(url_).append(">").toString());
    }

    /**
     * Hands a connection to a client: one that serves fewer than Multiplex clients, else a new
     * one while fewer than MaxCon are open.
     *
     * @throws SQLException when MaxCon connections are open and all are busy
     */
    public synchronized Connection getConnection(String user, String password, String clientId)
	throws SQLException {
	// Connections are tried in pool order, so clients fill the first connection up to Multiplex
	// before the next one.
	for (int i = 0; i < pool_.size(); i++) {
	    PoolEntry e = (PoolEntry) pool_.elementAt(i);

	    // A connection closed by its user, or idle and failing the test, leaves the pool
	    if (e.con_.isClosed() || (e.clients_.isEmpty() && !test(e.con_))) {
		// i-- keeps the index on the element that moved into this slot.
		pool_.removeElementAt(i--);

		continue;
	    }

	    // Example: with Multiplex 3, a fourth client moves on to the next connection or opens a
	    // new one.
	    if (e.clients_.size() >= multiplex_) {
		continue;
	    }

	    e.clients_.addElement(clientId);
	    logger.debug(new StringBuffer().append("ESDataSourceWrapper:getConnection client <")
		.append(clientId).append("> shares connection ").append(i).toString());

	    return e.con_;
	}

	// Counted after dead connections were dropped, so they free their places.
	if (pool_.size() >= maxCon_) {
	    throw new SQLException(new StringBuffer().append("ESDataSourceWrapper: all ").append(maxCon_)
		.append(" connections to ").append(url_).append(" are busy").toString());
	}

	try {
	    // Loading the driver class lets it register with DriverManager before getConnection.
	    Class.forName(driver_);
	}
	catch (ClassNotFoundException e) {
	    throw new SQLException("ESDataSourceWrapper: no JDBC driver class " + driver_);
	}

	// Opened with the caller's user and password, not the stored ones. If opening fails, the pool
	// is left unchanged.
	PoolEntry e = new PoolEntry(DriverManager.getConnection(url_, user, password));

	e.clients_.addElement(clientId);
	pool_.addElement(e);
	logger.debug(new StringBuffer().append("ESDataSourceWrapper:getConnection client <")
	    .append(clientId).append("> opens connection ").append(pool_.size()).toString());

	return e.con_;
    }

    /**
     * Gives a client's connection back. With no client left on it, the connection is closed
     * while more than MinCon are open.
     */
    public synchronized void close(Connection con, String clientId) {
	for (int i = 0; i < pool_.size(); i++) {
	    PoolEntry e = (PoolEntry) pool_.elementAt(i);

	    if (e.con_ != con) {
		continue;
	    }

	    // removeElement drops only the first occurrence of the id.
	    e.clients_.removeElement(clientId);

	    // Example: with MinCon 2 and three connections open, the emptied one is closed; with two
	    // open, it stays for reuse.
	    if (e.clients_.isEmpty() && (pool_.size() > minCon_)) {
		pool_.removeElementAt(i);

		try {
		    con.close();
		}
		catch (SQLException ex) {
		    logger.error("ESDataSourceWrapper:close cannot close a connection: " + ex);
		}
	    }

	    return;
	}

	// An unknown connection is only logged; nothing is closed.
	logger.debug("ESDataSourceWrapper:close the connection is not in the pool");
    }

    /**
     * Runs the test statement on a connection; a connection that gives no statement passes.
     */
    private boolean test(Connection con) {
	try {
	    Statement st = con.createStatement();

	    // DummyDriver's connections give no statement and so always pass.
	    if (st != null) {
		st.execute(jdbcTestStmt_);
		st.close();
	    }

	    return true;
	}
	catch (SQLException e) {
	    logger.warn("ESDataSourceWrapper:test the connection failed <" + jdbcTestStmt_ + ">: " + e);

	    // A failed connection is closed here, so the entry the caller drops leaves nothing open.
	    try {
		con.close();
	    }
	    catch (SQLException ignore) {
	    }

	    return false;
	}
    }

    public int getMaxCon() {
	return maxCon_;
    }

    /**
     * Applies from the next getConnection; connections already open above a lower MaxCon stay
     * open.
     */
    public void setMaxCon(int maxcon) {
	maxCon_ = maxcon;
    }

    public int getMinCon() {
	return minCon_;
    }

    public void setMinCon(int mincon) {
	minCon_ = mincon;
    }

    public int getMultiplex() {
	return multiplex_;
    }

    /**
     * A lower Multiplex does not detach clients that already share a connection.
     */
    public void setMultiplex(int multiplex) {
	multiplex_ = multiplex;
    }

    public int getCheckLevelObject() {
	return checkLevelObject_;
    }

    public void setCheckLevelObject(int checklevelobject) {
	checkLevelObject_ = checklevelobject;
    }

    public String getJdbcTestStmt() {
	return jdbcTestStmt_;
    }

    public void setJdbcTestStmt(String jdbcteststmt) {
	jdbcTestStmt_ = jdbcteststmt;
    }

    public boolean isDebug() {
	return debug_;
    }

    /**
     * On, DriverManager logs through a LogWriter named after this data source; off, it stops.
     */
    public void setDebug(boolean debug) {
	debug_ = debug;

	if (debug) {
	    LogWriter w = new LogWriter(System.out);

	    w.setName(name_);
	    // DriverManager's log writer is global to the JVM, so switching it here affects every data
	    // source.
	    DriverManager.setLogWriter(w);
	}
	else {
	    DriverManager.setLogWriter(null);
	}
    }

    public String getDriverName() {
	return driver_;
    }

    public String getUrl() {
	return url_;
    }

    public String getUser() {
	return user_;
    }

    public String getPassword() {
	return password_;
    }

    //~ Inner Classes ********************************************************************************

    /**
     * One open connection and the ids of the clients it serves.
     */
    static class PoolEntry {
	Connection con_;
	Vector     clients_ = new Vector();

	PoolEntry(Connection con) {
	    con_ = con;
	}
    }
}
