/*
 * Turns a loader script, read from a file or standard input, into one printed SQL INSERT per data
 * row. Lines starting with $ set state that lasts until changed: table name, prefix and postfix
 * text, field separators, encoding rules and the column list. Lines between $BEGINDATA and
 * $ENDDATA go to writeInsert, which uses whatever state was set before them. Columns are kept in
 * columns_ as tagged names that writeInsert decodes to build both the column list and the
 * converted values.
 */
package com.solvarel.bulk;

import java.io.BufferedReader;
import java.util.Hashtable;
import java.util.StringTokenizer;
import java.util.Vector;

public class ParseLoader {
    //~ Instance Fields ******************************************************************************

    BufferedReader in_ = null;
    String         file_ = null;
    String         table_ = null;
    boolean        replace_ = false;
    boolean        indata_ = false;
    String         prefix_ = "";
    String         postfix_ = "";
    String         sep_ = "|";
    String         enclosedBy_ = null;
    /**
     * Each entry is a tag and a name: [n] numeric, [s] string, [i] ignored field, or [d<format>]
     * date, for example [dYYYY-MM-DD]born.
     */
    Vector         columns_ = new Vector();
    String         sqlencodesep_ = ";";
    /**
     * Rules are split on sqlencodesep_ and each has the form char=replacement; the default doubles
     * a single quote and turns carriage return and line feed into a space.
     */
    String         sqlencoderules_ = "'='';\r=\" \";\n=\" \";";

    //~ Methods **************************************************************************************

    /** Usage: ParseLoader [file]; reads standard input when no file is given. */
    public static void main(String[] args) throws Exception {
	ParseLoader p = new ParseLoader();
	p.file_ = args.length > 0 ? args[0] : null;
	p.in_ = new BufferedReader(p.file_ == null ? new java.io.InputStreamReader(System.in) : new java.io.FileReader(p.file_));
	p.parse(p.in_);
    }

    void parse(BufferedReader in) throws Exception {
	String s;

	while ((s = in.readLine()) != null) {
	    String tmp = s.trim();

	    if (tmp.length() < 1) {
		continue;
	    }

	    // Directives match case-insensitively on the trimmed line, and each substring offset
	    // equals the directive's length, so the rest of the line is its argument.
	    if (tmp.toUpperCase().startsWith("$TABLE")) {
		table_ = tmp.substring(6).trim();

		continue;
	    }
	    else if (tmp.toUpperCase().startsWith("$APPEND")) {
		replace_ = false;

		continue;
	    }
	    else if (tmp.toUpperCase().startsWith("$REPLACE")) {
		replace_ = true;

		continue;
	    }
	    else if (tmp.toUpperCase().startsWith("$PREFIX")) {
		prefix_ = tmp.substring(7).trim();

		continue;
	    }
	    else if (tmp.toUpperCase().startsWith("$POSTFIX")) {
		postfix_ = tmp.substring(8).trim();

		continue;
	    }
	    else if (tmp.toUpperCase().startsWith("$SEPARATORS")) {
		sep_ = tmp.substring(11).trim();

		continue;
	    }
	    else if (tmp.toUpperCase().startsWith("$SQLENCODESEP")) {
		sqlencodesep_ = tmp.substring(13).trim();

		continue;
	    }
	    else if (tmp.toUpperCase().startsWith("$SQLENCODERULES")) {
		sqlencoderules_ = tmp.substring(15).trim();

		continue;
	    }
	    else if (tmp.toUpperCase().startsWith("$ENCLOSED_BY")) {
		enclosedBy_ = tmp.substring(12).trim();

		continue;
	    }
	    else if (tmp.toUpperCase().startsWith("$COLUMN")) {
		// Syntax is $COLUMN name [type [format]], split on spaces: a type starting with N is
		// numeric, one starting with D is a date that takes a format token or else falls back to
		// string, IGNORE skips that field, and any other or missing type is string.
		StringTokenizer st = new StringTokenizer(tmp, " ");

		st.nextToken();

		if (!st.hasMoreTokens()) {
		    throw new Exception("Syntax error: $COLUMN");
		}

		String  colname = st.nextToken().trim();
		boolean dec = false;

		if (st.hasMoreTokens()) {
		    String typ = st.nextToken().trim().toUpperCase();

		    if (typ.startsWith("N")) {
			// NUMERIC
			columns_.addElement(new StringBuffer().append("[n]")
			    .append(colname).toString());

			continue;
		    }
		    else if (typ.startsWith("D")) {
			// DATE
			if (st.hasMoreTokens()) {
			    columns_.addElement(new StringBuffer().append("[d")
				.append(st.nextToken()).append("]")
				.append(colname).toString());
			}
			else {
			    columns_.addElement(new StringBuffer().append("[s]")
				.append(colname).toString());
			}

			continue;
		    }
		    else if (typ.equalsIgnoreCase("ignore")) {
			columns_.addElement(new StringBuffer().append("[i]")
			    .append(colname).toString());

			continue;
		    }
		    else {
			// Default to String
			columns_.addElement(new StringBuffer().append("[s]")
			    .append(colname).toString());

			continue;
		    }
		}
		else {
		    // Default to String
		    columns_.addElement(new StringBuffer().append("[s]")
			.append(colname).toString());

		    continue;
		}
	    }
	    else if (tmp.toUpperCase().startsWith("$BEGINDATA")) {
		indata_ = true;

		continue;
	    }
	    else if (tmp.toUpperCase().startsWith("$ENDDATA")) {
		indata_ = false;

		continue;
	    }

	    // This should be a row of data
	    if (indata_) {
		writeInsert(tmp, in);
	    }
	}
    }


