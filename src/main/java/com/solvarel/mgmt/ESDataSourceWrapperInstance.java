package com.solvarel.mgmt;

import javax.management.MBeanServer;
import javax.management.ObjectName;

/**
 * The attributes of the MBean of a store's default data source (MaxCon, MinCon, Multiplex, Url, ...).
 */
public class ESDataSourceWrapperInstance extends ESMBeanTuple
{

    public ESDataSourceWrapperInstance(ObjectName name, MBeanServer server)
    {
        // Each get reads the attribute anew from the MBean server.
        super(name, server);
    }
}
