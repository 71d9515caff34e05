/*
 * Keeps a client session's shopping cart: lines keyed by product id plus encoded parameters, an
 * item count, tax and shipping zones, a discount code, user info and the current order id.
 * setupCart must run first, since it sets the session, the logger and the configured price
 * calculator that every calculated total delegates to. Adding a new line, changing a quantity or
 * setting a positive price drops any pending preorder and issues a new order id. The cart can also
 * be walked as an ESDataSet with optional bounds and a running subtotal, read by field name
 * through get, encoded as a payment product string, and saved to and restored from ECartSaver
 * rows.
 */
package com.solvarel.shop;

import com.solvarel.base.ESClient;
import com.solvarel.base.ESServletRequest;
import com.solvarel.base.ESStore;
import com.solvarel.util.Cart;
import com.solvarel.util.Client;
import com.solvarel.util.ESCategory;
import com.solvarel.util.ESDataSet;
import com.solvarel.util.ESDataTuple;
import com.solvarel.util.ESParamList;
import com.solvarel.util.Order;
import com.solvarel.util.ServletRequest;

import java.net.URLDecoder;
import java.net.URLEncoder;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.text.DecimalFormat;
import java.util.Date;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.StringTokenizer;

import org.apache.log4j.Category;

/*****************************************************************************
***** Class   : ESCart - shopping cart of a client session
*****************************************************************************/

