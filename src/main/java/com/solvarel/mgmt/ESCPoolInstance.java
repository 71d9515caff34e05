package com.solvarel.mgmt;

import javax.management.MBeanServer;
import javax.management.ObjectName;

/**
 * The attributes of the MBean of a store's connection pool (Qryattempts, Reconnect_on_err, New).
 */
public class ESCPoolInstance extends ESMBeanTuple
{

    public ESCPoolInstance(ObjectName name, MBeanServer server)
    {
        // Every get reads its attribute live from the MBean server.
        super(name, server);
    }
}
