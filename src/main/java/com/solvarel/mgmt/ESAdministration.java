package com.solvarel.mgmt;

import com.solvarel.base.ESClient;
import com.solvarel.base.ESStore;
import com.solvarel.db.ESDataSourceWrapper;
import com.solvarel.shop.ESCart;
import com.solvarel.util.Administration;
import com.solvarel.util.Cart;
import com.solvarel.util.Client;
import com.solvarel.util.ConnectionPool;
import com.solvarel.util.DataSourceWrapper;
import com.solvarel.util.ESCategory;
import com.solvarel.util.ESDataSet;
import com.solvarel.util.ESDataTuple;
import com.solvarel.util.ESShopConfiguration;
import com.solvarel.util.ESSimpleDataTuple;
import com.solvarel.util.Store;

import java.io.BufferedWriter;
import java.io.File;
import java.io.FileWriter;
import java.io.PrintWriter;
import java.sql.SQLException;
import java.util.Enumeration;
import java.util.Hashtable;

import javax.management.Attribute;
import javax.management.InstanceAlreadyExistsException;
import javax.management.MBeanServer;
import javax.management.MBeanServerFactory;
import javax.management.MalformedObjectNameException;
import javax.management.ObjectName;

import org.apache.log4j.Category;

public class ESAdministration implements Administration, ESDataSet, ESDataTuple
{

    public MBeanServer server;
    public Hashtable stores;
    public Hashtable shopConfig;
    public Hashtable clients;
    public Hashtable cpools;
    public Hashtable datasources;
    public Hashtable traces;
    public Hashtable carts;
    public Hashtable cookies;
    public String domain;
    public Enumeration e;
    public Hashtable stats;
    public Category logger;


    public ESAdministration()
    {
        server = null;
        stores = null;
        shopConfig = null;
        clients = null;
        cpools = null;
        datasources = null;
        traces = null;
        carts = null;
        cookies = null;
        stats = null;
        logger = ESCategory.getCategory("solvarel.admin");
        logger.debug("ESAdministration CREATE the MBeanServer.");
        server = MBeanServerFactory.createMBeanServer();
        domain = server.getDefaultDomain();
        stores = new Hashtable();
        shopConfig = new Hashtable();
        clients = new Hashtable();
        cpools = new Hashtable();
        datasources = new Hashtable();
        traces = new Hashtable();
        carts = new Hashtable();
        cookies = new Hashtable();
        stats = new Hashtable();
    }

    //-----------------------------------------------------------------
    //		updatePool
    //-----------------------------------------------------------------
    public void updatePool(String shopname, String valuename, String valueval)
    {
        try
        {
            ObjectName mbeanObjectName = (ObjectName)cpools.get(shopname);
            logger.debug("ESAdministration:updatePool set property " + valuename + " to " + valueval);
            if(valuename.equals("reconnect"))
            {
                javax.management.Attribute stateAttribute = new javax.management.Attribute("Reconnect_on_err", new Boolean(valueval));
                server.setAttribute(mbeanObjectName, stateAttribute);
            }
            if(valuename.equals("qryattempts"))
            {
                javax.management.Attribute stateAttribute = new javax.management.Attribute("Qryattempts", new Integer(valueval));
                server.setAttribute(mbeanObjectName, stateAttribute);
            }
            if(valuename.equals("new"))
            {
                javax.management.Attribute stateAttribute = new javax.management.Attribute("New", new Boolean(valueval));
                server.setAttribute(mbeanObjectName, stateAttribute);
            }
        }
        catch(Exception e)
        {
            logger.error("ESAdministration:updatePool problem !!!");
            e.printStackTrace();
        }
    }

