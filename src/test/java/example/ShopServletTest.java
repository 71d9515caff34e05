package example;

import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.eclipse.jetty.server.LocalConnector;
import org.eclipse.jetty.server.Server;
import org.eclipse.jetty.webapp.WebAppContext;
import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

/** The example shop, deployed from src/main/webapp (its web.xml) in Jetty. */
public class ShopServletTest {

	static Server server;
	static LocalConnector connector;

	@BeforeAll
	static void start() throws Exception {
		server = new Server();
		connector = new LocalConnector(server);
		server.addConnector(connector);
		// The path is relative to the working directory, so the test must run from the project
		// root.
		server.setHandler(new WebAppContext("src/main/webapp", "/"));
		server.start();
	}

	@AfterAll
	static void stop() throws Exception {
		server.stop();
	}

	static String get(String query) throws Exception {
		// An HTTP/1.0 request ends the exchange after one response, so getResponse returns it
		// whole.
		String res = connector.getResponse("GET /shop?" + query + " HTTP/1.0\r\n\r\n");
		// Refused actions and missing pages must also answer 200, because the offline page is
		// served as a normal response.
		assertTrue(res.startsWith("HTTP/1.1 200"), res);
		return res;
	}

	@Test
	void catalogueCartAndOfflinePage() throws Exception {
		// S_ names the store (other tests' stores may be configured first in this JVM)
		String page = get("S_=example");
		assertTrue(page.contains("Wool scarf") && page.contains("Cuckoo clock"), page);
		// The page's links carry this client's own S_ value; later requests reuse it so they reach
		// the same cart.
		Matcher m = Pattern.compile("S_=(example__[A-Z0-9]+)").matcher(page);
		assertTrue(m.find(), page);
		String s = m.group(1);

		// P2 costs 20.00: shipping 7.50, tax 8% of 27.50, total 29.70
		page = get("Action=example.AddToCartAction&ProdId=P2&page=cart&S_=" + s);
		// 2.20 is the tax, 8% of 27.50, so the total is 27.50 + 2.20 = 29.70.
		assertTrue(page.contains("Wool scarf") && page.contains("2.20") && page.contains("29.70"), page);
		assertTrue(page.contains("S_=" + s), page);

		// the cart is that client's: a new client's cart is empty
		page = get("page=cart&S_=example");
		assertTrue(page.contains("Your cart is empty"), page);
		assertFalse(page.contains("Wool scarf"), page);

		// a class that is not an action is refused: the offline page, the cart unchanged
		page = get("Action=example.ShopServlet&page=cart&S_=" + s);
		assertTrue(page.contains("cannot be shown"), page);
		assertFalse(page.contains("Your cart"), page);
		assertTrue(get("page=cart&S_=" + s).contains("29.70"));

		// a page with no template, or refused, shows the offline page
		assertTrue(get("page=nosuch&S_=" + s).contains("cannot be shown"));
		assertTrue(get("page=../web.xml&S_=" + s).contains("cannot be shown"));
	}
}
