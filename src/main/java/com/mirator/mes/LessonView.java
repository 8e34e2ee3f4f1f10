/*
 * Draws a lesson screen: a main text label and a script label, an animated teacher image, and a
 * video with a skip button. The main view starts hidden at alpha 0. moviePlayMode hides it again
 * and shows the video, and the next setAction reveals it through mIsViewsHidden.
 * loadTeacherAnimation must pick a teacher drawable before showAnimation can fade the teacher in,
 * and stopAnimation fades it out and clears mIsAnimating. stopMovie takes the video view out of
 * the layout, and moviePlayMode puts it back at child index 1. isMoviePlaying is judged by the
 * video view's visibility.
 */
package com.mirator.mes;

import android.content.Context;
import android.graphics.drawable.AnimationDrawable;
import android.media.MediaPlayer;
import android.util.AttributeSet;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.MediaController;
import android.widget.TextView;
import android.widget.VideoView;

import com.mirator.mes.common.LOG;

public class LessonView extends LinearLayout {
	
	private static final String TAG = "LessonView";
	
	/**
	 * Action names passed to setAction. Of these, this class compares only against kAction_Stay
	 * and kAction_Fade_In.
	 */
	public static final String kAction_Animation = "animation_action";
	public static final String kAction_To_Next = "animation_next";
	public static final String kAction_Fixed = "animation_fixed";
	public static final String kAction_Stay = "stay";
	public static final String kAction_Fade_In = "fade_in";
	public static final String kAction_Play_Movie = "play_movie";
	public static final String kAction_Full_Action = "full_action";
	
	private Context mContext;
	private FrameLayout mMainView;
	private TextView mMainLabel;
	private TextView mScriptLabel;
	private ImageView mAnimatedView;
	/**
	 * Set only by showAnimation, which needs mAnimation, and cleared when the fade-out in
	 * stopAnimation ends.
	 */
	private boolean mIsAnimating;
	/**
	 * When true, the next setAction restores the main view's alpha before applying the action.
	 */
	private boolean mIsViewsHidden;
	private VideoView mVideoView;
	AnimationDrawable mAnimation;
	private ImageButton mSkipButton;

