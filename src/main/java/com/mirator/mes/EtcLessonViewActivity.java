/*
 * Plays one extra lesson on top of LessonViewActivity, taking the lesson key, teacher, subtitle
 * and title from the extras read in loadIntentData. All asset paths sit under etc_lesson/. The
 * lesson plist and the voice mp3 are named after the key, and the movie plist after the current
 * dict's action_text. playVoiceSound plays the mp3 when it is among the etc_lesson assets and
 * calls studyFinishedAction when playback completes. If the file is absent, it calls
 * studyFinishedAction at once.
 */
package com.mirator.mes;

import android.app.ActionBar;
import android.content.Intent;
import android.media.MediaPlayer;
import android.os.Bundle;

import com.mirator.mes.common.LOG;
import com.mirator.mes.common.Util;

import java.util.Arrays;

import org.cocos2dx.lib.Cocos2dxMusic;

public class EtcLessonViewActivity extends LessonViewActivity {

	private static final String TAG = "EtcLessonViewActivity";
	
	String mEtcLectureKey;
	String mLectureTeacher;
	String mSubTitle;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
	}
	
	@Override
	protected void onResume() {
		super.onResume();
	}
	
	@Override
	protected String getMoviePlistFileName() {
		return "etc_lesson/" + Util.getStringValueForKey("action_text", mCurrentDict) + ".plist";
	}
	
	@Override
	protected void playVoiceSound() {
		String soundFileName = "etc_lesson/" + mEtcLectureKey + ".mp3";
		
		boolean isExist = false;
		// Any failure while listing assets is swallowed and leaves isExist false. The lesson then
		// finishes at once, with no sound.
		try {
			isExist = Arrays.asList(getResources().getAssets().list("etc_lesson"))
					    .contains(mEtcLectureKey + ".mp3");
		} catch (Exception e) {
			
		}
		
		if (isExist) {
			mMusic = new Cocos2dxMusic(this);
			mMusic.playBackgroundMusic(soundFileName, false);
	        
	        mMusic.setCompletionListener(new MediaPlayer.OnCompletionListener() {
				
				@Override
				public void onCompletion(MediaPlayer mp) {
					
					LOG.d(TAG, "onCompletion");
					
					// The listener is cleared before finishing, so the completion handling runs
					// only once for this track.
					mMusic.setCompletionListener(null); // remove listener
					
					studyFinishedAction();
				}
			});
		} else {
			studyFinishedAction();
		}
	}
	
	@Override
	protected String getSubTitle() {
		return mSubTitle;
	}
	
	@Override
	protected String getTeacherInfo() {
		return mLectureTeacher;
	}
	
	@Override
	protected String lessonPlistFile() {
		// Example: a key k gives the path etc_lesson/k.plist.
		String plistFileName = "etc_lesson/" + mEtcLectureKey + ".plist";
		return plistFileName;
	}

	@Override
	protected void loadIntentData() {
		Intent intent = getIntent();
				
		mEtcLectureKey = intent.getStringExtra("etcLectureKey");
		mLectureTeacher = intent.getStringExtra("etcLectureTeacher");
		mSubTitle = intent.getStringExtra("etcLectureSubTitle");
				
		String title = intent.getStringExtra("etcLectureTitle");
		
		ActionBar actionBar = getActionBar();
		// The action bar shows the title passed in by the lesson list.
		actionBar.setTitle(title);
	}
}
