// Replacement for cocos2d-x's Cocos2dxMusic: plays one asset file as background music through
// android.media.MediaPlayer. A missing asset is logged and leaves no player.
package org.cocos2dx.lib;

import android.content.Context;
import android.content.res.AssetFileDescriptor;
import android.media.MediaPlayer;
import android.util.Log;

/**
 * Plays one asset as background music through a single MediaPlayer, which is released on stop.
 */
public class Cocos2dxMusic {
	private static final String TAG = "Cocos2dxMusic";

	private final Context mContext;
	private MediaPlayer mBackgroundMediaPlayer;
	private MediaPlayer.OnCompletionListener mCompletionListener;

	public Cocos2dxMusic(Context context) {
		mContext = context;
	}

	public void playBackgroundMusic(String path, boolean isLoop) {
		stopBackgroundMusic();
		MediaPlayer player = new MediaPlayer();
		try {
			// Only assets are opened here, unlike cocos2d-x, which reads a path starting with /
			// from the file system.
			AssetFileDescriptor afd = mContext.getAssets().openFd(path);
			player.setDataSource(afd.getFileDescriptor(), afd.getStartOffset(), afd.getLength());
			afd.close();
			player.prepare();
		} catch (Exception e) {
			Log.e(TAG, "cannot play " + path + " : " + e);
			player.release();
			return;
		}
		player.setLooping(isLoop);
		player.setOnCompletionListener(mCompletionListener);
		mBackgroundMediaPlayer = player;
		player.start();
	}

	/**
	 * The listener is kept for later players too; null removes it.
	 */
	public void setCompletionListener(MediaPlayer.OnCompletionListener listener) {
		mCompletionListener = listener;
		if (mBackgroundMediaPlayer != null) {
			mBackgroundMediaPlayer.setOnCompletionListener(listener);
		}
	}

	public boolean isBackgroundMusicPlaying() {
		return mBackgroundMediaPlayer != null && mBackgroundMediaPlayer.isPlaying();
	}

	public void pauseBackgroundMusic() {
		if (isBackgroundMusicPlaying()) {
			mBackgroundMediaPlayer.pause();
		}
	}

	public void resumeBackgroundMusic() {
		if (mBackgroundMediaPlayer != null && !mBackgroundMediaPlayer.isPlaying()) {
			mBackgroundMediaPlayer.start();
		}
	}

	/**
	 * Stops and releases the player; a new playBackgroundMusic is needed to play again.
	 */
	public void stopBackgroundMusic() {
		if (mBackgroundMediaPlayer != null) {
			mBackgroundMediaPlayer.stop();
			mBackgroundMediaPlayer.release();
			mBackgroundMediaPlayer = null;
		}
	}

	public void seekTo(int msec) {
		if (mBackgroundMediaPlayer != null) {
			mBackgroundMediaPlayer.seekTo(msec);
		}
	}

	public int getCurrentPosition() {
		return mBackgroundMediaPlayer != null ? mBackgroundMediaPlayer.getCurrentPosition() : 0;
	}

	public int getDuration() {
		return mBackgroundMediaPlayer != null ? mBackgroundMediaPlayer.getDuration() : 0;
	}
}
