package com.solvarel.util;

/**
 * A shop application.
 */
public interface Store {

	/**
	 * The shop name also names the shop's log4j category (see ESCategory).
	 */
	public String getShopName();
}