    //-----------------------------------------------------------------
    //		save
    //-----------------------------------------------------------------
    public void save(String shopname)
        throws Exception
    {
        PrintWriter pw = null;
        try
        {
            logger.debug("ESAdministration:save save the pool");
            //
            // take delegationfile name
            //
            ObjectName mbeanObjectName = (ObjectName)shopConfig.get(shopname);
            String delegatefile = (String)server.getAttribute(mbeanObjectName, "Delegatefile");
            if(delegatefile == null || delegatefile.equals(""))
            {
                // none set: a file of the shop's own, in the folder of its configuration file
                String conffile = (String)server.getAttribute(mbeanObjectName, "Conffilename");
                delegatefile = new File(new File(conffile).getAbsoluteFile().getParent(), shopname + "-delegatefile.cfg").getPath();
                javax.management.Attribute delegateAttribute = new javax.management.Attribute("Delegatefile", delegatefile);
                server.setAttribute(mbeanObjectName, delegateAttribute);
            }
            if(delegatefile.compareTo((String)server.getAttribute(mbeanObjectName, "Conffilename")) == 0)
                throw new Exception("The name of the delegation file must be different from the initial configuration file");
            FileWriter fw = new FileWriter(delegatefile);
            BufferedWriter bw = new BufferedWriter(fw);
            pw = new PrintWriter(bw);
            //
            // get pool parameters
            //
            mbeanObjectName = (ObjectName)cpools.get(shopname);
            pw.println("# Please do not edit this file, it is a generated file by SolvaRel\n");
            pw.println("# Pool configuration");
            pw.println("pool.reconnectonerror: " + (Boolean)server.getAttribute(mbeanObjectName, "Reconnect_on_err"));
            pw.println("pool.qryattempts: " + (Integer)server.getAttribute(mbeanObjectName, "Qryattempts"));
            pw.println("pool.neverloaded: " + (Boolean)server.getAttribute(mbeanObjectName, "New"));
            //
            // get application jdbc parameters
            //
            mbeanObjectName = (ObjectName)datasources.get(shopname);
            pw.println("jdbc.MaxConn: " + (Integer)server.getAttribute(mbeanObjectName, "MaxCon"));
            pw.println("jdbc.MinConn: " + (Integer)server.getAttribute(mbeanObjectName, "MinCon"));
            pw.println("jdbc.Multiplex: " + (Integer)server.getAttribute(mbeanObjectName, "Multiplex"));
            pw.println("jdbc.CheckLevelObject: " + (Integer)server.getAttribute(mbeanObjectName, "CheckLevelObject"));
            pw.println("jdbc.JdbcTestStmt: " + (String)server.getAttribute(mbeanObjectName, "JdbcTestStmt"));
            //
            // get datasources parameters
            //
            StringBuffer sbuf = null;
            StringBuffer sbufds = null;
            for(Enumeration enumeration = datasources.keys(); enumeration.hasMoreElements();)
            {
                String cdatasource = (String)enumeration.nextElement();
                if(cdatasource.startsWith(shopname + "__"))
                {
                    int i = cdatasource.indexOf("__");
                    String datasource = cdatasource.substring(i + 2, cdatasource.length());
                    if(sbuf == null)
                        sbuf = new StringBuffer("# list of known datasources\n" + "datasource.list: " + datasource);
                    else
                        sbuf.append(", " + datasource);
                    if(sbufds == null)
                        sbufds = new StringBuffer();
                    ObjectName mbeanDS = (ObjectName)datasources.get(cdatasource);
                    sbufds.append("\n# declaration of <" + datasource + "> datasource\n");
                    sbufds.append("datasource." + datasource + ".Driver: " +  (String)server.getAttribute(mbeanDS, "DriverName") + "\n");
                    sbufds.append("datasource." + datasource + ".Url: " + (String)server.getAttribute(mbeanDS, "Url") + "\n");
                    sbufds.append("datasource." + datasource + ".User: " + (String)server.getAttribute(mbeanDS, "User") + "\n");
                    sbufds.append("datasource." + datasource + ".Password: " + (String)server.getAttribute(mbeanDS, "Password") + "\n");
                    sbufds.append("datasource." + datasource + ".MaxConn: " + ((Integer)server.getAttribute(mbeanDS, "MaxCon")).toString() + "\n");
                    sbufds.append("datasource." + datasource + ".MinConn: " + ((Integer)server.getAttribute(mbeanDS, "MinCon")).toString() + "\n");
                    sbufds.append("datasource." + datasource + ".Multiplex: " + ((Integer)server.getAttribute(mbeanDS, "Multiplex")).toString() + "\n");
                }
            }

            if(sbuf != null)
                pw.println("\n" + sbuf);
            if(sbufds != null)
                pw.println(sbufds);
            //
            // get important application parameters
            //

            pw.println("# Application configuration");
            mbeanObjectName = (ObjectName)shopConfig.get(shopname);
            pw.println("jdbc.GC: " + (Boolean)server.getAttribute(mbeanObjectName, "GC"));
            pw.println("shop.Timeout: " + (Integer)server.getAttribute(mbeanObjectName, "Timeout"));
            pw.println("console.applicationoff: " + (String)server.getAttribute(mbeanObjectName, "Offtmpl"));
            pw.println("console.mbeanserver: " + (String)server.getAttribute(mbeanObjectName, "Mbeanserver"));
            //
            // get trace parameters
            //
            pw.println("\n# trace configuration");
            mbeanObjectName = (ObjectName)stores.get(shopname);
            pw.println("trace.level: " + (String)server.getAttribute(mbeanObjectName, "Level"));
            String outFile = (String)server.getAttribute(mbeanObjectName, "Output");
            if(outFile != null)
                pw.println("trace.file: " + outFile);
            else
                pw.println("#trace.file:");
        }
        catch(Exception e)
        {
            logger.error("ESAdministration:save problem !!!");
            e.printStackTrace();
            throw e;
        }
        finally
        {
            if(pw != null)
                pw.close();
        }
    }

