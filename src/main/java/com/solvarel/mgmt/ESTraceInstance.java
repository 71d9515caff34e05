package com.solvarel.mgmt;

import javax.management.MBeanServer;
import javax.management.ObjectName;

/**
 * The attributes of the MBean of a store's trace.
 */
public class ESTraceInstance extends ESMBeanTuple
{

    public ESTraceInstance(ObjectName name, MBeanServer server)
    {
        super(name, server);
    }
}
