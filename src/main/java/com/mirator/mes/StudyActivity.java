/*
 * Serves as the base screen for study tasks: it reads the lecture, task key and next-task flag
 * from the launching intent, sets up ads for the free app category, and offers a finish menu.
 * Subclasses call studyFinishedWithComment, which stores the comment and cleared flag and opens a
 * context menu whose items onContextItemSelected maps to leave, restart or go next.
 * studyClearCheck records progress in the Lecture under the task key, and finish and startActivity
 * add slide transitions.
 */
package com.mirator.mes;

import android.app.ActionBar;
import android.app.Activity;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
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
import com.mirator.mes.common.LOG;
import com.mirator.mes.common.MESUtil;
import com.mirator.mes.common.Util;
import com.mirator.mes.data.DBOpenHelper;
import com.mirator.mes.data.Lecture;

import java.util.Random;

public class StudyActivity extends FragmentActivity {

	private static final String TAG = "StudyActivity";

	/**
	 * Loaded from the database in onCreate when a "lectureKey" extra is given; studyClearCheck
	 * uses it whenever mStudyKey is set.
	 */
	protected Lecture mCurrentLecture;
	protected String mStudyKey;
	/**
	 * Decides whether the skip menu and the finish menu's "go to next" item appear.
	 */
	protected boolean mExistNextTask;

	/**
	 * Reset to 0 in onCreate; subclasses compare it with their question count.
	 */
	public int currentIndex;

	// banner view.
	AdView mAdView = null;
	FrameLayout mAdBase;
	InterstitialAd mInterstitial;
	
	private boolean mCleared;
	private String mComment;
	/**
	 * Set by studyFinishedWithComment; onCreateContextMenu adds the finish items only while it is
	 * true, and resetLesson clears it.
	 */
	private boolean mStudyFinished;

	/**
	 * True between onStart and onStop; the finish menu is opened only then.
	 */
	protected boolean mIsActive = false;

	// ///////////////////////////////////////////////////////////////////////
	// life cycle.
	// ///////////////////////////////////////////////////////////////////////
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		ActionBar bar = getActionBar();
		// enable up button.
		bar.setDisplayHomeAsUpEnabled(true);

		// /////////////////////////////////////////////////////////////////
		// initialize member variables.
		// /////////////////////////////////////////////////////////////////
		// load current lecture by its key.
		Intent intent = getIntent();

		if (intent.getStringExtra("lectureKey") != null) {
			String lectureKey = intent.getStringExtra("lectureKey");

			DBOpenHelper dbHelper = new DBOpenHelper(this);			
			mCurrentLecture = dbHelper.getLecture(lectureKey);
			// The helper is closed right after the lookup, so mCurrentLecture is the only thing
			// kept.
			dbHelper.close();
		}

		if (intent.getStringExtra("task_key") != null) {
			// it can be a test.
			mStudyKey = intent.getStringExtra("task_key");
		}

		mExistNextTask = intent
				.getBooleanExtra("exist_next_task", false);

		// set current index
		currentIndex = 0;

		// init ads.
		String category = MESUtil.getAppCategory(this);
		String contentId;

