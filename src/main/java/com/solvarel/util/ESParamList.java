package com.solvarel.util;

import java.net.URLDecoder;
import java.net.URLEncoder;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.StringTokenizer;
import java.util.Vector;

/**
 * Text form of a parameter table: URL-encoded name=value pairs joined by a separator.
 */
public class ESParamList {

	static final String DEFAULT_SEPARATOR = "&";

	Hashtable params_;

	public ESParamList() {
		params_ = new Hashtable();
	}

	public ESParamList(Hashtable params) {
		// The table itself is kept, not copied, so textdecode writes into the caller's table.
		params_ = params;
	}

	/** The table as text, pairs joined by sep (null: the default separator). */
	public String textencode(String sep) {
		return encode(params_.keys(), sep);
	}

	/** Adds the pairs of the text, joined by sep (null: the default separator), to the table. */
	public void textdecode(String text, String sep) {
		// Each character of sep separates; empty pieces and pieces without '=' are dropped, and a
		// repeated name keeps its last value.
		StringTokenizer st = new StringTokenizer(text, sep == null ? DEFAULT_SEPARATOR : sep);
		while(st.hasMoreTokens()) {
			String t = st.nextToken();
			int i = t.indexOf('=');
			if(i >= 0)
				params_.put(URLDecoder.decode(t.substring(0, i)), URLDecoder.decode(t.substring(i + 1)));
		}
	}

	public Hashtable toHashtable() {
		return params_;
	}

	/** The text form with the names sorted, the same for equal tables. */
	public String uniqueEncode() {
		// Names must be Strings; sorting makes {b=2, a=x y} always encode as a=x+y&b=2.
		Vector names = new Vector(params_.keySet());
		java.util.Collections.sort(names);
		return encode(names.elements(), null);
	}

	String encode(Enumeration names, String sep) {
		StringBuffer b = new StringBuffer();
		while(names.hasMoreElements()) {
			String name = (String)names.nextElement();
			if(b.length() > 0)
				b.append(sep == null ? DEFAULT_SEPARATOR : sep);
			b.append(URLEncoder.encode(name) + "=" + URLEncoder.encode(params_.get(name).toString()));
		}
		return b.toString();
	}
}
