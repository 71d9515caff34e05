package com.solvarel.db;

/**
 * Describes the attributes of ESConnectionPool seen by the administration.
 */
public interface ESConnectionPoolMBean {
    /**
     * Set through ESClient by the administration, for the whole pool.
     */
    public int getQryattempts();

    public void setQryattempts(int qryattempts);

    public boolean isReconnect_on_err();

    public void setReconnect_on_err(boolean reconnect);

    public boolean isNew();

    public void setNew(boolean newb);
}
