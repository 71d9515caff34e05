package com.solvarel.mgmt;

import com.solvarel.base.ESClient;
import com.solvarel.base.ESServlet;
import com.solvarel.base.ESServletRequest;
import com.solvarel.shop.ESCart;

import java.io.IOException;
import java.nio.file.Paths;
import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.ResultSet;
import java.util.Hashtable;
import java.util.Vector;

import javax.servlet.ServletException;
import javax.servlet.http.HttpServletResponse;

import org.eclipse.jetty.server.LocalConnector;
import org.eclipse.jetty.server.Server;
import org.eclipse.jetty.servlet.ServletContextHandler;
import org.eclipse.jetty.servlet.ServletHolder;

/**
 * The shop servlet of the administration tests, run in Jetty with the administration on. It prints
 * ID=client id;ORD=order id of its cart; add=PROD puts a product in the cart, pre=1 makes the
 * preorder, q=1 counts the products (N=count) through the client's connection.
 */
public class MgmtShop extends ESServlet {

	/**
	 * DB_CLOSE_DELAY=-1 keeps the in-memory database while no connection is open, so the servlet
	 * and the tests share it. INIT runs schema.sql on every new connection.
	 */
	static final String DB = "jdbc:h2:mem:mgmt;DB_CLOSE_DELAY=-1;INIT=RUNSCRIPT FROM 'classpath:schema.sql'";
	/** the clients served, by id */
	static Hashtable clients = new Hashtable();
	static Vector servers = new Vector();

	public void getRequest(ESClient s, ESServletRequest req, HttpServletResponse res) throws ServletException, IOException {
		ESCart cart = (ESCart)s.getCart();
		String n = "";
		try {
			if(req.getParameter("add") != null) cart.addItem(req.getParameter("add"), new Hashtable(), null);
			if(req.getParameter("pre") != null) cart.preOrder(req);
			if(req.getParameter("q") != null) {
				ResultSet rs = s.queryDB("SELECT COUNT(*) FROM EProduct");
				rs.next();
				n = ";N=" + rs.getInt(1);
				rs.close();
			}
		} catch(Exception e) {
			throw new ServletException(e);
		}
		// Stored on every request. The object stays here after its client is ended, so TimeoutTest
		// can still read its cart.
		clients.put(s.getClientId(), s);
		// The body is "ID=<id>;ORD=<order id>", plus ";N=<count>" for q=1. id() and the ORD=
		// lookups parse it.
		res.getWriter().print("ID=" + s.getClientId() + ";ORD=" + cart.getOrderId() + n);
	}

	/** Starts the servlet of a shop (its config file, relative to src/test/resources/mgmt) with the products P1 and P2. */
	static LocalConnector start(String shop, String config) throws Exception {
		Connection db = DriverManager.getConnection(DB);
		// MERGE on ProdId lets a repeated start run without duplicate-key errors, and each start
		// sets InStock back to 10.
		db.createStatement().execute("MERGE INTO EProduct (ProdId, Name, Price, Weight, InStock) KEY(ProdId)"
			+ " VALUES ('P1', 'Pen', 2.5, 0.1, 10), ('P2', 'Ink', 4, 0.2, 10)");
		db.close();
		Server server = new Server();
		LocalConnector c = new LocalConnector(server);
		server.addConnector(c);
		ServletContextHandler h = new ServletContextHandler();
		ServletHolder sh = h.addServlet(MgmtShop.class, "/*");
		sh.setInitParameter("shop", shop);
		sh.setInitParameter("config", Paths.get("src/test/resources/mgmt").resolve(config).toString());
		sh.setInitParameter("admin", "true");
		// Loading the servlet at server start configures the store before any request. TimeoutTest
		// calls getAdmin before its first request.
		sh.setInitOrder(0);
		server.setHandler(h);
		server.start();
		servers.addElement(server);
		return c;
	}

	static void stopAll() throws Exception {
		while(!servers.isEmpty()) ((Server)servers.remove(0)).stop();
	}

	/** The body of the answer to GET /x?query */
	static String get(LocalConnector c, String query) throws Exception {
		// Connection: close ends the exchange after a single response.
		String r = c.getResponse("GET /x?" + query + " HTTP/1.1\r\nHost: t\r\nConnection: close\r\n\r\n");
		// The body starts after the blank line that ends the headers; + 4 skips "\r\n\r\n".
		return r.substring(r.indexOf("\r\n\r\n") + 4);
	}

	/** The client id of an answer */
	static String id(String body) {
		// Skips "ID=" and stops at the first ';', e.g. "ID=ab12;ORD=7" gives "ab12".
		return body.substring(3, body.indexOf(';'));
	}
}
