package com.solvarel.mgmt;

import com.solvarel.util.ESCategory;
import com.solvarel.util.ESDataTuple;

import java.sql.SQLException;

import javax.management.AttributeNotFoundException;
import javax.management.InstanceNotFoundException;
import javax.management.MBeanServer;
import javax.management.ObjectName;

import org.apache.log4j.Category;

/**
 * A tuple over one MBean: get(name) is the MBean's attribute name as text,
 * null where the MBean or the attribute is missing.
 */
public abstract class ESMBeanTuple implements ESDataTuple
{

    ObjectName name_;
    MBeanServer server_;
    static Category logger = ESCategory.getCategory("solvarel.admin");


    public ESMBeanTuple(ObjectName name, MBeanServer server)
    {
        name_ = name;
        server_ = server;
    }

    //-----------------------------------------------------------------
    //		get
    //-----------------------------------------------------------------
    public String get(String name)
        throws SQLException
    {
        Object value = getAttribute(server_, name_, name);
        // An attribute of any type is turned into text through toString.
        return value == null ? null : value.toString();
    }

    //-----------------------------------------------------------------
    //		getAttribute
    //-----------------------------------------------------------------
    /** The attribute of the MBean, null where the MBean or the attribute is missing */
    static Object getAttribute(MBeanServer server, ObjectName mbean, String name)
        throws SQLException
    {
        // A null MBean name reads as a missing value, without asking the server.
        if(mbean == null)
            return null;
        // A missing MBean or attribute is an expected case: it gives null and writes nothing to
        // the log.
        try
        {
            return server.getAttribute(mbean, name);
        }
        catch(InstanceNotFoundException e)
        {
            return null;
        }
        catch(AttributeNotFoundException e)
        {
            return null;
        }
        catch(Exception e)
        {
            // Any other failure, such as the getter itself throwing, is logged and raised as
            // SQLException, the type that get declares.
            logger.error("ESMBeanTuple:getAttribute " + mbean + " " + name + " : " + e);
            throw new SQLException(e.toString());
        }
    }
}