    //-----------------------------------------------------------------
    //		updateDataSource
    //-----------------------------------------------------------------
    public void updateDataSource(String shopname, String valuename, String valueval)
    {
        try
        {
            ObjectName mbeanObjectName = (ObjectName)datasources.get(shopname);
            logger.debug("ESAdministration:updateDataSource set property " + valuename + " to " + valueval);
            if(valuename.equals("maxconn"))
            {
                javax.management.Attribute stateAttribute = new javax.management.Attribute("MaxCon", new Integer(valueval));
                server.setAttribute(mbeanObjectName, stateAttribute);
            }
            if(valuename.equals("minconn"))
            {
                javax.management.Attribute stateAttribute = new javax.management.Attribute("MinCon", new Integer(valueval));
                server.setAttribute(mbeanObjectName, stateAttribute);
            }
            if(valuename.equals("multiplex"))
            {
                javax.management.Attribute stateAttribute = new javax.management.Attribute("Multiplex", new Integer(valueval));
                server.setAttribute(mbeanObjectName, stateAttribute);
            }
            if(valuename.equals("debug"))
            {
                javax.management.Attribute stateAttribute = new javax.management.Attribute("Debug", new Boolean(valueval));
                server.setAttribute(mbeanObjectName, stateAttribute);
            }
            if(valuename.equals("checklevel"))
            {
                javax.management.Attribute stateAttribute = new javax.management.Attribute("CheckLevelObject", new Integer(valueval));
                server.setAttribute(mbeanObjectName, stateAttribute);
            }
            if(valuename.equals("teststmt"))
            {
                Attribute stateAttribute = new Attribute("JdbcTestStmt", valueval);
                server.setAttribute(mbeanObjectName, stateAttribute);
            }
        }
        catch(Exception e)
        {
            logger.error("ESAdministration:updateDataSource problem !!!");
            e.printStackTrace();
        }
    }
    public void updateSingleDataSource(String datasource, String valuename, String valueval)
    {
        try
        {
            ObjectName mbeanObjectName = (ObjectName)datasources.get(datasource);
            logger.debug("ESAdministration:updateSingleDataSource set property " + valuename + " to " + valueval);
            if(valuename.equals("maxconn"))
            {
                javax.management.Attribute stateAttribute = new javax.management.Attribute("MaxCon", new Integer(valueval));
                server.setAttribute(mbeanObjectName, stateAttribute);
            }
            if(valuename.equals("minconn"))
            {
                javax.management.Attribute stateAttribute = new javax.management.Attribute("MinCon", new Integer(valueval));
                server.setAttribute(mbeanObjectName, stateAttribute);
            }
            if(valuename.equals("multiplex"))
            {
                javax.management.Attribute stateAttribute = new javax.management.Attribute("Multiplex", new Integer(valueval));
                server.setAttribute(mbeanObjectName, stateAttribute);
            }
        }
        catch(Exception e)
        {
            logger.error("ESAdministration:updateSingleDataSource problem !!!");
            e.printStackTrace();
        }
    }
    //-----------------------------------------------------------------
    //		updateClient
    //-----------------------------------------------------------------
    public void updateClient(String shopname, String valuename, String valueval)
    {
        try
        {
            ObjectName mbeanObjectName = (ObjectName)clients.get(shopname);
            logger.debug("ESAdministration:updateClient set property " + valuename + " to " + valueval);
            if(valuename.equals("timeout"))
            {
                javax.management.Attribute stateAttribute = new javax.management.Attribute("Timeoutmillis", new Long(valueval));
                server.setAttribute(mbeanObjectName, stateAttribute);
            }
            if(valuename.equals("adm"))
            {
                javax.management.Attribute stateAttribute = new javax.management.Attribute("Adm", new Boolean(valueval));
                server.setAttribute(mbeanObjectName, stateAttribute);
            }
            if(valuename.equals("sqlencodesep"))
            {
                javax.management.Attribute stateAttribute = new javax.management.Attribute("Sqlencodesep", valueval);
                server.setAttribute(mbeanObjectName, stateAttribute);
            }
            if(valuename.equals("sqlencoderules"))
            {
                javax.management.Attribute stateAttribute = new javax.management.Attribute("Sqlencoderules", valueval);
                server.setAttribute(mbeanObjectName, stateAttribute);
            }
            if(valuename.equals("reconnect"))
            {
                javax.management.Attribute stateAttribute = new javax.management.Attribute("Reconnect_on_err", new Boolean(valueval));
                server.setAttribute(mbeanObjectName, stateAttribute);
            }
            if(valuename.equals("qryattempts"))
            {
                javax.management.Attribute stateAttribute = new javax.management.Attribute("Qryattempts", new Integer(valueval));
                server.setAttribute(mbeanObjectName, stateAttribute);
            }
            if(valuename.equals("licensed"))
            {
                javax.management.Attribute stateAttribute = new javax.management.Attribute("Licensed", new Boolean(valueval));
                server.setAttribute(mbeanObjectName, stateAttribute);
            }
            if(valuename.equals("nocomment"))
            {
                javax.management.Attribute stateAttribute = new javax.management.Attribute("Nocomment", new Boolean(valueval));
                server.setAttribute(mbeanObjectName, stateAttribute);
            }
        }
        catch(Exception e)
        {
            logger.error("ESAdministration:updateClient problem !!!");
            e.printStackTrace();
        }
    }
    //-----------------------------------------------------------------
    //		updateShopConfig
    //-----------------------------------------------------------------
    public void updateShopConfig(String shopname, String valuename, String valueval)
    {
        try
        {
            ObjectName mbeanObjectName = (ObjectName)shopConfig.get(shopname);
            logger.debug("ESAdministration:updateShopConfig set property " + valuename + " to " + valueval);
            if(valuename.equals("gc"))
            {
                javax.management.Attribute stateAttribute = new javax.management.Attribute("GC", new Boolean(valueval));
                server.setAttribute(mbeanObjectName, stateAttribute);
            }
            if(valuename.equals("timeout"))
            {
                javax.management.Attribute stateAttribute = new javax.management.Attribute("Timeout", new Integer(valueval));
                server.setAttribute(mbeanObjectName, stateAttribute);
            }
            if(valuename.equals("offtmpl"))
            {
                javax.management.Attribute stateAttribute = new javax.management.Attribute("Offtmpl", valueval);
                server.setAttribute(mbeanObjectName, stateAttribute);
            }
            if(valuename.equals("mbeanserver"))
            {
                javax.management.Attribute stateAttribute = new javax.management.Attribute("Mbeanserver", valueval);
                server.setAttribute(mbeanObjectName, stateAttribute);
            }
            if(valuename.equals("applicationoff"))
            {
                javax.management.Attribute stateAttribute = new javax.management.Attribute("Offtmpl", valueval);
                server.setAttribute(mbeanObjectName, stateAttribute);
            }
        }
        catch(Exception e)
        {
            logger.error("ESAdministration:updateShopConfig problem !!!");
            e.printStackTrace();
        }
    }

