package com.solvarel.util;

import com.solvarel.db.DatasourceProperty;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.sql.SQLException;
import java.util.Locale;
import java.util.Properties;
import java.util.StringTokenizer;

import org.apache.log4j.Category;

/** 
 * This class holds the application's properties.
 */
public class ESShopConfiguration implements ESDataTuple, ESShopConfigurationMBean {

    Properties conf_;
    private String	driverClass_ = "com.solvarel.db.DummyDriver";
    private String	user_ = "";
    private String	password_ = "";
    private String	jdbcUrl_ = "jdbc:solvarel:default";
    private int		maxConn_ = 0;
    private int		minConn_ = 0;
    private int		multiplex_ = 1;
    private String	jdbcTestStmt_ = "select 1";
    private boolean	gc_ = true;
    private int		checkLevelObject_= 0;
    private String	cartClass_ = "com.solvarel.shop.ESCart";
    private String	clientClass_ = "com.solvarel.base.ESClient";
    private String 	connectionPoolClass_ = "com.solvarel.db.ESConnectionPool";
    private String	dataSourceName_ = null;

    private String	sqlEncodeSubst = null;
    private String	sqlEncodeSeparator = null;

    private String 	name_ = "SolvaRel";
    private String	adminPasswd_ = null;
    private String	baseDir_ = "";
    private String	rootDir_ = "";
    private String	currency_ = "USD";
    private int		timeout_ = 3600;
    private boolean	servletsOnly_ = false;
	private String	offtmpl_ = null;
	private String	uploaddir_ = null;
	private Locale	locale_  = Locale.getDefault();
	private String	mbeanserver = "solvarel";
	private String delegatefile = "";

	private String	conffilename = "";
	private Category logger;

	private java.util.Hashtable datasources = null;

	/**
	 * Constructor. Properties of the configuration file and the delegate file are read and parsed through parseProperties
	 */
	public ESShopConfiguration(String name, Properties props, boolean curdir, String conffile, String basedir) {
		// The logger must exist before parseProperties runs, since parsing logs bad numbers and
		// data source errors.
		logger = ESCategory.getCategory( name, "solvarel.util");
		name_ = name;
		conf_ = props;
		conffilename = conffile;

		if(basedir != null) {
			// Appends a separator only when missing, so "/opt/shop" and "/opt/shop/" both give
			// "/opt/shop/" and makePath can concatenate directly.
			baseDir_ = basedir + (basedir.endsWith(File.separator) ? "" : File.separator);
		}

		// The base properties are parsed first so that the delegate file, parsed second, overrides
		// any key it also sets.
		parseProperties(props);

		// The delegate file name is read only from the base properties, never from the delegate
		// file itself.
		String s = props.getProperty("app.delegateconfig");
		if(s != null) {
			delegatefile = s;
			try {
				Properties p = new Properties();
				// A missing or unreadable delegate file is ignored and the base settings stay in
				// effect; the stream is not closed if load throws.
				FileInputStream f = new FileInputStream(delegatefile);
				p.load(f);
				parseProperties(p);
				f.close();
			} catch(FileNotFoundException e) {
			} catch(java.io.IOException e) {
			}
		}
    }

