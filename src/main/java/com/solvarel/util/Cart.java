package com.solvarel.util;

import java.sql.SQLException;
import java.util.Enumeration;

/**
 * The shopping cart of a client.
 */
public interface Cart {

	/**
	 * setupCart takes the client and may throw any checked exception.
	 */
	public void setupCart(Client client) throws Exception;
	public Enumeration list();
	public void empty() throws SQLException;
}
