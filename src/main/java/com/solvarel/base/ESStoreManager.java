package com.solvarel.base;

import com.solvarel.mgmt.ESAdministration;
import com.solvarel.util.Administration;
import com.solvarel.util.ESCategory;
import com.solvarel.util.ESShopConfiguration;

import java.io.File;
import java.io.FileInputStream;
import java.util.Hashtable;
import java.util.Properties;

import javax.servlet.ServletConfig;

import org.apache.log4j.Category;

/**
 * Holds the stores of the JVM, by name, and the one administration.
 */
public class ESStoreManager {

	static Hashtable stores_ = new Hashtable();
	/**
	 * The first store configured; getStore hands it out when no name matches.
	 */
	static ESStore first_ = null;
	static Administration admin_ = null;
	static Category logger = ESCategory.getCategory("solvarel.base");

	/**
	 * Loads the store of a servlet, unless a store of that name is already loaded.
	 * Init-parameters: shop (the store's name), config (its properties file, whose folder is the
	 * configuration's base directory), admin (true starts the administration of the JVM).
	 * @param cfg servlet configuration
	 */
	public static synchronized void configure(ServletConfig cfg) throws Exception {
		// Started once per JVM by the first servlet that asks for it, even when that servlet's
		// store is already loaded.
		if("true".equalsIgnoreCase(cfg.getInitParameter("admin")) && admin_ == null)
			admin_ = new ESAdministration();
		String name = cfg.getInitParameter("shop");
		// A second servlet naming the same shop shares the loaded store, and its config parameter
		// is not read.
		if(stores_.get(name) != null) return;

		String configfile = cfg.getInitParameter("config");
		logger.debug("ESStoreManager:configure store " + name + " from " + configfile);
		Properties props = new Properties();
		FileInputStream in = new FileInputStream(configfile);
		try {
			props.load(in);
		} finally {
			in.close();
		}
		// Made absolute first, so a bare file name such as shop.properties still yields a folder
		// rather than null.
		String folder = new File(configfile).getAbsoluteFile().getParent();
		ESStore st = new ESStore(new ESShopConfiguration(name, props, false, configfile, folder));
		stores_.put(name, st);
		if(first_ == null) first_ = st;
	}

	/**
	 * Gets the store named by id up to its first __ (all of id where there is none).
	 * @param id store name or client id, or null
	 * @param create when no store is named, give the first configured store instead of null
	 */
	public static ESStore getStore(String id, boolean create) {
		ESStore st = null;
		if(id != null) {
			int i = id.indexOf("__");
			// Example: both demo__A1B2 and demo give the store demo.
			st = (ESStore)stores_.get(i < 0 ? id : id.substring(0, i));
		}
		// Without create, an unknown or null id gives null.
		if(st == null && create) st = first_;
		return st;
	}

	/** @return true when the administration is on */
	public static boolean getAdminStatus() {
		return admin_ != null;
	}

	/** @return the administration, or null when it is off */
	public static Administration getAdmin() {
		return admin_;
	}
}
