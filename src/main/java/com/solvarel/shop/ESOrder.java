/*
 * Represents one customer order row and its item rows, and carries out pre-order confirmation.
 * open loads this order's item rows into items_, after which next, getTuple, getItem,
 * dataAvailable and setBoundaries walk them and close releases them; until open is called, each of
 * these returns false, null or nothing. confirmPreOrder records the payment outcome, saves it,
 * adjusts stock and empties the cart. Only for an accepted payment does it then send mails, append
 * a log entry and run the configured post-actions. The total price comes from an optional
 * configured calculator, otherwise from the stored column.
 */
package com.solvarel.shop;

import com.solvarel.base.ESAction;
import com.solvarel.base.ESClient;
import com.solvarel.base.ESServletRequest;
import com.solvarel.base.ESStore;
import com.solvarel.db.ESDBDataSet;
import com.solvarel.db.ESDbObject;
import com.solvarel.gencode.ESDynHtml;
import com.solvarel.util.ESCategory;
import com.solvarel.util.ESDataSet;
import com.solvarel.util.ESDataTuple;
import com.solvarel.util.ESMailer;
import com.solvarel.util.Order;

import java.io.File;
import java.io.FileOutputStream;
import java.io.PrintWriter;
import java.io.RandomAccessFile;
import java.net.Socket;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.Date;
import java.util.Enumeration;
import java.util.StringTokenizer;

import org.apache.log4j.Category;

public class ESOrder extends ESDbObject implements ESDataSet, Order {

  /**
   * Item rows of this order, set by open and cleared by close; null means they are not loaded.
   */
  ESDBDataSet items_ = null;
  /**
   * Set only by the result-set constructor, and only when shop.OrderPriceCalculator names a class;
   * while null, the stored TotalPrice column is used.
   */
  ESPriceCalculator priceCalculator_ = null;
  /**
   * Both start as logical names, and the constructors replace them with the mapped table and field
   * names.
   */
  String tabname_ = "ECustOrder";
  String id_ = "OrdId";
  Category logger;


  /**
   * Static and synchronized, so concurrent calls to makeId through this method run one at a time.
   */
  public static synchronized String makeOrdId() throws SQLException {
      return ESStore.makeId(null, true);
  }



  public void open() throws SQLException {

    // Closing first releases any earlier item set, so calling open twice does not leave the first
    // one open.
    close();
    //get concrete order id field
    String field = map_.getField("EProdOrder", "OrdId");
    // Matches item rows on the item table's mapped OrdId field, and reads this order's value under
    // that same column name.
    items_ = new ESDBDataSet(
    session_.queryDB("SELECT * FROM " + map_.getTable("EProdOrder") + " WHERE " + field + "='" + get(field) + "'"), session_.cacheRS());
}

  public void close() throws SQLException {

    if (items_ != null) {
      items_.close();
    }
    items_ = null;
  }

  public boolean next() throws SQLException {

    if (items_ != null) {
      return items_.next();
    }

    return false;
  }

  public ESDataTuple getTuple() throws SQLException {

    if (items_ == null) {
      return null;
    } else {
      // getTuple always loads each item's product, while getItem lets the caller skip that lookup.
      return new ESOrderItem(session_, items_.getResultSet(), true);
    }
  }

  public ESOrderItem getItem(boolean includeProduct) throws SQLException {

    if (items_ == null) {
      return null;
    } else {
      return new ESOrderItem(session_, items_.getResultSet(), includeProduct);
    }
  }

  public boolean isTransient() {
    return true;
  }

  public boolean dataAvailable() throws SQLException {

    if (items_ != null) {
      return items_.dataAvailable();
    }

    return false;
  }

  public void setBoundaries(int begin, int size) throws SQLException {

    if (items_ != null) {
      items_.setBoundaries(begin, size);
    }
  }

  public String get(String field) throws SQLException {
    // The match ignores case, so "totalprice" also returns the computed total as text, e.g. 12.5
    // becomes "12.5"; non-SQL failures are rethrown as SQLException carrying the original message.
    if (field.toUpperCase().equals("TOTALPRICE")) {
        try {
            return Double.toString(getTotalPrice());
        }catch (SQLException e){
            logger.error("ESOrder:get getTotalPrice exception :" + e);
            throw e;
        }catch (Exception e) {
            logger.error("ESOrder:get Exception" + e);
            throw new SQLException(e.getMessage());
        }
    } else {
      return super.get(field);
    }
  }

  public void saveChanges() throws SQLException {
      // Updates only the row whose mapped order id field equals this order's current id.
      saveChanges(id_ + "='" + get(id_) + "'");
  }