    //-----------------------------------------------------------------
    //		updateTrace
    //-----------------------------------------------------------------
    public void updateTrace(String shopname, String valuename, String valueval)
    {
        try
        {
            ObjectName mbeanObjectName = (ObjectName)stores.get(shopname);
            logger.debug("ESAdministration:updateTrace set property " + valuename + " to " + valueval);
            if(valuename.equals("level"))
            {
                javax.management.Attribute levelAttribute = new javax.management.Attribute("Level", valueval);
                server.setAttribute(mbeanObjectName, levelAttribute);
            }
        }
        catch(Exception e)
        {
            logger.error("ESAdministration:updateTrace problem !!!");
            e.printStackTrace();
        }
    }

    //-----------------------------------------------------------------
    //		addStore
    //-----------------------------------------------------------------
    public void addStore(Store st, String mbeanName)
    {
        ObjectName mbeanObjectName = null;
        try
        {
            logger.debug("ESAdministration:addStore mbeanObjectName = " + domain + ":type=" + mbeanName);
            mbeanObjectName = new ObjectName(domain + ":type=" + mbeanName);
        }
        catch(MalformedObjectNameException e)
        {
            logger.error("ESAdministration:addStore Could not create the MBean ObjectName !!!");
            e.printStackTrace();
            logger.error("ESAdministration:addStore EXITING...");
        }
        stores.put(((ESStore)st).getShopName(), mbeanObjectName);
        try
        {
            server.registerMBean((ESStore)st, mbeanObjectName);
        }
        catch(InstanceAlreadyExistsException e) {}
        catch(Exception e)
        {
            logger.error("ESAdministration:addStore Could not create the " + mbeanName + " MBean !!!");
            e.printStackTrace();
            logger.error("ESAdministration:addStore EXITING...");
        }
    }

