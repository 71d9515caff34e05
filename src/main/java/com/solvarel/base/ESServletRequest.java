package com.solvarel.base;

import com.solvarel.util.ServletRequest;

import java.util.Enumeration;
import java.util.Hashtable;

import javax.servlet.http.HttpServletRequest;

/**
 * The parameters of an HTTP request, to which parameters can be added.
 * An added value overrides the request's value of the same name.
 */
public class ESServletRequest implements ServletRequest {

	HttpServletRequest req_;
	ESClient session_;
	Hashtable added_ = new Hashtable();

	/**
	 * @param req HTTP request
	 * @param session client of the request, or null
	 */
	public ESServletRequest(HttpServletRequest req, ESClient session) {
		req_ = req;
		session_ = session;
	}

	/** gets a parameter, an added one first */
	public String getParameter(String name) {
		String v = (String)added_.get(name);
		// A Hashtable cannot hold null, so a null here means the parameter was not added.
		return v != null ? v : req_.getParameter(name);
	}

	/** gets the names of the request's and the added parameters */
	public Enumeration getParameterNames() {
		return getAllParams().keys();
	}

	/** adds a parameter, which overrides the request's one */
	public void addParameter(String name, String value) {
		added_.put(name, value);
	}

	/**
	 * gets all parameters
	 * @return a new table of the parameters' values by name
	 */
	public Hashtable getAllParams() {
		Hashtable all = new Hashtable();
		Enumeration e = req_.getParameterNames();
		while(e.hasMoreElements()) {
			String n = (String)e.nextElement();
			// Only the first value of a repeated parameter is kept.
			all.put(n, req_.getParameter(n));
		}
		// Added values go in last, so they override the request's values of the same name.
		all.putAll(added_);
		return all;
	}

	/** gets the HTTP request */
	public HttpServletRequest getServletRequest() {
		return req_;
	}
}
