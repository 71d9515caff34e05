package com.solvarel.base;

import java.util.Hashtable;

/**
 * Describes the attributes of ESClient seen by the administration.
 */
public interface ESClientMBean {

	/**
	 * The store's name, __ and a unique part.
	 */
	public String getClientId();
	/** time of the last request, in milliseconds */
	public long getLastaccess();
	/** idle time after which the client ends */
	public long getTimeoutmillis();
	/**
	 * In milliseconds; a pending timer takes the new value when it wakes.
	 */
	public void setTimeoutmillis(long timeout);
	/** administrator rights */
	public boolean isAdm();
	public void setAdm(boolean adm);
	/** query attempts of the store's pool */
	public int getQryattempts();
	public void setQryattempts(int qryattempts);
	/** reconnection on error of the store's pool */
	public boolean isReconnect_on_err();
	public void setReconnect_on_err(boolean reconnect);
	/** the last request's parameters */
	public Hashtable getParam();
	/** the client's cookie */
	public ESCookie getCookie();
}