    //-----------------------------------------------------------------
    //		addShopConfig
    //-----------------------------------------------------------------
    public void addShopConfig(ESShopConfiguration conf, String name)
    {
        ObjectName mbeanObjectName = null;
        try
        {
            logger.debug("ESAdministration:addShopConfig mbeanObjectName = " + domain + ":type=" + "conf_" + name);
            mbeanObjectName = new ObjectName(domain + ":type=" + "conf_" + name);
        }
        catch(MalformedObjectNameException e)
        {
            logger.error("ESAdministration:addShopConfig Could not create the MBean ObjectName !!!");
            e.printStackTrace();
            logger.error("ESAdministration:addShopConfig EXITING...");
        }
        shopConfig.put(name, mbeanObjectName);
        try
        {
            server.registerMBean(conf, mbeanObjectName);
        }
        catch(InstanceAlreadyExistsException e) {}
        catch(Exception e)
        {
            logger.error("ESAdministration:addShopConfig Could not create the " + "conf_" + name + " MBean !!!");
            e.printStackTrace();
            logger.error("ESAdministration:addShopConfig EXITING...");
        }
    }

    //-----------------------------------------------------------------
    //		addClient
    //-----------------------------------------------------------------
    public void addClient(Client client, String name)
    {
        ObjectName mbeanObjectName = null;
        try
        {
            logger.debug("ESAdministration:addClient mbeanObjectName = " + domain + ":type=" + "client_" + name);
            mbeanObjectName = new ObjectName(domain + ":type=" + "client_" + name);
        }
        catch(MalformedObjectNameException e)
        {
            logger.error("ESAdministration:addClient Could not create the MBean ObjectName !!!");
            e.printStackTrace();
            logger.error("ESAdministration:addClient EXITING...");
        }
        //
        // add the object to the stat Hashtable
        //
        String storeName = name.substring(0, name.indexOf("__"));
        ESStat statObj = new ESStat(client.getLastaccess(), name, storeName);
        stats.put(name, statObj);
        clients.put(name, mbeanObjectName);
        try
        {
            server.registerMBean((ESClient)client, mbeanObjectName);
        }
        catch(InstanceAlreadyExistsException e) {}
        catch(Exception e)
        {
            logger.error("ESAdministration:addClient Could not create the " + "client_" + name + " MBean !!!");
            e.printStackTrace();
            logger.error("ESAdministration:addClient EXITING...");
        }
    }

    //-----------------------------------------------------------------
    //		addConnectionPool
    //-----------------------------------------------------------------
    public void addConnectionPool(ConnectionPool cpool, String name)
    {
        ObjectName mbeanObjectName = null;
        try
        {
            logger.debug("ESAdministration:addConnectionPool mbeanObjectName = " + domain + ":type=" + "cpool_" + name);
            mbeanObjectName = new ObjectName(domain + ":type=" + "cpool_" + name);
        }
        catch(MalformedObjectNameException e)
        {
            logger.error("ESAdministration:addConnectionPool Could not create the MBean ObjectName !!!");
            e.printStackTrace();
            logger.error("ESAdministration:addConnectionPool EXITING...");
        }
        cpools.put(name, mbeanObjectName);
        try
        {
            server.registerMBean(cpool, mbeanObjectName);
        }
        catch(InstanceAlreadyExistsException e) {}
        catch(Exception e)
        {
            logger.error("ESAdministration:addConnectionPool Could not create the " + "cpool_" + name + " MBean !!!");
            e.printStackTrace();
            logger.error("ESAdministration:addConnectionPool EXITING...");
        }
    }

    //-----------------------------------------------------------------
    //		addDataSource
    //-----------------------------------------------------------------
    public void addDataSource(DataSourceWrapper datasource, String name)
    {
        ObjectName mbeanObjectName = null;
        try
        {
            logger.debug("ESAdministration:addDataSource mbeanObjectName = " + domain + ":type=" + "ds_" + name);
            mbeanObjectName = new ObjectName(domain + ":type=" + "ds_" + name);
        }
        catch(MalformedObjectNameException e)
        {
            logger.error("ESAdministration:addDataSource Could not create the MBean ObjectName !!!");
            e.printStackTrace();
            logger.error("ESAdministration:addDataSource EXITING...");
        }
        datasources.put(name, mbeanObjectName);
        try
        {
            server.registerMBean((ESDataSourceWrapper)datasource, mbeanObjectName);
        }
        catch(InstanceAlreadyExistsException e) {}
        catch(Exception e)
        {
            logger.error("ESAdministration:addDataSource Could not create the " + "ds_" + name + " MBean !!!");
            e.printStackTrace();
            logger.error("ESAdministration:addDataSource EXITING...");
        }
    }

