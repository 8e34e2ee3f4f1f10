/*
 * Plays a YouTube lesson video and shows a timed script under it, driven by an array of Dict
 * entries loaded from a plist, each holding a time, a script and optional localized or action
 * keys. Player events drive the work: onVideoStarted resets to the first entry and starts a 100 ms
 * ticker, onPaused and onPlaying stop and restart it, onSeekTo realigns the entry index with the
 * player position, and onVideoEnded opens the finish menu. On each tick the ticker compares the
 * position with the current entry's time, shows that entry's script once its time is reached, and
 * moves to the next entry. currentIndex, mCurrentDict and mOldDict are shared between the ticker
 * thread and the player callbacks, and the ticker, seekAction and resetLesson guard them with the
 * activity's own lock.
 */
package com.mirator.mes;

import android.app.ActionBar;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ImageButton;
import android.widget.TextView;

import com.google.android.youtube.player.YouTubePlayer;
import com.google.android.youtube.player.YouTubePlayerView;
import com.longevitysoft.android.xml.plist.domain.Array;
import com.longevitysoft.android.xml.plist.domain.Dict;
import com.longevitysoft.android.xml.plist.domain.PListObject;
import com.mirator.mes.common.Config;
import com.mirator.mes.common.LOG;
import com.mirator.mes.common.Settings;
import com.mirator.mes.common.Util;
import com.mirator.mes.data.PlistFetcher;

import java.util.ListIterator;
import java.util.concurrent.ScheduledThreadPoolExecutor;
import java.util.concurrent.TimeUnit;

