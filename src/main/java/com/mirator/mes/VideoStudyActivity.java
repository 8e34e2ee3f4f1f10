/*
 * Base activity for video lessons, extended by subclasses that supply the player, the clear rule
 * and the lesson start and reset steps. onCreate loads the lecture record and task key from the
 * intent and picks an interstitial ad unit. Each layout gets a banner ad, and the interstitial is
 * loaded on resume and shown on pause. studyClearCheck moves the task's status from start to in
 * progress, and then to finished once isCleared is true. When a lesson ends,
 * studyFinishedWithComment opens a context menu to pick another task, study again, or go to the
 * next task, and result codes tell the caller which was picked.
 */
package com.mirator.mes;

import android.app.ActionBar;
import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.ContextMenu;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.widget.FrameLayout;

import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.InterstitialAd;
import com.google.android.youtube.player.YouTubePlayer;
import com.mirator.mes.common.LOG;
import com.mirator.mes.common.MESUtil;
import com.mirator.mes.common.Util;
import com.mirator.mes.data.DBOpenHelper;
import com.mirator.mes.data.Lecture;

import java.util.Random;

public class VideoStudyActivity extends YouTubeFailureRecoveryActivity {

	private final static String TAG = "VideoStudyActivity";

	/**
	 * Position in the subclass's lesson data; it is set to 0 on create.
	 */
	public int currentIndex;

	protected String mStudyKey;
	protected Lecture mCurrentLecture;

	// full-sized popup ads using AdMob
	InterstitialAd mInterstitial;

	private boolean mStudyFinished;
	private String mComment;
	private boolean mCleared;
	/**
	 * Controls both the skip menu and the go-to-next choice in the finish menu.
	 */
	protected boolean mExistNextTask;

	@SuppressWarnings("deprecation")
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		ActionBar actionBar = getActionBar();
		actionBar.setDisplayHomeAsUpEnabled(true);

		Intent intent = getIntent();
		// lectureKey 가 전달되면 db에서 lecture를 가져옴
		if (intent.getStringExtra("lectureKey") != null) {
			String lectureKey = intent.getStringExtra("lectureKey");

			DBOpenHelper dbHandler = new DBOpenHelper(this);
			mCurrentLecture = dbHandler.getLecture(lectureKey);
			dbHandler.close();
		}

		if (intent.getStringExtra("task_key") != null) {
			mStudyKey = intent.getStringExtra("task_key");
		}

		mExistNextTask = intent.getBooleanExtra("exist_next_task", false);

		currentIndex = 0;

		mInterstitial = new InterstitialAd(this);
		// use the alternative ad unit about one time in three
		Random oRandom = new Random();
		// nextInt(100) gives 0 to 99, and 34 of those values are divisible by 3, so the alternate
		// unit is chosen with a chance of 34 in 100.
		int iRandNum = oRandom.nextInt(100);
		
		String adUnitId;
		if(iRandNum % 3 == 0) {
			adUnitId = MESUtil.getStringConstant("AD_MOB_ID_FULL_ALT", this);
		} else {
			adUnitId= MESUtil.getStringConstant("AD_MOB_ID_FULL", this);
		}
		
