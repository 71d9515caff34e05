/*
 * Checks an ESCart in a store built by ShopFixture: merging of lines, the discount, shipping and
 * tax per zone, user info, and that save and restore carry all of it to another client's cart.
 */
package com.solvarel.shop;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.solvarel.base.ESClient;
import com.solvarel.base.ESStore;

import java.util.Hashtable;

import org.junit.jupiter.api.Test;

class CartTest {

	@Test
	void linesTotalsUserInfoSaveAndRestore() throws Exception {
		ESStore store = ShopFixture.store("cart4");
		ESClient c = ShopFixture.client(store);
		ESCart cart = (ESCart) c.getCart();
		Hashtable red = new Hashtable();
		red.put("color", "red");
		String tea = cart.addItem("TEA", new Hashtable(), null);
		String pot = cart.addItem("POT", red, null);
		// Adding the same product with the same options returns the existing line id, so setQty(3)
		// leaves two lines and four items.
		assertEquals(tea, cart.addItem("TEA", new Hashtable(), null));
		cart.setQty(tea, 3);
		assertEquals(2, cart.getLineCount());
		assertEquals("4", cart.get("ItemCount"));
		ESCartItem item = (ESCartItem) cart.getContent().get(pot);
		assertEquals("Tea pot", item.get("Name"));
		assertEquals(25.5, item.getPrice());
		assertEquals("red", item.get("options.color"));
		// Product columns are read under product. and options under options., as strings.
		assertEquals("5.0", item.get("product.Weight"));

		// 3 x 10 + 25.5 = 55.5; 10% off from 50 on
		assertEquals(5.55, cart.getDiscount(), 1e-9);
		// 55.5 minus the 5.55 discount.
		assertEquals(49.95, cart.getBasePrice(), 1e-9);
		cart.open();
		while (cart.next()) ;
		// SubTotal is read after the walk has passed every line.
		assertEquals(55.5, Double.parseDouble(cart.get("SubTotal")), 1e-9);
		cart.close();

		// weight 3 x 2 + 5 = 11: 1.5 a unit; FR taxes 20% without the shipping
		cart.setTaxZone("FR");
		cart.setShippingZone("US");
		// Shipping follows the total weight and the shipping zone, not the tax zone.
		assertEquals(16.5, cart.getShippingCost(), 1e-9);
		assertTrue(cart.get("InternetSecureProducts").contains("|16.50::1::SHIPPING::"));
		// 20% of the discounted 49.95, with shipping untaxed: 49.95 + 9.99 + 16.5 = 76.44.
		assertEquals(9.99, cart.getTax(), 1e-9);
		assertEquals(76.44, Double.parseDouble(cart.get("TotalPrice")), 1e-9);
		// CH: 10% already in the prices, shipping included
		cart.setTaxZone("CH");
		// 49.95 + 16.5 with no tax added; the tax is the 10% share already held in that gross sum.
		assertEquals(66.45, cart.getTotalPrice(), 1e-9);
		assertEquals(66.45 * (1 - 1 / 1.1), cart.getTax(), 1e-9);
		// EU: the EShippingCost row [5,50[
		cart.setShippingZone("EU");
		assertEquals(12.0, cart.getShippingCost(), 1e-9);

		cart.setUInfo("Name", "Ann");
		cart.setUInfoFromRequest(ShopFixture.request(c, "City", "Paris", "Email", "ann@buyer.test"));
		// User info keys are read back in lower case, as city and email below also show.
		assertEquals("Ann", cart.get("uinfo.name"));

		String id = cart.save();
		ESCart other = (ESCart) ShopFixture.client(store).getCart();
		other.restore(id);
		assertEquals(4, other.getItemCount());
		assertEquals(3, ((ESCartItem) other.getContent().get(tea)).getQty());
		assertEquals("red", ((ESCartItem) other.getContent().get(pot)).get("options.color"));
		assertEquals("CH", other.getTaxZone());
		assertEquals("EU", other.getShippingZone());
		assertEquals("Paris", other.getUInfo("city"));
		assertEquals("ann@buyer.test", other.getUInfo("email"));
		// The restored cart reaches the same total, with CH tax and EU shipping.
		assertEquals(cart.getTotalPrice(), other.getTotalPrice(), 1e-9);

		other.setQty(pot, 0);
		assertEquals(1, other.getLineCount());
		// A quantity of 0 removes the line.
		assertEquals(3, other.getItemCount());
		// emptied: a FLAT discount takes nothing off
		other.setQty(tea, 0);
		other.setDiscountCode("FIVE");
		// With no lines, the base price stays 0 rather than going negative.
		assertEquals(0.0, other.getBasePrice());

		// clear(false) keeps the order id
		String ordid = cart.getOrderId();
		cart.clear(false);
		assertEquals(ordid, cart.getOrderId());
	}
}
