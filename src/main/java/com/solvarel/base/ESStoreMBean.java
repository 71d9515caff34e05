package com.solvarel.base;

/**
 * Describes the attributes of ESStore seen by the administration.
 */
public interface ESStoreMBean {

	public String getShopName();
	/** the most clients the store has held at once */
	public int getMaxClients();
	/** the trace level of the shop */
	public String getLevel();
	public void setLevel(String level);
	/** the configuration's trace.file */
	public String getOutput();
	/** 1 on, 0 off, -1 killed */
	public int getState();
	/**
	 * Any value other than 1 makes getClient refuse every request.
	 */
	public void setState(int state);
}
