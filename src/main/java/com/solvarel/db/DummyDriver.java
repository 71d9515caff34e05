package com.solvarel.db;

import java.lang.reflect.InvocationHandler;
import java.lang.reflect.Method;
import java.lang.reflect.Proxy;
import java.sql.Connection;
import java.sql.Driver;
import java.sql.DriverManager;
import java.sql.DriverPropertyInfo;
import java.sql.SQLException;
import java.sql.SQLFeatureNotSupportedException;
import java.util.Properties;
import java.util.logging.Logger;

/**
 * The default driver of a shop with no database (URL jdbc:solvarel:default). It accepts the
 * jdbc:solvarel: URLs; its connections hand out no statement (createStatement gives null) and can
 * only be closed.
 */
public class DummyDriver implements Driver {
    static {
	// Loading the class registers the driver, so naming it as a JDBC driver class is enough for
	// DriverManager to find it.
	try {
	    DriverManager.registerDriver(new DummyDriver());
	}
	catch (SQLException e) {
	    // If registration fails, the class fails to initialize instead of loading without a
	    // driver.
	    throw new ExceptionInInitializerError(e);
	}
    }

    //~ Methods **************************************************************************************

    public boolean acceptsURL(String url) {
	return (url != null) && url.startsWith("jdbc:solvarel:");
    }

    /**
     * Returns a connection without database, or null for a URL of another driver.
     */
    public Connection connect(String url, Properties info) {
	if (!acceptsURL(url)) {
	    // Null rather than an exception for a foreign URL, so that DriverManager goes on to the
	    // next driver.
	    return null;
	}

	return (Connection) Proxy.newProxyInstance(Connection.class.getClassLoader(),
	    new Class[] { Connection.class }, new DummyConnection(url));
    }

    public DriverPropertyInfo[] getPropertyInfo(String url, Properties info) {
	return new DriverPropertyInfo[0];
    }

    public int getMajorVersion() {
	return 1;
    }

    public int getMinorVersion() {
	return 0;
    }

    public boolean jdbcCompliant() {
	return false;
    }

    public Logger getParentLogger() throws SQLFeatureNotSupportedException {
	throw new SQLFeatureNotSupportedException("DummyDriver does not log");
    }

    //~ Inner Classes ********************************************************************************

    /**
     * The connection: createStatement gives null, close and isClosed work; any other call fails.
     */
    static class DummyConnection implements InvocationHandler {
	String  url_;
	boolean closed_ = false;

	DummyConnection(String url) {
	    url_ = url;
	}

	public Object invoke(Object proxy, Method m, Object[] args) throws Throwable {
	    String name = m.getName();

	    if (name.equals("createStatement")) {
		// ESDataSourceWrapper.test passes a connection that gives no statement, so the idle test
		// never drops a dummy connection.
		return null;
	    }

	    if (name.equals("close")) {
		closed_ = true;

		return null;
	    }

	    if (name.equals("isClosed")) {
		return Boolean.valueOf(closed_);
	    }

	    // Object methods also come through the handler; they are answered here, or they would fail
	    // like any other call.
	    if (name.equals("equals")) {
		return Boolean.valueOf(proxy == args[0]);
	    }

	    if (name.equals("hashCode")) {
		return Integer.valueOf(System.identityHashCode(proxy));
	    }

	    if (name.equals("toString")) {
		return "DummyConnection[" + url_ + "]";
	    }

	    // This includes prepareStatement, so ESClient's queries with values fail on a shop with no
	    // database.
	    throw new SQLFeatureNotSupportedException("no database behind " + url_ + ": " + name);
	}
    }
}