public class VideoLessonViewActivity extends VideoStudyActivity implements
		YouTubePlayer.PlayerStateChangeListener, YouTubePlayer.PlaybackEventListener {

	private final static String TAG = "VideoLessonViewActivity";

	private String mSubTitle;

	/**
	 * Next entry the ticker is waiting for; its time key says when its script should appear.
	 */
	protected Dict mCurrentDict;
	/**
	 * Entry most recently applied; a language toggle redraws from it, and comparing it with
	 * mCurrentDict keeps the last entry from being redrawn on every tick.
	 */
	private Dict mOldDict;

	private TextView mScriptLabel;
	private Array mDataArray;
	private ScheduledThreadPoolExecutor mTimer;

	/**
	 * Stays null for a non-English user when no entry has a localized script, because
	 * setScriptMode is then never called; changeScriptData treats null as not English.
	 */
	private Util.SCRIPT_MODE mScriptMode;

	private final static int TIMER_INTERVAL = 100;

	private boolean mSliderIsTracking;
	private ImageButton mFlagButton;

	private YouTubePlayer mYouTubePlayer;

	private YouTubePlayerView mYouTubeView;

	private Context mContext;

	/* action plist 키 값 */
	protected static final String kTimeKey = "time";
	protected static final String kScriptKey = "script";
	protected static final String kLocalizedScriptKey = "localized_script";
	// 액션 name
	protected static final String kActionNameKey = "action_name";
	// 액션 텍스트
	protected static final String kActionTextKey = "action_text";
	/* 로컬라이즈된 액션 텍스트를 담고 있는 키 값 */
	protected static final String kActionLocalizedTextKey = "localized_action";

	public static final String kAction_Fade_In = "fade_in";
	public static final String kAction_To_Next = "animation_next";
	public static final String kAction_Stay = "stay";
	public static final String kAction_Fixed = "animation_fixed";
	public static final String kAction_Play_Movie = "play_movie";
	public static final String kAction_Full_Action = "full_action";
	public static final String kAction_Animation = "animation_action";

	// 레슨 제목을 표시한다.
	public void setLessonTitleText(String title) {
		TextView tv = (TextView) findViewById(R.id.LessonTitle);
		tv.setText(title);
	}

	/**
	 * The activity registers itself for both listener types so player events can drive the ticker.
	 * The video is cued only on a fresh start, so a restored player keeps its current state.
	 */
	@Override
	public void onInitializationSuccess(YouTubePlayer.Provider provider,
			YouTubePlayer player, boolean wasRestored) {
		mYouTubePlayer = player;
		mYouTubePlayer.setPlayerStateChangeListener(this);
		mYouTubePlayer.setPlaybackEventListener(this);
		if (!wasRestored) {
			player.cueVideo(getYoutubeId());
		}
	}

	/**
	 * Replaces the base class's null provider with this layout's player view.
	 */
	@Override
	protected YouTubePlayer.Provider getYouTubePlayerProvider() {
		return (YouTubePlayerView) findViewById(R.id.youtube_view);
	}

	String getYoutubeId() {
		return "2a43ghKkMa0";
	}

	@SuppressWarnings("deprecation")
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// setContentView must run before any findViewById, and the base version also attaches the
		// banner ad. The plist must be loaded before the localized-script scan below.
		super.onCreate(savedInstanceState);

		mContext = this;

		setContentView(R.layout.lesson_view_activity_video);

		loadIntentData();

		mDataArray = PlistFetcher.plistArrayData(lessonPlistFile(), this);

		mScriptLabel = (TextView) findViewById(R.id.ScriptLabel);
		mFlagButton = (ImageButton) findViewById(R.id.flag_button);

		registerForContextMenu(mScriptLabel);

		/* set up language change listener here */
		if (Settings.getUserLanguage(this) != Settings.LANGUAGE_OPTION.LANGUAGE_ENGLISH) {
			// The scan stops at the first entry whose localized key resolves to a non-blank
			// string. The flag toggle is only wired up when such an entry exists.
			boolean hasLocalizedScript = false;
			ListIterator<PListObject> iterator = mDataArray.listIterator();
			while (iterator.hasNext()) {
				Dict data = (Dict) iterator.next();

				String localizedKey = Util.getStringValueForKey(
						kLocalizedScriptKey, data);

				if (localizedKey != null
						&& localizedKey.trim().compareTo("") != 0) {
					String localizedString = Util.localizedString(localizedKey,
							this);
					if (localizedString != null
							&& localizedString.trim().compareTo("") != 0) {
						hasLocalizedScript = true;
						break;
					}
				}

			}

			if (hasLocalizedScript) {
				// 여기에 버튼옵션 켬.
				mFlagButton.setVisibility(View.VISIBLE);
				mFlagButton.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						// 옵션 바꿔줌.
						Settings.setScriptOption(
								!Settings.getScriptOption(mContext), mContext);
						setScriptMode(Settings.getScriptOption(mContext));
						manageFlagButton();
						changeScriptData(true);
					}
				});

			}
		} else {
			// English users always get English mode and no toggle.
			setScriptMode(true);
		}

		// YoutubePlayer의 레퍼런스를 얻어온다.
		mYouTubeView = (YouTubePlayerView) findViewById(R.id.youtube_view);
		// The result of initialization arrives through onInitializationSuccess.
		mYouTubeView.initialize(Config.YOUTUBE_DEVELOPER_KEY, this);
	}

	/**
	 * The flag shows the language the script is in: the US flag when the option is true, otherwise
	 * the flag for the user's own language.
	 */
	private void manageFlagButton() {
		// 옵션에 따른 국가 이미지 설정. 1 이면 영어.
		boolean scriptOption = Settings.getScriptOption(this);
		// 기본은 영어지만 여기서는 영어가 아니면 사용자가 설정한 언어로 해야 함.
		if (scriptOption) {
			mFlagButton.setImageResource(R.drawable.flag_us);
		} else {
			mFlagButton.setImageResource(Settings.getUserLanguageFlag(this));
		}
	}

	/**
	 * The title goes to the action bar at once. The sub title is kept so onResume can show it as
	 * the lesson title.
	 */
	protected void loadIntentData() {
		Intent intent = getIntent();
		String title = intent.getStringExtra("task_title");
		mSubTitle = intent.getStringExtra("task_sub_title");

		ActionBar actionBar = getActionBar();
		actionBar.setTitle(title);
	}

	@Override
	protected void onResume() {
		super.onResume();

		// Only when the toggle is in use are the mode and flag re-read from the stored option.
		if (mFlagButton.getVisibility() == View.VISIBLE) {
			// 버튼 이미지와 스크립트 모드만 갱신해 줌.
			manageFlagButton();
			setScriptMode(Settings.getScriptOption(this));
		}

		setLessonTitleText(getSubTitle());
		// If the current entry is a full_action, its overlay is shown again on resume.
		checkActionViewAction();
	}

	@Override
	protected void onPause() {
		LOG.d(TAG, "onPause()");
		super.onPause();
		// Stops the ticker so it does not run while the activity is paused.
		stopTimer();
	}

	@Override
	public void finish() {

		super.finish();
	}

	/**
	 * Returns 0 until the player is initialized. Together with getTotalDuration, this stops the
	 * ticker's duration check from passing before the player exists.
	 */
	private int getCurrentRunningTime() {
		return mYouTubePlayer != null ? mYouTubePlayer.getCurrentTimeMillis()
				: 0;
	}

	private int getTotalDuration() {
		return mYouTubePlayer != null ? mYouTubePlayer.getDurationMillis() : 0;
	}

	private static final float STUDY_CLEAR_TIME_RATE = 0.9f;
	
	@Override
	protected boolean isCleared() {
		// The total > 0 test prevents a division by zero before the video loads. For example,
		// 54000 of 60000 ms gives 0.9, which counts as cleared.
		int total = getTotalDuration();

		// 90%
		return (total > 0)
				&& ((float) getCurrentRunningTime() / total >= STUDY_CLEAR_TIME_RATE);
	}

	/**
	 * Subclasses can override this path to load a different script array.
	 */
	protected String lessonPlistFile() {
		return "etc_lesson/video_lesson_01.plist";
	}

	@Override
	protected synchronized void resetLesson() {
		// The timer is stopped before the index is rewound, and a tick still running holds the
		// same lock, so it never reads a half-reset position.
		stopTimer();
		mScriptLabel.setText("");
		currentIndex = 0;
		mCurrentDict = (Dict) mDataArray.get(currentIndex);
	}

	@Override
	protected void startLesson() {
		resetLesson();

		startTimer();
	}

	/**
	 * The null check means repeated calls (onVideoStarted followed by onPlaying, or every seek)
	 * reuse the running executor instead of adding a second one.
	 */
	private void startTimer() {
		LOG.d(TAG, "startTimer");

		if (mTimer == null) {
			LOG.d(TAG, "new Timer");

			Runnable timerTask = new Runnable() {
				@Override
				public void run() {
					// Runs on the executor thread on every tick, so the study status can advance
					// while the video plays.
					studyClearCheck();

					// Entries stop advancing once the position reaches the duration, and also
					// while both values are 0 before the player is ready.
					if (getCurrentRunningTime() < getTotalDuration()) {
						// 리스트 인덱스 관리.
						/* 좀 이상하지만 일단 이렇게 처리해 둡니다. */
						// the index work holds the lock that seeks and resets take
						synchronized (VideoLessonViewActivity.this) {
							// Example with entries at 0, 5000 and 9000 ms: a tick at 5100 ms finds
							// entry 1's time passed, shows its script, moves the index to 2 and
							// then waits for 9000.
							int actionTime = Util.getTimeMillisForKey(kTimeKey, mCurrentDict);

							if (getCurrentRunningTime() >= actionTime) {
								// 액션 변경을 해줌 값이 틀리면.
								if (!mCurrentDict.equals(mOldDict)) {
									LOG.d(TAG, "data change : "
											+ getCurrentRunningTime());
									changeData(mCurrentDict);
								}

								// the last entry stays once it is applied
								if (currentIndex < mDataArray.size() - 1)
									currentIndex++;
								mOldDict = mCurrentDict;
								mCurrentDict = (Dict) mDataArray.get(currentIndex);
							}
						}
					}
				}
			};

			// The first run has no delay, and later runs follow every TIMER_INTERVAL ms.
			mTimer = new ScheduledThreadPoolExecutor(2);
			mTimer.scheduleAtFixedRate(timerTask, 0, TIMER_INTERVAL,
					TimeUnit.MILLISECONDS);
		}
	}

	/**
	 * The bounds check keeps a stale or reset index from reading outside the array before the
	 * overlay is posted to the UI thread.
	 */
	private void checkActionViewAction() {
		// 액션 체크하여 showActionView 호출해줌.
		if (mDataArray != null && currentIndex < mDataArray.size()
				&& currentIndex >= 0) {
			final Dict actionDict = (Dict) mDataArray.get(currentIndex);
			String actionName = Util.getStringValueForKey(kActionNameKey,
					actionDict);

			if (actionName != null
					&& actionName
							.compareTo(VideoLessonViewActivity.kAction_Full_Action) == 0) {
				if (!mSliderIsTracking) {
					runOnUiThread(new Runnable() {
						@Override
						public void run() {
							mScriptLabel.setText("");
							showActionView(actionDict);
						}
					});
				}
			}
		}
	}

	// simply change script data
	private void changeData(Dict data) {
		// The argument is not read; the script is taken from mCurrentDict, which is the same entry
		// at the ticker's call site.
		changeScriptData(false);
	}

	/**
	 * Walks the index toward the player's current time and then restarts the ticker. With entries
	 * at 0, 5000 and 9000 and index 0 at 7000 ms, it steps forward to 2, finds 9000 not yet
	 * reached, and settles on 1, which the next tick applies. From index 2 at 3000 ms it steps
	 * back to 0.
	 */
	private synchronized void seekAction(int time) {
		LOG.d(TAG, "seekAction");

		/* 좀 이상하지만 일단 이렇게 처리해 둡니다. */
		int status = 0; // 1 : moving forward 2 : moving back
		while (true) {
			// an entry without a time counts as 0, as in the ticker
			int actionTime = Util.getTimeMillisForKey(kTimeKey, mCurrentDict);
			if (getCurrentRunningTime() >= actionTime) {
				if (status == 2) {
					break;
				}
				status = 1;
				currentIndex++;
			} else {
				currentIndex--;
				if (status == 1) {
					// A forward walk that overshoots lands on the previous entry, clamped into the
					// array.
					if (currentIndex >= mDataArray.size()) {
						currentIndex = mDataArray.size() - 1;
					} else if (currentIndex < 0) {
						currentIndex = 0;
					}
					mCurrentDict = (Dict) mDataArray.get(currentIndex);
					break;
				}
				status = 2;
			}

			// Running past either end clamps the index and stops the walk without updating
			// mCurrentDict.
			if (currentIndex >= mDataArray.size()) {
				currentIndex = mDataArray.size() - 1;
				break;
			} else if (currentIndex < 0) {
				currentIndex = 0;
				break;
			}

			mCurrentDict = (Dict) mDataArray.get(currentIndex);
		}

		startTimer();

	}

	/**
	 * true redraws mOldDict, the entry already shown, for a language toggle. false shows
	 * mCurrentDict, the entry just reached by the ticker.
	 */
	void changeScriptData(boolean isMotherLanguageChange) {
		Dict targetDict;
		if (isMotherLanguageChange) {
			targetDict = mOldDict;
		} else {
			targetDict = mCurrentDict;
		}
		String scriptString = null;

		if (mScriptMode != Util.SCRIPT_MODE.SCRIPT_MODE_ENGLISH && Settings.getUserLanguage(this)
				!= Settings.LANGUAGE_OPTION.LANGUAGE_ENGLISH) {
			String localizedKey = Util.getStringValueForKey(kLocalizedScriptKey,
					targetDict);
			if (localizedKey != null
					&& localizedKey.trim().compareTo("") != 0) {
				scriptString = Util.localizedString(localizedKey, this);

				LOG.d(TAG, "localized : " + scriptString);
			}

			// A blank key or an empty lookup falls back to the English script key.
			if (scriptString == null || scriptString.compareTo("") == 0) {
				// string 이 없는 경우 영어로
				scriptString = Util.getStringValueForKey(kScriptKey, targetDict);
			}

		} else {
			// 영어로
			scriptString = Util.getStringValueForKey(kScriptKey, targetDict);
		}

		/* 값을 변경해 줌. */
		final String scriptText = scriptString;
		// Callers include the ticker thread, so the label is updated on the UI thread.
		runOnUiThread(new Runnable() {
			@Override
			public void run() {
				mScriptLabel.setText(scriptText);
			}
		});
	}

	private void stopTimer() {
		if (mTimer != null) {
			// shutdown lets a running tick finish but starts no new ones. Clearing the field lets
			// startTimer build a fresh executor.
			mTimer.shutdown();
			mTimer = null;
		}
	}

	protected void studyFinishedAction() {
		LOG.d(TAG, "studyFinishedAction");
		stopTimer();

		// The script label is the anchor because onCreate registered it for the context menu that
		// carries the finish choices.
		studyFinishedWithComment(
				getString(R.string.lesson_finished_action_sheet_comment), true,
				mScriptLabel);
	}

	void setScriptMode(boolean isEngOn) {
		if (isEngOn) {
			mScriptMode = Util.SCRIPT_MODE.SCRIPT_MODE_ENGLISH;
		} else {
			mScriptMode = Util.SCRIPT_MODE.SCRIPT_MODE_MOTHER_TONGUE;
		}
	}

	protected String getSubTitle() {
		return mSubTitle;
	}

	// 액션 뷰를 띄우고 애니메이션이 끝나면 제거한 뒤 재생을 이어간다.
	public void showActionView(Dict actionDict) {
		LOG.d(TAG, "showActionView");

		final ViewGroup parent = (ViewGroup) findViewById(R.id.lesson_view_activity);
		final ActionView actionView = new ActionView(this);

		ViewGroup.LayoutParams params = new ViewGroup.LayoutParams(
				ViewGroup.LayoutParams.MATCH_PARENT,
				ViewGroup.LayoutParams.MATCH_PARENT);
		actionView.setLayoutParams(params);

		// 액션 텍스트를 넣어줌.
		String actionText = Util.getStringValueForKey(
				VideoLessonViewActivity.kActionTextKey, actionDict);
		String script = Util.getStringValueForKey(
				VideoLessonViewActivity.kScriptKey, actionDict);

		actionView.setMainLabelText(actionText, script);

		parent.addView(actionView);

		Animation animation = AnimationUtils.loadAnimation(this,
				R.anim.action_view_anim);
		animation.setAnimationListener(new Animation.AnimationListener() {
			@Override
			public void onAnimationEnd(Animation animation) {
				if (parent != null) {
					parent.removeView(actionView);
				}
				if(mYouTubePlayer!=null) {
					mYouTubePlayer.play();
				}
			}

			@Override
			public void onAnimationRepeat(Animation animation) {
			}

			@Override
			public void onAnimationStart(Animation animation) {
			}
		});
		actionView.startAnimation(animation);
	}

	/**
	 * YouTubePlayer listeners
	 */
	@Override
	public void onAdStarted() {
	}

	@Override
	public void onError(YouTubePlayer.ErrorReason reason) {
	}

	@Override
	public void onLoaded(String videoId) {
		LOG.d(TAG, "onLoaded");

	}

	@Override
	public void onLoading() {
	}

	/**
	 * The finish menu opens after the ticker stops.
	 */
	@Override
	public void onVideoEnded() {
		LOG.d(TAG, "onVideoEnded");
		
		studyFinishedAction();
	}

	@Override
	public void onVideoStarted() {
		LOG.d(TAG, "onVideoStarted");
		
		// Each start rewinds to the first entry and starts the ticker.
		startLesson();
	}

	@Override
	public void onBuffering(boolean isBuffering) {
	}

	@Override
	public void onPaused() {
		LOG.d(TAG, "onPaused");
		
		// Pausing stops the ticker; onPlaying later rebuilds it.
		stopTimer();
	}

	@Override
	public void onPlaying() {
		LOG.d(TAG, "onPlaying");
		
		startTimer();
	}

	@Override
	public void onSeekTo(int newPositionMillis) {
		LOG.d(TAG, "onSeekTo");
		
		// The new position is not passed on; seekAction reads the player's current time itself.
		seekAction(newPositionMillis);
	}

	@Override
	public void onStopped() {

	}
}
