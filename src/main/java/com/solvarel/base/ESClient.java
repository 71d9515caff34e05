package com.solvarel.base;

import com.solvarel.db.ESConnectionPoolMBean;
import com.solvarel.shop.ESCart;
import com.solvarel.util.Cart;
import com.solvarel.util.Client;
import com.solvarel.util.ESCategory;
import com.solvarel.util.ESDbMapper;
import com.solvarel.util.ESShopConfiguration;
import com.solvarel.util.ESTimer;
import com.solvarel.util.ESTimerThread;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.Enumeration;
import java.util.Hashtable;

import org.apache.log4j.Category;

/**
 * One visitor of a store: its cart, cookie and database connections (one per data source, taken
 * from the store's pool on first use and given back when the client ends). The client ends once
 * it has been idle for Timeoutmillis.
 */
public class ESClient implements Client, ESTimer, ESClientMBean {

	/**
	 * The store's name, __ and a unique part; ESStoreManager.getStore finds the store from the
	 * part before __.
	 */
	String clientId_;
	ESStore store_;
	Cart cart_;
	ESCookie cookie_ = new ESCookie();
	Hashtable param_ = new Hashtable();
	Hashtable connections_ = new Hashtable(); // by data source name, "" for the default one
	long lastaccess_;
	long timeoutmillis_;
	boolean adm_ = false;
	boolean ended_ = false;
	/**
	 * The one pending timer, or null. tick clears it under the lock, so resetTimer starts a new
	 * one only when none is waiting.
	 */
	ESTimerThread timer_ = null;
	Category logger;

	/**
	 * Creates the client and its cart; with the administration on, registers both under the id.
	 * @param store the client's store
	 * @param id the client's id, the store's name, __ and a unique part
	 */
	public ESClient(ESStore store, String id) throws Exception {
		store_ = store;
		clientId_ = id;
		logger = ESCategory.getCategory(store.getShopName(), "solvarel.base");
		lastaccess_ = System.currentTimeMillis();
		// The configured timeout is in seconds: 1800 gives 1800000 ms. The long literal keeps a
		// large value from overflowing int.
		timeoutmillis_ = getShopConfiguration().getTimeout() * 1000L;
		// The cart class comes from the configuration and needs a public no-argument constructor.
		// setupCart binds it to this client before the administration sees it.
		cart_ = (Cart)Class.forName(getShopConfiguration().getCartClass()).newInstance();
		cart_.setupCart(this);
		if(ESStoreManager.getAdminStatus()) {
			ESStoreManager.getAdmin().addClient(this, clientId_);
			ESStoreManager.getAdmin().addCart(cart_, clientId_);
		}
	}

	public String getClientId() { return clientId_; }

	public ESStore getStore() { return store_; }

	public ESShopConfiguration getShopConfiguration() { return store_.getShopConfiguration(); }

	public ESDbMapper getDbMapper() { return store_.getDbMapper(); }

	public Cart getCart() { return cart_; }

	public ESCookie getCookie() { return cookie_; }

	public boolean isAdministrator() { return adm_; }

	public long getLastaccess() { return lastaccess_; }

	/** keeps the last request's parameters */
	public void setParam(Hashtable param) { param_ = param; }

	/** false: the client's requests are served one at a time */
	public boolean multithread() { return false; }

	/** false: result sets are read forward only */
	public boolean cacheRS() { return false; }

	/**
	 * Notes an access and keeps one timer pending.
	 */
	public synchronized void resetTimer() {
		lastaccess_ = System.currentTimeMillis();
		// Only the first access after a tick starts a timer. Later accesses just move lastaccess_,
		// and tick measures the time left from it.
		if(timer_ == null) startTimer(timeoutmillis_);
	}

	/**
	 * Called with the client's lock held, from resetTimer or tick.
	 */
	void startTimer(long millis) {
		timer_ = new ESTimerThread(this, 1, clientId_);
		timer_.setPeriod(millis);
		// A daemon, so a pending timer does not keep the JVM alive.
		timer_.setDaemon(true);
		timer_.start();
	}

	/**
	 * Ends the client when idle for its timeout, else waits again for the time left.
	 */
	public void tick(Object info) {
		synchronized(this) {
			timer_ = null;
			// Example: with a timeout of 1800000 and the last access 600000 ms ago, left is
			// 1200000 and a new timer waits that long.
			long left = lastaccess_ + timeoutmillis_ - System.currentTimeMillis();
			if(ended_) return;
			if(left > 0) {
				startTimer(left);
				return;
			}
		}
		// end() takes the lock again itself and does nothing if the client has ended meanwhile.
		logger.debug("ESClient:tick client " + clientId_ + " timed out");
		end();
	}

	/**
	 * Ends the client: removes it from the store, empties its cart with its preorder expired,
	 * gives its connections back and, with the administration on, removes it from there.
	 */
	synchronized void end() {
		// A second call returns here, so the cart is not emptied and the connections are not given
		// back twice.
		if(ended_) return;
		ended_ = true;
		// Removed from the store first, so a request still carrying this S_ gets a new client
		// rather than this ending one.
		store_.removeClient(clientId_);
		try {
			// An ESCart is emptied with its preorder expired (true); any other Cart with its plain
			// empty().
			if(cart_ instanceof ESCart) ((ESCart)cart_).empty(true);
			else cart_.empty();
		} catch(Exception e) {
			logger.error("ESClient:end client " + clientId_ + " cart not emptied " + e);
		}
		Enumeration keys = connections_.keys();
		while(keys.hasMoreElements()) {
			String ds = (String)keys.nextElement();
			// The default data source is kept under "" and is given back to the pool as null.
			store_.getConnectionPool().checkIn(ds.length() == 0 ? null : ds, (Connection)connections_.get(ds), clientId_);
		}
		connections_.clear();
		if(ESStoreManager.getAdminStatus())
			ESStoreManager.getAdmin().removeClient(this, clientId_);
	}

