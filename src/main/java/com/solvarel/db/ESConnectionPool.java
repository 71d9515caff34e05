package com.solvarel.db;

import com.solvarel.base.ESResultSet;
import com.solvarel.base.ESStoreManager;
import com.solvarel.util.ConnectionPool;
import com.solvarel.util.ESCategory;
import com.solvarel.util.ESShopConfiguration;

import java.sql.Connection;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;
import java.util.Date;
import java.util.Hashtable;
import java.util.Iterator;

import org.apache.log4j.Category;

/**
 * Hands out connections from the default data source, or from a named data source set up from the
 * shop configuration, and runs queries and updates with optional reconnect.
 */
public class ESConnectionPool implements ConnectionPool, ESConnectionPoolMBean {
    //~ Instance Fields ******************************************************************************

    private boolean            new_ = true;
    private ESShopConfiguration shopConfig_ = null;
    private int                qryattempts_ = 1;
    private boolean            reconnect_on_err_ = false;

    private ESDataSourceWrapper dataSource_;

    // Logger
    private Category    logger;
    private Hashtable   datasources;

    //~ Methods **************************************************************************************

    /**
     * Set the object with the shop configuration.
     *
     * @param shopConfig The description of the complete shop configuration.
     */
    public void setShopConfig(ESShopConfiguration shopConfig, String name) throws Exception {
	logger = ESCategory.getCategory(name, "solvarel.db");
	logger.debug("ESConnectionPool:setShopConfig set the shop config for this object");
	shopConfig_ = shopConfig;

	// Data sources are built only on the first call; a second call logs an error but still
	// reapplies the default pool limits and registers the default source again with the
	// administrator.
	if (dataSource_ == null) {
	    dataSource_ = new ESDataSourceWrapper(name);
	    dataSource_.init(shopConfig_, null);

	    /* Open also the datasources if it does exist */
	    if (shopConfig != null) {

		datasources = new Hashtable();

		Hashtable htable = shopConfig.getDatasources();

		if (htable != null) {
		    logger.debug("There are datasources to configure, configure them now");

		    Iterator iter = htable.values().iterator();

		    while (iter.hasNext()) {
			DatasourceProperty dsprop = (DatasourceProperty) iter.next();

			logger.debug(new StringBuffer().append("add the following datasource=<")
			    .append(dsprop.getName()).append(">")
			    .toString());

			ESDataSourceWrapper esds = new ESDataSourceWrapper(name);

			logger.debug(
			    "init the ESDataSourceWrapper with the shopConfig and the DatasourceProperty");
			esds.init(shopConfig_, dsprop);
			esds.setMinCon(dsprop.getMinConn());
			esds.setMaxCon(dsprop.getMaxConn());
			datasources.put(dsprop.getName(), esds);
			logger.debug("add the new ESDataSourceWrapper to the Administration center");

			/* ADM update: add datasource bean */
			if (ESStoreManager.getAdminStatus()) {
			    ESStoreManager.getAdmin().addDataSource(esds, dsprop.getName());
			}
		    }
		}
		else {
		    logger.debug("There is no datasource to configure!");
		}
	    }
	}
	else {
	    logger.error("ESConnectionPool:setShopConfig ERROR: try to set again the shop config property");
	}

	dataSource_.setMinCon(shopConfig_.getMinConn());
	dataSource_.setMaxCon(shopConfig_.getMaxConn());

	/* ADM update: add datasource bean */
	if (ESStoreManager.getAdminStatus()) {
	    ESStoreManager.getAdmin().addDataSource(dataSource_, name);
	}
    }

