// Stand-in for Firebase Analytics: the app only obtains an instance; nothing is ever logged.
package com.google.firebase.analytics;

import android.content.Context;

public class FirebaseAnalytics {
	private static FirebaseAnalytics sInstance;

	public static synchronized FirebaseAnalytics getInstance(Context context) {
		if (sInstance == null) {
			sInstance = new FirebaseAnalytics();
		}
		return sInstance;
	}
}
