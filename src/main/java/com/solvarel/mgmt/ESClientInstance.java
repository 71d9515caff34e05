package com.solvarel.mgmt;

import javax.management.MBeanServer;
import javax.management.ObjectName;

/**
 * The attributes of the MBean of a client (ClientId, Lastaccess, Timeoutmillis, Adm, ...).
 */
public class ESClientInstance extends ESMBeanTuple
{

    public ESClientInstance(ObjectName name, MBeanServer server)
    {
        // Every get reads its attribute live from the MBean server.
        super(name, server);
    }
}
