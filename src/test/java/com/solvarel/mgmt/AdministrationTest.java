/*
 * Tests ESAdministration against shops served in-process by Jetty through MgmtShop, whose answers
 * start with ID= and the client id, which MgmtShop.id cuts out to tell which client served a
 * request. The first test reads a shop's row in the store list, changes pool, data source, client,
 * shop config and trace settings through the update calls, and checks each change on the live
 * objects. It then saves to a delegate file, rebuilds a config from it, and switches the shop off
 * and on. The second test reads per-client tuples and data sets. Servers started by either test
 * stay up until stop ends them all.
 */
package com.solvarel.mgmt;

import static org.junit.jupiter.api.Assertions.*;

import com.solvarel.base.ESClient;
import com.solvarel.base.ESStore;
import com.solvarel.base.ESStoreManager;
import com.solvarel.db.DatasourceProperty;
import com.solvarel.db.ESConnectionPool;
import com.solvarel.db.ESDataSourceWrapper;
import com.solvarel.util.ESCategory;
import com.solvarel.util.ESDataSet;
import com.solvarel.util.ESDataTuple;
import com.solvarel.util.ESShopConfiguration;

import java.io.File;
import java.io.FileInputStream;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.Arrays;
import java.util.Properties;
import java.util.Vector;

import org.eclipse.jetty.server.LocalConnector;
import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/** ESAdministration over a shop served by Jetty: registration, update calls, save, state, instance sets. */
class AdministrationTest {

	/**
	 * Runs once after all tests, because MgmtShop.start keeps every Jetty server it starts in a
	 * static list shared by the tests.
	 */
	@AfterAll
	static void stop() throws Exception {
		MgmtShop.stopAll();
	}

	static ESAdministration admin() {
		return (ESAdministration)ESStoreManager.getAdmin();
	}

	/** the values of col in the rows of a data set */
	static Vector column(ESDataSet set, String col) throws Exception {
		// Opens the set, walks every row and closes it, so the vector keeps row order; the asc and
		// desc checks rely on that order.
		Vector v = new Vector();
		set.open();
		while(set.next()) v.addElement(set.getTuple().get(col));
		set.close();
		return v;
	}

