package com.solvarel.base;

import com.solvarel.util.ESDataTuple;

import java.sql.SQLException;
import java.util.Enumeration;
import java.util.Hashtable;

/**
 * The values that a client keeps from request to request: the request parameters whose
 * names end in _ (W_ the customer, M_ the affiliate), except S_, and the values set by $SetCookie.
 */
public class ESCookie implements ESDataTuple {

	Hashtable values_ = new Hashtable();

	/** gets a value, or null */
	public String get(String name) throws SQLException {
		return (String)values_.get(name);
	}

	/** sets a value */
	public void set(String name, String value) {
		values_.put(name, value);
	}

	/** keeps the request's parameters whose names end in _, S_ aside */
	public void setCookie(ESServletRequest req) {
		Enumeration e = req.getParameterNames();
		while(e.hasMoreElements()) {
			String n = (String)e.nextElement();
			// S_ names the client itself and is not kept. A later value replaces an earlier one of
			// the same name.
			if(n.endsWith("_") && !n.equals("S_"))
				values_.put(n, req.getParameter(n));
		}
	}
}