	/** 
	 * Parses the configuration and delegate files' properties
	 */
	public void parseProperties(Properties props) {
		String s;
		
		s = props.getProperty("jdbc.Driver");
		if(s != null) 
			driverClass_ = s;
		s = props.getProperty("jdbc.Url");
		if(s != null)
			jdbcUrl_ = s;
		s = props.getProperty("jdbc.User");
		if(s != null)
			user_ = s;
		s = props.getProperty("jdbc.Password");
		if(s != null)
			password_ = s;

		String jdbcMaxConn = props.getProperty("jdbc.MaxConn");
		String jdbcMinConn = props.getProperty("jdbc.MinConn");
		// The base file sets both limits (1 when absent); a delegate file changes only those it sets.
		if(props == conf_ || jdbcMinConn != null) minConn_ = computeMin(jdbcMinConn, jdbcMaxConn);
		if(props == conf_ || jdbcMaxConn != null) maxConn_ = computeMax(jdbcMinConn, jdbcMaxConn);
			
		s = props.getProperty("jdbc.Multiplex");
		if(s != null) {
			try {
				multiplex_ = Integer.parseInt(s);
			} catch(NumberFormatException e) {
				// Only an unparsable value reaches this branch; an absent key keeps the current
				// multiplex value.
				logger.error("WARNING: No jdbc.Multiplex specified (1 is default)");
				multiplex_ = 1;
			}
		}
		s = props.getProperty("jdbc.JdbcTestStmt");
		if(s != null) 
			jdbcTestStmt_ = s;
		s = props.getProperty("jdbc.GC");
		if(s != null) 
	    	gc_ = s.equalsIgnoreCase("true");
		
		s = props.getProperty("jdbc.CheckLevelObject");
		if(s != null) {
			try {
				checkLevelObject_ = Integer.parseInt(s);
			} catch(NumberFormatException e) {
				logger.error("WARNING: No jdbc.CheckLevelObject specified, default 0.");
				checkLevelObject_ = 0;
			}
		}

		s = props.getProperty("jdbc.Cart");
		if(s != null)
			cartClass_ = s;

		s = props.getProperty("jdbc.ConnectionPool");
		if(s != null)
			connectionPoolClass_ = s;

		s = props.getProperty("jdbc.DataSource");
		if(s != null)
			dataSourceName_ = s;

		s = props.getProperty("console.applicationoff");
		if(s != null)
	    	offtmpl_ = makePath(s);

		// A delegate file without shop.AdminPassword keeps the base file's; with neither it is "admin".
		adminPasswd_ = props.getProperty("shop.AdminPassword", adminPasswd_);
		if(adminPasswd_ == null)
			adminPasswd_ = new String("admin");

		s = props.getProperty("shop.RootDir");
		if(s != null) 
	    	rootDir_ = makePath(s);
		s = props.getProperty("shop.Currency");
		if(s != null) 
			currency_ = s;
		s = props.getProperty("shop.Timeout");
		if(s != null) {
			try {
				timeout_ = Integer.parseInt(s);
			} catch(NumberFormatException e) {
				logger.error("WARNING: No shop.Timeout specified, default 3600 sec.");
				timeout_ = 3600;
			}
		}
		s = props.getProperty("shop.Locale");
		if(s != null) {
			// Splits a value such as "de_CH_var" into language, country and variant; a missing
			// language or country falls back to "en" or "US".
			StringTokenizer st = new StringTokenizer(s, "_");
			String llang = "en";
			String lcntr = "US";
			if(st.hasMoreTokens()) {
				llang = st.nextToken();
			}
			if(st.hasMoreTokens()) {
				lcntr = st.nextToken();
			}
			if(st.hasMoreTokens()) {
				locale_ = new Locale(llang,lcntr,st.nextToken());
			} else {
				locale_ = new Locale(llang,lcntr);
			}
		}
		s = props.getProperty("shop.ServletsOnly");
		if(s != null) 
			servletsOnly_ = Boolean.valueOf(s).booleanValue();

		s = props.getProperty("app.UploadDir");
		if(s != null) 
			uploaddir_ = s;

		s = props.getProperty("console.mbeanserver");
		if(s != null) 
			mbeanserver = s;

		s = props.getProperty("sqlencode.Substitutions");
		if(s != null)
			sqlEncodeSubst = s;
		// The jdbc-prefixed keys are read after the plain ones, so they win when both are present.
		s = props.getProperty("jdbc.sqlencode.Substitutions");
		if(s != null)
			sqlEncodeSubst = s;
		s = props.getProperty("sqlencode.Separator");
		if(s != null)
			sqlEncodeSeparator = s;
		s = props.getProperty("jdbc.sqlencode.Separator");
		if(s != null)
			sqlEncodeSeparator = s;

		s = props.getProperty("trace.level");
		// The level is ERROR when the base file has no trace.level; a delegate file without it
		// keeps the base level.
		if(s != null)
			ESCategory.setLevel(s, name_);
		else if(props == conf_)
			ESCategory.setLevel("ERROR", name_);

		s = props.getProperty("trace.file");
		if(s != null)
			ESCategory.setOutput(makePath(s),name_);

		if((s = props.getProperty("datasource.list")) != null) {
			// Each parse that has datasource.list builds a new table, so a delegate list replaces
			// the base list entirely.
			datasources = new java.util.Hashtable();
	    	StringTokenizer tok = new StringTokenizer(s, ",");

			while(tok.hasMoreTokens()) {
				boolean dsok = true;

				// Names are trimmed, so "a, b" yields data sources "a" and "b"; the table key and
				// the property name are both the application name, "__" and this name.
				String datasourceName = tok.nextToken().trim();

				s = props.getProperty("datasource." + datasourceName + ".Driver");

				DatasourceProperty dsprop = new DatasourceProperty(name_ + "__" + datasourceName);

				if(s != null)
					dsprop.setDriver(s);
				else {
					dsok = false;
					logger.error( "Driver for datasource " + datasourceName + " must be defined");
				}
				
				s = props.getProperty("datasource." + datasourceName + ".Url");
				if(s != null)
					dsprop.setUrl(s);
				else {
					dsok = false;
					logger.error( "Url for datasource " + datasourceName + " must be defined");
				}

				s = props.getProperty("datasource." + datasourceName + ".User");
				if(s != null)
					dsprop.setUser(s);
				else
					dsprop.setUser("");

				s = props.getProperty("datasource." + datasourceName + ".Password");
				if(s != null)
					dsprop.setPassword(s);
				else
					dsprop.setPassword("");

				String dsmaxConn = props.getProperty("datasource." + datasourceName + ".MaxConn");
				String dsminConn = props.getProperty("datasource." + datasourceName + ".MinConn");
			
				s = props.getProperty("datasource." + datasourceName + ".Multiplex");
				// A non-numeric Multiplex here throws NumberFormatException out of
				// parseProperties, unlike the top-level keys; an absent value inherits the global
				// multiplex.
				if(s != null)
					dsprop.setMultiplex(Integer.parseInt(s));
				else
					dsprop.setMultiplex(multiplex_);

				s = props.getProperty("datasource." + datasourceName + ".sqlencode.Substitutions");
				if(s != null)
					dsprop.setSqlEncodeSubst(s);

				s = props.getProperty("datasource." + datasourceName + ".sqlencode.Separator");
				if(s != null)
					dsprop.setSqlEncodeSeparator(s);
				
				dsprop.setMinConn(computeMin(dsminConn, dsmaxConn));
				dsprop.setMaxConn(computeMax(dsminConn, dsmaxConn));
				
				// A data source missing Driver or Url is logged and left out of the table, but the
				// others are still kept.
				if(dsok) {
					datasources.put(name_ + "__" + datasourceName, dsprop);	    		
				}
	    	}
		}
	}

