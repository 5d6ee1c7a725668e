package com.bosch.myspin.keyboardlib;

import android.content.Context;
import android.content.Intent;

/**
 * Singleton that registers itself as a listener at the {@link ErrorReporter}.
 * 
 *
 */
public class EventLogger implements ErrorEventLogger {

	private Context context;
	/**
	 * Created when the class loads; getInstance always returns this one object.
	 */
	private static final EventLogger instance = new EventLogger();
	/**
	 * Shared by all calls; only its action is set here.
	 */
	private static final Intent logEventIntent = new Intent("com.bosch.softtec.ACTION_LOG_EVENT_SDK");
	
	private EventLogger() {
	    // Only allow instantiation from inside this class.
	}

	/**
	 * Stores the context and registers this class to the {@link ErrorReporter}.
	 * 
	 * @param context The Android context of the application.
	 */
	public void init(final Context context) {
		this.context = context;
		// Every init call replaces the context and calls addListener again.
		ErrorReporter.addListener(this);
	}

	public static EventLogger getInstance() {
		return instance;
	}

}
