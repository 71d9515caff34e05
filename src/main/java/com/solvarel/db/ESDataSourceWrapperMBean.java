/*
 * Declares the management attributes of a data source: pool sizes, multiplex, check level, test
 * statement and debug flag can be read and changed.
 */
package com.solvarel.db;

/**
 * Describes the attributes of ESDataSourceWrapper seen by the administration.
 */
public interface ESDataSourceWrapperMBean {
    public int getMaxCon();

    public void setMaxCon(int maxcon);

    public int getMinCon();

    public void setMinCon(int mincon);

    public int getMultiplex();

    public void setMultiplex(int multiplex);

    public int getCheckLevelObject();

    public void setCheckLevelObject(int checklevelobject);

    public String getJdbcTestStmt();

    public void setJdbcTestStmt(String jdbcteststmt);

    public boolean isDebug();

    public void setDebug(boolean debug);

    /**
     * The driver, URL, user and password have getters only, so through this interface they can be
     * read but not changed.
     */
    public String getDriverName();

    public String getUrl();

    public String getUser();

    public String getPassword();
}
