package com.solvarel.gencode;

/** Thrown by $Exit: ends the expansion of a template. */
public class ESExitException extends Exception {
}
