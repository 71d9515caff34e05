/*
 * Loads, lists, deletes and creates customer orders through the session's database. The order
 * table and id column are mapped once in the constructor and shared by every method. makePreOrder
 * turns the session cart into a PREORDER order row plus one item row per cart entry, or refreshes
 * an existing pre-order. Deletion removes item rows before the order row.
 */
package com.solvarel.shop;

import com.solvarel.base.ESClient;
import com.solvarel.base.ESServletRequest;
import com.solvarel.db.ESDbObject;
import com.solvarel.util.ESCategory;
import com.solvarel.util.ESDbMapper;

import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.Enumeration;

import org.apache.log4j.Category;

public class ESOrderFactory {

  ESClient session_;
  String tabname_ = "ECustOrder";
  String id_ = "OrdId";
  ESDbMapper map_;
  Category logger;

  /**
   * Returns null when no row matches; the result set is closed on every path, and non-SQL failures
   * come back as SQLException with the original message.
   */
  public ESOrder getOrder(String orderId) throws SQLException {

      ResultSet rs = null;
      try {
          rs = session_.queryDB("SELECT * from " + tabname_ + " WHERE " + id_ + "='" + escapeLiteral(orderId) + "'");

          if (!rs.next()) {
              rs.close();
              return null;
          }

          ESOrder retval = new ESOrder(session_, rs);
          rs.close();
          return retval;
      } catch (SQLException e) {
          logger.error("ESOrderFactory:getOrder close exception : " + e );
          if (rs != null) rs.close();
          throw e;
      } catch (Exception e) {
          logger.error("ESOrderFactory:getOrder catch all exception : " + e);
          if (rs != null) rs.close();
          throw new SQLException(e.getMessage());
    }
  }

  public ESOrderList listOrders(String where_clause) throws SQLException {
      StringBuffer q = new StringBuffer("SELECT * FROM " + tabname_);
      // A null clause lists every order, and a non-null clause is appended verbatim after WHERE.
      if (where_clause != null)
          q.append(" WHERE " + where_clause);
      ResultSet rs = session_.queryDB(q.toString());
      return new ESOrderList(session_, rs);
  }

   public void deleteOrders(String where_clause) throws SQLException, Exception {

        ESOrderList ol = null;
        ESOrder order = null;

        ol = listOrders(where_clause);
        // For each listed order, its item rows are deleted before its order row.
        while (ol.next()) {

            order = ol.getCurrentOrder();
            String field = map_.getField("EProdOrder", "OrdId");
            String field2 = map_.getField("ECustOrder", "OrdId");
            session_.updateDB("DELETE FROM " + map_.getTable("EProdOrder") + " WHERE " + field + "='" +
                            escapeLiteral(order.get(field)) + "'");
            session_.updateDB("DELETE FROM " + tabname_ + " WHERE " + field2 + "='" +
                            escapeLiteral(order.get(field2)) + "'");
        }

  }

  public void deleteOrder(String orderId) throws SQLException, Exception {
        String field = map_.getField("EProdOrder", "OrdId");
        String field2 = map_.getField("ECustOrder", "OrdId");
        session_.updateDB("DELETE FROM " + map_.getTable("EProdOrder") + " WHERE " + field + "='" + escapeLiteral(orderId) + "'");
        session_.updateDB("DELETE FROM " + tabname_ + " WHERE " + field2 + "='" + escapeLiteral(orderId) + "'");
  }

  /**
   * Doubles each single quote so the value stays one SQL string literal, e.g. O'Neil becomes
   * O''Neil; null is returned as null.
   */
  private static String escapeLiteral(String value) {
    if (value == null) {
      return null;
    }
    StringBuffer sb = new StringBuffer(value.length());
    for (int i = 0; i < value.length(); i++) {
      char c = value.charAt(i);
      if (c == '\'') {
        sb.append('\'');
      }
      sb.append(c);
    }
    return sb.toString();
  }

