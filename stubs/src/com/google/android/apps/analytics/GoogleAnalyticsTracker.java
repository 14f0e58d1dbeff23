/*
 * Stand-in for the Google Analytics tracker (an analytics service, not rebuilt here): it queues
 * each page view and "dispatches" it to the log under the tag GoogleAnalyticsTracker.
 */
package com.google.android.apps.analytics;

import android.content.Context;
import android.util.Log;

import java.util.ArrayList;
import java.util.List;

public class GoogleAnalyticsTracker {
	private static final GoogleAnalyticsTracker INSTANCE = new GoogleAnalyticsTracker();
	private final List<String> queue = new ArrayList<String>();
	private String account;

	public static GoogleAnalyticsTracker getInstance() {
		return INSTANCE;
	}

	/**
	 * dispatchPeriod is ignored here, so page views leave only through dispatch(); the library's
	 * tracker also dispatches on its own every dispatchPeriod seconds when it is positive.
	 */
	public void startNewSession(String accountId, int dispatchPeriod, Context context) {
		account = accountId;
	}

	public synchronized void trackPageView(String page) {
		if (account != null)
			queue.add(page);
	}

	public synchronized boolean dispatch() {
		for (String page : queue)
			Log.i("GoogleAnalyticsTracker", "dispatched page view " + page + " for " + account);
		boolean sent = !queue.isEmpty();
		queue.clear();
		return sent;
	}

	public void stopSession() {
		account = null;
	}
}
