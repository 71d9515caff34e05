package com.solvarel.shop;

import java.util.Hashtable;

/**
 * Describes the attributes of ESCart seen through JMX.
 */
public interface ESCartMBean {

    /** The lines of the cart (ESCartItem), by key */
    public Hashtable getContent();
    /**
     * The attributes are read-only: the interface declares no setter.
     */
    public String getOrderId();
    public int getItemCount();
    public int getLineCount();
}
