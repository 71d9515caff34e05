package com.solvarel.shop;

import com.solvarel.base.ESClient;
import com.solvarel.util.ESCategory;
import com.solvarel.util.ESDataTuple;
import com.solvarel.util.ESParamList;

import java.sql.SQLException;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.StringTokenizer;

import org.apache.log4j.Category;

/** Objects of this class represent a shopping cart item.
 *  The cart is implemented by the datatype 'ESCart', containing a list of
 *  objects from this class
 */
public class ESCartItem implements ESDataTuple {

    /**
     * Cart line identifier written first in encode() and read back first by decode().
     */
    String id_;
    String prodid_;
    String prodname_;
    double price_;
    /**
     * Null when the item has no options; getOptions() then returns "" and get() returns null for
     * option names.
     */
    Hashtable params_ = null;
    Hashtable config_ = null;
    ESProductReader prod_ = null;
    ESClient session_;
    /**
     * Defaults to 1; decode() overwrites it with the encoded quantity.
     */
    int qty_ = 1;

    /**
     * Static, so each constructor call replaces it with the category of the shop of the item being
     * built; decode() logs through it after its own constructor call has set it.
     */
    static Category logger; // Debug messages


    public ESCartItem(ESClient s, String id, String prodid, Hashtable p,
                      Hashtable conf) throws SQLException {
        // Passes checkprod as true, so a product that can't be read makes the constructor throw.
        this(s, id, prodid, p, conf, true);
    }

    /** Create an item with the given params, taking price and name
     *  from the product.
     *  If 'checkprod' is false, a product that can't be read is tolerated
     *  and the item is left without a product reader.
     */
    public ESCartItem(ESClient s, String id, String prodid, Hashtable p,
                      Hashtable conf, boolean checkprod) throws SQLException {
        
         logger = ESCategory.getCategory(s.getStore().getShopName()
                          ,"solvarel.shop");

        id_ = id;
        prodid_ = prodid;
        params_ = p;
        config_ = conf;
        session_ = s;
        // With checkprod true, failures from ESProductReader propagate to the caller; otherwise
        // any exception leaves prod_ null.
        if (checkprod) {
            prod_ = new ESProductReader(s, prodid);
            prod_.configure(conf);
        }
        else {
            try {
                prod_ = new ESProductReader(s, prodid);
                prod_.configure(conf);
            }
            catch (Exception e) {
                prod_ = null;
            }
        }
        // Without a product, price_ stays 0.0 and prodname_ null until setPrice() and
        // setProdName() are called.
        if (prod_ != null) {
            price_ = prod_.getPrice(null);
            prodname_ = prod_.getName();
        }
    }

    /** Return item id */
    public String getItemId() {
        return id_;
    }

    /** Return a ProductReader handle for this item */
    public ESProductReader getProductReader() {
        return prod_;
    }

    /** Set the quantity of this item */
    public void setQty(int qty) {
        qty_ = qty;
    }

    /** Get the ordered quantity of this item, used to calculate total cost */
    public int getQty() {
        return qty_;
    }

    /** Get the product id */
    public String getProdId() {
        return prodid_;
    }

    /** Get the unit price of this item - as given from getPrice() of ESProductReader
     *  Total price for this item is this cost * Qty
     */
    public double getPrice() {
        return price_;
    }

    void setPrice(double p) {
        price_ = p;
    }

    /** Get actual name - as given from getName() of ESProductReader
     */
    public String getProdName() {
        return prodname_;
    }

    /** Set name - used by decode
     */
    void setProdName(String n) {
        prodname_ = n;
    }

    /** Get a textual form of product parameters.
     *  If 'encode' is given, use the ESParamList text encoding
     */
    public String getOptions(boolean encode) {
        if (params_ == null) {
            return new String("");
        }
        if (encode) {
            ESParamList pl = new ESParamList(params_);
            return pl.textencode(null);
        }
        return params_.toString();
    }

    /** Get a textual form of product config.
     *  If 'encode' is given, use the ESParamList text encoding
     */
    public String getConfig(boolean encode) {
        if (config_ == null) {
            return new String("");
        }
        if (encode) {
            ESParamList pl = new ESParamList(config_);
            return pl.textencode(null);
        }
        return config_.toString();
    }

    /** Get the parameter hashtable
     */
    public Hashtable getParams() {
        return params_;
    }
    