  public double getTotalPrice() throws Exception {

    // A configured calculator takes precedence over the stored TotalPrice value.
    if (priceCalculator_ != null) {
      return priceCalculator_.calculatePrice(session_, this);
    }
    return super.getDouble("TotalPrice");
  }

  public void confirmPreOrder(String status, String payInfo,
                              ESServletRequest request) throws Exception {

      // check if PREVIOUSLY CONFIRMED
      String st = get("Status");
      // Any trimmed status other than PREORDER means the order was already confirmed, so repeated
      // calls leave it untouched; a null status carries on.
      if ( (st != null) && (!st.trim().equals("PREORDER")) ) {
          // IF previously confirmed THEN quit
          return;
      }
      // else-continue


      // check payment
      boolean ok = false;
      // PAID and WAITING are accepted and make the order NEW, FAILED is stored as given, and any
      // other value, e.g. "DECLINED", is stored as UNKNOWN; orders that are not accepted keep
      // Status PREORDER.
      if (status.equals("PAID") || status.equals("WAITING")) {
          ok = true;
      } else if (!status.equals("FAILED")) {
          status = "UNKNOWN";
      }

      // order is confirmed
      set("PayStatus", status);
      if (payInfo != null) {
          set("PayInfo", payInfo);
      }
      if (ok) {
          set("Status", "NEW");
      }
      // The payment outcome is saved before the stock, mail and log steps, most of which log their
      // failures instead of throwing.
      saveChanges();

      //update quantities in stock if required
      String act = session_.getShopConfiguration().get("shop.admin.stock" );
      // Stock changes only for accepted payments when shop.admin.stock is set and is not off in
      // any case; e.g. InStock 10 with a cart quantity of 3 writes 7. An error on one item is
      // logged and skips the remaining items.
      if (ok && act != null && !act.equalsIgnoreCase("off") ) {
          try {
              Enumeration e = session_.getCart().list();
              while ( e.hasMoreElements() ) {
                ESCartItem ci = (ESCartItem) e.nextElement();
                ESProductReader pr = ci.getProductReader();

                // Cart items without a product reader are skipped.
                if ( pr != null ) {
                    int qty = Integer.parseInt(pr.get("InStock")) - ci.getQty();
                    session_.updateDB("update " + pr.getTable() + " set InStock="+qty+ " where " + pr.getProdIdField() + "='"+ ci.getProdId() +"'" );

                }
              }
         }catch (Exception e) {
            logger.error("ESOrder:confirmPreOrder [" + new Date(System.currentTimeMillis()) + "] ERROR WHILE CONFIRMING PRE-ORDER" +  e);
         }
     }


      // make sure that shopping cart is empty
      session_.getCart().empty();

      // -- NOW -- make all other confirmation thing BUT ONLY IF status is OK !!!
      if (!ok) {
          return;
      }

      // get addresses
      String managerEmail = session_.getShopConfiguration().get("email.ManagerEmail");

      // The customer email is looked up only for a non-blank customer id, and a blank stored email
      // counts as absent.
      String cidf = map_.getField("ECustomer", "CustId");
      String emailf = map_.getField("ECustomer", "Email");
      String customerEmail = null;
      String custid = get(cidf);
      if ((custid !=null) && (custid.trim().length() > 0) ) {
          ResultSet rs = null;
           try {
              rs = session_.queryDB("select " + emailf + " from " +
                                  map_.getTable("ECustomer") + " where " + cidf + "=?", new Object[] {custid});
              if (rs.next()) {
                  customerEmail = rs.getString(emailf);
                  if ((customerEmail != null) &&
                    (customerEmail.trim().length() <= 0)) {
                          customerEmail = null;
                  }
              }
              rs.close();
              // Clearing rs after a normal close keeps the catch block from closing it a second
              // time.
              rs=null;
          } catch (Exception e) {
            logger.error("ESOrder:confirmPreOrder close exception" + e);
            if (rs!=null) {
               rs.close();
            }
          }
      }

      //log order
      String logTemplate = session_.getShopConfiguration().get("log.Template");
      String logFile = session_.getShopConfiguration().get("log.Logfile");

      // processes actions
      String pas = session_.getShopConfiguration().get("user.OnOrderSuccess");

      try {

          // Returns early when there is no mail recipient, no post-action list and no complete
          // pair of log template and log file.
          if ( managerEmail == null &&
              customerEmail == null &&
              pas == null &&
              ( logTemplate == null || logFile == null ) ) {
                  return;
              }

          // SEND MAILS
          if (managerEmail != null) {
              emailManager(managerEmail);
          }

          if (customerEmail != null) {
              emailCustomer(customerEmail);
          }


          // LOG TO FILE
          if ( (logTemplate != null) && (logFile != null) ) {
              logOrder(logTemplate, logFile);
          }

          // PROCESS ALL POST-ACTIONS
          if (pas != null) {

              // user.OnOrderSuccess holds comma-separated ESAction class names, which are trimmed
              // and run in order; e.g. "a.B, c.D" runs a.B, then c.D. An exception here or in the
              // mail and log steps is logged and skips every step after it.
              StringTokenizer pasTokens = new StringTokenizer(pas, ",");
              while (pasTokens.hasMoreTokens()) {
                  String aClassName = pasTokens.nextToken(); // class name
                  // Create an instance of ESAction class
                  ESAction action = (ESAction)
                                    Class.forName(aClassName.trim()).newInstance();
                  action.processRequest(session_, request, null, this);
              }
          }

      } catch (Exception e) {
          logger.error("ESOrder:confirmPreOrder catch all exception :" + e);
      }
  }


