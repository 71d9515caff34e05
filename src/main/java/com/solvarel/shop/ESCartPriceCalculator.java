package com.solvarel.shop;

import com.solvarel.base.ESClient;
import com.solvarel.util.ESCategory;
import com.solvarel.util.ESDataSet;

import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.Enumeration;
import java.util.StringTokenizer;

import org.apache.log4j.Category;

/** ESPriceCalculator implementation for generic carts */
public class ESCartPriceCalculator implements ESPriceCalculator {

    /**
     * Assigned at the start of calculateTax() and calculateShippingCost(), the only methods that
     * log.
     */
    Category logger; // Debug messages

    /** Determine from actual shop configuration if the taxincluded field
     *  is set to true
     *  Return true if the current tax zone is "tax included"
     */
    public boolean taxIncluded(ESClient s, ESDataSet c) throws Exception {
        // The data set must be an ESCart; any other type throws ClassCastException.
        ESCart cart = (ESCart) c;

        String zone = cart.getTaxZone();
        if (zone == null) {
            return false; // No tax
        }

        // Only "true", trimmed and in any case, counts; a missing or other value means tax is
        // added on top.
        String inctax = s.getShopConfiguration().get
                        ("shop.tax."+ zone +".taxincluded");
        if (inctax != null && inctax.trim().equalsIgnoreCase("true")) {
            return true;
        }
        return false;
    }

    /** Calculate the cart price : simple sum of prices minus
     *  discount
     *  Return 0.0 if the cart is empty
     */
    public double calculatePrice(ESClient s, ESDataSet c) throws Exception {
        ESCart cart = (ESCart) c;
        Enumeration items = cart.list();
        double price = 0.0;
        ESCartItem it;

        // The loop adds qty * unit price per line; with no lines the sum stays 0.0 and
        // calculateDiscount() is not called.
        while (items.hasMoreElements()) {
            it = (ESCartItem) items.nextElement();
            price += it.getQty() * it.getPrice();
        }

        // discount
        price -= cart.getLineCount() > 0 ? calculateDiscount(s, c) : 0.0;
        // May be below zero when the discount exceeds the sum.
        return price;
    }

    /** Calculate the discount for this cart.
    *  The settings "shop.discount.[CODE.]type" and "shop.discount.[CODE.]rate"
    *  are used, where CODE is the discount code of the cart, if any.
    *  FLAT - the rate setting is the discount amount
    *  QTY - the 'ratedef' pattern is applied to the sum of quantities
    *  PRICE - the 'ratedef' pattern is applied to the cart price
    *  If the type is not defined, it is supposed "PRICE" mode.
    */
    public double calculateDiscount(ESClient s, ESDataSet c) throws Exception {
        ESCart cart = (ESCart) c;
        Enumeration items = cart.list();
        double price = 0.0;
        int qty = 0;
        ESCartItem it;

        while (items.hasMoreElements()) {
            it = (ESCartItem) items.nextElement();
            price += it.getQty() * it.getPrice();
            qty += it.getQty();
        }

        String dcode = cart.getDiscountCode();
        // With discount code SUMMER the key is "shop.discount.SUMMER.type", otherwise
        // "shop.discount.type"; the rate key follows the same rule.
        String type = s.getShopConfiguration().get(
                        "shop.discount."+
                        (dcode == null ? "" : dcode+".")+"type");
        // A missing type means PRICE; the type matches in any case.
        if (type == null) {
            type = "PRICE";
        }
        else {
            type = type.toUpperCase();
        }

        String ratedef = s.getShopConfiguration().get("shop.discount."+
            (dcode == null ? "" : dcode+".")+"rate");

        if (type.equals("FLAT")) {
            // FLAT reads the rate as a plain number, so interval or "(flat)"/"(prop)" forms are
            // not understood here.
            return s.getShopConfiguration().getDouble("shop.discount."+
                (dcode == null ? "" : dcode+".")+"rate");
        }
        else if (type.equals("QTY")) {
            // For example, rate "0.5" and 4 units in total gives 2.0.
            return evalWithRate(ratedef, qty);
        }
        else if (type.equals("PRICE")) {
            return evalWithRate(ratedef, price);
        }
        // Other cases are not handled - returns 0
        else {
            // An unknown type gives no discount.
            return 0;
        }
    }

