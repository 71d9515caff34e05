package com.solvarel.util;

import java.sql.SQLException;
import java.util.Hashtable;

public class ESSimpleDataTuple implements ESDataTuple {

    Hashtable		cache_ = null;

    public ESSimpleDataTuple()		
	throws
	SQLException {

		// The cache is a Hashtable, so null names or values passed to put throw
		// NullPointerException.
		cache_ = new Hashtable();

    }

	/**
	 * Get value from data cache
	 * @param name	Value Name
	 * @return returns the cached value
	 * @throws SQLException
	 */
    public String get(String name)
		throws
		SQLException { 

	// Values stored by put that are not Strings cause ClassCastException here.
	return (String)cache_.get(name); 
    }

    public void put(String name, Object val) {
		cache_.put(name, val); 
    }

}