	/**
	 * creates the full path of the specified file
	 * @param s the specified file for which the path will be returned
	 * @return the full path of file.
	 */
	private String makePath(String s) {
		File file = new File(s);
		// Relative paths are resolved against the base directory, e.g. "logs/x.log" with base
		// "/opt/shop/" gives "/opt/shop/logs/x.log".
		if(file.isAbsolute())
			return s;
		else
			return baseDir_+s;
	}

	/**
	 * computes the minimum number of connections to be opened to the database
	 * @param minC connections specified for minimum number
	 * @param maxC connections specified for maximum number
	 * @return the minimum number of connections
	 */
	private int computeMin(String minC, String maxC) {
		// maxC is ignored; the minimum depends only on minC.
		int iminC = 0;
		int imaxC = 0;
		// An absent minimum defaults to 1, while an unparsable one yields 0.
		if(minC == null) return 1;

		try {
			iminC = Integer.parseInt(minC);
		} catch(NumberFormatException e) {
			logger.error("WARNING: No min of connection, not specified.");
		}

		return iminC;
	}

	/**
	 * computes the maximum number of connections to be opened to the database
	 * @param minC connections specified for minimum number
	 * @param maxC connections specified for maximum number
	 * @return the maximum number of connections
	 */
	private int computeMax(String minC, String maxC) {
		int iminC = 0;
		int imaxC = 0;
		// With a maximum given, it is used as parsed, or 0 if unparsable, with no check against
		// the minimum.
		if(maxC != null) {
			try {
				imaxC = Integer.parseInt(maxC);
			} catch(NumberFormatException e) {
				logger.error("WARNING: No min of connection, not specified.");
			}
		} 
		else return (minC == null) ? 1 : computeMin(minC, maxC);
		return imaxC;
	}

