/*
 * Tests the connection pool of the fixture store pool4, loaded once from a copied shop folder. It
 * covers a shared named data source, dropping a dead idle connection, closing statements with
 * their result sets, reconnecting after a killed session, and a store with no database. H2 session
 * ids show which physical connection a client holds. All tests share one pool, so any test that
 * turns on its debug or reconnect flag turns it off again in a finally block.
 */
package com.solvarel.db;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNotEquals;
import static org.junit.jupiter.api.Assertions.assertNotSame;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.solvarel.base.ESClient;
import com.solvarel.base.ESStore;
import com.solvarel.gencode.ESDynHtml;
import com.solvarel.shop.ShopFixture;

import java.io.PrintWriter;
import java.io.StringWriter;
import java.nio.file.Path;
import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;

import org.apache.log4j.Logger;
import org.apache.log4j.SimpleLayout;
import org.apache.log4j.WriterAppender;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

class PoolTest {

	static Path dir;
	static ESStore store;

	@BeforeAll
	static void load() throws Exception {
		dir = ShopFixture.copy();
		store = ShopFixture.store("pool4", dir);
	}

	/**
	 * Asks H2 for the session id behind the client's connection for data source ds, where null is
	 * the default one; equal ids mean the same connection.
	 */
	static String session(ESClient c, String ds) throws SQLException {
		ResultSet rs = c.queryDB(ds, "SELECT SESSION_ID()");
		rs.next();
		String s = rs.getString(1);
		rs.close();
		return s;
	}

	@Test
	void namedDataSourceSharedUpToMultiplex() throws Exception {
		ESClient a = ShopFixture.client(store), b = ShopFixture.client(store), c = ShopFixture.client(store);
		StringWriter out = new StringWriter();
		new ESDynHtml(a, dir.resolve("notes.tmpl").toFile()).expand(new PrintWriter(out));
		assertTrue(out.toString().contains("note=hello"), out.toString());
		// The same query without a data source name fails, so the Note table read by the template
		// exists only behind notes.
		assertThrows(SQLException.class, () -> a.queryDB("SELECT * FROM Note"));
		// MaxConn 1 and Multiplex 2: b shares a's connection, c finds none
		assertEquals(session(a, "notes"), session(b, "notes"));
		assertThrows(SQLException.class, () -> c.queryDB("notes", "SELECT 1"));
	}

	@Test
	void deadIdleConnectionDroppedDebugLogAndResultSetClose() throws Exception {
		ESConnectionPool pool = (ESConnectionPool) store.getConnectionPool();
		Connection idle = pool.connectDb(null, "idle");
		pool.checkIn(null, idle, "idle");
		assertFalse(idle.isClosed()); // kept: MinConn 2
		try (Statement st = idle.createStatement()) {
			st.execute("DROP TABLE Alive"); // its test statement fails from now on
		}
		StringWriter log = new StringWriter();
		// The category name follows ESCategory's shop.name scheme; with the data source's debug
		// flag on, the new DriverManager.getConnection call is written to this log.
		Logger.getLogger("pool4.pool.jdbc").addAppender(new WriterAppender(new SimpleLayout(), log));
		pool.getDataSource().setDebug(true);
		Connection fresh;
		try {
			fresh = pool.connectDb(null, "next");
		} finally {
			pool.getDataSource().setDebug(false);
		}
		assertNotSame(idle, fresh);
		assertTrue(idle.isClosed());
		assertTrue(log.toString().contains("DriverManager.getConnection(\"jdbc:h2:mem:pool4"), log.toString());
		pool.checkIn(null, fresh, "next");

		// Closing a result set from queryDB must also close the statement that produced it.
		ResultSet rs = ShopFixture.client(store).queryDB("SELECT 1");
		Statement st = rs.getStatement();
		rs.close();
		assertTrue(st.isClosed());
	}

	@Test
	void trailingWhereAndReconnectOnError() throws Exception {
		ESClient c = ShopFixture.client(store);
		// A WHERE followed only by blanks must still run: SYSTEM_RANGE(1, 3) gives three rows, so
		// the count is 3.
		ResultSet rs = c.queryDB("SELECT COUNT(*) FROM SYSTEM_RANGE(1, 3) r WHERE  ");
		rs.next();
		assertEquals(3, rs.getInt(1));
		rs.close();

		// the client's session killed: the statement runs again on a new connection, which the client keeps
		ESConnectionPool pool = (ESConnectionPool) store.getConnectionPool();
		pool.setReconnect_on_err(true);
		// A separate connection to the same in-memory database, used to abort the client's session
		// from outside.
		try (Connection db = DriverManager.getConnection("jdbc:h2:mem:pool4")) {
			db.createStatement().execute("CALL ABORT_SESSION(" + session(c, null) + ")");
			// @S is a session variable, so the next query sees it only if the update and the query
			// ran on the same new connection.
			c.updateDB("SET @S = SESSION_ID()");
			rs = c.queryDB("SELECT @S = SESSION_ID()");
			rs.next();
			assertTrue(rs.getBoolean(1));
			rs.close();
			String killed = session(c, null);
			db.createStatement().execute("CALL ABORT_SESSION(" + killed + ")");
			String s = session(c, null);
			assertNotEquals(killed, s);
			assertEquals(s, session(c, null));
			// an update that fails on the client's session runs once more on a new one
			c.updateDB("CREATE LOCAL TEMPORARY TABLE Once(X INT)");
			c.updateDB("CREATE LOCAL TEMPORARY TABLE Once(X INT)");
		} finally {
			pool.setReconnect_on_err(false);
		}
	}

	@Test
	void storeWithoutDatabase() throws Exception {
		ESClient c = ShopFixture.client(ShopFixture.store("dummy4"));
		// The dummy4 store has DummyDriver as its driver; its queries and its updates both end in
		// SQLException.
		assertEquals("com.solvarel.db.DummyDriver", c.getShopConfiguration().getJdbcDriverClass());
		assertThrows(SQLException.class, () -> c.queryDB("SELECT 1"));
		assertThrows(SQLException.class, () -> c.updateDB("DELETE FROM ECustomer"));
	}
}