		if (category.equals("MES_APP_FREE")) {
			mInterstitial = new InterstitialAd(this);

			Random rand = new Random();
			// Values divisible by 3 are 34 of the 100 possible results, so the alternate unit id
			// is chosen about a third of the time.
			int which = rand.nextInt(100);

			if (which % 3 == 0) {
				contentId = MESUtil.getStringConstant("AD_MOB_ID_FULL_ALT",
						this);
			} else {
				contentId = MESUtil.getStringConstant("AD_MOB_ID_FULL", this);
			}

			mInterstitial.setAdUnitId(contentId);
		}
	}

	@Override
	public void setContentView(int layoutResId) {
		super.setContentView(layoutResId);

		mAdBase = (FrameLayout) findViewById(R.id.adView);

		// An ad is added only when the layout has an ad container and the app category is free.
		if (findViewById(R.id.adView) != null
				&& MESUtil.getAppCategory(this).equals("MES_APP_FREE")) {
			mAdView = MESUtil.loadAdmobAd(this, null);
			mAdBase.addView(mAdView);
		}
	}

	@Override
	protected void onResume() {
		super.onResume();

		if (mAdView != null && mAdView.getVisibility() == View.VISIBLE) {
			mAdView.resume();
		}
		
		// A fresh interstitial request is made on every resume; onPause shows it only once it has
		// loaded.
		if (mInterstitial != null) {
			AdRequest adRequest = new AdRequest.Builder().build();
			mInterstitial.loadAd(adRequest);
		}
	}

	@Override
	protected void onPause() {
		if (mAdView != null && mAdView.getVisibility() == View.VISIBLE) {
			mAdView.pause();
		}
		
		if (mInterstitial != null && mInterstitial.isLoaded()) {
			mInterstitial.show();
		}

		super.onPause();
	}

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

	@Override
	protected void onDestroy() {
		if (mAdView != null && mAdView.getVisibility() == View.VISIBLE) {
			mAdView.destroy();
			mAdView = null;
		}

		super.onDestroy();
	}

	// ////////////////////////////////////////////////////////////////////
	// studying common actions.
	// ////////////////////////////////////////////////////////////////////
	protected void studyClearCheck() {
		if (mStudyKey != null) {
			Util.STUDY_STATUS currentStatus = mCurrentLecture
					.getStudyStatus(mStudyKey);

			// A first finish moves START to IN_PROGRESS; a later one moves IN_PROGRESS to FINISHED
			// only when isCleared says so, and other statuses are left alone.
			if ((currentStatus == Util.STUDY_STATUS.STUDY_STATUS_START)) {
				mCurrentLecture.setStudyStatus(
						Util.STUDY_STATUS.STUDY_STATUS_IN_PROGRESS, mStudyKey);
			} else if ((currentStatus == Util.STUDY_STATUS.STUDY_STATUS_IN_PROGRESS)) {
				// change to cleared.
				if (isCleared()) {
					LOG.d(TAG, "lesson cleared");
					mCurrentLecture.setStudyStatus(
							Util.STUDY_STATUS.STUDY_STATUS_FINISHED, mStudyKey);
				}
			}
		}
	}

	/**
	 * Returns false here, so this class never reaches FINISHED unless a subclass overrides it.
	 */
	protected boolean isCleared() {
		return false;
	}

	protected void studyFinishedWithComment(String comment, boolean cleared,
			View parentView) {
		Log.d(TAG, "studyFinishedWithComment");
		// Stored before the menu opens because onCreateContextMenu reads these fields to build its
		// items.
		mStudyFinished = true;
		mCleared = cleared;
		mComment = comment;
		
		if (mIsActive) {
			// isDestroyed exists only from API 17, so older versions open the menu after checking
			// mIsActive alone.
			if (Build.VERSION.SDK_INT >= 17) {
				if (!isDestroyed()) {
					this.openContextMenu(parentView);
				}
			} else {
				this.openContextMenu(parentView);
			}
		}
	}

	@Override
	public void onCreateContextMenu(ContextMenu menu, View v,
			ContextMenu.ContextMenuInfo menuInfo) {
		super.onCreateContextMenu(menu, v, menuInfo);
		Log.d(TAG, "onCreateContextMenu");

		if (mStudyFinished) {
			menu.setHeaderTitle(mComment);

			menu.add(0, 0, 0, getString(R.string.action_sheet_select_task));
			menu.add(0, 1, 0, getString(R.string.action_sheet_study_again));

			// "Go to next" appears only when a next task exists and this run was cleared.
			if (mExistNextTask && mCleared) {
				menu.add(0, 2, 0, getString(R.string.action_sheet_goto_next));
			}
		}
	}
	
	protected void resetLesson() {
		mStudyFinished = false;
	}

	protected void startLesson() {

	}

	// /////////////////////////////////////////////////////////////////
	// user input action handling.
	// ///////////////////////////////////////////////////////////////
	private void nextButtonTouched() {
		setResult(Activity.RESULT_OK);
		finish();
	}

	@Override
	public boolean onContextItemSelected(MenuItem item) {
		// Item ids match those added in onCreateContextMenu: 0 leaves with RESULT_CANCELED, 1
		// calls startLesson, 2 leaves with RESULT_OK.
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
		// The back transition is set after finishing, so it replaces the default exit animation.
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
	public boolean onCreateOptionsMenu(Menu optionMenu) {
		// inflate menu items.
		if (mExistNextTask) {
			MenuInflater inflater = getMenuInflater();
			inflater.inflate(R.menu.skip_menu, optionMenu);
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

		// Either action is handled first; the framework's own result is then returned.
		return super.onOptionsItemSelected(item);
	}
}
