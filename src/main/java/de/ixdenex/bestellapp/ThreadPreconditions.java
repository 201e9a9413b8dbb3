package de.ixdenex.bestellapp;

import android.os.Looper;

/**
 * Guards code that may only run on the main thread, such as adapter data changes.
 */
public class ThreadPreconditions {

	public static void checkOnMainThread() {
		if (Looper.myLooper() != Looper.getMainLooper()) {
			throw new IllegalStateException("This method must be called from the main thread");
		}
	}
}
