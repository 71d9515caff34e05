/*
 * Sends println(String) text to a log4j category at info level instead of the wrapped stream;
 * every constructor turns on auto-flush.
 */
package com.solvarel.util;

import java.io.OutputStream;
import java.io.PrintStream;
import java.io.PrintWriter;

import org.apache.log4j.Category;

/** Use for logging via a PrintWriter structure.
 */
public class LogWriter extends PrintWriter {
	
	Category logger;
	
	public LogWriter(PrintWriter printWriter) {
		super(printWriter, true);
	}

	public LogWriter(OutputStream out) {
		super(out, true);
	}

	public LogWriter(PrintStream out) {
		super(out, true);
	}

	/**
	 * Call this before println, since logger stays null until it is set.
	 */
	public void setName(String name) {
		logger = ESCategory.getCategory( name, "pool.jdbc");
	}

	public void println(String msg) {
		logger.info(msg);
	}
}