    void writeInsert(String raw, BufferedReader in) throws Exception {
	// The prefix is joined to INSERT with no space between them.
	StringBuffer buf = new StringBuffer(prefix_);

	buf.append(new StringBuffer().append("INSERT INTO ").append(table_).append("(")
	    .toString());

	int     ncols = columns_.size();
	boolean first = true;

	for (int i = 0; i < ncols; i++) {
	    String colname = (String) columns_.elementAt(i);

	    if (colname.startsWith("[i]")) {
		continue;
	    }

	    if (first) {
		first = false;
	    }
	    else {
		buf.append(",");
	    }

	    if (colname.startsWith("[n]") || colname.startsWith("[s]")) {
		colname = colname.substring(3);
	    }
	    else if (colname.startsWith("[d")) {
		// The name follows the first ']' after the tag: for [dYYYY]col, indexOf in YYYY]col gives
		// 4, plus 3 is 7, leaving col.
		int idx = colname.substring(2).indexOf(']') + 3;

		colname = colname.substring(idx);
	    }

	    buf.append(colname);
	}

	buf.append(") VALUES (");

	StringBuffer base = new StringBuffer();
	int          len = raw.length();
	int          nc = 0;

	// Two adjacent separators are rewritten as separator plus space, and a leading separator gets
	// a space before it, so StringTokenizer, which skips empty tokens, still sees an empty field;
	// "a||b" becomes "a| |b" and "|b" becomes " |b".
	for (int i = 0; i < len; i++) {
	    if (sep_.indexOf(raw.charAt(i)) >= 0) {
		if (i == 0) base.append(" ");
		if ((i < (len - 1)) && (sep_.indexOf(raw.charAt(i + 1)) >= 0)) {
		    base.append(new StringBuffer().append(sep_.substring(0, 1)).append(" ").toString());
		}
		else {
		    base.append(raw.charAt(i));
		}

		nc++;
	    }
	    else {
		base.append(raw.charAt(i));
	    }
	}

	// Appends ncols - nc + 1 empty fields, so a short row still yields a token for every column;
	// with three columns and row a|b, nc is 1 and three pairs of separator and space are added.
	// Surplus tokens are never read.
	while (nc++ <= ncols) {
	    base.append(new StringBuffer().append(sep_.substring(0, 1)).append(" ").toString());
	}

	StringTokenizer st = new StringTokenizer(base.toString(), sep_);

	first = true;

	for (int i = 0; i < ncols; i++) {
	    String colname = (String) columns_.elementAt(i);

	    if (colname.startsWith("[i]")) {
		// This value is ignored
		if (!st.hasMoreTokens()) {
		    throw new Exception("Not Enough Columns");
		}

		st.nextToken();

		continue;
	    }

	    if (first) {
		first = false;
	    }
	    else {
		buf.append(",");
	    }

	    boolean decimal = colname.startsWith("[n]");
	    String  dateformat = null;

	    // Only a date tag has its ']' past index 2: [dYYYY]col gives format YYYY, while [n] and
	    // [s] put it at index 2.
	    int     pos = colname.indexOf(']');

	    if (pos > 2) {
		dateformat = colname.substring(2, pos);
	    }

	    if (colname.startsWith("[n]") || colname.startsWith("[s]")) {
		colname = colname.substring(3);
	    }
	    else if (colname.startsWith("[d")) {
		int idx = colname.substring(2).indexOf(']') + 3;

		colname = colname.substring(idx);
	    }

	    // A date value is emitted as to_date('value','format'), and a numeric one is written
	    // without quotes.
	    if (dateformat != null) {
		buf.append("to_date(");
	    }

	    if (!decimal) {
		buf.append("'");
	    }

	    if (!st.hasMoreTokens()) {
		throw new Exception("Not Enough Columns");
	    }

	    String v = st.nextToken().trim();

	    // If v is empty, we make it a zero for numeric values.
	    if (v.equals("") && decimal) {
		v = "0";
	    }

	    // A numeric that has a comma in it, is really a decimal point
	    if (decimal) {
		// Numeric values are not quoted or encoded; a comma is taken as the decimal point, so
		// "3,5" becomes 3.5. A value that is still no number is quoted and encoded like text.
		v = v.replace(',', '.');
		// The pattern accepts 12, -1.5 and .5e3 but not 5., which is then quoted like text.
		if (!v.matches("[-+]?[0-9]*\\.?[0-9]+([eE][-+]?[0-9]+)?")) v = "'" + sqlEncode(v) + "'";
	    }
	    else {
		// Ok, lets db encode it.
		v = sqlEncode(v);
	    }

	    buf.append(v);

	    if (!decimal) {
		buf.append("'");
	    }

	    if (dateformat != null) {
		buf.append(new StringBuffer().append(",'").append(dateformat).append("')").toString());
	    }
	}

	// The postfix follows the closing parenthesis, and each row is printed on its own line.
	buf.append(new StringBuffer().append(")").append(postfix_).toString());
	System.out.println(buf.toString());
    }