	/**
	 * The pool's name of a data source: the store's name, __ and the name of datasource.list.
	 */
	String poolName(String datasource) {
		String prefix = store_.getShopName() + "__";
		// A name that already has the prefix is kept, so mapping twice changes nothing: in shop
		// demo, both orders and demo__orders give demo__orders.
		return datasource == null || datasource.startsWith(prefix) ? datasource : prefix + datasource;
	}

	/**
	 * Gets the client's connection to a data source, taken from the pool on first use.
	 * @param datasource pool's name of the data source, null for the default one
	 */
	synchronized Connection getConnection(String datasource) throws SQLException {
		// A Hashtable takes no null key, hence "" for the default data source.
		String key = datasource == null ? "" : datasource;
		Connection c = (Connection)connections_.get(key);
		if(c == null) {
			try {
				c = store_.getConnectionPool().connectDb(datasource, clientId_);
			} catch(SQLException e) {
				throw e;
			} catch(Exception e) {
				// Any other pool failure reaches the caller as an SQLException that keeps the
				// cause.
				throw new SQLException(e.getMessage(), e);
			}
			connections_.put(key, c);
		}
		return c;
	}

	/** queries the default data source */
	public ResultSet queryDB(String sql) throws SQLException {
		return queryDB((String)null, sql);
	}

	/**
	 * queries a data source
	 * @param datasource name of the data source (as in datasource.list), null for the default one
	 */
	public ResultSet queryDB(String datasource, String sql) throws SQLException {
		// Mapped before the lookup, so the keys of connections_ are always pool names.
		String ds = poolName(datasource);
		ResultSet rs = store_.getConnectionPool().queryDB(ds, sql, getConnection(ds), clientId_);
		// after a reconnect the pool has run the query on a new connection: the client keeps it
		connections_.put(ds == null ? "" : ds, rs.getStatement().getConnection());
		return rs;
	}

	/** updates the default data source */
	public void updateDB(String sql) throws SQLException {
		updateDB((String)null, sql);
	}

	/**
	 * updates a data source
	 * @param datasource name of the data source (as in datasource.list), null for the default one
	 */
	public void updateDB(String datasource, String sql) throws SQLException {
		String ds = poolName(datasource);
		try {
			// The pool returns the connection it used; after a reconnect, that connection replaces
			// the client's.
			connections_.put(ds == null ? "" : ds, store_.getConnectionPool().updateDB(ds, sql, getConnection(ds), clientId_));
		} catch(SQLException e) {
			throw e;
		} catch(Exception e) {
			throw new SQLException(e.getMessage(), e);
		}
	}

	/**
	 * queries the default data source with values apart from the SQL
	 * @param sql statement with ? for the values
	 * @param values values of the ?s, in order
	 */
	public ResultSet queryDB(String sql, Object[] values) throws SQLException {
		PreparedStatement ps = prepare(sql, values);
		try {
			// The statement goes with the result set to ESResultSet; it is closed here only when
			// the query fails.
			return new ESResultSet(ps, ps.executeQuery());
		} catch(SQLException e) {
			ps.close();
			throw e;
		}
	}

	/**
	 * updates the default data source with values apart from the SQL
	 * @param sql statement with ? for the values
	 * @param values values of the ?s, in order
	 * @return the number of rows updated
	 */
	public int updateDB(String sql, Object[] values) throws SQLException {
		PreparedStatement ps = prepare(sql, values);
		try {
			return ps.executeUpdate();
		} finally {
			ps.close();
		}
	}

	/**
	 * Always uses the default data source. values[i] fills the (i+1)th ?, as JDBC counts from 1; a
	 * null array throws NullPointerException.
	 */
	PreparedStatement prepare(String sql, Object[] values) throws SQLException {
		logger.debug("ESClient:prepare sql=" + sql);
		PreparedStatement ps = getConnection(null).prepareStatement(sql);
		for(int i = 0; i < values.length; i++)
			ps.setObject(i + 1, values[i]);
		return ps;
	}

       ////////////////////////////////////////////////////////////////////
       ////////////////////////////////////// mbean implementation

	public long getTimeoutmillis() { return timeoutmillis_; }

	/** sets the timeout; a pending timer wakes to wait again for the time left under it */
	public synchronized void setTimeoutmillis(long timeout) {
		timeoutmillis_ = timeout;
		if(timer_ != null) timer_.interrupt();
	}

	public boolean isAdm() { return adm_; }

	public void setAdm(boolean adm) { adm_ = adm; }

	/**
	 * These attributes belong to the store's pool, so a change made through one client affects
	 * every client of the store.
	 */
	public int getQryattempts() {
		return ((ESConnectionPoolMBean)store_.getConnectionPool()).getQryattempts();
	}

	public void setQryattempts(int qryattempts) {
		((ESConnectionPoolMBean)store_.getConnectionPool()).setQryattempts(qryattempts);
	}

	public boolean isReconnect_on_err() {
		return ((ESConnectionPoolMBean)store_.getConnectionPool()).isReconnect_on_err();
	}

	public void setReconnect_on_err(boolean reconnect) {
		((ESConnectionPoolMBean)store_.getConnectionPool()).setReconnect_on_err(reconnect);
	}

	public Hashtable getParam() { return param_; }

       ////////////////////// end of mbean implementation
       ////////////////////////////////////////////////////////////////////
}