	@Test
	void storeListUpdatesStateAndSave(@TempDir Path dir) throws Exception {
		LocalConnector c = MgmtShop.start("MGMTREG", "shop.properties");
		// Two requests that name only the shop give two different clients, so the store list row
		// must hold both ids.
		String id1 = MgmtShop.id(MgmtShop.get(c, "S_=MGMTREG"));
		String id2 = MgmtShop.id(MgmtShop.get(c, "S_=MGMTREG"));
		ESAdministration adm = admin();

		// the store list: name, MaxClients, Level and the clients' ids
		ESDataTuple t = null;
		adm.open();
		// Walks the whole store list; if no row is named MGMTREG, t stays null and the assertions
		// below fail.
		while(adm.next()) {
			ESDataTuple r = adm.getTuple();
			if("MGMTREG".equals(r.get("name"))) t = r;
		}
		assertEquals("MGMTREG", t.get("shopname"));
		assertEquals("2", t.get("maxclients"));
		assertEquals("WARN", t.get("level"));
		// Each id is matched with its trailing comma, so an id cannot pass just by being the
		// prefix of a longer id.
		assertTrue(t.get("clientpool").contains(id1 + ",") && t.get("clientpool").contains(id2 + ","));

		ESStore st = ESStoreManager.getStore("MGMTREG", false);
		ESConnectionPool pool = (ESConnectionPool)st.getConnectionPool();
		// Each update acts on the live pool, which is why pool, fetched before the calls, already
		// shows the new values.
		adm.updatePool("MGMTREG", "qryattempts", "3");
		adm.updatePool("MGMTREG", "reconnect", "true");
		adm.updatePool("MGMTREG", "new", "false");
		assertEquals(3, pool.getQryattempts());
		assertTrue(pool.isReconnect_on_err());
		assertFalse(pool.isNew());

		ESDataSourceWrapper ds = pool.getDataSource();
		adm.updateDataSource("MGMTREG", "maxconn", "7");
		adm.updateDataSource("MGMTREG", "minconn", "2");
		adm.updateDataSource("MGMTREG", "multiplex", "3");
		adm.updateDataSource("MGMTREG", "checklevel", "2");
		adm.updateDataSource("MGMTREG", "teststmt", "select 2");
		assertEquals(Arrays.asList(7, 2, 3, 2, "select 2"), Arrays.asList(ds.getMaxCon(), ds.getMinCon(),
			ds.getMultiplex(), ds.getCheckLevelObject(), ds.getJdbcTestStmt()));
		// The aux data source is addressed as the shop name, two underscores and its own name;
		// changing it leaves the shop's main data source at 7.
		adm.updateSingleDataSource("MGMTREG__aux", "maxconn", "5");
		adm.updateSingleDataSource("MGMTREG__aux", "multiplex", "4");
		ESDataTuple aux = adm.getSingleDataSource("MGMTREG__aux");
		assertEquals("5", aux.get("MaxCon"));
		assertEquals("4", aux.get("Multiplex"));
		assertEquals("7", adm.getDataSource("MGMTREG").get("MaxCon")); // the named one is apart

		ESClient cl = (ESClient)MgmtShop.clients.get(id1);
		// Pool settings sent through a client land on the shop's shared pool, giving 4 and false
		// below, while adm changes only this client and not id2.
		adm.updateClient(id1, "timeout", "600000");
		adm.updateClient(id1, "adm", "true");
		adm.updateClient(id1, "qryattempts", "4");
		adm.updateClient(id1, "reconnect", "false");
		assertEquals(600000, cl.getTimeoutmillis());
		assertTrue(cl.isAdministrator());
		assertEquals(4, pool.getQryattempts());
		assertFalse(pool.isReconnect_on_err());
		assertFalse(((ESClient)MgmtShop.clients.get(id2)).isAdministrator());

		ESShopConfiguration conf = st.getShopConfiguration();
		adm.updateShopConfig("MGMTREG", "gc", "false");
		adm.updateShopConfig("MGMTREG", "timeout", "120");
		adm.updateShopConfig("MGMTREG", "mbeanserver", "mx2");
		// offtmpl keeps a path that ends in the given name, while applicationoff resolves the name
		// against the folder of the config file, giving the absolute path checked below.
		adm.updateShopConfig("MGMTREG", "offtmpl", "other.tmpl");
		assertTrue(conf.getOfftmpl().endsWith("other.tmpl"));
		adm.updateShopConfig("MGMTREG", "applicationoff", "off.tmpl");
		assertEquals(new File("src/test/resources/mgmt/off.tmpl").getAbsolutePath(), conf.getOfftmpl());
		assertFalse(conf.isGC());
		assertEquals(120, conf.getTimeout());
		assertEquals("mx2", conf.getMbeanserver());

		adm.updateTrace("MGMTREG", "level", "ERROR");
		assertEquals("ERROR", ESCategory.getLevel("MGMTREG"));

		// saved to the delegate file, with its own data sources only, and read back over the base file;
		// never over the base file, and with no delegate file set, into the shop's own folder
		MgmtShop.start("XMGMTREG", Files.copy(Paths.get("src/test/resources/mgmt/shop.properties"),
			dir.resolve("x.properties")).toString()); // its aux is not MGMTREG's
		// With the delegate file pointed at the config file itself, save must throw, so the base
		// file is never overwritten.
		conf.setDelegatefile(conf.getConffilename());
		assertThrows(Exception.class, () -> adm.save("MGMTREG"));
		// XMGMTREG's config copy sits in dir, so with no delegate file set, its save lands in dir
		// under a name built from the shop name.
		adm.save("XMGMTREG");
		assertTrue(dir.resolve("XMGMTREG-delegatefile.cfg").toFile().isFile());
		File delegate = dir.resolve("delegate.cfg").toFile();
		conf.setDelegatefile(delegate.getPath());
		adm.save("MGMTREG");
		Properties saved = new Properties();
		FileInputStream in = new FileInputStream(delegate);
		saved.load(in);
		in.close();
		// The list holds MGMTREG's aux only, not the data source of XMGMTREG.
		assertEquals("aux", saved.getProperty("datasource.list"));
		Properties base = new Properties();
		in = new FileInputStream("src/test/resources/mgmt/shop.properties");
		base.load(in);
		in.close();
		base.setProperty("app.delegateconfig", delegate.getPath());
		// The base file plus the delegate setting rebuild a config under a new name; every saved
		// value comes back, and the trace level is set under MGMTBACK.
		ESShopConfiguration back = new ESShopConfiguration("MGMTBACK", base, false, "none", dir.toString());
		assertEquals(Arrays.asList(7, 2, 3, 2, "select 2", false, 120, conf.getOfftmpl(), "mx2", "ERROR"),
			Arrays.asList(back.getMaxConn(), back.getMinConn(), back.getMultiplex(), back.getCheckLevelObject(),
				back.getJdbcTestStmt(), back.isGC(), back.getTimeout(), back.getOfftmpl(), back.getMbeanserver(),
				ESCategory.getLevel("MGMTBACK")));
		assertEquals(conf.getJdbcUrl(), back.getJdbcUrl());
		// The aux data source reappears keyed under the new shop name, keeping MaxConn 5 and its
		// URL.
		DatasourceProperty auxback = (DatasourceProperty)back.getDatasources().get("MGMTBACK__aux");
		assertEquals(5, auxback.getMaxConn());
		assertEquals("jdbc:h2:mem:mgmtaux;DB_CLOSE_DELAY=-1", auxback.getUrl());

		// off: the next request gets the offline page; on: the shop is back, its clients alive
		adm.updateState("MGMTREG", "off", "no");
		// While the shop is off, the answer is the offline page with no ID, so the servlet's own
		// output is not produced.
		String off = MgmtShop.get(c, "S_=" + id1);
		assertTrue(off.contains("SHOP IS OFFLINE") && !off.contains("ID="), off);
		adm.updateState("MGMTREG", "on", "no");
		// After on, the same id answers, so switching the shop off did not end its clients.
		assertEquals(id1, MgmtShop.id(MgmtShop.get(c, "S_=" + id1)));
	}

