package com.solvarel.base;

import com.solvarel.util.Administration;
import com.solvarel.util.ConnectionPool;
import com.solvarel.util.ESCategory;
import com.solvarel.util.ESDbMapper;
import com.solvarel.util.ESShopConfiguration;
import com.solvarel.util.Store;

import java.security.SecureRandom;
import java.sql.SQLException;
import java.util.Hashtable;

import javax.servlet.http.HttpServletRequest;

import org.apache.log4j.Category;

/**
 * A shop application: its configuration, connection pool, database mapper and live clients.
 */
public class ESStore implements Store, ESStoreMBean {

	/**
	 * Shared by all stores, so ids stay unique across the whole JVM and not just within one store.
	 */
	static long lastId_ = 0;
	static SecureRandom random_ = new SecureRandom();

	String name_;
	ESShopConfiguration conf_;
	ConnectionPool pool_;
	ESDbMapper mapper_;
	Hashtable clients_ = new Hashtable();
	int maxClients_ = 0;
	int state_ = 1;
	Category logger;

	/**
	 * Creates the store, its connection pool and its database mapper; with the administration on,
	 * registers the store, its configuration, its pool and its trace.
	 * @param conf the shop configuration
	 */
	public ESStore(ESShopConfiguration conf) throws Exception {
		conf_ = conf;
		name_ = conf.getName();
		logger = ESCategory.getCategory(name_, "solvarel.base");
		pool_ = (ConnectionPool)Class.forName(conf.getConnectionPoolClass()).newInstance();
		pool_.setShopConfig(conf, name_);
		mapper_ = new ESDbMapper(conf);
		if(ESStoreManager.getAdminStatus()) {
			Administration adm = ESStoreManager.getAdmin();
			adm.addStore(this, "store_" + name_);
			adm.addShopConfig(conf, name_);
			adm.addConnectionPool(pool_, name_);
			adm.addTrace(name_);
		}
		logger.debug("ESStore: store " + name_ + " created");
	}

	/**
	 * Makes a new id, never the same twice in the JVM.
	 * @param prefix put before the id, or null
	 * @param unique adds a random part, so that the id cannot be guessed
	 */
	public static synchronized String makeId(String prefix, boolean unique) {
		// the time in milliseconds, raised past the last id's so that no two ids share it
		lastId_ = Math.max(System.currentTimeMillis(), lastId_ + 1);
		StringBuffer sb = new StringBuffer();
		if(prefix != null) sb.append(prefix);
		if(unique) {
			// a fixed-width random part, so that the number after it keeps the id unique
			String r = Long.toString(Math.abs(random_.nextLong() % 3656158440062976L), 36); // below 36^10
			for(int i = r.length(); i < 10; i++) sb.append('0');
			sb.append(r);
		}
		// The time part in base 36: a time of 1000 gives rs, upper-cased to RS.
		sb.append(Long.toString(lastId_, 36));
		return sb.toString().toUpperCase();
	}

	/**
	 * Gets the client of the request: the live client named by its S_, else a new one.
	 * @throws Exception while the store is not on
	 */
	public synchronized ESClient getClient(HttpServletRequest req) throws Exception {
		// Checked before the lookup, so a store that is off (0) or killed (-1) serves no client,
		// old or new.
		if(state_ != 1) throw new Exception("ESStore: the store " + name_ + " is off");
		String id = req.getParameter("S_");
		// An unknown or ended client's S_ leads to a new client with a new id.
		ESClient c = id == null ? null : (ESClient)clients_.get(id);
		if(c == null) {
			c = new ESClient(this, name_ + "__" + makeId(null, true));
			clients_.put(c.getClientId(), c);
			// It only ever grows: the most clients held at once.
			if(clients_.size() > maxClients_) maxClients_ = clients_.size();
			logger.debug("ESStore:getClient new client " + c.getClientId());
		}
		return c;
	}

	/** removes an ended client */
	synchronized void removeClient(String id) {
		clients_.remove(id);
	}

	public String getShopName() { return name_; }

	public ESShopConfiguration getShopConfiguration() { return conf_; }

	public ConnectionPool getConnectionPool() { return pool_; }

	public ESDbMapper getDbMapper() { return mapper_; }

       ////////////////////////////////////////////////////////////////////
       ////////////////////////////////////// mbean implementation

	public int getMaxClients() { return maxClients_; }

	public String getLevel() { return ESCategory.getLevel(name_); }

	public void setLevel(String level) { ESCategory.setLevel(level, name_); }

	public String getOutput() {
		try {
			// The configuration's get may throw SQLException; a failure shows as no output.
			return conf_.get("trace.file");
		} catch(SQLException e) {
			return null;
		}
	}

	public int getState() { return state_; }

	/** sets the state: 1 on, 0 off, -1 killed */
	public void setState(int state) { state_ = state; }

       ////////////////////// end of mbean implementation
       ////////////////////////////////////////////////////////////////////
}
