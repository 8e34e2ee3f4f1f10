package com.mirator.mes.common;

/**
 * Constants of the app's services.
 */
public class Config {
	// storage bucket of the ad images
	public static final String FIREBASE_STORAGE_URL = "gs://mirator-mes-ads.appspot.com";

	// placeholder: the build that ships sets its own key
	public static final String YOUTUBE_DEVELOPER_KEY = "YOUTUBE_DEVELOPER_KEY";

	// local broadcast action of a push message
	public static final String NEW_APP_NOTIFICATION = "new_release_app";
}
