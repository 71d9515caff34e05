package com.solvarel.util;

import java.io.IOException;

import org.apache.log4j.Category;
import org.apache.log4j.FileAppender;
import org.apache.log4j.Level;
import org.apache.log4j.Logger;
import org.apache.log4j.PatternLayout;

/**
 * Access to the log4j categories; each shop has its own category (named after the shop),
 * the parent of the shop's other categories.
 */
public class ESCategory {

	/** The category of the given name. */
	public static Category getCategory(String name) {
		return Logger.getLogger(name);
	}

	/** The category shop.name, a child of the shop's category. */
	public static Category getCategory(String shop, String name) {
		// Child categories inherit the shop category's level and appenders, so setLevel and
		// setOutput govern them too.
		return Logger.getLogger(shop + "." + name);
	}

	/** Sets the level (DEBUG, INFO, WARN, ERROR, ...) of the shop's category. */
	public static void setLevel(String level, String shop) {
		// An unrecognized level name falls back to DEBUG.
		getCategory(shop).setLevel(Level.toLevel(level));
	}

	/** The level of the shop's category as text. */
	public static String getLevel(String shop) {
		// With no level of its own, the category reports the level inherited from its ancestors.
		return getCategory(shop).getEffectiveLevel().toString();
	}

	/** Adds an appender writing to the file to the shop's category. */
	public static void setOutput(String file, String shop) {
		try {
			// Each call adds one more appender, so a second call with the same file writes every
			// line twice.
			getCategory(shop).addAppender(new FileAppender(new PatternLayout("%d %-5p %c - %m%n"), file));
		} catch(IOException e) {
			// A file that cannot be opened is reported on the category itself; no exception
			// reaches the caller.
			getCategory(shop).error("cannot open trace file " + file, e);
		}
	}
}