  /**
   * Renders email.CustomerTemplate with the cookie, the shop configuration and this order,
   * registered both as a data set and as a data object, and mails it to the customer. It returns
   * without sending when no template is configured, and the default subject is "Your Order #" plus
   * OrdId.
   */
  private void emailCustomer(String recipient) throws Exception{
    String customerTemplate =  session_.getShopConfiguration().get("email.CustomerTemplate");
    if (customerTemplate == null)
        return;
    ESDynHtml eMailHtml = new ESDynHtml(session_, null);
    //open customer template file
    String shopRoot =  session_.getShopConfiguration().getRootDir();
    String templateFileName = null;
    // Joins root and template with exactly one separator: root "/shop" or "/shop/" with
    // "mail.html" gives "/shop/mail.html".
    if (shopRoot.endsWith(File.separator)) {
        templateFileName = new String(shopRoot + customerTemplate);
    } else {
          templateFileName = new String(shopRoot + File.separator + customerTemplate);
    }

    eMailHtml.setInputFile(new File(templateFileName));
    eMailHtml.addDataObject("Cookie", session_.getCookie());
    eMailHtml.addDataObject("ShopConfig", session_.getShopConfiguration());
    eMailHtml.addDataSet("CurrentOrder", this);
    eMailHtml.addDataObject("CurrentOrder", this);
    /* Customer e-mail subject
     */
    String mailSubject = session_.getShopConfiguration().get("email.CustomerSubject");
    if (mailSubject == null) {
        mailSubject = new String("Your Order #" + get("OrdId"));
    }

    ESMailer customerMailer = new ESMailer(session_.getShopConfiguration().get("email.MailHost"));
    String sLegacy =  session_.getShopConfiguration().get("email.Legacy");
    // Legacy mode is switched on only for the value true, in any letter case.
    if ( "true".equalsIgnoreCase(sLegacy)) {
        customerMailer.setLegacy(true);
    }
    Socket customerConnection = customerMailer.open();
    try {
        PrintWriter eMailWriter = customerMailer.beginMessage(customerConnection,
                              session_.getShopConfiguration().get("email.From"),
                              recipient,
                              mailSubject);
        eMailHtml.expand(eMailWriter);
        customerMailer.endMessage(eMailWriter);
        customerMailer.close(customerConnection);
    } finally {
        // The socket is closed even when rendering or sending fails, and the exception still
        // reaches confirmPreOrder.
        customerConnection.close();
    }
  }



  /**
   * Works like emailCustomer but uses email.ManagerTemplate without a null check, and its default
   * subject is "NEW ORDER #" plus the mapped order id.
   */
  private void emailManager(String recipient) throws Exception{
    ESDynHtml eMailHtml = new ESDynHtml(session_, null);
    //open manager template file
    String shopRoot =  session_.getShopConfiguration().getRootDir();
    String templateFile = session_.getShopConfiguration().get("email.ManagerTemplate");
    String templateFileName = null;
    if ( shopRoot.endsWith(File.separator)) {
          templateFileName = new String(shopRoot + templateFile);
    } else {
          templateFileName = new String(shopRoot + File.separator + templateFile);
    }


    eMailHtml.setInputFile(new File(templateFileName));
    eMailHtml.addDataObject("Cookie", session_.getCookie());
    eMailHtml.addDataObject("ShopConfig", session_.getShopConfiguration());
    eMailHtml.addDataSet("CurrentOrder", this);
    eMailHtml.addDataObject("CurrentOrder", this);
    //Manager e-mail subject
    String mailSubject = session_.getShopConfiguration().get("email.ManagerSubject");
    if (mailSubject == null) {
        mailSubject = new String("NEW ORDER #" + get(id_));
    }
    ESMailer managerMailer = new ESMailer(session_.getShopConfiguration().get("email.MailHost"));
    String sLegacy =  session_.getShopConfiguration().get("email.Legacy");
    if ( "true".equalsIgnoreCase(sLegacy)) {
        managerMailer.setLegacy(true);
    }
    Socket managerConnection = managerMailer.open();
    try {
        PrintWriter eMailWriter = managerMailer.beginMessage(managerConnection, session_.getShopConfiguration().get("email.From"), recipient, mailSubject);
        eMailHtml.expand(eMailWriter);
        managerMailer.endMessage(eMailWriter);
        managerMailer.close(managerConnection);
    } finally {
        managerConnection.close();
    }
  }