    String sqlEncode(String s) {
	// The rule table is rebuilt from sqlencoderules_ on every call, so a later $SQLENCODERULES or
	// $SQLENCODESEP applies to all following rows; a repeated key keeps its last replacement.
	StringTokenizer st = new StringTokenizer(sqlencoderules_, sqlencodesep_);
	Hashtable subst = new Hashtable();

	while (st.hasMoreTokens()) {
	    StringTokenizer st2 = new StringTokenizer(st.nextToken(), "=");

	    if (!st2.hasMoreTokens()) {
		continue;
	    }

	    String k = st2.nextToken();

	    if (!st2.hasMoreTokens()) {
		continue;
	    }

	    String v = st2.nextToken();

	    // A rule with nothing after '=' is skipped, because the tokenizer drops empty tokens, so a
	    // space inside double quotes stands for a space and empty double quotes for removing the
	    // character.
	    if (v.equals("\" \"")) {
		v = " ";
	    }
	    else if (v.equals("\"\"")) {
		v = "";
	    }

	    subst.put(k, v);
	}

	StringBuffer buf = new StringBuffer();

	for (int i = 0; i < s.length(); i++) {
	    char   c = s.charAt(i);
	    // Lookup is one character at a time, so only single-character keys take effect; with the
	    // default rules O'Brien becomes O''Brien.
	    String sub = (String) subst.get(String.valueOf(c));

	    if (sub == null) {
		buf.append(c);
	    }
	    else {
		buf.append(sub.toString());
	    }
	}

	return buf.toString();
    }
}