  public ESOrder makePreOrder(ESClient session, ESServletRequest req) throws Exception {

    ESCart cart = (ESCart) session.getCart();

    // An empty cart is rejected before any row is written.
    if (!cart.dataAvailable()) {
	throw new SQLException("Shopping Cart is EMPTY");
    }

    // Customer and affiliate ids come from the cookie keys W_ and M_, and either may be null.
    String customerId = session.getCookie().get("W_");
    String affilateId  = session.getCookie().get("M_");
    String orderId = cart.getOrderId();

    // An existing pre-order is refilled from the request and cart and updated in place, so no rows
    // are inserted and its item rows are not rewritten.
    if (cart.isPreOrdered())
    {
	// preorder already exists - update it
	ESOrder pOrder = (ESOrder) cart.getPreOrder();
	pOrder = fillSecurePreOrder(pOrder, req, orderId, customerId, affilateId, cart);
	pOrder.saveChanges();
	return pOrder;
    }
    else
    {
    ESOrder order = null;
    boolean insertOrder = true;
    Enumeration cartItems = cart.list();

    // One item object is reused for every cart entry, and each pass overwrites the same fields
    // before building its insert.
    ESDbObject pOrder = new ESDbObject(session_, "EProdOrder", null);
    //get global shop.download.attempts configuration options
    String downloadAttempts = session_.getShopConfiguration().get("shop.download.attempts");

    // The order row is inserted once, before the first item row; if the cart lists no items,
    // nothing is inserted and null is returned.
    while (cartItems.hasMoreElements()) {

      if (insertOrder) {

        order = new ESOrder(session_);
        order = fillSecurePreOrder(order, req, orderId, customerId, affilateId, cart);
        session_.updateDB(order.insertQuery());
      }

      insertOrder = false;
      ESCartItem prod = (ESCartItem) cartItems.nextElement();

      pOrder.set("OrdId", orderId);
      pOrder.set("ProdId", prod.getProdId());
      pOrder.set("Qty", prod.getQty());
      pOrder.set("Options", prod.getOptions(true));
      pOrder.set("Config", prod.getConfig(true));
      pOrder.set("Name",prod.getProdName());
      pOrder.set("Price", prod.getPrice());
      // DownloadAttempts is written only when shop.download.attempts is configured.
      if (downloadAttempts!=null) {
	    pOrder.set("DownloadAttempts", downloadAttempts);
      }
      session_.updateDB(pOrder.insertQuery());
    }
    return order;
  }
}

  private ESOrder fillSecurePreOrder(ESOrder order, ESServletRequest req,
                                     String orderId, String customerId,
                                     String affilateId, ESCart cart) throws Exception {

    // Request values are applied first, so the fields set afterwards, e.g. TotalPrice, Status
    // PREORDER and PayStatus UNKNOWN, take precedence; CustId and AffId are overwritten only when
    // the cookie supplied them.
    order.setFromRequest(req);
    order.set("OrdId", orderId);
    order.set("OrderTime", System.currentTimeMillis());
    order.set("TotalPrice", String.valueOf(cart.getTotalPrice()));
    order.set("Tax", String.valueOf(cart.getTax()));
    order.set("Discount", String.valueOf(cart.getDiscount()));
    order.set("DiscountCode", String.valueOf(cart.getDiscountCode()));
    order.set("ShippingCost", String.valueOf(cart.getShippingCost()));
    order.set("Status", "PREORDER");
    order.set("PayStatus", "UNKNOWN");

    if (customerId != null) {

      order.set("CustId", customerId);
    }

    if (affilateId != null) {

      order.set("AffId", affilateId);
    }

    return order;
  }



  public ESOrderFactory(ESClient session) {
    logger = ESCategory.getCategory(session.getStore().getShopName(), "solvarel.shop");
    logger.debug("ESOrderFactory create a new OrderFactory");
    session_ = session;
    map_ = session.getDbMapper();
    // The field is mapped before the table name is replaced, because the lookup uses the logical
    // name ECustOrder.
    id_ = map_.getField(tabname_, id_);
    tabname_ = map_.getTable(tabname_);
  }

}