    /**
     * Connect to the database.
     *
     * @return The connection to the database.
     *
     * @throws SQLException
     */
    public synchronized Connection connectDb(String datasourcename, String clientId)
	throws Exception {
	logger.debug("ESConnectionPool:connectionDb load the Jdbc driver ");

	Connection c;

	// On the first call only, when jdbc.PreOpen is "true", one connection is opened and closed at
	// once to warm up the pool before the real connection is taken.
	if (new_) {
	    String preOpen = shopConfig_.get("jdbc.PreOpen");

	    if ((preOpen != null) && preOpen.equalsIgnoreCase("true")) {

		// Opens a connection and immediately closes it
		if (datasourcename == null) {

		    logger.debug("connectionDb just get a connection");
		    c = dataSource_.getConnection(shopConfig_.getJdbcUser(),
			shopConfig_.getJdbcPassword(), clientId);

		    logger.debug("connectionDb just release this connection (close)");
		    c.close();
		}
		else {

		    logger.debug(new StringBuffer().append("New_, the datasource is <")
			.append(datasourcename).append(">")
			.toString());

		    Hashtable        htable = shopConfig_.getDatasources();
		    DatasourceProperty dsprop = (DatasourceProperty) htable.get(datasourcename);

		    // A named data source must exist both in the configuration and in the map built by
		    // setShopConfig; an unknown name fails with a NullPointerException.
		    c = ((ESDataSourceWrapper) datasources.get(datasourcename)).getConnection(
			dsprop.getUser(), dsprop.getPassword(), clientId);
		    logger.debug("New_ end, the connection is released");
		    c.close();
		}
	    }

	    new_ = false;
	}

	logger.debug("ESConnectionPool:connectionDb call the getConnection method on DataSource");

	if (datasourcename == null) {
	    logger.debug("the name of the datasource is null, default status");
	    c = dataSource_.getConnection(shopConfig_.getJdbcUser(), shopConfig_.getJdbcPassword(),
		clientId);
	}
	else {
	    logger.debug("the name of the datasource is not null, try to get a new connection from it");

	    Hashtable        htable = shopConfig_.getDatasources();
	    DatasourceProperty dsprop = (DatasourceProperty) htable.get(datasourcename);

	    logger.debug(new StringBuffer().append("get a connection from a datasource (hashtable) <")
		.append(datasourcename)
		.append("> from client=<")
		.append(dsprop.getUser())
		.append(">")
		.toString());

	    c = ((ESDataSourceWrapper) datasources.get(datasourcename)).getConnection(
		dsprop.getUser(), dsprop.getPassword(), clientId);
	}

	if (c == null) {
	    logger.debug("ESConnectionPool:connectionDb return an invalid connection");
	}
	else {
	    logger.debug("ESConnectionPool:connectionDb return a valid connection");
	}

	return c;
    }

    /**
     * Attempt to reconnect to the database.
     *
     * @param con The current connection to the database.
     *
     * @return The new connection, which takes the place of con.
     *
     * @throws SQLException
     */
    public Connection reconnectDB(String datasourcename, Connection con, String clientId)
	throws SQLException, Exception {
	logger.debug("ESConnectionPool:reconnectDb try to give a new connection (pb?)");
	logger.debug("try to close the current connection");

	if ((con != null) && !con.isClosed()) {
	    con.close();
	}

	if (datasourcename == null) {

	    logger.debug(
		"the name of the datasource is unknown, get a connection from the local datasource (from shop)");
	    con = dataSource_.getConnection(shopConfig_.getJdbcUser(),
		shopConfig_.getJdbcPassword(), clientId);
	}
	else {
	    logger.debug(new StringBuffer().append("the name of the datasource is known (")
		.append(datasourcename)
		.append("), try to get a connection from a datasource")
		.toString());

	    Hashtable        htable = shopConfig_.getDatasources();
	    DatasourceProperty dsprop = (DatasourceProperty) htable.get(datasourcename);

	    con = ((ESDataSourceWrapper) datasources.get(datasourcename)).getConnection(
		dsprop.getUser(), dsprop.getPassword(), clientId);

	    if (con == null) {
		logger.debug("the connection is null, there is a problem");
	    }
	    else {
		logger.debug("ok, all works, a connection is now here...");
	    }
	}

	return con;
    }

