// Stand-in for the YouTube player API's initialization result. The stand-in player always
// initializes with success.
package com.google.android.youtube.player;

public enum YouTubeInitializationResult {
	SUCCESS,
	INTERNAL_ERROR,
	UNKNOWN_ERROR,
	SERVICE_MISSING,
	SERVICE_DISABLED,
	NETWORK_ERROR,
	DEVELOPER_KEY_INVALID
}