    // Returns item fields, product fields (PRODUCT.xxx) and options
    // ItemId and ProdId return only the cart item values
    public String get(String name) throws SQLException {
        if(name == null) {
            return null;
        }
        // Matching is case-insensitive, and these names are answered from item fields before any
        // option with the same key is looked at.
        if (name.equalsIgnoreCase("ItemId")) {
            return getItemId();
        }
        if (name.equalsIgnoreCase("ProdId")) {
            return getProdId();
        }
        if (name.equalsIgnoreCase("Name")) {
            return getProdName();
        }
        if (name.equalsIgnoreCase("Price")) {
            // Uses the stored unit price, which decode() may have set, not a fresh product read;
            // PRODUCT.PRICE re-reads it.
            return Double.toString(price_);
        }
        if (name.equalsIgnoreCase("LinePrice")) {
            // For example, price 2.5 and qty 3 gives "7.5".
            return Double.toString(price_ * qty_);
        }
        if (name.equalsIgnoreCase("Qty")) {
            return Integer.toString(qty_);
        }
        if (name.equalsIgnoreCase("Options")) {
            return getOptions(false);
        }
        // Both prefixes are 8 characters long, so substring(8) leaves the key: "options.Color"
        // looks up "Color", whose case is kept.
        if (name.toUpperCase().startsWith("OPTIONS.")) {
            if (params_ == null) {
                return null;
            }
            Object val = params_.get(name.substring(8));
            if (val == null) {
                return null;
            }
            return val.toString();
        }
        if (name.toUpperCase().startsWith("PRODUCT.")) {
            if (prod_ == null) {
                return null;
            }
            String nm = name.substring(8).toUpperCase();
            if (nm.equals("PRODID")) {
                return prod_.getProdId();
            }
            else if (nm.equals("NAME")) {
                return prod_.getName();
            }
            else if (nm.equals("PRICE")) {
                return Double.toString(prod_.getPrice(null));
            }
            else {
                // Passes the field name in its original case, not the upper-cased copy used for
                // the fixed names.
                return prod_.get(name.substring(8));
            }
        }
        if (params_ == null) {
            return null;
        }
        // Any other name is an option key; values are expected to be Strings.
        return (String) params_.get(name);
    }

    public String encode() {
        StringBuffer b = new StringBuffer();
        // The class field is a space rather than empty because StringTokenizer merges adjacent
        // delimiters, so "@@" would shift every later field.
        b.append(id_+"@");
        // a blank class field, the token that decode reads after the quantity
        b.append(prodid_+"@"+prodname_+"@"+price_+"@"+qty_+"@ ");
        if (params_ != null) {
            Enumeration en = params_.keys();
            String key;
            while (en.hasMoreElements()) {
                key = (String) en.nextElement();
                b.append("@"+key+"|"+(String) params_.get(key));
            }
        }
        return b.toString();
    }

    /** Transform an encoded item, as returned by encode(),
     *  back into an object of this class.
     */
    public static ESCartItem decode(ESClient s, String enc) throws SQLException {
        // StringTokenizer drops empty tokens, so an empty field moves the following values one
        // position earlier.
        StringTokenizer st = new StringTokenizer(enc, "@");
        String id;
        String prodid;
        String qty;
        String name;
        String price;
        String clazz;
        Hashtable params = null;
        String key;
        StringTokenizer st2;

        // Fewer than six fields returns null instead of a partial item.
        if (!st.hasMoreTokens()) {
            return null;
        }
        id = st.nextToken();
        if (!st.hasMoreTokens()) {
            return null;
        }
        prodid = st.nextToken();
        if (!st.hasMoreTokens()) {
            return null;
        }
        name = st.nextToken();
        if (!st.hasMoreTokens()) {
            return null;
        }
        price = st.nextToken();
        if (!st.hasMoreTokens()) {
            return null;
        }
        qty = st.nextToken();
        if (!st.hasMoreTokens()) {
            return null;
        }
        clazz = st.nextToken().trim();
        if (clazz.length() < 1) {
            clazz = null;
        }

        // params stays null when no option tokens follow, matching an item built without options.
        if (st.hasMoreTokens()) {
            // Parse parameters
            params = new Hashtable();

            while (st.hasMoreTokens()) {
                // A token with no '|' or no value is skipped; a value containing '|' keeps only
                // the text before it.
                st2 = new StringTokenizer(st.nextToken(), "|");
                if (!st2.hasMoreTokens()) {
                    continue;
                }
                key = st2.nextToken();
                if (!st2.hasMoreTokens()) {
                    continue;
                }
                params.put(key, st2.nextToken());
            }
        }
        // checkprod false so a product that can't be read doesn't fail the decode; config is
        // always null here.
        ESCartItem it = new ESCartItem(s, id, prodid, params, null, false);
        // Setters run in order: a bad qty leaves qty 1 and keeps the product's name and price,
        // while a bad price keeps the decoded qty and name.
        try {
            it.setQty(Integer.parseInt(qty));
            it.setProdName(name);
            it.setPrice(Double.valueOf(price).doubleValue());
        }
        catch (NumberFormatException e) {
            logger.error("ESCartItem:decode NumberFormatException Exception : "+e);
        }
        return it;
    }

    /** An alias for encode() */
    public String toString() {
        // Same text as encode(), so decode(s, item.toString()) rebuilds the item.
        return encode();
    }

}