	/**
	 * Gets the SQL encode substitutions for the specified datasource
	 * @param datasourcename the specified name of the datasource, or null for the default
	 * @return the substitutions, or null if the datasource is unknown
	 */
	public String getSqlEncodeSubst(String datasourcename) {

		if(datasourcename == null) {
			return sqlEncodeSubst;
		} else {
			// Matching is by the full stored name built from the application name, so callers pass
			// only the short data source name.
			if(datasources != null) {
				java.util.Iterator iter = datasources.values().iterator();
				DatasourceProperty dsprop;
				while(iter.hasNext()) {

					dsprop = (DatasourceProperty)iter.next();
					// A found data source without substitutions of its own uses the global value.
					if(dsprop.getName().compareTo(name_ + "__" + datasourcename) == 0) {
						return dsprop.getSqlEncodeSubst() != null ? dsprop.getSqlEncodeSubst() : sqlEncodeSubst;
					}
				}
			} 
			return null;
	    }
	}

	/**
	 * Gets the SQL encode separator for the specified datasource
	 * @param datasourcename the specified name of the datasource, or null for the default
	 * @return the separator, or null if the datasource is unknown
	 */
	public String getSqlEncodeSeparator(String datasourcename) {

		 if(datasourcename == null) {
			return sqlEncodeSeparator;
		} else {
			if(datasources != null) {
				java.util.Iterator iter = datasources.values().iterator();
				DatasourceProperty dsprop;
				while(iter.hasNext()) {

					dsprop = (DatasourceProperty)iter.next();
					// As with substitutions, a data source without its own separator uses the global one.
					if(dsprop.getName().compareTo(name_ + "__" + datasourcename) == 0) {
						return dsprop.getSqlEncodeSeparator() != null ? dsprop.getSqlEncodeSeparator() : sqlEncodeSeparator;
					}
				}
			} 
			return null;
	    }
	}

	/**
	 * Gets a table containing the datasources
	 * @return the datasources keyed by their full name, or null if none are configured
	 */
	public java.util.Hashtable getDatasources() {

		 return datasources;
	}	

	/**
	 * Get JDBC Driver Class for Database connection.
	 * @return Driver Class
	 */
	public String getJdbcDriverClass() { return driverClass_;	}

	/**
	 * Get cart Class - the java class that implements the shopping cart object.
	 * @return Cart Class
	 */
	public String getCartClass() { return cartClass_; }

	/**
	 * Get connection pool class - the class that implements the connection pool for the session l object.
	 * @return	Connection pool class
	 */
	public String getConnectionPoolClass() { return connectionPoolClass_; }

	/**
	 * Get data source name when a connection pool is required.
	 * @return	Data source name
	 */
	public String getDataSourceName() { return dataSourceName_; }

	/** 
	 * gets JDBC User for specified database
	 * @return JDBC User
	 */
	public String getJdbcUser() { return user_; }

	/** 
	 * gets JDBC Password for specified database
	 * @return JDBC Password
	 */
	public String getJdbcPassword() { return password_; }

	/**
	 * Get JDBC Database URL.
	 * @return Database URL
	 */
	public String getJdbcUrl() { return jdbcUrl_; }

	/**
	 * Get maximum number of simultaneous connections to the DBMS. 
	 * Computed value or 1, if no value specified.
	 * @return Maximum number of connections - 1 if not specified.
     */
	public int getMaxConn() { return maxConn_; }

	/**
	 * Get minimum number of simultaneous connections to the DBMS. 
	 * Computed value or 1, if no value specified.
	 * @return Minimum number of connections - 1 if not specified.
     */
	public int getMinConn() { return minConn_; }

    /**
     * Get multiplexing factor for the connections.
     * Computed value or 1, if no value specified.
     * @return multiplexing factor - 1 if not specified.
     */
	public int getMultiplex() { return multiplex_; }