	public LessonView(Context context, AttributeSet attrs) {
		super(context, attrs);
		mContext = context;
		LayoutInflater inflater = LayoutInflater.from(mContext);
		inflater.inflate(R.layout.lesson_view, this);
		mMainView = (FrameLayout)findViewById(R.id.MainView);
		mMainLabel = (TextView)findViewById(R.id.MainLabel);
		mScriptLabel = (TextView)findViewById(R.id.ScriptLabel);
		mAnimatedView = (ImageView)findViewById(R.id.animation_view);
		mIsViewsHidden = true;
		mMainView.setAlpha(0);
		mVideoView = (VideoView)findViewById(R.id.VideoView);
		mVideoView.setOnErrorListener(new MediaPlayer.OnErrorListener() {
			
			@Override
			public boolean onError(MediaPlayer mp, int what, int extra) {
				Log.d(TAG, "VideoView error : " + what + "extra : " + extra);
				// Returning true marks the error as handled, so VideoView shows no error dialog of
				// its own.
				return true;
			}
		});
		
		mVideoView.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
			
			@Override
			public void onPrepared(MediaPlayer mediaPlayer) {
				Log.d(TAG, "VideoView prepared");
				// Playback starts once the media is ready, even though playMovie also calls start
				// before preparation.
				mVideoView.start();
			}
		});
		
		mSkipButton = (ImageButton)findViewById(R.id.skip_button);
	}
	
	public void loadTeacherAnimation(String lectureTeacher) {
		LOG.d(TAG, "loadAnimation :"+lectureTeacher);
		// A resourceId of 0 means the name matched none of the three teachers.
		int resourceId = 0;
		if (null != lectureTeacher) {
			if (lectureTeacher.compareTo("teacher_virginia") == 0) {
				resourceId = R.drawable.teacher_anim_list_virginia;
			} else if (lectureTeacher.compareTo("teacher_natalie") == 0) {
				resourceId = R.drawable.teacher_anim_list_natalie;
			} else if (lectureTeacher.compareTo("teacher_claire") == 0) {
				resourceId = R.drawable.teacher_anim_list_claire;
			}
			
			// An unknown or null teacher leaves mAnimation as it was, possibly null, and
			// showAnimation then shows no teacher.
			if (resourceId > 0) {
				mAnimatedView.setBackgroundResource(resourceId);
				mAnimation = (AnimationDrawable)mAnimatedView.getBackground();
			}
		}
	}
	
	/**
	 * This clears both labels and hides the teacher, but the teacher drawable is not stopped here.
	 */
	public void resetLessonView() {
		setMainText(null);
		setScript(null);
		mAnimatedView.setVisibility(View.INVISIBLE);
	}
	
	/**
	 * Sets the lesson title text.
	 * @param lessonTitle the lesson title
	 */
	public void setLessonTitleText(String lessonTitle) {
		TextView lessonTitleLabel = (TextView)findViewById(R.id.LessonTitle);
		lessonTitleLabel.setText(lessonTitle);
	}
	
	/**
	 * Sets the text.
	 * 
	 * @param text the new text
	 */
	public void setMainText(String text) {
		mMainLabel.setText(text);
	}
	
	public void setScript(String text) {
		mScriptLabel.setText(text);
	}
	
	public void showSubViews() {
		mMainView.setAlpha(1);
		mIsViewsHidden = false;
	}
	
	public void moviePlayMode() {
		// A movie played again (study again, or after a pause) gets back the view that the last
		// one removed, and the next action reveals the hidden main view again.
		if (mVideoView.getParent() == null)
			addView(mVideoView, 1);
		// Hiding the main view here makes the next setAction show it again through showSubViews.
		mIsViewsHidden = true;
		mMainView.setAlpha(0);
		mVideoView.setVisibility(View.VISIBLE);
		mSkipButton.setVisibility(View.VISIBLE);
	}
	
	public void hideSubViews() {
		// Only the flag and a fade-out animation are applied; the next setAction sets the view's
		// alpha back to 1.
		mIsViewsHidden = true;
		Animation anim = AnimationUtils.loadAnimation(mContext, R.anim.fade_out);
		mMainView.startAnimation(anim);
	}
	
	/**
	 * With a null action, the text is cleared and a visible label fades out. kAction_Stay keeps
	 * the current text. kAction_Fade_In sets the text and fades the label in. Any other name just
	 * sets the text with no animation. For example, setAction("fade_in", "Hi") shows "Hi" and then
	 * runs the fade_in animation.
	 */
	public void setAction(String actionName, String actionText) {
		if (mIsViewsHidden) {
			showSubViews();
		}

		if (actionName == null) {
			setMainText("");
		} else if (actionName.compareTo(kAction_Stay) != 0) {
			setMainText(actionText);
		}
		
		boolean doAnimation = false;
		boolean fadeIn = false;
		if (actionName != null) {
			if (actionName.compareTo(kAction_Fade_In) == 0) {
				if (mMainLabel.getAlpha() > 0) {
					mMainLabel.setAlpha(0);
				}
				doAnimation = true;
				fadeIn = true;
			}
		} else {
			if (mMainLabel.getAlpha() > 0) {
				doAnimation = true;
			}
		}
		
		if (doAnimation) {
			if (fadeIn) {
				mMainLabel.setAlpha(1);
			}
			Animation anim;
			if (fadeIn) {
				anim = AnimationUtils.loadAnimation(mContext, R.anim.fade_in);
			} else {
				anim = AnimationUtils.loadAnimation(mContext, R.anim.fade_out);
			}
			mMainLabel.startAnimation(anim);
		}
	}
	
	public void stopAnimation(boolean delay) {
		if (null != mAnimatedView) {
			if (mIsAnimating) {
				// The teacher fades from its current view alpha to 0 over 500 ms. With delay, the
				// fade starts after 2500 ms, so it ends 3000 ms after the call. Nothing happens
				// unless the teacher is animating.
				Animation animation = new AlphaAnimation(mAnimatedView.getAlpha(), 0f);
				animation.setDuration(500);
				animation.setFillAfter(true);
				
				if (delay) {
					animation.setStartOffset(2500);
				}
				
				animation.setAnimationListener(new Animation.AnimationListener() {

					@Override
					public void onAnimationEnd(Animation animation) {
						// mIsAnimating can only be true after showAnimation, which requires
						// mAnimation, so mAnimation is set here.
						mAnimation.stop();
						mAnimatedView.setVisibility(View.INVISIBLE);
						mIsAnimating = false;
					}

					@Override
					public void onAnimationRepeat(Animation animation) {
					}

					@Override
					public void onAnimationStart(Animation animation) {
					}
					
				});
				
				mAnimatedView.startAnimation(animation);
			}
		}
	}
	
	public void lessonViewSeekAction() {
		// A seek hides the teacher at once, with no start offset.
		stopAnimation(false);
	}
	
	public void showAnimation(final boolean stopNext) {
		if (null != mAnimatedView && null != mAnimation) {
			mIsAnimating = true;
			// stopAnimation and resetLessonView leave the teacher invisible
			mAnimatedView.setVisibility(View.VISIBLE);
			mAnimation.start();
			// The teacher fades in to 0.8 alpha over 500 ms and holds it. Unless stopNext is set,
			// the delayed fade-out follows, so the teacher is gone about 3.5 s after the call.
			// Without a loaded teacher, nothing happens.
			Animation animation = new AlphaAnimation(0f, 0.8f);
			animation.setDuration(500);
			animation.setFillAfter(true);
			
			animation.setAnimationListener(new Animation.AnimationListener() {
				@Override
				public void onAnimationEnd(Animation animation) {
					if (!stopNext) {
						stopAnimation(true);
					}
				}

				@Override
				public void onAnimationRepeat(Animation animation) {
				}

				@Override
				public void onAnimationStart(Animation animation) {
				}
				
			});
			
			mAnimatedView.startAnimation(animation);
		}
	}
	
	public void playMovie(String filePath) {
		// A new controller is made and anchored to the video on every call.
		MediaController mediaController = new MediaController(mContext);
		mediaController.setAnchorView(mVideoView);
		mVideoView.setMediaController(mediaController);
		mVideoView.setVideoPath(filePath);
		mVideoView.requestFocus();
		mVideoView.start();
	}
	
	public void stopMovie() {
		if (mVideoView != null) {
			// a movie still preparing or paused is stopped too, so its prepared callback cannot
			// start it after a skip
			if (isMoviePlaying()) {
				// stopPlayback releases the media player, so a later movie needs a fresh playMovie
				// call.
				mVideoView.stopPlayback();
				// The video view is removed from the layout; moviePlayMode adds it back for a later
				// movie.
				removeVideoView();
			}
		}
	}
	
	public void removeVideoView() { 
		if (mVideoView != null) {
			// Hiding before removal makes isMoviePlaying report false afterwards.
			mVideoView.setVisibility(View.INVISIBLE);
			removeView(mVideoView);
		}
	}
	
	public void hideSkipButton() {
		mSkipButton.setVisibility(View.INVISIBLE);
	}
	
	public void setSkipListener(OnClickListener listener) {
		mSkipButton.setOnClickListener(listener);
	}
	
	public void setCompletionListener(MediaPlayer.OnCompletionListener listener) {
		mVideoView.setOnCompletionListener(listener);
	}
	
	public void skipAction() {
		stopMovie();
		hideSkipButton();
	}
	
	public int getCurrentPlaybackTime() {
		// The position is in milliseconds.
		return mVideoView.getCurrentPosition();
	}
	
	public boolean isMoviePlaying() {
		// This stays true from moviePlayMode until removeVideoView, including while the video is
		// preparing or paused.
		return (mVideoView != null && mVideoView.getVisibility() == View.VISIBLE);
	}
}
