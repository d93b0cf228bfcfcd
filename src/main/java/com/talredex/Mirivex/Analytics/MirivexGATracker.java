/*
 * Wraps the Google Analytics tracking library behind one lazily created shared object. A caller
 * must first run setupTracker with a non-empty account id: it gets the library instance, builds a
 * tracker, makes it the default and installs a crash reporter. The tracker sits in a static field,
 * so the static send methods and activity hooks read it, and while it is null they log an error
 * and send nothing. Each event or view sent is flushed at once.
 */
package com.talredex.Mirivex.Analytics;

import android.app.Activity;
import android.content.Context;
import android.text.TextUtils;
import android.util.Log;

import com.google.analytics.tracking.android.ExceptionReporter;
import com.google.analytics.tracking.android.GAServiceManager;
import com.google.analytics.tracking.android.GoogleAnalytics;
import com.google.analytics.tracking.android.Tracker;

public class MirivexGATracker {

	public static final String TAG = "MirivexGATracker";

	private GoogleAnalytics mGaInstance = null;
	
	private static MirivexGATracker instance;
	
	/**
	 * Static so the static send methods can use it; it is assigned by setupTracker and setTracker.
	 */
	private static Tracker mGaTracker = null;
	private int sessionTimeOut;
	
	private static Thread.UncaughtExceptionHandler myHandler = null;
	
	public MirivexGATracker() {
		Log.d(TAG, "Initializing..");
    }
	
	public static MirivexGATracker getInstance() {
		if ( instance == null ) {
			instance = new MirivexGATracker();
		}
		return instance;
	}
	
	
	public void setupTracker(Context context, String gaAccountId) {
		if ( !TextUtils.isEmpty(gaAccountId) ) {
			mGaInstance = GoogleAnalytics.getInstance(context.getApplicationContext());
			mGaTracker = mGaInstance.getTracker(gaAccountId);
			mGaTracker.setSampleRate(50.0);	
			// This works only because mGaInstance was set just above; setTracker ignores calls
			// while it is null.
			setTracker(mGaTracker);
			// Queued hits are sent every 30 seconds unless flushed sooner.
			GAServiceManager.getInstance().setDispatchPeriod(30);
			mGaInstance.setDebug(true);
			
			try {
				// The reporter is installed once per process and wraps the previous default
				// handler so that handler still runs; later setup calls keep the first tracker's
				// reporter.
				if ( myHandler == null ) {
					myHandler = new ExceptionReporter(mGaTracker, GAServiceManager.getInstance(),
							Thread.getDefaultUncaughtExceptionHandler(), context);
					Thread.setDefaultUncaughtExceptionHandler(myHandler);
				}
			} catch (Exception ex) {
				ex.printStackTrace();
			}
		}
	}

	
	public static Tracker getTracker() {
		return mGaTracker;
	}
	
	public GoogleAnalytics getGAInstance() {
        return mGaInstance;
    }
	
	/**
	 * Does nothing before setup; if no tracker is stored, it closes the library's default tracker.
	 */
	public void stopTracker() {
		if ( mGaInstance == null ) {
			return;
		}
		if ( mGaTracker != null) {
			mGaInstance.closeTracker(mGaTracker);
		} else {
			mGaInstance.closeTracker(mGaInstance.getDefaultTracker());
		}
	}
	
	public void setTracker(Tracker tracker) {
		if ( mGaInstance != null ) {
			mGaTracker = tracker;
			mGaInstance.setDefaultTracker(mGaTracker);
		}
	}
	
	/**
	 * Sends queued hits now instead of waiting for the dispatch period.
	 */
	public static void dispatch() {
    	GAServiceManager.getInstance().dispatch();
    }
	
	public static void dispatchEvent(String category, String action, String label, long value) {
		if(mGaTracker != null) {
			Log.d(TAG, "dispatching event " + action + " label " + label);
			mGaTracker.sendEvent(category, action, label, value);
			dispatch();
		}else {
			Log.e(TAG, "Tracker Missing!! Unable to dispatch");
		}
	}
	
	public static void dispatchView(String viewName) {
		if(mGaTracker != null ) {
			Log.d(TAG, "dispatching view " + viewName);
			mGaTracker.sendView(viewName);
			dispatch();
		}else {
			Log.e(TAG, "Tracker Missing!! Unable to dispatch");
		}
	}
	
	/**
	 * The src string is sent as the view name.
	 */
	public void activityStart(String src) {
		if(getTracker() == null) {
			Log.e(TAG, "Tracker Missing, Setup Tracker with GAAccountId");
			return;
		}
		dispatchView(src);
	}
	
	/**
	 * Only flushes pending hits; no view is sent on stop.
	 */
	public void activityStop(Activity activity) {
		dispatch();
	}
}
