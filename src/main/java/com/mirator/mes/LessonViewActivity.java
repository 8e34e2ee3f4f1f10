/*
 * Plays a lesson as a voice track driven by a timed list of plist entries, and steps the lesson
 * view through each entry as playback passes its time. onCreate loads the entries. startLesson
 * rewinds to the first entry and may play an intro movie whose subtitle plist is polled every 100
 * ms; it then starts the voice and a 100 ms lesson timer. The timer, the slider, the prev/next
 * buttons and the pause toggle share currentIndex, mCurrentDict and mOldDict, and the timer and
 * seekAction hold the activity's lock while they move the index. The timer threads post their view
 * updates to the main thread, and the flag button switches the script between English and the
 * user's language.
 */
package com.mirator.mes;

import android.app.ActionBar;
import android.content.Context;
import android.media.MediaPlayer;
import android.media.MediaPlayer.OnCompletionListener;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.Animation.AnimationListener;
import android.view.animation.AnimationUtils;
import android.widget.ImageButton;
import android.widget.SeekBar;
import android.widget.SeekBar.OnSeekBarChangeListener;

import com.longevitysoft.android.xml.plist.domain.Array;
import com.longevitysoft.android.xml.plist.domain.Dict;
import com.longevitysoft.android.xml.plist.domain.PListObject;
import com.mirator.mes.common.LOG;
import com.mirator.mes.common.MESUtil;
import com.mirator.mes.common.Settings;
import com.mirator.mes.common.Settings.LANGUAGE_OPTION;
import com.mirator.mes.common.Util;
import com.mirator.mes.common.Util.SCRIPT_MODE;
import com.mirator.mes.data.PlistFetcher;

import java.util.ListIterator;
import java.util.concurrent.ScheduledThreadPoolExecutor;
import java.util.concurrent.TimeUnit;

import org.cocos2dx.lib.Cocos2dxMusic;

/**
 * Handles clicks from the prev and next buttons itself through onClick; the pause, flag and skip
 * buttons get their own listeners.
 */