    //-----------------------------------------------------------------
    //		addTrace
    //-----------------------------------------------------------------
    public void addTrace(String name)
    {
        ObjectName mbeanObjectName = null;
        try
        {
            logger.debug("ESAdministration:addTrace mbeanObjectName = " + domain + ":type=" + "trace_" + name);
            mbeanObjectName = new ObjectName(domain + ":type=" + "trace_" + name);
        }
        catch(MalformedObjectNameException e)
        {
            logger.error("ESAdministration:addTrace Could not create the MBean ObjectName !!!");
            e.printStackTrace();
            logger.error("ESAdministration:addTrace EXITING...");
        }
        traces.put(name, mbeanObjectName);
    }

    //-----------------------------------------------------------------
    //		addCart
    //-----------------------------------------------------------------
    public void addCart(Cart cart, String name)
    {
        ObjectName mbeanObjectName = null;
        try
        {
            logger.debug("ESAdministration:addCart mbeanObjectName = " + domain + ":type=" + "cart_" + name);
            mbeanObjectName = new ObjectName(domain + ":type=" + "cart_" + name);
        } catch(MalformedObjectNameException e)
        {
            logger.error("ESAdministration:addCart Could not create the MBean ObjectName !!!");
            e.printStackTrace();
            logger.error("ESAdministration:addCart EXITING...");
        }
        carts.put(name, mbeanObjectName);
        try
        {
            server.registerMBean((ESCart)cart, mbeanObjectName);
        }
        catch(InstanceAlreadyExistsException e) {}
        catch(Exception e)
        {
            logger.error("ESAdministration:addCart Could not create the " + "cart_" + name + " MBean !!!");
            e.printStackTrace();
            logger.error("ESAdministration:addCart EXITING...");
        }
    }

    //-----------------------------------------------------------------
    //		removeClient
    //-----------------------------------------------------------------
    public void removeClient(Client client, String name)
    {
        ObjectName mbeanObjectName = null;
        try
        {
            logger.debug("ESAdministration:remove Client mbeanObjectName = " + domain + ":type=" + "client_" + name);
            mbeanObjectName = new ObjectName(domain + ":type=" + "client_" + name);
        }
        catch(MalformedObjectNameException e)
        {
            logger.error("ESAdministration:remove Could not remove the MBean ObjectName !!!");
            e.printStackTrace();
            logger.error("ESAdministration:remove EXITING...");
        }
        ESStat statObj = (ESStat) stats.get(name);
        statObj.setEndDate(System.currentTimeMillis());
        statObj.setLastDate(client.getLastaccess());
        stats.remove(name);
        stats.put(name, statObj);

        clients.remove(name);
        try
        {
            server.unregisterMBean(mbeanObjectName);
        }
        catch(Exception e)
        {
            logger.error("ESAdministration:remove Could not remove the " + "client_" + name + " MBean !!!");
            e.printStackTrace();
            logger.error("ESAdministration:remove EXITING...");
        }
    }

    //-----------------------------------------------------------------
    //		removeStore
    //-----------------------------------------------------------------
    public void removeStore(ESStore st, String mbeanName)
    {
        logger.debug("ESAdministration: must be never call !!! for the moment");
        logger.debug("ESAdministration: TBD for the on/off part");
    }

    //-----------------------------------------------------------------
    //		objectToString
    //-----------------------------------------------------------------
    public void objectToString()
    {

    }

    //-----------------------------------------------------------------
    //		next
    //-----------------------------------------------------------------
    public boolean next()
        throws SQLException
    {
        return dataAvailable();
    }

    //-----------------------------------------------------------------
    //		dataAvailable
    //-----------------------------------------------------------------
    public boolean dataAvailable()
        throws SQLException
    {
        return e.hasMoreElements();
    }

