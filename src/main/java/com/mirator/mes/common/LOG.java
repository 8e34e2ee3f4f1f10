package com.mirator.mes.common;

import android.util.Log;

/**
 * Debug logging of the app; hands every message on to android.util.Log.
 */
public class LOG {
	/**
	 * Every message is logged at debug priority under the given tag.
	 */
	public static void d(String tag, String msg) {
		Log.d(tag, msg);
	}
}