    /** Calculate taxes, using the rate "shop.tax.ZONE.rate" of the cart
   *   tax zone. Shipping costs are included unless
   *   "shop.tax.ZONE.includeshipping" is false.
   *   If the zone is "tax included", the tax part contained in the price
   *   is returned.
   */
    public double calculateTax(ESClient s, ESDataSet c) throws Exception {

        logger = ESCategory.getCategory(s.getStore().getShopName()
                          ,"solvarel.shop");

        ESCart cart = (ESCart) c;

        String zone = cart.getTaxZone();
        if (zone == null) {
            return 0.0;
        }

        double rate =  s.getShopConfiguration().getDouble
                      ("shop.tax."+zone+".rate");
        // Returning before shipping is computed means a zero-rate zone never evaluates shipping
        // cost.
        if(rate == 0.0) {
            return 0.0;
        }
        if(rate < 0.0) {
            logger.debug("Warning - negative tax rate for zone="+zone);
        }

            //Get value for determine if tax includes shipping
        double shipping = 0.0;
        String incship = s.getShopConfiguration().get
              ("shop.tax."+zone+".includeshipping");
        // Only an explicit "false" excludes shipping; a missing value includes it.
        if(incship != null && incship.trim().equalsIgnoreCase("false")) {
           shipping =  0.0;
        }
        else {
           shipping = calculateShippingCost(s, c);
        }

        // Both branches tax the discounted cart price. Included: 120 gross at rate 0.2 gives 120 *
        // (1 - 1/1.2) = 20. Added: 100 at 0.2 gives 20.
        if (taxIncluded(s, c)) {
           return (calculatePrice(s, c)+shipping) *
           (1 - 1 / (1 + rate));
        }
        else {
           return (calculatePrice(s, c)+shipping) * rate;
        }
    }

