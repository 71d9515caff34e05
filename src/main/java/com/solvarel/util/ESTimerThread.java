package com.solvarel.util;

/**
 * Class to implement a one-shot timer thread.
 * The thread sleeps for the given period and then calls the tick method of the given timer object (ESTimer object).
 *
 */
public class ESTimerThread extends Thread {

    long           period_ = 1000;
    ESTimer        timer_ = null;
    Object         info_ = null;

	public ESTimerThread(ESTimer timer, long seconds, Object info) {
		// Non-positive delays are raised to one second; the delay is stored in milliseconds.
		if(seconds <= 0) seconds = 1;
		period_ = seconds * 1000;
		timer_ = timer;
		info_ = info;
    }

    public void run() {
		// An interrupt only ends the sleep early; tick is still called.
		try { Thread.sleep(period_); } catch(InterruptedException e) {}

		// Call the tick routine of the given object.
		timer_.tick(info_);
    }

	public String toString() {
		return "ESTimerThread:toString period = [" + period_ + "]\n"
			+ "ESTimerThread:toString object = [" + info_ + "]\n";
    }

	public void setPeriod(long p) {
		// Takes milliseconds, unlike the constructor, which takes seconds.
		period_ = p;
    }
}
