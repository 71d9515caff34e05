package com.solvarel.gencode;

/** Thrown by $ExitLoop: ends the current loop of a template. */
public class ESLoopExitException extends Exception {

	public ESLoopExitException() {
		super();
	}

	/**
	 * Same as the default constructor, but it carries a message.
	 */
	public ESLoopExitException(String msg) {
		super(msg);
	}
}