    /** Calculate the shipping cost
     *  Return 0.0 if there is no shipping zone.
     *  The zone is extended with "_MODE" when a shipping mode is set.
     *  The UPS zone is not supported yet and throws an exception.
     *  The various modes currently available are:
     *  FLAT - shipping costs is a fixed amount, specified with
     *         "shop.shippingcost.CODE.rate" where 'CODE' is the shipping
     *         zone code (US, EU, ...)
     *  ITEMCOUNT - the 'ratedef' pattern is evaluated for each single
     *              item unit in the cart and the results are summed
     *  QTY - the 'ratedef' pattern is applied to the sum of quantities
     *        of the products in the cart
     *  PRICE - the 'ratedef' pattern is applied to the actual price of
     *          the cart;
     *  WEIGHT - the 'ratedef' pattern is applied to the actual weight
     *           of the cart
     *  WEIGHT_TABLE - the cost is read from the EShippingCost table,
     *            from the column named as the zone, in the row whose
     *            MinWeight/MaxWeight interval contains the cart weight

   * 'ratedef' pattern may be only a number (multiplied by the value,
   * or used as is when prefixed with "(flat)"), or may be in the interval
   * format; for instance, consider this shipping cost setting for US
   * shop.shippingcost.US.type=weight
   * shop.shippingcost.US.rate=[0,1[=0;[1,15]=3.75;]15,+]=(prop)1.5
   * If the weight is below 1, the shipping costs are set to 0, between
   * 1 and 15 included to 3.75, and above 15 excluded they are 1.5 per
   * weight unit; [ and ] tell if the bound is included, +=infinity
   */
    public double calculateShippingCost(ESClient s, ESDataSet c) throws Exception {

        logger = ESCategory.getCategory(s.getStore().getShopName()
                          ,"solvarel.shop");

        ESCart cart = (ESCart) c;

        String zone = cart.getShippingZone();

        // No shipping zone means free shipping.
        if (zone == null) {
            return 0.0;
        }
        String mod = cart.getShippingMode();

        if (mod != null) {
            // The combined name, e.g. "US_EXPRESS", is used both in the configuration keys and as
            // the EShippingCost column.
            zone += "_"+mod;
        }

        if (zone.trim().equalsIgnoreCase("UPS")) {
            Enumeration items = cart.list();
            ESCartItem it;
            double w = 0.0;
            while (items.hasMoreElements()) {
                it = (ESCartItem) items.nextElement();
                try {
                    w += it.getProductReader().getDouble("Weight") *
                         it.getQty();
                }
                catch (Exception e) {
                    logger.error("ESCartPriceCalculator:calculateShippingCost "
                                  +"Warning: no Weight column in product table");
                }
            }
            throw new Exception("UPS COST CALCULATION NOT YET AVAILABLE");
        }
        else {
            String type = s.getShopConfiguration().get
                ("shop.shippingcost."+zone+".type");

            // A missing type means FLAT, which reads the rate as a plain number.
            if (type == null) {
                type = "FLAT";
            }
            else {
                type = type.toUpperCase();
            }

            if (type.equals("FLAT")) {
                return s.getShopConfiguration().getDouble
                     ("shop.shippingcost."+zone+".rate");
            }
            else {
                String ratedef = s.getShopConfiguration().get
                    ("shop.shippingcost."+zone+".rate");

                if (type.equals("ITEMCOUNT")) {
                    Enumeration items = cart.list();
                    int cnt = 0;
                    double cost = 0.0;
                    ESCartItem it;

                    while (items.hasMoreElements()) {
                        it = (ESCartItem) items.nextElement();
                        // Each unit is evaluated with its running position, so intervals price the
                        // nth unit: "[1,1]=5;]1,+]=2" over 3 units gives 5 + 2 + 2 = 9. Lines with
                        // qty 0 or less add nothing.
                        for (int i = 0; i < it.getQty(); i++) {
                            cnt++;
                            // For each product in cart, calculate
                            // new evaluation
                            cost += evalWithRate(ratedef, cnt);
                        }
                    }
                    return cost;
                }
                else if (type.equals("QTY")) {
                    Enumeration items = cart.list();
                    int qty = 0;
                    ESCartItem it;

                    while (items.hasMoreElements()) {
                        it = (ESCartItem) items.nextElement();
                        qty += it.getQty();
                    }

                    return evalWithRate(ratedef, qty);
                }
                else if (type.equals("PRICE")) {
                    // Uses the cart price after discount.
                    return evalWithRate(ratedef, calculatePrice(s, c));
                }
                else if (type.equals("WEIGHT") ||
                         type.equals("WEIGHT_TABLE")) {
                    Enumeration items = cart.list();
                    double w = 0.0;
                    ESCartItem it;
                    while (items.hasMoreElements()) {
                        it = (ESCartItem) items.nextElement();
                        // An item whose weight can't be read, including one without a product
                        // reader, is logged and adds no weight.
                        try {
                            w += it.getProductReader().getDouble("Weight") *
                                 it.getQty();
                        }
                        catch (Exception e) {
                            logger.error("ESCartPriceCalculator:calculateShippingCost "
                                          +"Exception during getProduct operation");
                        }
                    }
                    if (type.equals("WEIGHT_TABLE")) {
                        return evalWithWeightTable(s, zone, w);
                    }

                    return evalWithRate(ratedef, w);
                }
            }
        }
        // Reached for unknown shipping types, which cost nothing.
        return 0.0;
    }