	/**
	 * Get test SQL-statement to see if the connection is still alive.
	 * @return JdbcTestStmt
	 */
	public String getJdbcTestStmt() { return jdbcTestStmt_; }

	/**
	 * Get flag to call GC (garbage collector).
	 * @return GC flag
	 */
	public boolean isGC() { return gc_; }

    /**
     * Get level of deeper garbage collection of objects.
     * 
     * @return checkLevelObject flag.
     */
	public int getCheckLevelObject() { return checkLevelObject_; }

	/**
	 * Get JDBC Driver Class for Database connection.
	 * @return Driver Class.
	 */
	public String getDriverClass() { return driverClass_; }

	/**
	 * Returns the name of the mbeanserver.
	 * @return the name of the mbeanserver.
	 */
	public String getMbeanserver() {
		return mbeanserver;
	}

	/**
	 * Sets the name of the mbeanserver.
	 * @param mbeanserver the name of the mbeanserver.
	 */
	public void setMbeanserver(String mbeanserver) {
		this.mbeanserver = mbeanserver;
	}

	/**
	 * Returns the name of the delegate file
	 * @return the delegate file name
	 */
	public String getDelegatefile() {
		return delegatefile;
	}

	/**
	 * Returns the name of the configuration file
	 * @return the configuration file name
	 */
	public String getConffilename() {
		return conffilename;
	}

       ////////////////////////////////////////////////////////////////////
       ////////////////////////////////////// mbean implementation

	/**
	 * Set JDBC Driver Class for Database connection.
	 * @param driverclass The Driver Class to set.
	 */
	public void setJdbcDriverClass(String driverclass) { driverClass_ = driverclass; }


	/**
	 * Set cart Class - the java class that implements the shopping cart object.
	 * @param cartclass	The Cart Class to set
	 */
	public void setCartClass(String cartclass) { cartClass_ = cartclass; }

	/**
	 * Set connection pool class - the class that implements the connection pool for the session l object.
	 * @param poolclass The Connection pool class to set
	 */
	public void setConnectionPoolClass(String poolclass) { connectionPoolClass_ = poolclass; }

	/**
	 * Set data source name when a connection pool is required.
	 * @param datasourcename Data source name to set
	 */
	public void setDataSourceName(String datasourcename) { dataSourceName_ = datasourcename; }

	/** 
	 * Set JDBC User for specified database
	 * @param user JDBC User
	 */
	public void setJdbcUser(String user) { user_ = user; }

	/**  
	 * Set JDBC Password for specified database.
	 * @param password JDBC Password to set.
	 */
	public void setJdbcPassword(String password) { password_ = password; }

	/**
	 * Set JDBC Database URL.
	 * @param jdbcurl Database URL to set.
	 */
	public void setJdbcUrl(String jdbcurl) { jdbcUrl_ = jdbcurl; }

	/**
	 * set maximum number of simultaneous connections to the DBMS.
	 * @param maxconn	Maximum number of connections to set
	 */
	public void setMaxConn(int maxconn) { maxConn_ = maxconn; }

	/**
	 * Set minimum number of simultaneous connections to the DBMS. 
	 * @param minconn	Minimum number of connections to set
     */
	public void setMinConn(int minconn) { minConn_ = minconn; }

    /**
     * Set multiplexing factor for the connections. 
     * @param multiplex	Multiplexing factor to set.
     */
	public void setMultiplex(int multiplex) { multiplex_ = multiplex; }

	/**
	 * Set test SQL-statement to see if the connection is still alive.
	 * @param jdbcteststmt	JdbcTestStmt to set.
	 */
	public void setJdbcTestStmt(String jdbcteststmt) { jdbcTestStmt_ = jdbcteststmt; }

	/**
	 * Set flag to call GC (garbage collector).
	 * @param gc	flag to set
	 */
	public void setGC(boolean gc) { gc_ = gc; }

    /**
     * Set level of deeper garbage collection of objects.
     * @param checklevelobject The level to set.
     */
	public void setCheckLevelObject(int checklevelobject) { checkLevelObject_ = checklevelobject; }

