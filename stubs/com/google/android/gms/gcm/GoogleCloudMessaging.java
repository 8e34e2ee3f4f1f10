// Stand-in for Google Cloud Messaging: only tells the type of a received message intent.
package com.google.android.gms.gcm;

import android.content.Context;
import android.content.Intent;

public class GoogleCloudMessaging {
	private static GoogleCloudMessaging sInstance;

	public static synchronized GoogleCloudMessaging getInstance(Context context) {
		if (sInstance == null) {
			sInstance = new GoogleCloudMessaging();
		}
		return sInstance;
	}

	/**
	 * The intent's "message_type" extra, or "gcm" for a plain message without one.
	 */
	public String getMessageType(Intent intent) {
		String messageType = intent.getStringExtra("message_type");
		return messageType != null ? messageType : "gcm";
	}
}
