/*
 * Application subclass whose onCreate only defers to the framework.
 */
package com.mirator.mes;

import android.app.Application;

public class MESApp extends Application {

	private static final String TAG = "MESApp";

	@Override
	public void onCreate() {
		super.onCreate();
		
	}

}