	/**
	 * Set JDBC Driver Class for Database connection.
	 * @param driverclass The Driver Class to set.
	 */
	public void setDriverClass(String driverclass) { driverClass_ = driverclass; }

	/** 
	 * sets the timeout of a session.
	 * @param time	the timeout to be set.
	 */
	public void setTimeout(int time) { timeout_ = time; }

	/** 
	 * sets the name of the delegate file.
	 * @param dfile	the delegate file's name to be set.
	 */
	public void setDelegatefile(String dfile) {
	delegatefile = dfile;
	// Also written into the base properties so later reads of app.delegateconfig see the new file;
	// the file is not reloaded here.
	conf_.setProperty("app.delegateconfig", dfile);
	}

       ////////////////////// end of mbean implementation
       ////////////////////////////////////////////////////////////////////

	/** 
	 * Gets the name of this shop application
	 * @return application name
	 */
	public String getName() { return name_; }

	/** 
	 * Gets the admin password for the specified id
	 * @param id the specified id for which the admin password is returned
	 * @return default admin password if id is null, or admin password specified for id, 
	 * or null if no admin password is specified for id.
	 */
	public String getAdminPassword(String id) {
		if(id == null) return adminPasswd_;
		else {
			try {
				// Per-id passwords are read only from the base properties, not the delegate file,
				// and have no "admin" default.
				return get("shop.AdminPassword."+id);
			}
			catch(Exception e) {
				return null;
			}
		}
    }

	/** gets the root directory of this shop application
	 * @return shop.RootDir directory in configuration file
	 */
	public String getRootDir() { return rootDir_; }

	/** gets the currency */
	public String getCurrency() { return currency_; }

	/** gets the Locale */
	public Locale getLocale() { return locale_; }

	/** gets the timeout of a session */
	public int getTimeout() { return timeout_; }

	/** gets the status of servlets only */
	public boolean servletsOnly() { return servletsOnly_; }

	/** gets the property for a specific name */
	public String get(String pname) throws SQLException {
		// Reads only the base properties; values set by the delegate file are not visible here.
		return conf_.getProperty(pname);
	}

	/**
	* gets the property for a specific name with default value
	* @param pname
	* @param value default value
	* @return property of pname with defaul value value
	*/
	public String get(String pname, String value) throws SQLException {
		return conf_.getProperty(pname, value);
	}

	/** 
	 * gets the property for a specific name as a double
	 */
	public double getDouble(String pname) throws java.io.IOException {
		String v;
		try {
			v = get(pname);
		} catch(Exception e) {
			v = null;
		}
		// Absent and non-numeric values are both reported as IOException, each naming the
		// property.
		if(v == null) throw new java.io.IOException("No such property: " + pname);
		try {
			return Double.valueOf(v).doubleValue();
		} catch (NumberFormatException e) {
			throw new java.io.IOException("Double number format exception for " + pname + ": " + v);
		}
	}

	/** 
	 * sets the path for the off-template
	 */
	public void setOfftmpl(String off) {
		offtmpl_ = makePath(off);
	}

	/** 
	 * gets the path for the off-template
	 * @return the path for the off-template
	 */
	public String getOfftmpl() {
		return offtmpl_;
	}

	/**
	* checks the path for unsafe characters and parent references
	* @param path the specified path to be checked
	* @return true if path is secure, false otherwise
	*/
	public static boolean isSecurePath(String path) {

		if(path == null) return false;

		// Separators are normalised so the ".." check works the same on every platform.
		path = path.replace(File.separatorChar, '/');

		// Rejects wildcard, home, quote and variable characters and any "..", so even "a..b"
		// fails; null is never accepted.
		return !(path.indexOf('*') >= 0 || path.indexOf('?') >= 0 || path.indexOf('~') >= 0 || path.indexOf('[') >= 0 || path.indexOf(']') >= 0 || path.indexOf('\'') >= 0 || path.indexOf('`') >= 0 || path.indexOf('$') >= 0 || path.indexOf("..") >= 0);
	}

	/**
	* gets the upload directory of this shop application
	* @return app.UploadDir directory in configuration file
	*/
	public String getUploadDir() { return uploaddir_; }
}
