package com.solvarel.util;

/**
 * The administration center where stores, clients, pools, data sources, traces and carts register.
 */
public interface Administration {

	public void addStore(Store st, String mbeanName);
	public void addShopConfig(ESShopConfiguration conf, String name);
	/**
	 * Clients are added and removed by name; the other registrations have no matching remove.
	 */
	public void addClient(Client client, String name);
	public void removeClient(Client client, String name);
	public void addConnectionPool(ConnectionPool cpool, String name);
	public void addDataSource(DataSourceWrapper datasource, String name);
	public void addTrace(String name);
	public void addCart(Cart cart, String name);
}