    /**
     * Query the database.
     *
     * @param sql The sql
     * @param con The database connection
     *
     * @return The resulting ResultSet from the query
     *
     * @throws SQLException
     */
    public ResultSet queryDB(String datasourcename, String sql, Connection con, String clientId)
	throws SQLException {
	logger.debug("ESConnectionPool:queryDb query the store's database");

	// At least one attempt is always made, even if the count was set to zero or less.
	if (qryattempts_ < 1) {
	    qryattempts_ = 1;
	}

	SQLException ee = null;

	for (int i = 0; i < qryattempts_; i++) {
	    try {
		Statement st = null;

		try {
		    logger.debug(new StringBuffer().append("try to create a statement, is there a datasource ? <")
			.append(datasourcename)
			.append(">")
			.toString());
		    logger.debug(
			"Attention, if the datasourcename does not exists and if the DummyDriver is used, no statement could be returned !!! be careful");

		    if (con == null) {
			logger.debug("the connection is null, there is a problem");
		    }
		    else {
			logger.debug(new StringBuffer().append("ok, all works, a connection is now here...<")
			    .append(con.toString())
			    .append(">")
			    .toString());
		    }

		    st = con.createStatement();
		}
		catch (Exception nc) {
		    logger.error(new StringBuffer().append("[").append(new Date(System.currentTimeMillis())).append(
			"] ERROR IN createStatement, sql=[").append(sql).append("] reconnectDB() required ").append(nc).toString());
		    con = reconnectDB(datasourcename, con, clientId);

		    if (con == null) {
			logger.debug("the connection is null, there is a problem");
		    }
		    else {
			logger.debug("ok, all works, a connection is now here...");
		    }

		    st = con.createStatement();
		}

		if (st == null) {
		    logger.debug("the statement is null (pb)");
		}
		else {
		    logger.debug("the statement seems ok");
		}

		/* display the incoming values */
		logger.debug(new StringBuffer().append("    datasourcename=<").append(
			datasourcename).append(">").toString());
		logger.debug(new StringBuffer().append("    sql           =<")
		    .append(sql)
		    .append(">")
		    .toString());
		logger.debug(new StringBuffer().append("    clientId      =<")
		    .append(clientId)
		    .append(">")
		    .toString());
		logger.debug(new StringBuffer().append("    connection    =<")
		    .append(con.toString())
		    .append(">")
		    .toString());

		/* strip a trailing "where" from the SQL string */
		if (sql.trim().toLowerCase().endsWith("where")) {
		    sql = sql.trim();
		    sql = sql.substring(0, sql.length() - 5).trim();
		}

		logger.debug(new StringBuffer().append("inside queryDB: sql=<")
		    .append(sql)
		    .append(">")
		    .toString());

		try {
		    // The statement is handed to the ESResultSet together with the results.
		    return new ESResultSet(st, st.executeQuery(sql));
		}
		catch (Exception nc) {
		    if (reconnect_on_err_) {
			logger.error(
			    new StringBuffer().append("[").append(new Date(
				    System.currentTimeMillis())).append("]")
				.append(" ERROR IN executeQuery, sql=[")
				.append(sql).append("]")
				.append(" reconnectDB() required ")
				.append(nc).toString());
			con = reconnectDB(datasourcename, con, clientId);
			st = con.createStatement();

			return new ESResultSet(st, st.executeQuery(sql));
		    }
		    else {
			logger.error(
			    new StringBuffer().append("[").append(new Date(System.currentTimeMillis())).append(
				"] ERROR IN executeQuery, sql=[").append(sql).append("] ").toString(), nc);

			// Die like normal
			ee = (SQLException) nc;
			st.close();
		    }
		}
	    }
	    catch (Exception e) {
		logger.error(
		    "It does not work, maybe a problem with st statement !?!? display the exception");
		ee = new SQLException(e.getMessage());
	    }
	}

	// The last recorded error is thrown once all attempts fail.
	if (ee != null) {
	    throw ee;
	}

	throw new SQLException(
	    new StringBuffer().append("queryDB failed after ").append(qryattempts_).append(" attempts").toString());
    }

