package com.solvarel.util;

import java.util.Enumeration;

/**
 * The parameters of a request.
 */
public interface ServletRequest {

	public Enumeration getParameterNames();
	/**
	 * AddToCartAction and ShopServlet treat a null result as an absent parameter.
	 */
	public String getParameter(String name);
}
