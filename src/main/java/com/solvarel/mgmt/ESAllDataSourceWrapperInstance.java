package com.solvarel.mgmt;

import javax.management.MBeanServer;
import javax.management.ObjectName;

/**
 * The attributes of the MBean of one data source of a store, a row of ESAllDataSourceInstance.
 */
public class ESAllDataSourceWrapperInstance extends ESMBeanTuple
{

    public ESAllDataSourceWrapperInstance(ObjectName name, MBeanServer server)
    {
        // Each get reads the attribute anew from the MBean server.
        super(name, server);
    }
}
