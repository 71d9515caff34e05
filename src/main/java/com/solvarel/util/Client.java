package com.solvarel.util;

/**
 * One visitor of a store.
 */
public interface Client {

	/**
	 * The store and the configuration this visitor belongs to.
	 */
	public Store getStore();
	public ESShopConfiguration getShopConfiguration();
	public long getLastaccess();
}
