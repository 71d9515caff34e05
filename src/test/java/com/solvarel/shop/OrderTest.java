/*
 * Runs an order from cart to confirmed order against a GreenMail SMTP server on a free local port,
 * with the store's MailHost pointed at it. A preorder is made, updated by a second preOrder call
 * and confirmed as paid. The test then checks the stored order, stock, order log, mails, the Done
 * post-action and the order items, and finally lists and deletes the order. A failed payment must
 * leave stock and mails unchanged, and a customer whose id holds a quote must still get the mail.
 */
package com.solvarel.shop;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertSame;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.icegreen.greenmail.util.GreenMail;
import com.icegreen.greenmail.util.GreenMailUtil;
import com.icegreen.greenmail.util.ServerSetup;
import com.solvarel.base.ESAction;
import com.solvarel.base.ESClient;
import com.solvarel.base.ESServletRequest;
import com.solvarel.base.ESStore;
import com.solvarel.gencode.ESDynHtml;

import java.net.ServerSocket;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.Hashtable;

import javax.mail.internet.MimeMessage;

import org.junit.jupiter.api.Test;

class OrderTest {

	/**
	 * Static so the test can read what Done stored when it was called during confirmation.
	 */
	static String done; // the order the post-action saw

	public static class Done implements ESAction {
		public boolean processRequest(ESClient c, ESServletRequest r, ESDynHtml h, Object order) throws Exception {
			done = ((ESOrder) order).get("OrdId");
			return true;
		}

		public boolean serverSide() { return true; }
	}

	@Test
	void preorderConfirmMailsListDelete() throws Exception {
		int port;
		// Binding port 0 gets a free port from the system; the socket is closed right away so
		// GreenMail can take the port.
		try (ServerSocket s = new ServerSocket(0)) { port = s.getLocalPort(); }
		GreenMail mail = new GreenMail(new ServerSetup(port, "127.0.0.1", "smtp"));
		mail.start();
		try {
			Path dir = ShopFixture.copy();
			ESStore store = ShopFixture.store("order4", dir, "email.MailHost=127.0.0.1:" + port);
			ESClient c = ShopFixture.client(store);
			ESServletRequest req = ShopFixture.request(c, "W_", "ann");
			ESCart cart = (ESCart) c.getCart();
			cart.setQty(cart.addItem("TEA", new Hashtable(), null), 2);
			Hashtable opt = new Hashtable(), conf = new Hashtable();
			opt.put("color", "red");
			conf.put("wrap", "yes");
			cart.configure(conf);
			cart.addItem("POT", opt, null);

			ESOrder o = (ESOrder) cart.preOrder(req);
			String id = o.get("OrdId");
			// A second preOrder returns the same order and updates PayInfo from the new request.
			assertSame(o, cart.preOrder(ShopFixture.request(c, "PayInfo", "card 42")));
			ESOrderFactory f = new ESOrderFactory(c);
			assertEquals("card 42", f.getOrder(id).get("PayInfo"));
			assertEquals("PREORDER", f.getOrder(id).get("Status"));

			o.confirmPreOrder("PAID", "paid 45.5", req);
			ESOrder saved = f.getOrder(id);
			assertEquals("NEW", saved.get("Status"));
			assertEquals("PAID", saved.get("PayStatus"));
			// 2 x 10 for TEA plus 25.5 for POT.
			assertEquals(45.5, saved.getTotalPrice(), 1e-9);
			assertEquals("ann", saved.get("CustId"));
			// Confirmation takes the ordered 2 off the TEA stock.
			assertEquals("98", new ESProductReader(c, "TEA").get("InStock"));
			// Confirmation also empties the cart.
			assertEquals(0, cart.getLineCount());
			assertEquals(id, done);
			assertTrue(new String(Files.readAllBytes(dir.resolve("orders.log"))).contains(id + " PAID"));

			assertTrue(mail.waitForIncomingEmail(5000, 2));
			MimeMessage[] m = mail.getReceivedMessages();
			String boss = GreenMailUtil.getBody(m[0]), ann = GreenMailUtil.getBody(m[1]);
			if (!m[0].getAllRecipients()[0].toString().equals("boss@shop.test")) { String t = boss; boss = ann; ann = t; }
			assertTrue(boss.contains("Order " + id + " from ann"), boss);
			assertTrue(boss.contains("2 x Green tea") && boss.contains("1 x Tea pot") && boss.contains("Total 45.5"), boss);
			assertTrue(ann.contains("your order " + id + " is paid"), ann);

			saved.open();
			ESOrderItem pot = null;
			while (saved.next()) {
				// getItem(true) fills the product., options. and config. fields read below.
				ESOrderItem it = saved.getItem(true);
				if ("POT".equals(it.get("ProdId"))) pot = it;
			}
			saved.close();
			assertEquals("9", pot.get("product.InStock"));
			assertEquals("Tea pot", pot.get("product.Name"));
			assertEquals("red", pot.get("options.color"));
			// The cart configuration set before POT was added is stored with the item.
			assertEquals("yes", pot.get("config.wrap"));

			ESOrderList list = f.listOrders("Status='NEW'");
			assertTrue(list.next());
			assertEquals(id, list.getCurrentOrder().get("OrdId"));
			list.close();
			f.deleteOrder(id);
			assertNull(f.getOrder(id));
			saved.open();
			// Deleting the order also removed its items.
			assertFalse(saved.next());

			// a failed payment: no confirmation, no mail
			ESClient c2 = ShopFixture.client(store);
			((ESCart) c2.getCart()).addItem("TEA", new Hashtable(), null);
			ESOrder o2 = (ESOrder) ((ESCart) c2.getCart()).preOrder(ShopFixture.request(c2));
			// A failed payment leaves the order either gone or still PREORDER, with stock at 98
			// and no new mail.
			o2.confirmPreOrder("FAILED", null, ShopFixture.request(c2));
			ESOrder failed = f.getOrder(o2.get("OrdId"));
			assertTrue(failed == null || "PREORDER".equals(failed.get("Status")));
			assertEquals("98", new ESProductReader(c2, "TEA").get("InStock"));
			assertEquals(2, mail.getReceivedMessages().length);

			// a customer id made from a last name with a quote: the customer gets the mail
			ESClient c3 = ShopFixture.client(store);
			new ESCustomerFactory(c3).newCustomer(ShopFixture.request(c3, "LastName", "O'Brien", "Email", "ob@buyer.test"));
			ESServletRequest r3 = ShopFixture.request(c3, "W_", "O'Brien");
			((ESCart) c3.getCart()).addItem("TEA", new Hashtable(), null);
			((ESOrder) ((ESCart) c3.getCart()).preOrder(r3)).confirmPreOrder("PAID", null, r3);
			// Two more mails make four in all; the fourth is checked to go to O'Brien, whose id
			// holds a quote.
			assertTrue(mail.waitForIncomingEmail(5000, 4));
			assertEquals("ob@buyer.test", mail.getReceivedMessages()[3].getAllRecipients()[0].toString());
		} finally {
			mail.stop();
		}
	}
}
