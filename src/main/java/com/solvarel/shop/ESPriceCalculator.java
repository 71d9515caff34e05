package com.solvarel.shop;

import com.solvarel.base.ESClient;
import com.solvarel.util.ESDataSet;

/** Calculates the prices of a cart or an order (the data set) */
public interface ESPriceCalculator {

    /** True if the prices of the data set include the tax */
    public boolean taxIncluded(ESClient s, ESDataSet c) throws Exception;

    /** The price of the lines, minus the discount */
    public double calculatePrice(ESClient s, ESDataSet c) throws Exception;

    /** The discount */
    public double calculateDiscount(ESClient s, ESDataSet c) throws Exception;

    /** The tax */
    public double calculateTax(ESClient s, ESDataSet c) throws Exception;

    /** The shipping cost */
    public double calculateShippingCost(ESClient s, ESDataSet c) throws Exception;
}