	@Test
	void instanceTuplesAndSets() throws Exception {
		LocalConnector c = MgmtShop.start("MGMTINST", "shop.properties");
		// The first request sets W_=cust7 and x=1 and adds P1; the second sends y=2 and adds P2,
		// so the snapshot and the cookie can be told apart.
		String id1 = MgmtShop.id(MgmtShop.get(c, "S_=MGMTINST&W_=cust7&x=1&add=P1"));
		MgmtShop.get(c, "S_=" + id1 + "&y=2&add=P2");
		String id2 = MgmtShop.id(MgmtShop.get(c, "S_=MGMTINST"));
		ESAdministration adm = admin();

		ESDataTuple cl = adm.getClient(id1);
		assertEquals(id1, cl.get("ClientId"));
		assertEquals("false", cl.get("Adm"));
		assertEquals("3600000", cl.get("Timeoutmillis"));
		// A name the tuple does not have gives null rather than an error.
		assertNull(cl.get("NoSuchAttribute"));
		assertEquals("2", adm.getSnapshot(id1).get("y")); // the last request's parameters only
		assertNull(adm.getSnapshot(id1).get("x"));
		assertEquals("cust7", adm.getCook(id1).get("W_")); // kept from the first request
		assertNull(adm.getCook(id2).get("W_"));

		Vector lines = column(adm.getCart(id1), "ProdId");
		assertEquals(2, lines.size());
		assertTrue(lines.contains("P1") && lines.contains("P2"));
		// id2 never added a product, so its cart set opens but has no rows.
		assertTrue(column(adm.getCart(id2), "ProdId").isEmpty());

		assertEquals(Arrays.asList(MgmtShop.DB, "jdbc:h2:mem:mgmtaux;DB_CLOSE_DELAY=-1"),
			column(adm.getAllDataSource("MGMTINST"), "Url"));
		// MGMTINST has its own pool, so the first test's updates to MGMTREG do not show here.
		assertEquals("1", adm.getCPool("MGMTINST").get("Qryattempts"));
		assertEquals("false", adm.getCPool("MGMTINST").get("Reconnect_on_err"));

		// The stats set has one row per client, here two, sorted by the named column in the given
		// direction; the desc set must be the exact reverse.
		Vector names = column(adm.getStats("MGMTINST", "name", "asc"), "name");
		assertEquals(2, names.size());
		assertTrue(names.get(0).toString().compareTo(names.get(1).toString()) < 0);
		Vector desc = column(adm.getStats("MGMTINST", "name", "desc"), "name");
		assertEquals(Arrays.asList(names.get(1), names.get(0)), desc);
		assertTrue(names.contains(id1) && names.contains(id2));
		// A client that is still alive has no end in its stat tuple.
		assertNull(((ESDataTuple)adm.getStat().get(id1)).get("end"));
	}
}