public class LessonViewActivity extends StudyActivity implements
		OnClickListener {

	private static final String TAG = "LessonViewActivity";

	/**
	 * isCleared reports true once the position reaches this share of the voice duration, for
	 * example 54000 ms of 60000 ms.
	 */
	private static final float STUDY_CLEAR_TIME_RATE = 0.9f;

	protected static final String kActionTextKey = "action_text";

	protected static final String kActionNameKey = "action_name";

	protected static final String kTimeKey = "time";

	protected static final String kScriptKey = "script";

	protected static final String kLocalizedScriptKey = "localized_script";

	protected static final String kActionLocalizedTextKey = "localized_action";

	/**
	 * Period in milliseconds of both the lesson timer and the movie script timer, and the amount
	 * the lesson timer adds to mRunningTime on each tick.
	 */
	private static final int TIMER_INTERVAL = 100;

	protected Cocos2dxMusic mMusic;

	/**
	 * Chooses the clock: CONJUGATION uses mRunningTime, while VOICE uses the music position and
	 * pauses and seeks the music; onCreate sets VOICE.
	 */
	private LESSON_TYPE mLessonType;

	/**
	 * Entry at currentIndex that the timer applies once the running time reaches its time; the
	 * timer and seekAction move it together with currentIndex.
	 */
	protected Dict mCurrentDict;

	/**
	 * Last entry the timer applied; it keeps the same entry from being applied twice and is the
	 * entry whose script the flag button re-renders.
	 */
	private Dict mOldDict;

	private Array mDataArray;

	/**
	 * Subtitle entries for the intro movie, polled by mScriptTimer while the movie plays.
	 */
	private Array mScriptArray;

	private ImageButton mPauseBtn;
	private ImageButton mPrevBtn;
	private ImageButton mNextBtn;
	private ImageButton mFlagButton;
	private SeekBar mSlider;

	private LessonView mLessonView;

	/**
	 * Kept across onPause so that onResume does not restart a lesson that is paused.
	 */
	private boolean mPaused;

	private int mRunningTime;

	/**
	 * Null whenever no lesson timer runs; startTimer tests it so at most one is created, and the
	 * posted finish step tests it so the lesson ends once.
	 */
	private ScheduledThreadPoolExecutor mTimer;

	private ScheduledThreadPoolExecutor mScriptTimer;

	/**
	 * True while the user drags the slider: the timer then stops moving the slider, and changeData
	 * skips full_action overlays and animations.
	 */
	private boolean mSliderIsTracking;

	/**
	 * Set when an animation_next entry starts an animation; checkShouldAnimation stops that
	 * animation once and clears the flag.
	 */
	private boolean mShouldStopAnimation;

	private SCRIPT_MODE mScriptMode;

	/**
	 * Posts slider updates from the timer thread to the main thread.
	 */
	private Handler mHandler = new Handler();

	private Context mContext;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Kept for the anonymous listeners, where this refers to the listener object rather than
		// the activity.
		mContext = this;

		setContentView(R.layout.lesson_view_activity_free);

		loadIntentData();

		mLessonType = LESSON_TYPE.LESSON_TYPE_VOICE;

		// load lesson data form plist
		mDataArray = PlistFetcher.plistArrayData(lessonPlistFile(), this);

		mLessonView = (LessonView) findViewById(R.id.lesson_view);
		this.registerForContextMenu(mLessonView);

		mLessonView.loadTeacherAnimation(getTeacherInfo());
		mFlagButton = (ImageButton) mLessonView.findViewById(R.id.flag_button);
		// The flag button is offered only to non-English users, and only when some entry's
		// localized_script key resolves to non-blank text; English users get English script mode
		// directly.
		if (Settings.getUserLanguage(this) != LANGUAGE_OPTION.LANGUAGE_ENGLISH) {
			boolean addLanguageButton = false;
			// check data
			ListIterator<PListObject> it = mDataArray.listIterator();
			// Stops at the first entry that qualifies.
			while (it.hasNext()) {
				Dict tempDict = (Dict) it.next();
				String localizeKey = Util.getStringValueForKey(
						kLocalizedScriptKey, tempDict);
				if (localizeKey == null || localizeKey.trim().compareTo("") == 0)
					continue;
				String localizedScript = Util.localizedString(localizeKey, this);

				if (localizedScript == null
						|| localizedScript.trim().compareTo("") == 0)
					continue;

				addLanguageButton = true;
				break;

			}

			if (addLanguageButton) {
				mFlagButton.setVisibility(View.VISIBLE);
				mFlagButton.setOnClickListener(new OnClickListener() {

					@Override
					public void onClick(View v) {
						// Flips the stored script option, then updates the mode and icon; while no
						// movie plays, the shown script is re-rendered from mOldDict, the entry
						// applied last.
						Settings.setScriptOption(
								!Settings.getScriptOption(mContext), mContext);
						setScriptMode(Settings.getScriptOption(mContext));
						manageFlagButton();
						if (!mLessonView.isMoviePlaying())
							changeScriptData(true);
					}
				});
			}
		} else {
			this.setScriptMode(true);
		}

		mNextBtn = (ImageButton) findViewById(R.id.next_button);
		mNextBtn.setOnClickListener(this);
		mPrevBtn = (ImageButton) findViewById(R.id.prev_button);
		mPrevBtn.setOnClickListener(this);
		mPauseBtn = (ImageButton) findViewById(R.id.pause_button);
		mPauseBtn.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				togglePause();
			}
		});
		mSlider = (SeekBar) findViewById(R.id.slider);
		mSlider.setOnSeekBarChangeListener(new OnSeekBarChangeListener() {

			@Override
			public void onStopTrackingTouch(SeekBar seekBar) {
				mSliderIsTracking = false;

			}

			@Override
			public void onStartTrackingTouch(SeekBar seekBar) {
				mSliderIsTracking = true;

			}

			@Override
			public void onProgressChanged(SeekBar seekBar, int progress,
					boolean fromUser) {
				// Only drags seek; the timer's own setProgress calls arrive with fromUser false,
				// so they cause no seek.
				if (fromUser) {
					if (progress >= seekBar.getMax()) {
						seekBar.setProgress(progress);
					}
					seekAction(seekBar.getProgress());
				}
			}
		});
	}

	private void togglePause() {
		// Does nothing until playVoiceSound has created mMusic. mPaused becomes whether the music
		// was playing, so a playing lesson is paused and a stopped one is resumed.
		if (mMusic != null) {
			mPaused = mMusic.isBackgroundMusicPlaying();
			pauseLesson(mPaused);
			managePauseButton();
		}
	}

	private void managePauseButton() {
		if (mPaused)
			mPauseBtn.setImageResource(R.drawable.controlerbtnplay_n);
		else {
			mPauseBtn.setImageResource(R.drawable.controlerbtnstop_n);
		}
	}

	private void manageFlagButton() {
		boolean option = Settings.getScriptOption(this);

		if (option)
			mFlagButton.setImageResource(R.drawable.flag_us);
		else {
			mFlagButton
					.setImageResource(Settings.getUserLanguageFlag(LessonViewActivity.this));
		}

	}

	protected void loadIntentData() {
		String taskTitle = getIntent().getStringExtra("task_title");
		ActionBar actionBar = getActionBar();
		actionBar.setTitle(taskTitle);
	}

	@Override
	protected void onResume() {
		// After onCreate mPaused is false, so the lesson starts from its first entry. After
		// onPause it is true if the music existed, and the lesson then waits for the play button;
		// if mMusic was still null, as during the first intro movie, mPaused stays false and the
		// lesson starts again from the beginning.
		super.onResume();
		managePauseButton();

		// start lesson
		if (!mPaused)
			startLesson();

		// update flag button
		if (mFlagButton.getVisibility() == View.VISIBLE) {
			// Re-reads the stored option so that the icon and the script mode agree with it.
			manageFlagButton();
			setScriptMode(Settings.getScriptOption(this));
		}
	}

	@Override
	protected void onPause() {
		LOG.d(TAG, "onPause()");
		super.onPause();

		// Stops both the lesson timer and the movie script timer.
		this.stopTimer();

		// stop lesson
		if (!mPaused && mMusic != null) {
			mPaused = true;
			pauseLesson(mPaused);
			managePauseButton();
		}
		mLessonView.stopMovie();

	}

	@Override
	public void finish() {
		super.finish();

		// Clearing the listener first keeps studyFinishedAction from running through it after
		// finish.
		if (mMusic != null) {
			mMusic.setCompletionListener(null);
			mMusic.stopBackgroundMusic();
		}
	}

	private void enableToolbarButtons(boolean status) {
		mPrevBtn.setEnabled(status);
		mNextBtn.setEnabled(status);
		mPauseBtn.setEnabled(status);
		mSlider.setEnabled(status);
	}

	private synchronized void seekAction(int time) {

		mLessonView.lessonViewSeekAction();

		// The loop walks by the seek target, since the player may report the old position until
		// its seek completes.
		seekTo(time);

		// The loop walks currentIndex forward while the running time has passed the entry's time,
		// and backward while it has not. It stops at the first change of direction, so it ends on
		// the last entry whose time is not after the seek position. The timer restarts only on
		// exit, because onClick has already stopped it; a slider drag leaves it running, so the walk
		// holds the lock that the timer's index work takes. Past the last entry's time the walk ends
		// on the last entry.
		int moveType = 0;// 0 init, 1 : forward, 2: backward

		while (true) {

			// Plist times are in seconds and are compared in milliseconds, so a "time" of 5
			// becomes 5000. An entry without a time counts as 0, as in the timer.
			int keyTime = Util.getTimeMillisForKey(kTimeKey, mCurrentDict);

			// Example: entries at 0, 5 and 10 s, index 0, seek to 7000. 7000 >= 0 moves to index
			// 1, and 7000 >= 5000 moves to index 2. 7000 < 10000 steps back to index 1, and since
			// the walk was moving forward it ends on the 5 s entry. The timer applies that entry
			// on its next tick.
			if (time >= keyTime) {
				if (moveType == 2 || currentIndex >= mDataArray.size() - 1) {
					startTimer();
					break;
				}
				currentIndex++;
				moveType = 1;

			} else {
				currentIndex--;
				if (moveType == 1) {

					// The index is clamped to the array before the entry is read.
					if (currentIndex >= mDataArray.size())
						currentIndex = mDataArray.size() - 1;

					// index backward

					mCurrentDict = (Dict) mDataArray.get(currentIndex);
					startTimer();
					break;
				}
				moveType = 2;
			}

			if (currentIndex >= mDataArray.size())
				currentIndex = mDataArray.size() - 1;

			mCurrentDict = (Dict) mDataArray.get(currentIndex);
		}

	}

	protected String getTeacherInfo() {
		return mCurrentLecture.lectureTeacher;
	}

	/**
	 * In VOICE mode this reads the music position, so it needs mMusic to exist.
	 */
	private int getCurrentRunningTime() {
		return mLessonType == LESSON_TYPE.LESSON_TYPE_CONJUGATION ? mRunningTime
				: mMusic.getCurrentPosition();
	}

	private int getTotalDuration() {
		return mMusic != null ? mMusic.getDuration() : 0;
	}

	private boolean isLessonRunning() {
		return mLessonType == LESSON_TYPE.LESSON_TYPE_CONJUGATION ? false
				: mMusic.isBackgroundMusicPlaying();
	}

	@Override
	protected boolean isCleared() {
		// With no music the duration is 0 and the lesson is not cleared, which also avoids
		// dividing by zero. Example: 45000 / 50000 = 0.9, which is not below the rate, so the
		// lesson counts as cleared.
		return getTotalDuration() > 0 ? !(((float) getCurrentRunningTime() / (float) getTotalDuration()) < STUDY_CLEAR_TIME_RATE)
				: false;
	}

	private void pauseLesson(boolean isPaused) {
		if (isPaused) {
			// Stops any animation_next animation before pausing.
			checkShouldAnimation();
			if (mLessonType == LESSON_TYPE.LESSON_TYPE_VOICE)
				mMusic.pauseBackgroundMusic();
			stopTimer();
		} else {
			if (mLessonType == LESSON_TYPE.LESSON_TYPE_VOICE) {
				// At position 0 or less the lesson is started again from its first entry, with new
				// music, instead of being resumed.
				if (getCurrentRunningTime() <= 0) {
					startLesson();
				} else {
					mMusic.resumeBackgroundMusic();
				}
			}
			// If startLesson already started the timer, the null check in startTimer keeps a
			// second one from being created.
			startTimer();
		}
	}

	private void seekTo(int msec) {
		if (mLessonType == LESSON_TYPE.LESSON_TYPE_CONJUGATION) {
			mRunningTime = msec;
		} else {
			// The music is paused around the seek and resumed only if it was playing, so a paused
			// lesson stays paused at the new position.
			boolean isRunning = mMusic.isBackgroundMusicPlaying();
			mMusic.pauseBackgroundMusic();
			mMusic.seekTo(msec);
			if (isRunning)
				mMusic.resumeBackgroundMusic();
		}
	}

	/**
	 * 読み込むlessonのPlistファイル名
	 * 
	 * @return Plistファイル名
	 */
	protected String lessonPlistFile() {
		return mCurrentLecture.resourcePlistFileName(mStudyKey);
	}

	@Override
	protected void resetLesson() {
		// Rewinds only the view and entry state; the music is left as it is.
		checkShouldAnimation();
		updatePauseButton();

		mLessonView.resetLessonView();

		currentIndex = 0;
		mCurrentDict = (Dict) mDataArray.get(currentIndex);

		mRunningTime = 0;
		mSlider.setProgress(0);
	}

	protected String getMoviePlistFileName() {
		// For example, an action_text of intro gives data/intro.plist.
		return "data/" + Util.getStringValueForKey(kActionTextKey, mCurrentDict)
				+ ".plist";
	}

	@Override
	protected void startLesson() {
		this.resetLesson();

		boolean isMoviePlaying = false;
		LOG.d(TAG, Util.getStringValueForKey(kActionNameKey, mCurrentDict));
		// An intro movie plays only when the first entry is play_movie and its file path resolves;
		// otherwise the voice starts at once.
		if (currentIndex == 0
				&& Util.getStringValueForKey(kActionNameKey, mCurrentDict)
						.compareTo("play_movie") == 0) {
			String filePath = MESUtil.getResourceFilePath(Util
					.getStringValueForKey(kActionTextKey, mCurrentDict), this);
			LOG.d(TAG, "file path : " + filePath);
			if (filePath != null) {

				LOG.d(TAG, "movie file exist");
				// set script plist
				String scriptPlistFileName = getMoviePlistFileName();

				mScriptArray = PlistFetcher.plistArrayData(
						scriptPlistFileName, this);
				LOG.d(TAG, "script array : " + mScriptArray.size());

				// Skipping and finishing the movie both re-enable the toolbar and start the voice
				// and the timer.
				OnClickListener skipListener = new OnClickListener() {
					@Override
					public void onClick(View v) {
						mLessonView.skipAction();
						enableToolbarButtons(true);
						startLessonProgress();
					}
				};

				mLessonView.setSkipListener(skipListener);
				
				OnCompletionListener completionListener = new OnCompletionListener() {
					@Override
					public void onCompletion(MediaPlayer mp) {
						LOG.d(TAG, "onCompletion");
						mLessonView.removeVideoView();
						mLessonView.hideSkipButton();
						enableToolbarButtons(true);
						startLessonProgress();
					}
				};
				mLessonView.setCompletionListener(completionListener);
				
				// mark movie is playing
				mLessonView.moviePlayMode();
				// The toolbar stays disabled while the movie plays, and no voice or lesson timer
				// exists yet.
				enableToolbarButtons(false);
				mLessonView.playMovie(filePath);
				isMoviePlaying = true;

				
				// Shows the last subtitle whose time has passed, with times in seconds turned into
				// milliseconds. With entries at 0, 3 and 6 s, playback at 4000 ms passes 0 and
				// 3000 and stops at 6000, showing the 3 s entry. At 7000 ms the last entry has
				// passed and is shown.
				Runnable r = new Runnable() {

					@Override
					public void run() {
						int currentTime = mLessonView
								.getCurrentPlaybackTime();

						Dict oldDict = null;
						ListIterator<PListObject> it = mScriptArray.listIterator();
						while (it.hasNext()) {
							Dict tempDict = (Dict) it.next();
							int scriptTime = tempDict.getConfigurationInteger(
									kTimeKey).getValue() * 1000;
							if (scriptTime >= currentTime) {
								changeMovieScriptData(oldDict);
								break;
							}
							oldDict = tempDict;
							if (mScriptArray.indexOf(tempDict) == mScriptArray
									.size() - 1
									&& currentTime >= scriptTime) {
								changeMovieScriptData(tempDict);
							}

						}
					}
				};

				// Runs every 100 ms from the start; stopTimer shuts it down along with the lesson
				// timer.
				mScriptTimer = new ScheduledThreadPoolExecutor(2);
				mScriptTimer.scheduleAtFixedRate(r, 0, TIMER_INTERVAL,
						TimeUnit.MILLISECONDS);
			}
		}

		if (!isMoviePlaying) {
			enableToolbarButtons(true);
			startLessonProgress();
		}
	}

	private void changeMovieScriptData(Dict oldDict) {
		// Null means playback has not passed any subtitle entry yet, and nothing is shown. In
		// mother-tongue mode, an entry without a localized key leaves the previous script on
		// screen.
		if (oldDict != null) {

			final Dict currentDict = oldDict;
			runOnUiThread(new Runnable() {
				@Override
				public void run() {
					if (mScriptMode == SCRIPT_MODE.SCRIPT_MODE_ENGLISH) {
						mLessonView.setScript(Util.getStringValueForKey(
								kScriptKey, currentDict));
					} else {
						String localizedString = Util
								.getStringValueForKey(kLocalizedScriptKey,
										currentDict);
						if (localizedString == null
								|| localizedString.trim().compareTo("") == 0)
							return;

						localizedString = Util.localizedString(
								localizedString, mContext);
						mLessonView.setScript(localizedString);
					}
				}
			});
		}
	}

	private void startLessonProgress() {
		if (mLessonType == LESSON_TYPE.LESSON_TYPE_VOICE)
			playVoiceSound();
		startTimer();
		// The slider counts milliseconds, so a 60000 ms voice gives a maximum of 59999. The
		// duration is read after playVoiceSound has created the music.
		mSlider.setMax(getTotalDuration() - 1);
		updatePauseButton();
	}

	private void updatePauseButton() {
	}

	protected void playVoiceSound() {
		// Creates a new player on each start; the voice plays once, without looping.
		mMusic = new Cocos2dxMusic(this);
		mMusic.playBackgroundMusic(mCurrentLecture.getVoiceFileName(mStudyKey),
				false);

		mMusic.setCompletionListener(new OnCompletionListener() {

			@Override
			public void onCompletion(MediaPlayer mp) {
				LOG.d(TAG, "onCompletion");
				// The listener removes itself before ending the study.
				mMusic.setCompletionListener(null);
				studyFinishedAction();
			}

		});
	}

	private void startTimer() {
		if (mTimer == null) {
			Runnable r = new Runnable() {

				@Override
				public void run() {
					// Runs on an executor thread, so the UI work below is posted to the main
					// thread.
					mRunningTime += TIMER_INTERVAL;

					studyClearCheck();

					// finished: the ending (menu, toolbar) is UI work, so it runs on the main thread,
					// once: a lesson that the voice's completion already ended has no timer left
					if (getCurrentRunningTime() >= getTotalDuration()) {
						runOnUiThread(new Runnable() {
							@Override
							public void run() {
								if (mTimer != null)
									studyFinishedAction();
							}
						});
					} else {
						if (!mSliderIsTracking) {
							mHandler.post(new Runnable() {
								@Override
								public void run() {
									mSlider.setProgress(getCurrentRunningTime());
								}
							});
						}

						// the index work holds the lock that a seek (slider drag) takes
						synchronized (LessonViewActivity.this) {
							int keyTime = Util.getTimeMillisForKey(kTimeKey, mCurrentDict);

							// Example: entries at 0 and 5 s, index 0. The first tick applies entry
							// 0 and moves to entry 1, ticks before 5000 ms do nothing, and at 5000
							// ms entry 1 is applied.
							if (getCurrentRunningTime() >= keyTime) {

								// mOldDict keeps an entry from being applied twice if the index has
								// not moved on. The index then advances past the entry that was just
								// applied, and stays on the last entry once that is applied.
								if ((!mCurrentDict.equals(mOldDict))) {
									LOG.d(TAG, "data change : " + getCurrentRunningTime());

									changeData(mCurrentDict);
								}

								if (currentIndex < mDataArray.size() - 1)
									currentIndex++;
								mOldDict = mCurrentDict;
								mCurrentDict = (Dict) mDataArray.get(currentIndex);
							}
						}
					}

				}
			};
			mTimer = new ScheduledThreadPoolExecutor(2);
			mTimer.scheduleAtFixedRate(r, 0, TIMER_INTERVAL,
					TimeUnit.MILLISECONDS);

		}
	}

	private void changeData(final Dict actionDict) {

		// A full_action entry shows a full-screen overlay instead of the action label; during a
		// drag it falls through to the label branch.
		String actionName = Util.getStringValueForKey(kActionNameKey,
				actionDict);
		// if action is a full action view
		if (actionName != null && actionName.compareTo("full_action") == 0&& !mSliderIsTracking) {

			runOnUiThread(new Runnable() {
				@Override
				public void run() {
					mLessonView.setMainText("");
					mLessonView.setScript("");
					showActionView(actionDict);
				}
			});

		} else {

			// The label uses the localized action text when it resolves to non-empty text, and the
			// raw action_text otherwise.
			String localizedString = Util.localizedString(
					Util.getStringValueForKey(kActionLocalizedTextKey,
							actionDict), this);
			
			if (localizedString != null && localizedString.compareTo("") != 0) {
				runOnUiThread(new Runnable() {
					@Override
					public void run() {
						mLessonView.setAction(Util.getStringValueForKey(
								kActionNameKey, actionDict), Util.localizedString(
								Util.getStringValueForKey(kActionLocalizedTextKey,
										actionDict), mContext));
					}
				});
			} else {
				runOnUiThread(new Runnable() {
					@Override
					public void run() {

						mLessonView.setAction(Util.getStringValueForKey(
								kActionNameKey, actionDict), Util
								.getStringValueForKey(kActionTextKey, actionDict));
					}
				});
			}

			// Called with false, so the script comes from mCurrentDict, which is the entry the
			// timer passed in as actionDict.
			changeScriptData(false);

			// Stops any animation that an earlier animation_next entry started, before this entry
			// may start its own.
			checkShouldAnimation();

			if (Util.getStringValueForKey(kActionNameKey, actionDict) != null) {
				if (Util.getStringValueForKey(kActionNameKey, actionDict)
						.compareTo("animation_fixed") == 0&& !mSliderIsTracking) {
					runOnUiThread(new Runnable() {
						@Override
						public void run() {
							mLessonView.showAnimation(false);
						}
					});
				} else if (Util.getStringValueForKey(kActionNameKey, actionDict)
						.compareTo("animation_next") == 0&& !mSliderIsTracking) {
					
					runOnUiThread(new Runnable() {
						@Override
						public void run() {
							mLessonView.showAnimation(true);
						}
					});
					// Only animation_next marks its animation to be stopped when the next entry is
					// applied or the lesson pauses.
					mShouldStopAnimation = true;
				} else if (Util.getStringValueForKey(kActionNameKey, actionDict)
						.compareTo("animation_action") == 0&& !mSliderIsTracking) {
					runOnUiThread(new Runnable() {
						@Override
						public void run() {
							mLessonView.showAnimation(false);
						}
					});

				}
			}
		}

	}

	void changeScriptData(boolean isChanged) {

		final String text;

		Dict tempDict;
		// True is used by the flag button: by then the timer has moved mCurrentDict past the
		// applied entry, so the shown entry is mOldDict.
		if (isChanged)
			tempDict = mOldDict;
		else
			tempDict = mCurrentDict;

		if (mScriptMode == SCRIPT_MODE.SCRIPT_MODE_ENGLISH
				|| Settings.getUserLanguage(this) == LANGUAGE_OPTION.LANGUAGE_ENGLISH) {
			text = Util.getStringValueForKey(kScriptKey,
					tempDict);
		} else {

			// Falls back to the English script when the localized key is missing or blank, or
			// resolves to empty text.
			String localizeKey = Util.getStringValueForKey(
					kLocalizedScriptKey, tempDict);

			String localizedScript = null;
			if (localizeKey != null) {
				if (localizeKey.trim().compareTo("") != 0)
					localizedScript = Util.localizedString(localizeKey, this);
			}
			if (localizedScript == null || localizedScript.compareTo("") == 0) {
				localizedScript = Util.getStringValueForKey(
						kScriptKey, tempDict);
			}
			
			text = localizedScript;
		}

		// The text is chosen on the calling thread, which may be the timer's, and is only set on
		// the main thread.
		runOnUiThread(new Runnable() {
			@Override
			public void run() {
				mLessonView.setScript(text);
			}
		});

	}

	private void stopTimer() {
		// shutdown stops further ticks, and nulling the fields lets startTimer create fresh
		// executors later.
		if (mTimer != null) {
			mTimer.shutdown();
			mTimer = null;
		}
		if(mScriptTimer != null) {
			mScriptTimer.shutdown();
			mScriptTimer = null;
		}
	}

	protected void studyFinishedAction() {
		// Reached from the voice's completion listener, or from the timer once the position
		// reaches the duration; stopTimer nulls mTimer, so a finish step posted later does
		// nothing.
		LOG.d(TAG, "studyFinishedAction");
		
		studyFinishedWithComment(getString(R.string.lesson_finished_action_sheet_comment), true, mLessonView); 
	
		enableToolbarButtons(false);
		if (mMusic != null) {
			mMusic.stopBackgroundMusic();
		}
		this.stopTimer();
	}
		

	void setScriptMode(boolean mode) {
		if (mode) {
			mScriptMode = SCRIPT_MODE.SCRIPT_MODE_ENGLISH;
		} else {
			mScriptMode = SCRIPT_MODE.SCRIPT_MODE_MOTHER_TONGUE;
		}
	}

	void checkShouldAnimation() {
		if (mShouldStopAnimation) {
			mShouldStopAnimation = false;
			runOnUiThread(new Runnable() {
				@Override
				public void run() {
					mLessonView.stopAnimation(false);
					
				}
			});
		}
	}

	@Override
	public void onClick(View v) {
		int intervalTime = 0;
		if (v.getId() == R.id.prev_button) {
			intervalTime = -Util.SEEK_TIME;
		} else if (v.getId() == R.id.next_button) {
			intervalTime = Util.SEEK_TIME;
		}

		// The timer is stopped before the seek, and seekAction starts it again when its walk ends.
		this.stopTimer();
		int currentTime = getCurrentRunningTime() + intervalTime;
		// Clamps the target: below 0 becomes 0, and a target at or past the end becomes one second
		// before it, so a 60000 ms voice stepped to 61000 seeks to 59000.
		if (currentTime < 0) {
			currentTime = 0;
		} else if (currentTime >= getTotalDuration()) {
			currentTime = getTotalDuration() - 1000;
		}
		seekAction(currentTime);
	}

	private enum LESSON_TYPE {
		LESSON_TYPE_VOICE, LESSON_TYPE_CONJUGATION
	};

	protected String getSubTitle() {
		return mCurrentLecture.lectureSubTitle;
	}

	/**
	 * アクションビューをセット
	 * 
	 * @param dict
	 *            描画するアクションのDictionary
	 */
	public void showActionView(final Dict dict) {
		LOG.d(TAG, "showActionView");
		// The overlay covers the whole activity and is removed when its animation ends; the lesson
		// title then shows the subtitle.
		final ViewGroup parent = (ViewGroup) findViewById(R.id.lesson_view_activity);
		final ActionView actionView = new ActionView(this);
		actionView.setLayoutParams(new ViewGroup.LayoutParams(
				ViewGroup.LayoutParams.MATCH_PARENT,
				ViewGroup.LayoutParams.MATCH_PARENT));
		actionView.setMainLabelText(Util.getStringValueForKey(kActionTextKey,
				dict), Util.getStringValueForKey(kScriptKey, dict));
		parent.addView(actionView);

		Animation anim = AnimationUtils.loadAnimation(this,
				R.anim.action_view_anim);
		anim.setAnimationListener(new AnimationListener() {

			@Override
			public void onAnimationStart(Animation animation) {

			}

			@Override
			public void onAnimationEnd(Animation animation) {
				parent.removeView(actionView);
				mLessonView.setLessonTitleText(getSubTitle());
			}

			@Override
			public void onAnimationRepeat(Animation animation) {
			}
		});
		actionView.startAnimation(anim);
	}
}
