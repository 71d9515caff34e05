/*
 * Checks that the timer ends a client left idle past its timeout while a client used in the
 * meantime lives on, in a shop allowed a single connection. The ended client's cart is emptied,
 * its preorder is marked TIMEOUT in ECustOrder, and its connection goes back for another client to
 * use.
 */
package com.solvarel.mgmt;

import static org.junit.jupiter.api.Assertions.*;

import com.solvarel.base.ESClient;
import com.solvarel.base.ESStoreManager;
import com.solvarel.shop.ESCart;
import com.solvarel.util.ESDataTuple;

import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.PreparedStatement;
import java.sql.ResultSet;

import org.eclipse.jetty.server.LocalConnector;
import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.Test;

/** ESTimerThread ends an idle client of a shop served by Jetty; a client used again lives on. */
class TimeoutTest {

	@AfterAll
	static void stop() throws Exception {
		MgmtShop.stopAll();
	}

	@Test
	void idleClientEndsBusyOneLivesOn() throws Exception {
		LocalConnector c = MgmtShop.start("MGMTTIME", "timeout.properties");
		ESAdministration adm = (ESAdministration)ESStoreManager.getAdmin();
		// idle holds the shop's only connection (MaxConn 1) and a preorder
		String a = MgmtShop.get(c, "S_=MGMTTIME&add=P1&pre=1");
		String idle = MgmtShop.id(a);
		// No q parameter was sent, so the answer ends with the order id and all text after ORD= is
		// the id.
		String ordid = a.substring(a.indexOf("ORD=") + 4);
		String busy = MgmtShop.id(MgmtShop.get(c, "S_=MGMTTIME"));
		adm.updateClient(idle, "timeout", "2000");
		adm.updateClient(busy, "timeout", "2000");
		// At 1200 ms busy is used again, which restarts its idle time; idle gets no request and so
		// passes 2000 ms.
		Thread.sleep(1200);
		MgmtShop.get(c, "S_=" + busy);

		ESDataTuple stat = (ESDataTuple)adm.getStat().get(idle);
		// Polls up to 100 times every 50 ms, about five seconds, for the timer to set end.
		for(int i = 0; i < 100 && stat.get("end") == null; i++) Thread.sleep(50);
		assertNotNull(stat.get("end"));
		assertNull(((ESDataTuple)adm.getStat().get(busy)).get("end"));
		assertTrue(adm.getClients().containsKey(busy));
		assertFalse(adm.getClients().containsKey(idle));

		ESCart cart = (ESCart)((ESClient)MgmtShop.clients.get(idle)).getCart();
		assertEquals(0, cart.getLineCount());
		assertFalse(cart.isPreOrdered());
		Connection db = DriverManager.getConnection(MgmtShop.DB);
		PreparedStatement ps = db.prepareStatement("SELECT Status FROM ECustOrder WHERE OrdId=?");
		ps.setString(1, ordid);
		ResultSet rs = ps.executeQuery();
		assertTrue(rs.next());
		assertEquals("TIMEOUT", rs.getString(1));
		db.close();

		// the connection is back: another client gets it; the ended id names no client any more
		String other = MgmtShop.get(c, "S_=MGMTTIME&q=1");
		assertTrue(other.contains(";N="), other);
		// The ended id names no client, so the request starts a new client with a new id.
		assertNotEquals(idle, MgmtShop.id(MgmtShop.get(c, "S_=" + idle)));
		assertEquals(busy, MgmtShop.id(MgmtShop.get(c, "S_=" + busy)));
	}
}