public class ESCart implements ESDataSet, ESDataTuple, Cart, ESCartMBean
{
// Private data
ESClient                        session_ ;
/**
 * Line the ESDataSet walk last moved to; null before the first next and after open or close.
 */
ESCartItem                      current_ ;       // Current item in list
ESPriceCalculator               priceCalculator_ ;
/**
 * Order made by preOrder for this cart; dropPreOrder deletes its row while its status is still
 * PREORDER.
 */
ESOrder                         preorder_  = null ;        // Order instance if valid

Category                     logger ;          // Logger

/**
 * Lines keyed by getKey, so one product with the same parameters is a single line; Hashtable
 * enumeration does not follow insertion order.
 */
Hashtable                       content_ = new Hashtable() ;       // Item content
double                          subtotal_ = 0. ;      // Subtotal  
/**
 * idx_ is the zero-based index of current_; high_ below low_, as with these defaults, means the
 * walk has no upper bound.
 */
int                             idx_ = -1 ;
int                             low_ = 0 ;
int                             high_ = -1 ;


/**
 * Enumeration over content_, created lazily by next and discarded by open and close.
 */
Enumeration                set_ ;
String                          dflclazz_ ;      // Default product class
String                          ordid_ ;
/**
 * Raised by one for each new line in addItem, moved by quantity differences in setQty and raised
 * by each item's quantity in restore.
 */
int                             itcount_ ;       // Number of items
String                          taxzone_ ;       // Tax zone applicable
String                          shippingzone_ ;  // Shipping zone applicable
String                          shippingmode_ ;  // Shipping mode applicable
String                          discountcode_ ;  
Hashtable              userinfo_ ;
Hashtable              config_ ;


// Creator method

public void setupCart (Client client) throws Exception
  {
  String        s ;

  logger = ESCategory.getCategory (client.getStore().getShopName(),"solvarel.cart") ;
  logger.debug ("ESCart:setupCart setup a new cart") ;

  // Client session handle
  session_ = (ESClient)client ;

  // Price calculator class
  s = client.getShopConfiguration().get ("shop.CartPriceCalculator") ;
  // The calculator class comes from shop.CartPriceCalculator, defaulting to ESCartPriceCalculator,
  // and is built by reflection through its no-argument constructor; a wrong name or type makes
  // setupCart throw.
  if (s == null) s = new String ("com.solvarel.shop.ESCartPriceCalculator") ;
  priceCalculator_ = (ESPriceCalculator)Class.forName (s).newInstance() ;

  // Default class name
  dflclazz_ = client.getShopConfiguration().get ("internal.PFClass") ;
  
  // Empty cart
  empty() ;
  logger.debug ("ESCart:setupCart a new cart is created") ;
  }


// Methods implementing ESDataSet interface ================================

public void open() throws SQLException
  {
  // Resets the walk so the next call to next starts a fresh enumeration at the first line, with
  // subtotal and bounds cleared; close does the same.
  set_ = null ;
  current_ = null ;
  subtotal_ = 0. ;
  idx_ = -1 ;  
  high_ = -1 ;
  low_  = 0 ;
  }

public void close() throws SQLException
  {
  set_ = null ;
  current_ = null ;
  subtotal_ = 0. ;
  idx_ = -1 ;  
  high_ = -1 ;
  low_  = 0 ;
  }


public void setBoundaries (int start, int end) throws SQLException
  {
  // start and end are one-based and inclusive. With start 3 and end 5, low_ is 2 and high_ is 4;
  // the loop moves idx_ from -1 to 1, so the following next yields index 2 and the walk stops
  // after index 4. Skipped lines still add to subtotal_.
  if (start <= 0) start = 0 ;
  low_  = start-1 ;
  high_ = end-1 ;
  while ((low_-1) > idx_)
    {
    if (!next()) break ;
    }
  }


public boolean next() throws SQLException
  {
  boolean        ok ;

  // A line is read only while there is no upper bound or idx_ is below high_; each line read adds
  // quantity times price to subtotal_.
  if ((high_ < low_) || (idx_ < high_))
    { 
    if (set_ == null) set_ = content_.elements() ; 
    ok = set_.hasMoreElements() ;
    if (ok) 
      { 
      current_ = (ESCartItem)set_.nextElement() ;
      ++idx_ ;
      subtotal_ += current_.getQty() * current_.getPrice() ; 
      } 
    return ok ; 
    }
  else
    {
    return false ;
    }
  }

public boolean dataAvailable() throws SQLException
  {
  return content_.size() > 0 ;
  }


public ESDataTuple getTuple() throws SQLException
  {
  return current_ ;
  }


// Methods implementing Cart interface =========================================

public String getOrderId()
  {
  return ordid_ ;
  }

  
public Enumeration list()
  {
  return content_.elements() ;
  }  
  

public void setUInfo (String name, String value)
  {
  if (userinfo_ == null) userinfo_ = new Hashtable() ;
  // Names are stored upper-cased, so getUInfo and get("UINFO.x") match them regardless of case.
  userinfo_.put (name.toUpperCase(),value) ;  
  }


public void setUInfoFromRequest (ServletRequest request)
  {
  Enumeration        e ;
  String             n ;

  if (userinfo_ == null) userinfo_ = new Hashtable() ;
  e =request.getParameterNames() ;
  // Copies every request parameter under its upper-cased name, so names differing only in case end
  // up in one entry.
  while (e.hasMoreElements())
    {
    n = (String)e.nextElement() ;
    userinfo_.put (n.toUpperCase(),request.getParameter (n)) ;
    }
  }


public String getUInfo (String name)
  {
  if (userinfo_ == null) return null ;
  return (String)userinfo_.get (name.toUpperCase()) ;
  }


public void configure (Hashtable conf) 
  {
  logger.debug ("ESCart:configure "+(conf == null ? "null" : conf.toString())) ;
  config_ = conf ;  
  }  
  

public String addItem (String prodid, Hashtable params, String clazz)
  throws SQLException
  {
  ESCartItem        item ;
  String                key ;

  logger.debug ("ESCart:addItem add a product in the cart") ;
  key = getKey (prodid,params) ;
  // An existing line is left unchanged, quantity included, and its key returned without dropping
  // the preorder; a new line adds one to itcount_.
  if (content_.get(key) != null)
    {
    return key ;
    }
  else
    {
    if (clazz == null) clazz = dflclazz_ ;

    item = new ESCartItem (session_,key,prodid,params,config_) ;

    content_.put (key,item) ;
    ++itcount_ ;
    }
    dropPreOrder() ; 
  return key ;
  }


public int getItemCount()
  {
  // A negative count is clamped to zero, and the field is updated to match.
  if (itcount_ < 0) itcount_ = 0 ;
  return itcount_ ;
  }


public int getLineCount()
  {
  if (content_ == null) return 0 ;
  return content_.size() ;  
  }

    
public void setQty (String prodid, Hashtable params, int qty)
  {
  logger.debug ("ESCart:setQty Update the product quantity(3)") ;
  setQty (getKey (prodid,params),qty) ;
  }
    


public void setQty (String key, int qty)
  {
  ESCartItem        item ;
  int                iqty ;
  logger.debug ("ESCart:setQty Update the product quantity(2)") ;
    // Zero or less removes the line and subtracts its quantity; if the count reaches zero the
    // whole cart is emptied, which also clears user info, resets zones and issues a new order id.
    if (qty <= 0)
   {
   item = (ESCartItem)content_.remove (key) ;
   if (item != null) itcount_ -= item.getQty() ;   
   if (itcount_ <= 0)
   {
           try
       {
           empty() ; 
       }
           catch (Exception e)
       {
           logger.error ("ESCart:setQty Exception during empty method :"+e) ;
       }
   }
      }
   else
      {
    item = (ESCartItem)content_.get (key) ;
    if (item != null)
     {
     iqty = item.getQty() ;
            item.setQty (qty) ;
            content_.put (key,item) ;
            // The count moves by the difference: raising a line from 2 to 5 adds 3.
            itcount_ = itcount_ - iqty + qty ;
     }
        }
  // Runs even when the key matched no line, so the preorder is dropped either way.
  dropPreOrder() ;
  }

public void setPrice (String key, double price)
  {
  ESCartItem item ;
  logger.debug ("ESCart:setPrice Update the product price") ;
  // Prices of zero or less are ignored and leave the preorder in place.
  if (price <= 0)
  {
      return ;
  } 
    item = (ESCartItem)content_.get (key) ;
    if (item != null)
    {
     item.setPrice (price) ;
     dropPreOrder() ;
     }
   }

  
public int getItemIndex()
  {
  return idx_ ;
  }  


public void setTaxZone (String zone)
  {
  taxzone_ = zone ;  
  }


public String getTaxZone()
  {
  return taxzone_ ;
  }


public void setShippingZone (String zone)
  {
  shippingzone_ = zone ;  
  }


public void setShippingMode (String mode)
  {
  shippingmode_ = mode ;  
  }


public String getShippingZone()
  {
  return shippingzone_ ;
  }


public String getShippingMode()
  {
  return shippingmode_ ; 
  }


public String getInternetSecurePString() throws Exception
  {
  Enumeration                e ;
  ESCartItem                 item ;
  StringBuffer                r ;
  double                     shippingcost  ;
  DecimalFormat              df ;
  String                     price ;
  String                          flags ;  
  
  logger.debug ("ESCart:getInternetSecurePString Encode cart content") ;
  e = list() ;

  // Prices and the shipping cost are given with two decimals and no leading zero: 0.5 becomes ".50".
  df = new DecimalFormat ("#########.00") ;
  
  // After this header, each line is appended as "|price::qty::code::name::flags::"; price 12.5,
  // qty 2, code P1, name Shirt and no flags give "|12.50::2::P1::Shirt::::".
  r = new StringBuffer ("Price::Qty::Code::Description::Flags::SOLVAREL["+
  	                     session_.getClientId() +"]") ;
  
  // Flags from pay.isec.Flags, empty when unset, are repeated on every line.
  flags = session_.getShopConfiguration().get ("pay.isec.Flags") ;
  if (flags == null)
    {
    flags = "" ;
    }

  while (e.hasMoreElements())
    {
    item = (ESCartItem)e.nextElement() ;
    price = df.format (item.getPrice()) ;
    r.append ("|"+price+"::"+item.getQty()+"::"+ item.getProdId()+"::"+item.getProdName()+"::"+flags+"::") ;
    }
    
  shippingcost = getShippingCost() ;
  // Shipping appears as an extra line with quantity 1 and code SHIPPING only when the calculator
  // returns a positive cost.
  if (shippingcost > 0.)
    {
    r.append ("|"+df.format (shippingcost)+"::1::SHIPPING::Shipping Cost::"+flags+"::") ;
    }

  return r.toString() ;
  }


public void empty() throws SQLException
  {
  empty (false, false) ;
  }


public void empty (boolean expirepreorder) throws SQLException
  {
  empty (expirepreorder, false) ;
  }


public void clear (boolean expirepreorder) throws SQLException
  {
  empty (expirepreorder, true) ;
  }  


/**
 * keepordid keeps the order id, except when a preorder expires: its row keeps that id.
 */
public void empty (boolean expirepreorder, boolean keepordid) throws SQLException
  {
  String        ordid ;

  logger.debug ("ESCart:empty (2)") ;

  // Lines, item count and user info are cleared in every variant; the flags only change how the
  // preorder and order id are handled.
  content_.clear() ;
  itcount_ = 0 ;

  if (userinfo_ != null) userinfo_.clear() ;

  if (!keepordid) 
    {
    ordid_ = ESOrder.makeOrdId() ;
    }

  // Take default zones
  taxzone_      = session_.getShopConfiguration().get ("shop.tax.defaultzone") ;
  shippingzone_ = session_.getShopConfiguration().get ("shop.shippingcost.defaultzone") ;
  shippingmode_ = session_.getShopConfiguration().get ("shop.shippingcost.defaultmode") ;

  // Expire a pending preorder if requested
  if (expirepreorder && isPreOrdered()) 
    {
    // The pending preorder is kept as a row marked TIMEOUT instead of being deleted, and the cart
    // moves to a fresh order id; a failure here is only logged.
    try {
      preorder_.set ("Status","TIMEOUT") ;
      preorder_.saveChanges();
      preorder_ = null ;
      ordid_ = ESOrder.makeOrdId() ;
      } 
    catch (Exception e) 
        { 
        logger.error ("["+new Date(System.currentTimeMillis())+"] ERROR WHILE EMPTYING CART"+e) ;
        }
    }
  else
    {
    // dropPreOrder always issues a new order id, so the current one is saved first and put back
    // when keepordid is set.
    ordid = ordid_ ;
    dropPreOrder() ;
    if (keepordid) ordid_ = ordid ;
    }
  }


public boolean isPreOrdered()
  {
  return (preorder_ != null) ;
  }


public Order preOrder (ESServletRequest request) throws Exception
  {
  ESOrderFactory        factory ;

  // The order ESOrderFactory builds from the session and request becomes this cart's pending
  // preorder and is returned to the caller.
  factory = new ESOrderFactory (session_) ;
  preorder_ = factory.makePreOrder (session_,request) ;
  return preorder_ ;
  }


public Order getPreOrder()
  {
  return preorder_ ;
  }

  
public void dropPreOrder()
  {
  String        status ;
  
  if (preorder_ != null)
    {
    status = null ;
    try
        {
        status = preorder_.get ("Status") ;
        }
    catch (Exception e)
        {
        status = null ;
        logger.error ("ESCart:dropPreOrder Exception during get Status :"+e) ;
        }
    // Only an order whose status is still PREORDER, ignoring case and surrounding spaces, is
    // deleted; other statuses keep their row, but the cart forgets the order in both cases.
    if ((status != null) && (status.trim().equalsIgnoreCase ("PREORDER")))
      {
  try
        {
        (new ESOrderFactory (session_)) .deleteOrder (preorder_.get ("OrdId")) ;
        }
      catch (Exception e)
        {
        logger.error ("ESCart:dropPreOrder Exception during get OrdId :"+e) ;
        }  
      }    

    preorder_ = null ; 
    }
   
  try
    {
    // A new order id is issued even when there was no preorder; a failure is only logged and
    // leaves the old id.
    ordid_ = ESOrder.makeOrdId() ;
    }
  catch (SQLException e)
    {
    logger.error ("ESCart:dropPreOrder Exception in ESOrder.makeOrdId():"+e) ;
    }
  }  
  
  
// Calculated fields
  
public double getBasePrice() throws Exception
  {
  return priceCalculator_.calculatePrice (session_, this) ;
  }


public double getTotalPrice() throws Exception
  {
  // With tax-included prices, tax is not added again, so the total is price plus shipping;
  // otherwise it is price plus tax plus shipping. Each call recomputes through the calculator.
  if (priceCalculator_.taxIncluded (session_, this))
    {
    return priceCalculator_.calculatePrice (session_, this)+
          priceCalculator_.calculateShippingCost (session_, this) ;
    }
  else
    {
    return priceCalculator_.calculatePrice (session_, this) +
           priceCalculator_.calculateTax (session_, this) +
                 priceCalculator_.calculateShippingCost (session_, this) ;
    }
  }


public double getTax() throws Exception
  {
  return priceCalculator_.calculateTax (session_, this) ;
  }


public double getShippingCost() throws Exception
  {
  return priceCalculator_.calculateShippingCost (session_, this) ;
  }


public double getDiscount() throws Exception
  {
  return priceCalculator_.calculateDiscount (session_, this) ;
  }


public String getDiscountCode()
  {
  return discountcode_ ;
  }


public void setDiscountCode (String discountcode)
  {
  discountcode_ = discountcode ;
  }


public String get (String name) throws SQLException
  {
  String        s ;

  try
  
  {
  // Names match regardless of case and unknown names give null; computed numbers come back as
  // Double.toString text, and non-SQL failures are logged and rethrown as SQLException.
  name = name.toUpperCase() ;

  if (name.equals ("TOTALPRICE"))
    {
    return Double.toString (getTotalPrice()) ;
    }
  else if (name.equals ("BASEPRICE"))
    {
    return Double.toString (getBasePrice()) ;
    }
  else if (name.equals ("DISCOUNT"))
    {
    return Double.toString (getDiscount()) ;
    }
  else if (name.equals ("SUBTOTAL"))
    {
    // Holds only what the current ESDataSet walk has visited so far.
    return Double.toString (subtotal_) ;  
    }
  else if (name.equals ("ITEMINDEX"))
    {
    return Integer.toString (idx_) ;
    }
  else if (name.equals ("ITEMCOUNT"))
    {
    return Integer.toString (itcount_) ;
    }
  else if (name.equals ("TAX"))
    {
    return Double.toString (getTax()) ;
    }
  else if (name.equals ("SHIPPINGCOST"))
    {
    return Double.toString (getShippingCost()) ;
    }
  else if (name.equals ("TAXZONE"))
    {
    return getTaxZone() ;
    }
  else if (name.equals ("SHIPPINGZONE"))
    {
    return getShippingZone() ;
    }
  else if (name.equals ("SHIPPINGMODE"))
    {
    return getShippingMode() ;
    }
  else if (name.startsWith ("UINFO."))
    {
    if (userinfo_ == null) return null ;
    // The text after "UINFO." is already upper-cased, matching how setUInfo stores names.
    s = name.substring (6) ;
    return (String)userinfo_.get (s.toUpperCase()) ;
    }
  else if (name.equals ("INTERNETSECUREPRODUCTS"))
    {
    return getInternetSecurePString() ;
    }
  else
    {
    return null ;
    }
  }  // end of try block
  catch (SQLException e)
  {
          logger.error ("ESCart:get Exception during get Name :"+e) ;
          throw e ;
  }
catch (Exception e)
  {
          logger.error ("ESCart:get Exception during get Name (throw part) :"+e) ;
          throw new SQLException (e.getMessage()) ;
  }

  }

public boolean isTransient()
  {
  return false ;
  }


// Double single quotes for use inside an SQL string literal

private static String sqlEscape (String s)
  {
  if (s == null) return null ;
  return s.replace ("'","''") ;
  }


public String save() throws Exception
  {
  Enumeration e ;
  ESCartItem  item ;
  String      cartid ;

  e = content_.elements() ;
  cartid = ESStore.makeId (null, true) ;

  session_.updateDB (
  "INSERT INTO ECartSaver(CartId,Item,Ityp) VALUES('"+cartid+"'," + "'" + sqlEscape (encodeHeader()) + "'," + "'H'" + ")") ;

  while (e.hasMoreElements())
    {
    item = (ESCartItem)e.nextElement() ;
    session_.updateDB (
          "INSERT INTO ECartSaver(CartId,Item,Ityp) VALUES('"+cartid+"'," + "'" + sqlEscape (item.encode()) + "'," + "'I'" + ")") ;
    }
  return cartid ;
  }


public void restore (String cartid) throws Exception
  {
  ESCartItem        item ;
  ResultSet         rs ;

  // Emptying first issues a new order id and drops any preorder; if no header row exists for
  // cartid, the cart is left empty.
  empty() ;

  rs = session_.queryDB ("SELECT * from ECartSaver WHERE CartId='"+sqlEscape (cartid)+"' AND Ityp='H'") ;
  if (!rs.next())
    {
    rs.close() ;
    return ;
    }
  else
    {
    decodeHeader (rs.getString ("Item")) ;
    rs.close() ;
    }

  rs = session_.queryDB ("SELECT * from ECartSaver WHERE CartId='"+sqlEscape (cartid)+"' AND Ityp='I'") ;
  while (rs.next())
    {
    item = ESCartItem.decode (session_,rs.getString ("Item")) ;
    // Lines are keyed again by each decoded item's id, and itcount_ grows by each quantity.
    content_.put (item.getItemId(),item) ;
    itcount_ += item.getQty() ;
    }
  rs.close() ;
  }


// Product key - composition of product ID and flags string

public String getKey (String prodid, Hashtable params)
  {
  ESParamList paramlist ;

  paramlist = new ESParamList (params) ;
  // The key is the product id, a comma and the uniqueEncode text of the parameters, so one product
  // with different parameters becomes separate lines.
  return new String (prodid+","+paramlist.uniqueEncode()) ;  
  }


// Header Item

public String encodeHeader()
  {
  StringBuffer        item ;
  Enumeration        e ;
  String             n ;

  item = new StringBuffer() ;
  // Format: taxzone@shippingzone@ followed by "@key|value" for each entry. A null zone is written
  // as a space, because StringTokenizer skips empty tokens. Values are URL-encoded.
  item.append ((taxzone_ == null ? " " : taxzone_) +"@") ;
  item.append ((shippingzone_ == null ? " " : shippingzone_)+"@") ;
  if (userinfo_ != null)
    {
    e = userinfo_.keys() ;
    while (e.hasMoreElements())
      {
      n = (String)e.nextElement() ;
      // URL-encoding keeps '@' and '|' in values from splitting the text on decode. With tax zone
      // EU, no shipping zone and NAME set to "A B", the result is "EU@ @@NAME|A+B".
      item.append ("@"+n+"|"+URLEncoder.encode ((String)userinfo_.get (n))) ;
      }
    }
  return item.toString() ;
  }


public boolean decodeHeader (String item) throws SQLException
  {
  StringTokenizer  tokens ;
  StringTokenizer  tok ; 
  String                      s ;

  tokens = new StringTokenizer (item,"@") ;

  // Fewer than two tokens returns false, leaving anything already decoded in place; a blank zone
  // token becomes null. "EU@ @@NAME|A+B" yields the tokens EU, a space and NAME|A+B, because the
  // empty token between the two @ signs is skipped.
  if (!tokens.hasMoreTokens()) return false ;
  s = tokens.nextToken() ;
  taxzone_ = (s.trim().equals ("") ? null : s) ;

  if (!tokens.hasMoreTokens()) return false ;
  s = tokens.nextToken() ;
  shippingzone_ = (s.trim().equals ("") ? null : s) ;
  // User info is replaced, not merged; pieces lacking a '|' or a value are skipped, and keys are
  // stored as written.
  userinfo_ = null ;
  if (tokens.hasMoreTokens())
    {
    userinfo_ = new Hashtable() ;
    while (tokens.hasMoreTokens())
      {
      tok = new StringTokenizer (tokens.nextToken(),"|") ;
      if (!tok.hasMoreTokens()) continue ;
      s = tok.nextToken() ;
      if (!tok.hasMoreTokens()) continue ;
      userinfo_.put (s,URLDecoder.decode (tok.nextToken())) ;
      }
    // Returns true once both zones are read, whether or not user info followed.
    return true ;
    }
  else
    {
    return true ;  
    }
  }


public void finalize()
  {
  // Drops the cart's references when the garbage collector finalises it.
  ordid_ = null ;
  if (userinfo_ != null) userinfo_.clear() ;
  if (content_ != null) content_.clear() ;
  content_ = null ;
  userinfo_ = null ;
  }


// JMX support methods

public Hashtable getContent()
  {
  // Returns the live table, not a copy, so changes made through it bypass itcount_ and preorder
  // handling.
  return content_ ;
  }




} /* End of ESCart */
