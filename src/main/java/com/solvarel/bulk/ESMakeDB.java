/*
 * Reads JDBC settings and optional prefix and postfix lines from ESMakeDB.props, opens one
 * connection, and prints INSERT statements for each input file named on the command line through
 * ESMkInserts; any exception ends the run with one message.
 */
package com.solvarel.bulk;

import java.io.FileInputStream;
import java.sql.Connection;
import java.sql.DriverManager;
import java.util.Properties;

public class ESMakeDB {

    public static void main(String[] args) {
	try {
	    if (args.length <= 0) {
		System.out.println("Usage: ESMakeDB filename+");
	    }

	    Properties p = new Properties();

	    p.load(new FileInputStream("ESMakeDB.props"));
	    Class.forName(p.getProperty("driver")).newInstance();

	    Connection c = DriverManager.getConnection(p.getProperty("url"),
		p.getProperty("user"), p.getProperty("password"));
	    String prefix = p.getProperty("prefix");
	    String postfix = p.getProperty("postfix");

	    // Each file is opened, converted and closed in turn on the one shared connection.
	    for (int i = 0; i < args.length; i++) {
		ESMkInserts ins = new ESMkInserts(args[i], c);

		ins.open();
		ins.makeInserts(prefix, postfix);
		ins.close();
	    }

	    c.close();
	}
	catch (Exception e) {
	    System.err.println(new StringBuffer().append("ESMakeDb Exception ")
		.append(e).toString());
	}
    }
}