  /**
   * Renders the log template and appends it to the log file, both taken relative to the shop root;
   * "rw" mode creates the file when it is missing.
   */
  private void logOrder(String logTemplate, String logFile) throws Exception {

    ESDynHtml logHtml = new ESDynHtml(session_, null);

    // get template file
    String shopRoot = session_.getShopConfiguration().getRootDir();
    String shopDir = null;
    if ( shopRoot.endsWith(File.separator)) {
            shopDir = shopRoot;
    } else {
            shopDir = new String(shopRoot + File.separator);
    }

    logHtml.setInputFile(new File(shopDir + logTemplate));
    logHtml.addDataObject("Cookie", session_.getCookie());
    logHtml.addDataObject("ShopConfig", session_.getShopConfiguration());
    logHtml.addDataSet("CurrentOrder", this);
    logHtml.addDataObject("CurrentOrder", this);

    //open output stream
    RandomAccessFile ostream = new RandomAccessFile(shopDir + logFile, "rw");
    // Seeking to the end before wrapping the descriptor makes each confirmation append rather than
    // overwrite earlier entries.
    ostream.seek(ostream.length());
    PrintWriter logWriter = new PrintWriter(new FileOutputStream(ostream.getFD()));
    try {
        logHtml.expand(logWriter);
    } finally {
        // Closing the writer flushes the rendered text and closes the stream opened on the file
        // descriptor.
        logWriter.close();
    }
  }

  /**
   * Builds a text summary with one tab-separated line per item and the total from
   * get("TotalPrice"), so a configured calculator is used. It calls open and close, which replaces
   * any item iteration in progress and leaves the items closed. On SQLException it returns "ERROR:
   * " plus the message.
   */
  public String toString() {

    try {
      StringBuffer order = new StringBuffer("Order #: " + get(id_) + "\n");
      order.append("Customer #: " + get(map_.getField("ECustomer", "CustId")) + "\n");
      order.append("Items Ordered:\n");
      order.append("--------------------------------------------------------\n");
      order.append("Name\tQty\tUnitPrice\n");
      order.append("--------------------------------------------------------\n");

      ESOrderItem orderItem = null;
      double totalCartPrice = 0.0;

      open();

      while (next()) {

        orderItem = (ESOrderItem) getTuple();
        order.append(orderItem.get("Name") + "\t");
        order.append(orderItem.get("Qty") + "\t");
        order.append(orderItem.get("Price") + " " +
                     session_.getShopConfiguration().getCurrency() +"\n");
      }

      close();
      order.append("--------------------------------------------------------\n");
      order.append("Total Price: " + get("TotalPrice") + " " +
                session_.getShopConfiguration().getCurrency() + "\n");
      return order.toString();
    }catch (SQLException e){
        logger.error("ESOrder:toString catch all exception :" + e);
        return new String("ERROR: " + e.getMessage());
    }
  }

  public ESOrder(ESClient session, ResultSet rs) throws Exception{
    super(session, "ECustOrder", rs);
    logger = ESCategory.getCategory(session.getStore().getShopName(), "solvarel.shop");
    logger.debug("ESOrder create a new order (2)");
    // id_ has to be mapped before tabname_ is replaced, because the lookup uses the logical name
    // ECustOrder.
    id_ = map_.getField(tabname_, id_);
    tabname_ = map_.getTable(tabname_);

    // Only this constructor loads a price calculator, and a class that cannot be loaded or cast
    // makes the constructor throw.
    String priceCalculatorClass = session.getShopConfiguration().get("shop.OrderPriceCalculator");

    if (priceCalculatorClass != null) {

      // Create an instance of required ESPriceCalculator class

      priceCalculator_ = (ESPriceCalculator) Class.forName(priceCalculatorClass).newInstance();
    }
  }

  /**
   * Builds an order with no row, which the factory fills and inserts as a new pre-order.
   */
  public ESOrder(ESClient session) throws Exception{
    super(session, "ECustOrder", null);
    logger = ESCategory.getCategory(session.getStore().getShopName(), "solvarel.shop");
    logger.debug("ESOrder create a new order (1)");
    id_ = map_.getField(tabname_, id_);
    tabname_ = map_.getTable(tabname_);

  }

}
