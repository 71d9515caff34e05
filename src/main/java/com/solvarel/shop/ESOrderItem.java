/*
 * Wraps one order item row, optionally together with its product, and decodes the stored Options
 * and Config text into lookup tables. get sends names prefixed with PRODUCT., OPTIONS. or CONFIG.
 * to those sources and any other name to the row itself.
 */
package com.solvarel.shop;

import com.solvarel.base.ESClient;
import com.solvarel.db.ESDbObject;
import com.solvarel.util.ESCategory;
import com.solvarel.util.ESParamList;

import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.Hashtable;

import org.apache.log4j.Category;

public class ESOrderItem extends ESDbObject {

  ESProductReader prod_ = null;
  Hashtable options_ = null;
  Hashtable config_ = null;
  String optstring_ = null;
  Category logger;

  public ESOrderItem(ESClient session, ResultSet rs, boolean includeProduct) throws SQLException {
    super(session, "EProdOrder", rs);
    logger = ESCategory.getCategory(session.getStore().getShopName(), "solvarel.shop");
    logger.debug("ESOrderItem create a new OrderItem");

    // A product that fails to load is left null without error, so product fields then read as
    // null.
    if (includeProduct) {

      String prodid = get("ProdId");

      try {
        prod_ = new ESProductReader(session, prodid);
        prod_.configure(null);
      } catch (Exception e) {
        prod_ = null;
      }
    }

    //get options
    optstring_ = super.get("Options");
    if (optstring_ != null) {

      //we have options
      ESParamList pl = new ESParamList();
      pl.textdecode(optstring_, null);
      options_ = pl.toHashtable();
    }

    //get configuration parameters
    String configString = super.get("Config");
    // The product, first configured with null, is reconfigured with the decoded Config values when
    // they are present.
    if (configString != null) {
        //we have configuration
        ESParamList pl = new ESParamList();
        pl.textdecode(configString, null);
        config_ = pl.toHashtable();
        if (prod_ != null) {
            prod_.configure(config_);
        }
    }
  }

  public ESDbObject getProduct() {

    return prod_ == null ? null : prod_.getDbObject();
}

  public String get(String fname) throws SQLException {

    if (fname == null) {
      return null;
    }

    // Prefix checks ignore case, but option and config keys keep the caller's case:
    // "options.Color" looks up Color, while "product.weight" asks the product for WEIGHT.
    if (fname.toUpperCase().startsWith("PRODUCT.")) {

      // get product field
      if (prod_ == null) {
        return null;
      }

      String nm = fname.substring(8).toUpperCase();
      if (nm.equals("PRODID")) {
          return prod_.getProdId();
      } else if (nm.equals("NAME")) {
          return prod_.getName();
      } else if (nm.equals("PRICE")) {
          // The price is requested with a null argument and returned as text, e.g. 9.5 becomes
          // "9.5".
          return Double.toString(prod_.getPrice(null));
      } else {
          return prod_.get(nm);
      }

    } else if (fname.toUpperCase().startsWith("OPTIONS.")) {

      // get option parameter value
      if (options_ == null) { // no options
        return null;
      }

      Object val = options_.get(fname.substring(8));
      return val == null ? null : val.toString();

    } else if (fname.toUpperCase().startsWith("CONFIG.")) {
        // get configuration parameter value
        if (config_ == null) {// no config
            return null;
        }
        Object val = config_.get(fname.substring(7));
        return val == null ? null : val.toString();
    } else {
      return super.get(fname);
    }
  }
}
