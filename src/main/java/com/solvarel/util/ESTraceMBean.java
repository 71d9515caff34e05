/*
 * Declares the JMX-managed attributes of a trace: prefix, log writer, output target, verbose and
 * header flags.
 */
package com.solvarel.util;

/** 
 * Describes the public methods and attributes of ESTrace.
 */
public interface ESTraceMBean  {

	public void setPrefix(java.lang.String prefix);
	public void setLogWriter(java.io.PrintWriter logWriter);
	public void setVerbose(boolean verbose);
	public void setHeader(boolean header);
	public void setOut(java.lang.String out);

	public java.lang.String getPrefix();
	public java.io.PrintWriter getLogWriter();
	public java.lang.String getOut();
	public boolean isVerbose();
	public boolean isHeader();
	/**
	 * No setter exists, so JMX exposes Output as read-only.
	 */
	public java.lang.StringBuffer getOutput();

}
