package com.solvarel.mgmt;

import javax.management.MBeanServer;
import javax.management.ObjectName;

/**
 * The attributes of the MBean of a store's configuration (Timeout, GC, Offtmpl, ...).
 */
public class ESShopConfigInstance extends ESMBeanTuple
{

    public ESShopConfigInstance(ObjectName name, MBeanServer server)
    {
        // Every get reads its attribute live from the MBean server.
        super(name, server);
    }
}
