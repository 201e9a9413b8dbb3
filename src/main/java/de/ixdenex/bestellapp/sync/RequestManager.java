/*
 * Builds a RequestManager lazily on the first getInstance call and returns that one afterwards;
 * doRequest hands out the single RequestProxy it created.
 */
package de.ixdenex.bestellapp.sync;

import android.content.Context;

/**
 * Hands out the one RequestProxy of the app.
 */
public class RequestManager {

	private static RequestManager instance = null;

	private final RequestProxy mRequestProxy;

	private RequestManager(Context context) {
		// Uses the application context, so the long-lived singleton keeps no activity alive.
		mRequestProxy = new RequestProxy(context.getApplicationContext());
	}

	public static synchronized RequestManager getInstance(Context context) {
		if (instance == null) {
			instance = new RequestManager(context);
		}
		return instance;
	}

	public RequestProxy doRequest() {
		return mRequestProxy;
	}
}