		mInterstitial.setAdUnitId(adUnitId);
	}

	FrameLayout mAdBase;
	AdView mAdView = null;

	@Override
	protected YouTubePlayer.Provider getYouTubePlayerProvider() {
		return null;
	}

	@Override
	public void onInitializationSuccess(YouTubePlayer.Provider provider,
			YouTubePlayer youTubePlayer, boolean wasRestored) {

	}

	@Override
	public void setContentView(int resourceId) {
		// Every layout set here gets a banner, but only if it contains the adView container.
		super.setContentView(resourceId);

		mAdBase = (FrameLayout) findViewById(R.id.adView);
		if (findViewById(R.id.adView) != null) {
			mAdView = MESUtil.loadAdmobAd(this, null);
			mAdBase.addView(mAdView);
		}
	}

	@Override
	protected void onResume() {
		super.onResume();

		// Resume any paused ads
		if (mAdView != null && mAdView.getVisibility() == View.VISIBLE) {
			mAdView.resume();
		}

		if (mInterstitial != null) {
			// A new interstitial request is made on every resume; onPause shows it if it has
			// loaded by then.
			AdRequest adRequest = new AdRequest.Builder().build();
			mInterstitial.loadAd(adRequest);
		}

	}

	@Override
	protected void onPause() {
		// Pause any active ads
		if (mAdView != null && mAdView.getVisibility() == View.VISIBLE) {
			mAdView.pause();
		}

		if (mInterstitial != null && mInterstitial.isLoaded()) {
			mInterstitial.show();
		}

		super.onPause();
	}

	@Override
	protected void onDestroy() {
		// Destroy and remove ads from view, if any
		if (mAdView != null && mAdView.getVisibility() == View.VISIBLE) {
			mAdView.destroy();
			mAdView = null;
		}

		super.onDestroy();
	}

	/**
	 * True between onStart and onStop. The finish menu is only opened while the activity is
	 * active.
	 */
	protected boolean mIsActive = false;

	@Override
	protected void onStart() {
		super.onStart();
		mIsActive = true;
	}

	@Override
	protected void onStop() {
		mIsActive = false;
		super.onStop();
	}

	/**
	 * Called on each tick by the subclass. The first call moves a started task to in progress, and
	 * a later call marks it finished once isCleared holds.
	 */
	protected void studyClearCheck() {
		if (mStudyKey != null) {
			Util.STUDY_STATUS curStatus = mCurrentLecture
					.getStudyStatus(mStudyKey);

			if (curStatus == Util.STUDY_STATUS.STUDY_STATUS_START) {
				mCurrentLecture.setStudyStatus(
						Util.STUDY_STATUS.STUDY_STATUS_IN_PROGRESS, mStudyKey);
			} else if (curStatus == Util.STUDY_STATUS.STUDY_STATUS_IN_PROGRESS && isCleared()) {
				LOG.d(TAG, "lesson cleared");

				mCurrentLecture.setStudyStatus(
						Util.STUDY_STATUS.STUDY_STATUS_FINISHED, mStudyKey);
			}
		}
	}

	/**
	 * Subclasses override this; the base version never clears.
	 */
	protected boolean isCleared() {
		return false;
	}

	protected void studyFinishedWithComment(String comment, boolean cleared,
			View anchor) {
		Log.d(TAG, "studyFinishedWithComment");
		mStudyFinished = true;
		mCleared = cleared;
		mComment = comment;

		// When inactive, the comment and cleared flag are still stored, but no menu opens.
		if (mIsActive) {
			openContextMenu(anchor);
		}
	}

	@Override
	public void onCreateContextMenu(ContextMenu menu, View v,
			ContextMenu.ContextMenuInfo menuInfo) {
		super.onCreateContextMenu(menu, v, menuInfo);
		Log.d(TAG, "onCreateContextMenu");

		// Builds nothing until a lesson has finished. Item ids 0 to 2 match the cases in
		// onContextItemSelected.
		if (mStudyFinished) {
			menu.setHeaderTitle(mComment);
			menu.add(0, 0, 0, getString(R.string.action_sheet_select_task));
			menu.add(0, 1, 0, getString(R.string.action_sheet_study_again));

			// Go-to-next appears only when a next task exists and this one was cleared.
			if (mExistNextTask && mCleared) {
				menu.add(0, 2, 0, getString(R.string.action_sheet_goto_next));
			}
		}
	}

	protected void resetLesson() {
		// Clearing the flag keeps the context menu empty until the next finish.
		mStudyFinished = false;
	}

	protected void startLesson() {

	}

	private void nextButtonTouched() {
		setResult(Activity.RESULT_OK);
		finish();
	}

	@Override
	public boolean onContextItemSelected(MenuItem item) {
		// 0 returns RESULT_CANCELED, 1 restarts the lesson in place, and 2 returns RESULT_OK
		// through nextButtonTouched.
		switch (item.getItemId()) {
		case 0:
			setResult(Activity.RESULT_CANCELED);
			finish();
			break;

		case 1:
			startLesson();
			break;
		case 2:
			nextButtonTouched();
			break;
		}

		return true;
	}

	@Override
	public void finish() {
		super.finish();

		// Every finish, including those from the menus, uses the back transition animations.
		overridePendingTransition(R.anim.transition_back_in_anim,
				R.anim.transition_back_out_anim);
	}

	@Override
	public void startActivity(Intent intent) {
		super.startActivity(intent);

		overridePendingTransition(R.anim.transition_in_anim,
				R.anim.transition_out_anim);
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		// The skip item is inflated only when there is a next task to skip to.
		if (mExistNextTask) {
			MenuInflater inflater = getMenuInflater();
			inflater.inflate(R.menu.skip_menu, menu);
		}

		return true;
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		if (item.getItemId() == R.id.skip_lesson) {
			nextButtonTouched();
		} else if (item.getItemId() == android.R.id.home) {
			finish();
		}
		return super.onOptionsItemSelected(item);
	}

}