    //-----------------------------------------------------------------
    //		getTuple
    //-----------------------------------------------------------------
    public ESDataTuple getTuple()
        throws SQLException
    {
        ESSimpleDataTuple dt = new ESSimpleDataTuple();
        String value = (String)e.nextElement();
        dt.put("name", value);
        ObjectName mbeanObjectName = (ObjectName)stores.get(value);
        try
        {
            dt.put("shopname", (String)server.getAttribute(mbeanObjectName, "ShopName"));
            dt.put("maxclients", ((Integer)server.getAttribute(mbeanObjectName, "MaxClients")).toString());
            dt.put("level", (String)server.getAttribute(mbeanObjectName, "Level"));
        }
        catch(Exception e)
        {
            logger.error("ESAdministration:getTuple [ShopName] Could not read attributes !!!");
            e.printStackTrace();
        }
        String val = new String();
        for(Enumeration enumeration = clients.keys(); enumeration.hasMoreElements();)
        {
            String cl = (String)enumeration.nextElement();
            if(cl.startsWith(value + "__"))
            {
                mbeanObjectName = (ObjectName)clients.get(cl);
                try
                {
                    String client = (String)server.getAttribute(mbeanObjectName, "ClientId");
                    val = val + client + ",";
                }
                catch(Exception e)
                {
                    logger.error("ESAdministration:getTuple [ClientId] Could not read attributes !!!");
                    e.printStackTrace();
                }
            }
        }
        dt.put("clientpool", val);
        return dt;
    }

    //-----------------------------------------------------------------
    //		open
    //-----------------------------------------------------------------
    public void open()
        throws SQLException
    {
        e = null;
        e = stores.keys();
    }

    //-----------------------------------------------------------------
    //		close
    //-----------------------------------------------------------------
    public void close()
        throws SQLException
    {
    }

    //-----------------------------------------------------------------
    //		isTransient
    //-----------------------------------------------------------------
    public boolean isTransient()
    {
        return false;
    }

    //-----------------------------------------------------------------
    //		setBoundaries
    //-----------------------------------------------------------------
    public void setBoundaries(int low, int high)
        throws SQLException
    {
        throw new SQLException("setBoundaries() is not yet implemented in this class");
    }

    //-----------------------------------------------------------------
    //		get
    //-----------------------------------------------------------------
    public String get(String name)
        throws SQLException
    {
        String nm;
        try
        {
            nm = name.toUpperCase();
            if(nm.equals("DOMAIN"))
                return domain;
            else
                return null;
        }
        catch(Exception e)
        {
            logger.error("ESAdministration:get Exception during get Name :");
            throw new SQLException(e.getMessage());
        }
    }


    //-----------------------------------------------------------------
    //		getClient
    //-----------------------------------------------------------------
    public ESClientInstance getClient(String clientId)
    {
        logger.debug("ESAdministration:getClient return a ESClientInstance object");
        ObjectName mbeanObjectName = (ObjectName)clients.get(clientId);
        return new ESClientInstance(mbeanObjectName, server);
    }

    //-----------------------------------------------------------------
    //		getCPool
    //-----------------------------------------------------------------
    public ESCPoolInstance getCPool(String shopId)
    {
        logger.debug("ESAdministration:getCPool return a ESCPoolInstance object");
        ObjectName mbeanObjectName = (ObjectName)cpools.get(shopId);
        return new ESCPoolInstance(mbeanObjectName, server);
    }

    //-----------------------------------------------------------------
    //		getDataSource
    //-----------------------------------------------------------------
    public ESDataSourceWrapperInstance getDataSource(String shopId)
    {
        logger.debug("ESAdministration:getDataSource return a ESDataSourceInstance object");
        ObjectName mbeanObjectName = (ObjectName)datasources.get(shopId);
        return new ESDataSourceWrapperInstance(mbeanObjectName, server);
    }

    //-----------------------------------------------------------------
    //		getAllDataSource
    //-----------------------------------------------------------------
    public ESAllDataSourceInstance getAllDataSource(String shopId)
    {
        logger.debug("ESAdministration:getAllDataSource return a ESAllDataSourceInstance object");
        ObjectName mbeanObjectName = (ObjectName)datasources.get(shopId);
        return new ESAllDataSourceInstance(datasources, shopId, mbeanObjectName, server);
    }

    //-----------------------------------------------------------------
    //		getSingleDataSource
    //-----------------------------------------------------------------
    public ESAllDataSourceWrapperInstance getSingleDataSource(String datasource)
    {
        logger.debug("ESAdministration:getSingleDataSource return a ESAllDataSourceInstance object");
        logger.debug("try to give the SingleDataSource with datasource=<" + datasource + ">");
        ObjectName mbeanObjectName = (ObjectName)datasources.get(datasource);
        return new ESAllDataSourceWrapperInstance(mbeanObjectName, server);
    }