    /**
     * MinWeight is inclusive and MaxWeight exclusive; the first matching row is used, and no match
     * throws SQLException. The result set is closed on both paths.
     */
    private double evalWithWeightTable(ESClient s, String zm, double val)
              throws Exception {

        ResultSet rs = s.queryDB("select *" +
                               " from EShippingCost where "+
                               val + ">=MinWeight and " +
                               val + "<MaxWeight");
        if (rs.next()) {   
           double p;
           try {
               p = rs.getDouble(zm);
           } finally {
               rs.close();
           }
           return p;
        }
        rs.close();
        throw new SQLException(
            "WEIGHT Out of interval: can't calculate shipping costs");
    }

    // 'ratedef' format is explained in calculateShippingCost()
    private double evalWithRate(String ratedef, double val) throws Exception {

        // No rate setting means a cost of 0.0.
        if (ratedef == null) {
            return 0.0;
        }
        boolean flat;
        // Negative values are rated by their absolute value.
        if (val < 0) {
            val = -val;
        }
        // A leading bracket selects the interval form; anything else must be a single number.
        if (ratedef.startsWith("[") || ratedef.startsWith("]")) {
            // This must be handled as an interval
            StringTokenizer st = new StringTokenizer(ratedef, ";");
            String ratespec;
            StringTokenizer parts;
            double rate;

            boolean inc_low;
            boolean inc_hi;
            double low;
            double hi;
            String intspec;
            boolean inside;
            String hispec;

            // Intervals are tried in listed order and the first match wins; a value matching none
            // throws.
            while (true) {
                if (!st.hasMoreTokens()) {
                    throw new Exception
                          ("Value outside of all rate intervals");
                }
                ratespec = st.nextToken();
                // Splitting on spaces and '=' accepts both "[0,1[=0" and "[0,1[ = 0".
                parts = new StringTokenizer(ratespec, " =");
                if (!parts.hasMoreTokens()) {
                    throw new Exception("Wrong interval+rate specification");
                }
                intspec = parts.nextToken();
                inc_low = intspec.startsWith("[");
                inc_hi = intspec.endsWith("]");
                // A leading '[' includes the low bound and a trailing ']' includes the high one:
                // "[0,1[" covers 0 up to but not including 1.
                StringTokenizer st2 = new StringTokenizer(intspec, "[],");

                if (!st2.hasMoreTokens()) {
                    throw new Exception("Wrong interval specification");
                }
                low = Double.valueOf(st2.nextToken()).doubleValue();
                if (!st2.hasMoreTokens()) {
                    throw new Exception("Wrong interval specification");
                }
                hispec = st2.nextToken();
                // "+" is accepted only as the upper bound and means no limit.
                if (hispec.equals("+")) {
                    hi = Double.POSITIVE_INFINITY;
                }
                else {
                    hi = Double.valueOf(hispec).doubleValue();
                }

                inside = inc_low ? val >= low : val > low;
                inside = inside && (inc_hi ? val <= hi : val < hi);
                if (inside) {
                    // Ok, value is within this interval.
                    // Now extract the rate
                    if (!parts.hasMoreTokens()) {
                        throw new Exception
                              ("Wrong interval+rate specification");
                    }
                    String srate = parts.nextToken();
                    // Interval rates are flat unless marked "(prop)", the opposite of the
                    // single-number form.
                    flat = true;
                    if (srate.startsWith("(prop)")) {
                        // proportional rate
                        flat = false;
                        srate = srate.substring(6);
                    }
                    rate = Double.valueOf(srate).doubleValue();
                    // For example, weight 20 in "]15,+]=(prop)1.5" gives 30.
                    return flat ? rate : rate * val;
                }
            }
        }
        else {
            // A single number is proportional unless marked "(flat)": "2" with value 3 gives 6,
            // "(flat)2" gives 2.
            flat = false;
            if (ratedef.startsWith("(flat)")) {
                // fixed rate
                flat = true;
                ratedef = ratedef.substring(6);
            }
            double rate = Double.valueOf(ratedef).doubleValue();
            return flat ? rate : rate * val;
        }
    }

}
