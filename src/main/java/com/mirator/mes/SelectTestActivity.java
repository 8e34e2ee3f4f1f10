/*
 * Runs a timed four-choice quiz, then shows the score and a result. The start button's fades
 * reveal the question area and call makeQuestion a second later. Each question is shown with
 * setQuestion, whose progress timer calls answerSelected(false) when time runs out; a tap calls
 * onClick, which stops that timer and calls answerSelected. After the result animation,
 * resultActionFinished asks for the next question or calls finishTest. finishTest grades the run,
 * counts the score up on the score view, then shows the result text, a stamp, and the parent's
 * finish menu.
 */
package com.mirator.mes;

import android.app.ActionBar;
import android.content.Context;
import android.content.Intent;
import android.media.MediaPlayer;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.mirator.mes.common.LOG;
import com.mirator.mes.common.Util;

import java.util.ArrayList;
import java.util.Timer;
import java.util.TimerTask;
import java.util.concurrent.ScheduledThreadPoolExecutor;
import java.util.concurrent.TimeUnit;

public class SelectTestActivity extends StudyActivity implements
		View.OnClickListener {

	private static final String TAG = "SelectTestActivity";

	private MediaPlayer soundRight;
	private MediaPlayer soundWrong;
	private MediaPlayer soundStamp;

	protected ImageButton mStartButton;
	protected LinearLayout mQuestionView;
	protected LinearLayout mButtonBaseView;
	protected TextView mQuestionLabel;
	protected ProgressBar mProgressView;
	private ImageView mRight;
	private ImageView mWrong;
	private FrameLayout mScoreView;
	private TextView mScoreLabel;
	private TextView mTotalLabel;
	private TextView mResultTextLabel;
	private ImageView mStampView;

	/**
	 * Number of questions in a run; resultActionFinished compares it with currentIndex, and the
	 * score view shows it as the total.
	 */
	int mTotalQuestions;
	protected int mRightAnswers;
	/**
	 * Index 0 to 3 of the correct button; onClick compares the tapped view's id with it, and
	 * answerResult highlights the button at this index.
	 */
	protected int mAnswerIndex;
	/**
	 * Value shown while the score counts up; only the mTimer task changes it after showTestResult
	 * zeroes it.
	 */
	private int mScore;

	protected Handler mHandler = new Handler();
	/**
	 * Non-null only while a question is open; onClick and stopCurrentQuestion use that as the sign
	 * that the question still takes an answer.
	 */
	protected ScheduledThreadPoolExecutor mProgressTimer;
	private ScheduledThreadPoolExecutor mTimer;

	/**
	 * Tick period in milliseconds for both timers; the progress task also adds it to the bar on
	 * each tick.
	 */
	private static final int PROGRESS_UPDATE_RATE = 100;
	/**
	 * Time limit per question, on the same scale as the progress bar, since ticks add
	 * PROGRESS_UPDATE_RATE to the bar until it reaches this value.
	 */
	protected int mQuestionTime;

	/**
	 * Grade for the finished run; resetTest sets NONE and studyClearCheck replaces it only when a
	 * study key is present.
	 */
	protected Util.STUDY_STATUS mStudyStatus;

	protected Context mContext;

	// ///////////////////////////////////////////////////////////////////////
	// life cycle.
	// ///////////////////////////////////////////////////////////////////////
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setContentView(R.layout.voca_test_activity_free);

		// set title.
		Intent intent = getIntent();
		// The action bar title comes from the "task_title" extra of the launching intent.
		String taskTitle = intent.getStringExtra("task_title");
		ActionBar bar = getActionBar();
		bar.setTitle(taskTitle);

		// set member variables.
		mContext = this;
		soundRight = MediaPlayer.create(this, R.raw.right);
		soundRight.setVolume(0.3f, 0.3f);
		soundWrong = MediaPlayer.create(this, R.raw.wrong);
		soundWrong.setVolume(0.3f, 0.3f);
		soundStamp = MediaPlayer.create(this, R.raw.stamp);

		mStartButton = (ImageButton) findViewById(R.id.start_button);
		// A tap fades the start button out and the question view in; the next step waits for the
		// fade-in to end.
		mStartButton.setOnClickListener(new View.OnClickListener() {

					public void onClick(View buttonView) {
						Animation ani = AnimationUtils.loadAnimation(mContext,R.anim.fade_out);
						mStartButton.startAnimation(ani);

						Animation ani2 = AnimationUtils.loadAnimation(mContext,R.anim.fade_in);
						ani2.setAnimationListener(new Animation.AnimationListener() {

									public void onAnimationStart(
											Animation animation) {
									}

									public void onAnimationRepeat(
											Animation animation) {
									}

									public void onAnimationEnd(
											Animation animation) {
										mButtonBaseView
												.setVisibility(View.VISIBLE);
										mQuestionView
												.setVisibility(View.VISIBLE);
										mStartButton
												.setVisibility(View.INVISIBLE);

										// post delay
										TimerTask timer = new TimerTask() {

															public void run() {

																if (mHandler != null) {
																	mHandler.post(new Runnable() {

																				public void run() {
																					startTestButtonTouched();
																				}
																			});
																}
															}
														};

										Timer t = new Timer();
										t.schedule(timer, 1000);
									}
								});
						mQuestionView.startAnimation(ani2);
					}
				});

		mQuestionView = (LinearLayout) findViewById(R.id.question_view);
		// The finish menu opened by studyFinishedWithComment is shown as a context menu for this
		// view, so it has to be registered here.
		registerForContextMenu(mQuestionView);
		mQuestionLabel = (TextView) findViewById(R.id.question_label);

		mProgressView = (ProgressBar) findViewById(R.id.test_progress_bar);
		mButtonBaseView = (LinearLayout) findViewById(R.id.button_base_view);
		mRight = (ImageView) findViewById(R.id.right);
		mWrong = (ImageView) findViewById(R.id.wrong);

		mScoreView = (FrameLayout) findViewById(R.id.score_view);
		mScoreLabel = (TextView) findViewById(R.id.score_label);
		mTotalLabel = (TextView) findViewById(R.id.total_label);
		mResultTextLabel = (TextView) findViewById(R.id.result_text_label);
		mStampView = (ImageView) findViewById(R.id.stamp_view);

		Button button;
		// All four answer buttons share this activity as listener; onClick tells them apart by id.
		for (int i = 0; i < 4; i++) {
			button = getButton(i);
			button.setOnClickListener(this);
		}

	}

	@Override
	protected void onResume() {
		super.onResume();
		// Each resume starts from a fresh test showing the start button, so a run paused by
		// onPause is not continued.
		resetTest();
	}

	@Override
	protected void onPause() {
		super.onPause();

		// Stops the countdown so no timeout answer arrives while the activity is not shown.
		stopCurrentQuestion();
	}

	@Override
	protected void onDestroy() {
		// nullify handler so pending timer tasks stop posting.
		mHandler = null;
		// A score count-up still running stops here, since its own shutdown needs mHandler.
		ScheduledThreadPoolExecutor timer = mTimer;
		if (timer != null)
			timer.shutdown();
		soundRight.release();
		soundWrong.release();
		soundStamp.release();
		super.onDestroy();
	}

	// ////////////////////////////////////////////////////////////////////
	// user interfaces.
	// ////////////////////////////////////////////////////////////////////
	
	private void stopCurrentQuestion() {
		// Buttons are disabled only when a countdown was running; when it has already ended, the
		// timeout path disables them itself.
		if (mProgressTimer != null) {
			mProgressTimer.shutdown();
			mProgressTimer = null;
			enableButtons(false);
		}
	}

	@Override
	public void onClick(View view) {
		// A tap after the countdown ran out is ignored; the timeout already answers the question.
		if (mProgressTimer == null)
			return;
		// stop progress timer.
		stopCurrentQuestion();

		// Any button whose id differs from the correct one counts as a wrong answer.
		if (view.getId() == getButtonId(mAnswerIndex)) {
			answerSelected(true);
		} else {
			answerSelected(false);
		}
	}

	// ///////////////////////////////////////////////////////////////////////
	// test actions.
	// ///////////////////////////////////////////////////////////////////////

	protected void resetTest() {
		// reset.
		mRightAnswers = 0;
		// currentIndex belongs to the parent; resultActionFinished measures questions left from
		// it.
		currentIndex = 0;
		// With a null study key, studyClearCheck leaves this NONE, and showTextResult's final
		// branch then applies.
		mStudyStatus = Util.STUDY_STATUS.STUDY_STATUS_NONE;
		mScore = 0;

		// hide score view and show start button.
		Animation ani = AnimationUtils.loadAnimation(mContext, R.anim.fade_out);
		ani.setAnimationListener(new Animation.AnimationListener() {
			public void onAnimationStart(Animation animation) {
			}

			public void onAnimationRepeat(Animation animation) {
			}

			public void onAnimationEnd(Animation animation) {
				mScoreView.setVisibility(View.INVISIBLE);
			}
		});
		mScoreView.startAnimation(ani);

		Animation ani2 = AnimationUtils.loadAnimation(mContext, R.anim.fade_in);
		// Fill-after keeps the start button at the end of its fade-in.
		ani2.setFillAfter(true);
		mStartButton.startAnimation(ani2);
		mButtonBaseView.setVisibility(View.INVISIBLE);
		mQuestionView.setVisibility(View.INVISIBLE);
	}

	protected void finishTest() {
		// Grading runs first so mStudyStatus is set before showTextResult and
		// showStampFinishedAction read it.
		studyClearCheck();
		showTestResult();
	}

	private void showTestResult() {
		// hide question view.
		mQuestionView.setVisibility(View.INVISIBLE);
		mQuestionLabel.setText("");
		mRight.setVisibility(View.INVISIBLE);
		mWrong.setVisibility(View.INVISIBLE);

		// clear progress bar.
		mProgressView.setProgress(0);

		// clear buttons.
		Button button;
		for (int i = 0; i < 4; i++) {
			button = getButton(i);
			button.setText("");
		}

		// initial score.
		mScoreLabel.setText("0");
		// Only the total is set now; the score label counts up from "0" later.
		String total = " / " + mTotalQuestions;
		mTotalLabel.setText(total);
		mScore = 0;

		// show animation.
		Animation ani = AnimationUtils.loadAnimation(mContext, R.anim.fade_in);
		// Half a second passes before the score view fades in.
		ani.setStartOffset(500);
		ani.setAnimationListener(new Animation.AnimationListener() {
			public void onAnimationStart(Animation animation) {
			}

			public void onAnimationRepeat(Animation animation) {
			}

			public void onAnimationEnd(Animation animation) {
				mScoreView.setVisibility(View.VISIBLE);

				// Runs every 100 ms off the main thread. With 3 right answers the ticks post 0, 1,
				// 2 and 3; the fifth tick sees mScore 4 > 3, stops the timer and posts
				// showTextResult, about 400 ms after the first tick.
				Runnable command = new Runnable() {
					public void run() {
						// score counted up to the right answers.
						if (mScore > mRightAnswers) {
							// finished;
							if (mHandler != null) {
								// This shutdown is skipped when mHandler is null; onDestroy has
								// then shut the timer down.
								mTimer.shutdown();
								mTimer = null;

								mHandler.post(new Runnable() {
									public void run() {
										showTextResult();
									}
								});
							}
						} else {
							// Counted on this thread, so ticks that pass while the main thread is
							// busy can't count past the right answers.
							final int score = mScore++;
							if (mHandler != null) {
								mHandler.post(new Runnable() {
									public void run() {
										mScoreLabel.setText("" + score);
									}
								});
							}
						}
					}
				};

				// A fresh executor for each result screen; the task itself shuts it down and nulls
				// mTimer when the count is done.
				mTimer = new ScheduledThreadPoolExecutor(2);
				mTimer.scheduleAtFixedRate(command, 0, PROGRESS_UPDATE_RATE,
						TimeUnit.MILLISECONDS);
			}
		});
		mScoreView.startAnimation(ani);
	}

	private void showTextResult() {
		LOG.d(TAG, "showTextResult");
		String resultText;

		// Maps the grade to a label; any status not named here, NONE included, falls to
		// "Perfect!".
		if (mStudyStatus == Util.STUDY_STATUS.STUDY_STATUS_NOT_CLEARED) {
			resultText = "Not Cleared";
		} else if (mStudyStatus == Util.STUDY_STATUS.STUDY_STATUS_CLEAR) {
			resultText = "Cleared";
		} else if (mStudyStatus == Util.STUDY_STATUS.STUDY_STATUS_GOOD) {
			resultText = "Good!";
		} else if (mStudyStatus == Util.STUDY_STATUS.STUDY_STATUS_EXCELLENT) {
			resultText = "Excellent!";
		} else {
			resultText = "Perfect!";
		}

		mResultTextLabel.setText(resultText);

		Animation ani = AnimationUtils.loadAnimation(mContext, R.anim.fade_in);
		ani.setStartOffset(500);
		ani.setDuration(200);
		ani.setFillAfter(true);
		ani.setAnimationListener(new Animation.AnimationListener() {

			public void onAnimationStart(Animation animation) {
			}

			public void onAnimationRepeat(Animation animation) {
			}

			public void onAnimationEnd(Animation animation) {
				LOG.d(TAG, "onAnimationEnd");
				showStamp();
			}
		});

		mResultTextLabel.startAnimation(ani);
	}

	protected void resultViewTransform() {

	}

	private void showStamp() {
		LOG.d(TAG, "showStamp");

		Animation ani = AnimationUtils.loadAnimation(mContext,
				R.anim.stamp_anim);
		// The stamp starts one second after the result text's fade-in ends, and fill-after keeps
		// it in its final state.
		ani.setStartOffset(1000);
		ani.setFillAfter(true);
		ani.setAnimationListener(new Animation.AnimationListener() {

			public void onAnimationStart(Animation animation) {
			}

			public void onAnimationRepeat(Animation animation) {
			}

			public void onAnimationEnd(Animation animation) {
				soundStamp.start();

				// One second after the stamp sound starts, the finish menu is requested on the
				// main thread; nothing happens once onDestroy has nulled mHandler.
				TimerTask timer = new TimerTask() {

									public void run() {
										if (mHandler != null) {
											mHandler.post(new Runnable() {
												public void run() {
													showStampFinishedAction();
												}
											});
										}
									}
								};

				Timer t = new Timer();
				t.schedule(timer, 1000);
			}
		});

		mStampView.startAnimation(ani);
	}

	private void showStampFinishedAction() {
		String comment;
		boolean cleared = false;

		// Compares by declaration order of STUDY_STATUS, so CLEAR and every status declared after
		// it count as cleared.
		if (mStudyStatus.ordinal() >= Util.STUDY_STATUS.STUDY_STATUS_CLEAR.ordinal()) {
			comment = Util.localizedString("test_clear_action_sheet_comment",
					this);
			cleared = true;
		} else {
			comment = Util.localizedString(
					"test_not_clear_action_sheet_comment", this);
		}

		// Passed on as the view whose registered context menu shows the finish choices.
		if (mQuestionView != null)
			studyFinishedWithComment(comment, cleared, mQuestionView);
	}

	// ////////////////////////////////////////////////////////////////////
	// studying actions.
	// ////////////////////////////////////////////////////////////////////
	@Override
	protected void resetLesson() {
		resetTest();
	}

	@Override
	protected void startLesson() {
		resetTest();
	}

	@Override
	protected void studyClearCheck() {
		// Unlike the parent, grades by answer rate instead of stepping START to IN_PROGRESS;
		// without a study key nothing is stored and mStudyStatus is left as it was.
		if (mStudyKey != null) {
			Util.STUDY_STATUS currentStatus = mCurrentLecture
					.getStudyStatus(mStudyKey);

			mStudyStatus = getNewStudyStatus();

			// The stored status only ever rises; a weaker rerun does not lower it, though
			// mStudyStatus still shows this run's grade.
			if (mStudyStatus.ordinal() > currentStatus.ordinal()) {
				mCurrentLecture.setStudyStatus(mStudyStatus, mStudyKey);
			}
		}
	}

	private Util.STUDY_STATUS getNewStudyStatus() {
		// Double division, so 9 of 10 gives 0.9, which is EXCELLENT. If mTotalQuestions is 0 the
		// rate is NaN or infinite; 0/0 gives NaN, which fails every check and stays NOT_CLEARED.
		double rate = (double) mRightAnswers / mTotalQuestions;
		// Thresholds are checked from the top: 7 of 10 gives 0.7, which fails 1.0, 0.9 and 0.8 and
		// passes 0.6, so CLEAR; 5 of 10 stays NOT_CLEARED.
		Util.STUDY_STATUS status = Util.STUDY_STATUS.STUDY_STATUS_NOT_CLEARED;

		if (rate >= 1.0) {
			status = Util.STUDY_STATUS.STUDY_STATUSE_PERFECT;
		} else if (rate >= 0.9) { // 90%
			status = Util.STUDY_STATUS.STUDY_STATUS_EXCELLENT;
		} else if (rate >= 0.8) { // 80%
			status = Util.STUDY_STATUS.STUDY_STATUS_GOOD;
		} else if (rate >= 0.6) { // 60%
			status = Util.STUDY_STATUS.STUDY_STATUS_CLEAR;
		}

		LOG.d(TAG, "study status - rate / status : " + rate + " / " + status);

		return status;
	}

	// ////////////////////////////////////////////////////////////////////
	// quiz actions.
	// ////////////////////////////////////////////////////////////////////

	protected void makeQuestion() {

	}

	/**
	 * Reached from onClick after a tap and, with false, from the progress task on timeout; either
	 * way the next question starts only after the result animation.
	 */
	protected void answerSelected(boolean rightAnswer) {
		LOG.d(TAG, "right answer selected ? " + rightAnswer);

		if (rightAnswer) {
			mRightAnswers++;
			soundRight.start();
		} else {
			soundWrong.start();
		}

		answerResult(rightAnswer);
	}

	private void answerResult(final boolean right) {

		View view;

		if (right) {
			view = mRight;
		} else {
			view = mWrong;
		}

		// Always the button holding the correct answer, marked selected and animated after a wrong
		// answer or a timeout; its selection is undone when the result animation ends.
		final Button clicked = getButton(mAnswerIndex);
		
		if (!right) {
			clicked.setSelected(true);
			Animation ani = AnimationUtils.loadAnimation(mContext,
					R.anim.wrong_answer_button_anim);
			clicked.startAnimation(ani);
		}

		Animation rightAnim = AnimationUtils.loadAnimation(mContext,
				R.anim.answer_result);
		rightAnim.setAnimationListener(new Animation.AnimationListener() {
			public void onAnimationStart(Animation animation) {
			}

			public void onAnimationRepeat(Animation animation) {
			}

			public void onAnimationEnd(Animation animation) {
				// The next step waits until the right or wrong mark has finished animating.
				resultActionFinished();
				
				if (!right) {
					clicked.setSelected(false);
				}
			}
		});

		view.startAnimation(rightAnim);
	}

	private void resultActionFinished() {
		// Any count of zero or below ends the test.
		int leftQuestions = mTotalQuestions - currentIndex;

		if (leftQuestions > 0) {
			makeQuestion();
		} else {
			finishTest();
		}
	}

	protected void startTestButtonTouched() {
		// makeQuestion has no body here, so the start button only produces questions when it is
		// overridden.
		makeQuestion();
	}

	protected void enableButtons(boolean enable) {
		Button button;
		for (int i = 0; i < 4; i++) {
			button = getButton(i);
			button.setEnabled(enable);
		}
	}

	protected Button getButton(int index) {
		int id = getButtonId(index);
		Button button = (Button) findViewById(id);

		return button;
	}

	protected int getButtonId(int index) {
		// Indices other than 0 to 3 return 0.
		int id = 0;

		switch (index) {
		case 0:
			id = R.id.button_0;
			break;
		case 1:
			id = R.id.button_1;
			break;
		case 2:
			id = R.id.button_2;
			break;
		case 3:
			id = R.id.button_3;
			break;
		}
		return id;
	}

	protected void setQuestion(String question, ArrayList<String> examples) {
		Button button;

		for (int i = 0; i < 4; i++) {
			button = getButton(i);
			String example = null;

			// Examples past the fourth are ignored; buttons without an example are hidden and
			// given null text.
			if (i < examples.size()) {
				example = examples.get(i);
				example = example.trim();
				button.setVisibility(View.VISIBLE);
			} else {
				button.setVisibility(View.INVISIBLE);
			}

			button.setText(example);
		}
		mQuestionLabel.setText(question);

		// Buttons are enabled and the bar reset before the countdown starts, so each question
		// begins at zero with taps accepted.
		enableButtons(true);

		mProgressView.setProgress(0);

		// Ends any earlier countdown so two tasks never advance the bar or time out the same
		// question.
		if (mProgressTimer != null) {
			mProgressTimer.shutdown();
			mProgressTimer = null;
		}

		Runnable command = new Runnable() {
			public void run() {
				// Reads the bar's current value and adds one tick; with mQuestionTime 5000 the
				// limit is reached after about 50 ticks, roughly five seconds.
				int progress = mProgressView.getProgress()
						+ PROGRESS_UPDATE_RATE;
				
				// On reaching the limit, the task clamps progress, ends the timer and nulls it
				// before answering, so a later tap sees no open question in onClick.
				if (progress >= mQuestionTime) {
					progress = mQuestionTime;
					
					mProgressTimer.shutdown();
					mProgressTimer = null;

					// answerSelected touches views and sounds, so the timeout answer runs on the
					// main thread.
					runOnUiThread(new Runnable() {
						public void run() {
							// disable buttons.
							enableButtons(false);
							answerSelected(false);
						}
					});
				}

				final int finalProgress = progress;

				if (mHandler != null) {
					mHandler.post(new Runnable() {
						public void run() {
							mProgressView.setProgress(finalProgress);
						}
					});
				}
			}
		};

		// Ticks begin at once with no delay; the first tick already adds PROGRESS_UPDATE_RATE.
		mProgressTimer = new ScheduledThreadPoolExecutor(2);
		mProgressTimer.scheduleAtFixedRate(command, 0, PROGRESS_UPDATE_RATE,
				TimeUnit.MILLISECONDS);
	}
}
