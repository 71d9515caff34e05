package com.solvarel.util;

/**
 * An object called back by an ESTimerThread once its period is over.
 */
public interface ESTimer {

	public void tick(Object info);
}
