package com.solvarel.util;

import java.sql.SQLException;
import java.util.StringTokenizer;
import java.util.Vector;

/**
 * A data set over the tokens of a list; the tuple's toString() (and get) is the token.
 */
public class ESEnumDataSet implements ESDataSet {

	Vector items_ = new Vector();
	/**
	 * cursor_ is the 0-based index of the current token, -1 before the first; a high_ of -1 means
	 * no upper bound.
	 */
	int cursor_ = -1;
	int high_ = -1;

	/** The tuple of one token. */
	static class Item implements ESDataTuple {
		String value_;

		Item(String value) {
			value_ = value;
		}

		public String get(String name) {
			return value_;
		}

		public String toString() {
			return value_;
		}
	}

	protected ESEnumDataSet() {
	}

	/** The tokens of the list (none for a null list), split at any of the separators. */
	public ESEnumDataSet(String list, String separators) {
		if(list == null)
			return;
		StringTokenizer st = new StringTokenizer(list, separators);
		while(st.hasMoreTokens())
			items_.addElement(st.nextToken());
	}

	public void open() throws SQLException {
		// open drops any boundaries, so setBoundaries must come after it.
		cursor_ = -1;
		high_ = -1;
	}

	public void close() throws SQLException {
	}

	public boolean next() throws SQLException {
		// high_ is 1-based and inclusive: with 3 the cursor stops at index 2; a high of 0 yields
		// nothing.
		if(high_ >= 0 && cursor_ + 1 >= high_)
			return false;
		if(cursor_ + 1 >= items_.size())
			return false;
		cursor_++;
		return true;
	}

	/** Whether a token is still to come. */
	public boolean dataAvailable() throws SQLException {
		// Ignores high_, so this can be true while next returns false.
		return cursor_ + 1 < items_.size();
	}

	public ESDataTuple getTuple() throws SQLException {
		return new Item((String)items_.elementAt(cursor_));
	}

	/** Keeps the tokens low to high (1-based; a negative high: to the end). */
	public void setBoundaries(int low, int high) throws SQLException {
		// Puts the cursor just before token low: low 2 gives cursor 0, so next reads r2 of
		// r1,r2,r3,r4.
		cursor_ = (low <= 0 ? 1 : low) - 2;
		high_ = high;
	}

	public boolean isTransient() {
		return true;
	}
}