    //-----------------------------------------------------------------
    //		getTrace
    //-----------------------------------------------------------------
    public ESTraceInstance getTrace(String shopId)
    {
        logger.debug("ESAdministration:getTrace return a ESTraceInstance object");
        ObjectName mbeanObjectName = (ObjectName)traces.get(shopId);
        return new ESTraceInstance(mbeanObjectName, server);
    }

    //-----------------------------------------------------------------
    //		getCart
    //-----------------------------------------------------------------
    public ESCartInstance getCart(String clientId)
    {
        logger.debug("ESAdministration:getCart return a ESCartInstance object");
        ObjectName mbeanObjectName = (ObjectName)carts.get(clientId);
        return new ESCartInstance(mbeanObjectName, server);
    }

    //-----------------------------------------------------------------
    //		getCookie
    //-----------------------------------------------------------------
    public ESCookieTuple getCookie(String clientId)
    {
        logger.debug("ESAdministration:getCookie return a ESCookieTuple object");
        ObjectName mbeanObjectName = (ObjectName)cookies.get(clientId);
        return new ESCookieTuple(mbeanObjectName, server);
    }

    //-----------------------------------------------------------------
    //		updateState
    //-----------------------------------------------------------------
    public void updateState(String shop, String state, String force)
    {
        if(force.compareTo("no") == 0 || force.compareTo("yes") == 0)
        {
            try
            {
                ObjectName mbeanObjectName = (ObjectName)stores.get(shop);
                int st;
                if(state.compareTo("off") == 0)
                    st = 0;
                else
                    st = 1;
                javax.management.Attribute stateAttribute = new javax.management.Attribute("State", new Integer(st));
                server.setAttribute(mbeanObjectName, stateAttribute);
            }
            catch(Exception e)
            {
                logger.error("ESAdministration:updateState problem !!!");
                e.printStackTrace();
            }
        }
        else
        {
            if(force.compareTo("kill") == 0)
            {
                try
                {
                    ObjectName mbeanObjectName = (ObjectName)stores.get(shop);
                    javax.management.Attribute stateAttribute = new javax.management.Attribute("State", new Integer(-1));
                    server.setAttribute(mbeanObjectName, stateAttribute);
                }
                catch(Exception e)
                {
                    logger.error("ESAdministration:updateState problem !!!");
                    e.printStackTrace();
                }
            }
        }
    }

    //-----------------------------------------------------------------
    //		getSnapshot
    //-----------------------------------------------------------------
    public ESSnapshotInstance getSnapshot(String clientId)
    {
        logger.debug("ESAdministration:getSnapshot return a ESCartInstance object");
        ObjectName mbeanObjectName = (ObjectName)clients.get(clientId);
        return new ESSnapshotInstance(mbeanObjectName, server);
    }

    //-----------------------------------------------------------------
    //		getCook
    //-----------------------------------------------------------------
    public ESCookieInstance getCook(String clientId)
    {
        logger.debug("ESAdministration:getCook return a ESCookieTuple object");
        ObjectName mbeanObjectName = (ObjectName)clients.get(clientId);
        return new ESCookieInstance(mbeanObjectName, server);
    }

    //-----------------------------------------------------------------
    //		getShopConfig
    //-----------------------------------------------------------------
    public ESShopConfigInstance getShopConfig(String shopId)
    {
        logger.debug("ESAdministration:getShopConfig return a ESShopConfigInstance object");
        ObjectName mbeanObjectName = (ObjectName)shopConfig.get(shopId);
        return new ESShopConfigInstance(mbeanObjectName, server);
    }

    //-----------------------------------------------------------------
    //		getStats
    //-----------------------------------------------------------------
    public ESStatInstance getStats(String shopId, String col, String direction)
    {
        logger.debug("ESAdministration:getStats return a ESStatInstance object");
        return new ESStatInstance(stats, shopId, server, col, direction);
    }

    //-----------------------------------------------------------------
    //		getStat
    //-----------------------------------------------------------------
    public Hashtable getStat()
    {
        return stats;
    }

    //-----------------------------------------------------------------
    //		getServer
    //-----------------------------------------------------------------
    public MBeanServer getServer()
    {
        return server;
    }

    //-----------------------------------------------------------------
    //		getClients
    //-----------------------------------------------------------------
    public Hashtable getClients()
    {
        return clients;
    }

    //-----------------------------------------------------------------
    //		removeStatObject
    //-----------------------------------------------------------------
    public void removeStatObject(String name)
    {
        stats.remove(name);
    }
}
