package com.solvarel.bulk;

import com.solvarel.db.ESDbObject;

import java.io.BufferedReader;
import java.io.FileReader;
import java.io.IOException;
import java.sql.Connection;
import java.util.StringTokenizer;

/**
 * Turns a simple directive file into INSERT statements printed on standard output; a null file
 * name falls back to ESMakeDB.in.
 */
class ESMkInserts {
    BufferedReader in_    = null;
    String         file_  = null;
    java.sql.Connection   conn_  = null;

    //~ Constructors *********************************************************************************

    /**
     * CONSTRUCTOR.
     *
     * @param file The input file name.
     * @param c The connection object to be used for building the database object.
     *
     * @exception IOException
     */
    ESMkInserts(String file, java.sql.Connection c) throws IOException {
	file_ = file;

	if (file_ == null) {
	    file_ = new String("ESMakeDB.in");
	}

	conn_ = c;
    }

    //~ Methods **************************************************************************************

    /**
     * Open the input file for parsing.
     *
     * @throws IOException
     */
    void open() throws IOException {
	in_ = new BufferedReader(new FileReader(file_));
    }

    /**
     * Close the open file.
     *
     * @throws IOException
     */
    void close() throws IOException {
	if (in_ != null) {
	    in_.close();
	}

	in_ = null;
    }

    /**
     * Input lines are "$TABLE name", "column=value" lines and "$INSERT"; blank lines are skipped.
     * A value line or $INSERT before any $TABLE line has no object to work on.
     */
    void makeInserts(String prefix, String postfix) throws Exception {
	ESDbObject dbo = null;
	String     s;

	while ((s = in_.readLine()) != null) {
	    String tmp = s.trim();

	    if (tmp.length() < 1) {
		continue;
	    }

	    if (tmp.toUpperCase().startsWith("$TABLE")) {
		dbo = new ESDbObject();
		// The offset 7 skips "$TABLE" plus one following character, so "$TABLE orders" yields
		// "orders".
		dbo.initialize(conn_, tmp.substring(7).trim(), null);

		continue;
	    }

	    if (tmp.toUpperCase().startsWith("$INSERT")) {
		String sql = dbo.insertQuery();

		if (prefix != null) {
		    System.out.println(prefix);
		}

		System.out.println(sql);

		if (postfix != null) {
		    System.out.println(postfix);
		}

		System.out.println("");
		// Values are cleared after each statement so the next row starts empty while the table
		// stays the same.
		dbo.clearValues();

		continue;
	    }

	    // A column value
	    StringTokenizer st = new StringTokenizer(tmp, "=");
	    String          colname = null;
	    String          val = null;

	    if (st.hasMoreTokens()) {
		colname = st.nextToken();
	    }

	    if (st.hasMoreTokens()) {
		// the value runs to the end of the line, "=" signs included
		val = st.nextToken("").substring(1);
	    }

	    if ((colname != null) && (val != null)) {
		dbo.set(colname, val);
	    }
	}
    }
}