    /**
     * Update database;
     *
     * @param sql The sql
     * @param con The database connection
     *
     * @return The connection the update ran on, a new one after a reconnect.
     *
     * @throws SQLException
     */
    public Connection updateDB(String datasourcename, String sql, Connection con, String clientId)
	throws SQLException, Exception {
	logger.debug("ESConnectionPool:updateDb update the store's database");

	Statement st = null;

	try {
	    st = con.createStatement();
	}
	catch (Exception nc) {
	    logger.error(new StringBuffer().append("[").append(new Date(System.currentTimeMillis())).append(
		"] ERROR IN createStatement, sql=[").append(sql).append("] reconnectDB() required ").toString(), nc);
	    con = reconnectDB(datasourcename, con, clientId);
	    st = con.createStatement();
	}

	logger.debug(new StringBuffer().append("ESConnectionPool:updateDB SESSION updateDB: sql=")
	    .append(sql)
	    .toString());

	try {
	    st.executeUpdate(sql);
	}
	catch (SQLException nc) {

	    // With reconnect_on_err_ set, the update is retried once; a second failure goes straight
	    // to the caller.
	    if (reconnect_on_err_) {
		logger.error(new StringBuffer().append("[").append(new Date(System.currentTimeMillis())).append(
			"] ERROR IN executeUpdate, sql=[").append(sql).append("] reconnectDB() required ").toString(), nc);
		con = reconnectDB(datasourcename, con, clientId);
		st = con.createStatement();
		st.executeUpdate(sql);
	    }
	    else {
		logger.error(
		    new StringBuffer().append("[").append(new Date(System.currentTimeMillis())).append(
			"] ERROR IN executeUpdate, sql=[").append(sql).append("] ").toString(), nc);
		throw nc;
	    }
	}
	finally {
	    // The statement is closed whether or not the update succeeds.
	    if (st != null) {
		st.close();
	    }
	}

	return con;
    }

    /**
     * Checks the connection back into the pool.
     *
     * @param con The connection to be checked back in.
     */
    public void checkIn(String datasourcename, Connection con, String clientId) {
	// A null data source name returns the connection to the default pool; any other name must
	// match a configured data source.
	if (datasourcename == null) {
	    dataSource_.close(con, clientId);
	}
	else {
	    ((ESDataSourceWrapper) datasources.get(datasourcename)).close(con, clientId);
	}
    }

    /**
     * Get the number of times the queryDb function will try to perform the query.
     *
     * @return The number of attempts that will be made before an error is generated
     */
    public int getQryattempts() {
	return qryattempts_;
    }

    /**
     * Returns 'true' if the queryDB function will attempt to reconnect to the database when an error occurs during
     * query.
     *
     * @return
     */
    public boolean isReconnect_on_err() {
	return reconnect_on_err_;
    }

    /**
     * Returns 'true' if the "new_"(new connection) flag is set.
     *
     * @return
     */
    public boolean isNew() {
	return new_;
    }

    /**
     * Get the datasource that is in use by this connection pool.
     *
     * @return The default datasource wrapper.
     */
    public ESDataSourceWrapper getDataSource() {
	return dataSource_;
    }

    /**
     * Sets the number of times the queryDb function will try to re-query the database if a failure occurs.
     *
     * @param qryattempts The number of attempts to be made.
     */
    public void setQryattempts(int qryattempts) {
	qryattempts_ = qryattempts;
    }

    /**
     * Set if the queryDB function should try to reconnect to the database if an error occurs during the query.
     *
     * @param reconnect
     */
    public void setReconnect_on_err(boolean reconnect) {
	reconnect_on_err_ = reconnect;
    }

    /**
     * Sets the new connection flag.
     *
     * @param newb
     */
    public void setNew(boolean newb) {
	new_ = newb;
    }
}
