package com.solvarel.util;

import java.util.Enumeration;
import java.util.Hashtable;

/**
 * Maps the table and column names that the code uses to those of the shop's database.
 * The configuration keys dbmap.TABLE and dbmap.TABLE.FIELD rename a table or a column;
 * a name with no key maps to itself.
 */
public class ESDbMapper {

	Hashtable map_ = new Hashtable();

	public ESDbMapper(ESShopConfiguration conf) {
		Enumeration e = conf.conf_.propertyNames();
		while(e.hasMoreElements()) {
			String key = (String)e.nextElement();
			// substring(6) drops the "dbmap." prefix: dbmap.ECustomer.NAME becomes the key
			// ECustomer.NAME.
			if(key.startsWith("dbmap."))
				map_.put(key.substring(6), conf.conf_.getProperty(key));
		}
	}

	/** The shop's name of the table. */
	public String getTable(String table) {
		String s = (String)map_.get(table);
		return s == null ? table : s;
	}

	/** The shop's name of the table's column. */
	public String getField(String table, String field) {
		// Lookups are case-sensitive; a column with no key keeps its name even when its table is
		// renamed.
		String s = (String)map_.get(table + "." + field);
		return s == null ? field : s;
	}
}
