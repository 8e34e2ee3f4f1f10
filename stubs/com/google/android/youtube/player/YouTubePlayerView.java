// Stand-in for the YouTube player API's view: an empty view whose plain player runs a cued
// video on SystemClock.uptimeMillis() for a length set by setVideoLengthMillis (no video is
// fetched or shown). Tapping the view plays the cued video, like a user pressing play.
package com.google.android.youtube.player;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.os.SystemClock;
import android.util.AttributeSet;
import android.widget.FrameLayout;

public class YouTubePlayerView extends FrameLayout implements YouTubePlayer.Provider {
	private static int sVideoLengthMillis = 60000;

	private final Handler mHandler = new Handler(Looper.getMainLooper());
	private Player mPlayer;

	public YouTubePlayerView(Context context) {
		super(context);
		setClickable(true);
	}

	public YouTubePlayerView(Context context, AttributeSet attrs) {
		super(context, attrs);
		setClickable(true);
	}

	/**
	 * The length of every video cued after this call.
	 */
	public static void setVideoLengthMillis(int lengthMillis) {
		sVideoLengthMillis = lengthMillis;
	}

	@Override
	public void initialize(String developerKey, final YouTubePlayer.OnInitializedListener listener) {
		mPlayer = new Player();
		// Always reports success, posted to the main looper with wasRestored false; the real view
		// connects to the YouTube service and can report a failure.
		mHandler.post(new Runnable() {
			@Override
			public void run() {
				listener.onInitializationSuccess(YouTubePlayerView.this, mPlayer, false);
			}
		});
	}

	@Override
	public boolean performClick() {
		boolean handled = super.performClick();
		if (mPlayer != null) {
			mPlayer.play();
			return true;
		}
		return handled;
	}

	private class Player implements YouTubePlayer {
		private YouTubePlayer.PlayerStateChangeListener mStateListener;
		private YouTubePlayer.PlaybackEventListener mPlaybackListener;
		private String mVideoId;
		private int mLengthMillis;
		private int mPlayedMillis;
		private long mPlayStartTime;
		private boolean mPlaying;
		private boolean mStarted;

		private final Runnable mEndTask = new Runnable() {
			@Override
			public void run() {
				mPlayedMillis = mLengthMillis;
				mPlaying = false;
				if (mStateListener != null) {
					mStateListener.onVideoEnded();
				}
			}
		};

		@Override
		public void cueVideo(String videoId) {
			mHandler.removeCallbacks(mEndTask);
			mVideoId = videoId;
			mLengthMillis = sVideoLengthMillis;
			mPlayedMillis = 0;
			mPlaying = false;
			mStarted = false;
			// Both callbacks come at once, inside cueVideo; the real player loads the video and
			// reports onLoaded later.
			if (mStateListener != null) {
				mStateListener.onLoading();
				mStateListener.onLoaded(videoId);
			}
		}

		/**
		 * Plays from where it stopped, or from the start once the end was reached.
		 */
		@Override
		public void play() {
			if (mVideoId == null || mPlaying) {
				return;
			}
			if (mPlayedMillis >= mLengthMillis) {
				mPlayedMillis = 0;
			}
			mPlaying = true;
			mPlayStartTime = SystemClock.uptimeMillis();
			mHandler.postDelayed(mEndTask, mLengthMillis - mPlayedMillis);
			if (mPlaybackListener != null) {
				mPlaybackListener.onPlaying();
			}
			if (!mStarted) {
				mStarted = true;
				if (mStateListener != null) {
					mStateListener.onVideoStarted();
				}
			}
		}

		@Override
		public int getCurrentTimeMillis() {
			long played = mPlayedMillis;
			if (mPlaying) {
				played += SystemClock.uptimeMillis() - mPlayStartTime;
			}
			return (int) Math.min(played, mLengthMillis);
		}

		@Override
		public int getDurationMillis() {
			return mVideoId != null ? mLengthMillis : 0;
		}

		@Override
		public void setPlayerStateChangeListener(YouTubePlayer.PlayerStateChangeListener listener) {
			mStateListener = listener;
		}

		@Override
		public void setPlaybackEventListener(YouTubePlayer.PlaybackEventListener listener) {
			mPlaybackListener = listener;
		}
	}
}
