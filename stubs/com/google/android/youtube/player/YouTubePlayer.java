// Stand-in for the YouTube player API's player interface and its listeners. YouTubePlayerView
// gives the plain player that implements it.
package com.google.android.youtube.player;

/**
 * Only part of the public player interface; the real one also has pause, seekToMillis, release and
 * more.
 */
public interface YouTubePlayer {

	void cueVideo(String videoId);

	void play();

	int getCurrentTimeMillis();

	int getDurationMillis();

	void setPlayerStateChangeListener(PlayerStateChangeListener listener);

	void setPlaybackEventListener(PlaybackEventListener listener);

	interface Provider {
		void initialize(String developerKey, OnInitializedListener listener);
	}

	interface OnInitializedListener {
		void onInitializationSuccess(Provider provider, YouTubePlayer player, boolean wasRestored);

		void onInitializationFailure(Provider provider, YouTubeInitializationResult result);
	}

	interface PlayerStateChangeListener {
		void onLoading();

		void onLoaded(String videoId);

		void onAdStarted();

		void onVideoStarted();

		void onVideoEnded();

		void onError(ErrorReason reason);
	}

	interface PlaybackEventListener {
		void onPlaying();

		void onPaused();

		void onStopped();

		void onBuffering(boolean isBuffering);

		void onSeekTo(int newPositionMillis);
	}

	enum ErrorReason {
		NETWORK_ERROR,
		NOT_PLAYABLE,
		INTERNAL_ERROR,
		UNKNOWN
	}
}
