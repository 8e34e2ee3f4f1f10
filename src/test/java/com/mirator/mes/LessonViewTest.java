/*
 * Tests the lesson player screen: the intro movie and skip, the timed script driven by the voice
 * track, next, prev, pause, the language flag, the end-of-lesson menu and the saved study status.
 * Robolectric's fake media player supplies the voice length, and the test moves the main looper
 * clock to make it play. A lesson timer on its own thread posts label changes back, so checks poll
 * with waitUntil while running frames. open reaches LessonViewActivity the way the task list does,
 * and tearDown stops its timers.
 */
package com.mirator.mes;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.graphics.drawable.AnimationDrawable;
import android.os.Looper;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListAdapter;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.VideoView;

import com.mirator.mes.common.Util;
import com.mirator.mes.data.DBOpenHelper;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowChoreographer;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowMediaPlayer;

import java.time.Duration;
import java.util.Locale;
import java.util.concurrent.TimeUnit;
import java.util.function.BooleanSupplier;

@RunWith(RobolectricTestRunner.class)
public class LessonViewTest {

	ActivityController<LessonViewActivity> mController;
	LessonViewActivity mActivity;

	@Before
	public void setUp() {
		// By default both the voice and the movie report 12 s; one test raises this to 20 s.
		ShadowMediaPlayer.setMediaInfoProvider(dataSource -> new ShadowMediaPlayer.MediaInfo(12000, 0));
		// frames come only as the test moves the clock (a free-running one moves it, and the voice)
		ShadowChoreographer.setPaused(true);
		// A 1 ms frame delay lets frame() run exactly one pending frame with a 1 ms idle.
		ShadowChoreographer.setFrameDelay(Duration.ofMillis(1));
	}

	// business_01's task list (as LessonsActivity opens it); rows 2-4: intro, practice, test
	void open(int row) {
		Robolectric.buildActivity(MainActivity.class).setup();
		LectureDetailActivity detail = Robolectric.buildActivity(LectureDetailActivity.class,
				new Intent().putExtra("lectureKey", "business_01")).setup().get();
		detail.getListView().performItemClick(null, row, 0);
		// The started intent must target the lesson screen before that screen is built from it.
		Intent intent = shadowOf(detail).getNextStartedActivity();
		assertEquals(LessonViewActivity.class.getName(), intent.getComponent().getClassName());
		mController = Robolectric.buildActivity(LessonViewActivity.class, intent).setup();
		mActivity = mController.get();
	}

	// stops the lesson's timers, which would post into the next test
	@After
	public void tearDown() {
		mController.pause().stop().destroy();
	}

	// the lesson timer runs on its own thread against the player's (Robolectric's) clock
	void advance(int ms) {
		// Only moving the looper clock advances the fake players' positions. The timer thread then
		// reads the new time and posts the matching entry.
		ShadowLooper.idleMainLooper(ms, TimeUnit.MILLISECONDS);
	}

	void waitUntil(BooleanSupplier done) throws InterruptedException {
		// Polls for up to 5 s of wall time, running one frame every 50 ms so the timer's posts
		// take effect. It returns quietly on timeout, and each caller asserts afterwards.
		long end = System.currentTimeMillis() + 5000;
		while (!done.getAsBoolean() && System.currentTimeMillis() < end) {
			Thread.sleep(50);
			frame();
		}
	}

	// runs what the timers posted (behind a pending layout, so one 1 ms frame)
	void frame() {
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1));
	}

	String text(int id) {
		return ((TextView) mActivity.findViewById(id)).getText().toString();
	}

	void await(int id, String expected) throws InterruptedException {
		waitUntil(() -> expected.equals(text(id)));
		assertEquals(expected, text(id));
	}

	Util.STUDY_STATUS status(String task) {
		// Reads the status through a fresh helper that is closed right after, so it sees what the
		// activity saved to the database.
		DBOpenHelper db = new DBOpenHelper(mActivity);
		Util.STUDY_STATUS status = db.getLecture("business_01").getStudyStatus(task);
		db.close();
		return status;
	}

	void click(int id) {
		mActivity.findViewById(id).performClick();
		frame();
	}

	boolean playing() {
		return mActivity.mMusic.isBackgroundMusicPlaying();
	}

	// the end-of-lesson menu: picks the item titled title
	void choose(String title, int count) throws InterruptedException {
		// Waits for the menu dialog, then runs one frame so its list exists before reading it.
		waitUntil(() -> ShadowDialog.getLatestDialog() != null);
		frame();
		ListAdapter items = ((AlertDialog) ShadowDialog.getLatestDialog()).getListView().getAdapter();
		assertEquals(count, items.getCount());
		for (int i = 0; i < count; i++) {
			MenuItem item = (MenuItem) items.getItem(i);
			// Item ids run from 0 in list order, so each item's position and id must agree.
			assertEquals(i, item.getItemId());
			if (item.getTitle().toString().equals(title)) {
				// The pick goes to onContextItemSelected, the handler the end menu's items reach.
				mActivity.onContextItemSelected(item);
				return;
			}
		}
		// count fixes the menu's size, and a title not found fails the test.
		throw new AssertionError("no " + title);
	}

	@Test
	public void introPlaysTheMovieThenWalksTheLesson() throws Exception {
		open(2);
		VideoView video = (VideoView) mActivity.findViewById(R.id.VideoView);
		assertEquals(View.VISIBLE, video.getVisibility());
		// The movie plays from res/raw by resource id, as an android.resource path that ends in
		// that id.
		assertTrue(shadowOf(video).getVideoPath().endsWith("/" + R.raw.intro_movie));
		assertEquals(View.VISIBLE, mActivity.findViewById(R.id.skip_button).getVisibility());
		// While the movie is up, pause is disabled and the flag is hidden.
		assertFalse(mActivity.findViewById(R.id.pause_button).isEnabled());
		assertEquals(View.INVISIBLE, mActivity.findViewById(R.id.flag_button).getVisibility());
		// Seeking the movie moves the script label to the caption for that time: 500 ms shows the
		// first title, 1500 ms the second.
		video.seekTo(500);
		await(R.id.ScriptLabel, "Real English Business");
		video.seekTo(1500);
		await(R.id.ScriptLabel, "Lesson 1: Meetings");

		// a stopped VideoView reports 0 (the shadow keeps its last position)
		video.seekTo(0);
		// Skipping removes the movie from the layout, hides it and the skip button, enables pause
		// and starts the voice.
		click(R.id.skip_button);
		assertEquals(View.INVISIBLE, video.getVisibility());
		assertNull(video.getParent());
		assertEquals(View.INVISIBLE, mActivity.findViewById(R.id.skip_button).getVisibility());
		assertTrue(mActivity.findViewById(R.id.pause_button).isEnabled());
		assertTrue(playing());
		// The slider's max is the voice length minus one: 12000 − 1 = 11999.
		assertEquals(11999, ((SeekBar) mActivity.findViewById(R.id.slider)).getMax());
		// At 1 s of voice the first entry shows, and the intro is saved as in progress.
		advance(1000);
		await(R.id.MainLabel, "Opening a Meeting");
		assertEquals("In this lesson you will open a meeting.", text(R.id.ScriptLabel));
		assertEquals(Util.STUDY_STATUS.STUDY_STATUS_IN_PROGRESS, status("intro"));

		advance(1000);
		await(R.id.MainLabel, "Good morning, everyone.");
		View teacher = mActivity.findViewById(R.id.animation_view);
		// On the spoken line the teacher view runs both a view animation and its frame-by-frame
		// background.
		assertNotNull(teacher.getAnimation());
		assertTrue(((AnimationDrawable) teacher.getBackground()).isRunning());

		// At 5 s an action entry adds an ActionView as the root's second child and clears both
		// labels.
		advance(3000);
		ViewGroup root = (ViewGroup) mActivity.findViewById(R.id.lesson_view_activity);
		waitUntil(() -> root.getChildCount() == 2);
		ActionView action = (ActionView) root.getChildAt(1);
		assertEquals("Set the Agenda", ((TextView) action.findViewById(R.id.action_main_label)).getText().toString());
		await(R.id.MainLabel, "");
		assertEquals("", text(R.id.ScriptLabel));

		advance(1000);
		await(R.id.MainLabel, "We have three items today.");
		// next jumps to the following entry. The voice then sits at 9 s and the status stays in
		// progress.
		click(R.id.next_button);
		await(R.id.MainLabel, "Let's get started.");
		assertEquals("Now the meeting can begin.", text(R.id.ScriptLabel));
		assertEquals(9, mActivity.mMusic.getCurrentPosition() / 1000);
		assertEquals(Util.STUDY_STATUS.STUDY_STATUS_IN_PROGRESS, status("intro"));

		// pause stops the voice, so 2 more seconds of looper time leave its position unchanged.
		click(R.id.pause_button);
		assertFalse(playing());
		int paused = mActivity.mMusic.getCurrentPosition();
		advance(2000);
		assertEquals(paused, mActivity.mMusic.getCurrentPosition());
		// (prev while paused: ShadowMediaPlayer keeps a stale end event when start() follows seekTo())
		click(R.id.prev_button);
		await(R.id.MainLabel, "We have three items today.");
		assertEquals("Say how many topics there are.", text(R.id.ScriptLabel));
		// prev goes back to the earlier entry at 6 s, along with its script line.
		assertEquals(6, mActivity.mMusic.getCurrentPosition() / 1000);
		// The pause button toggles, so this second click resumes the voice.
		click(R.id.pause_button);
		assertTrue(playing());

		// 11 of 12 s heard
		advance(5000);
		// The finished status is saved before the track's end.
		waitUntil(() -> status("intro") == Util.STUDY_STATUS.STUDY_STATUS_FINISHED);
		assertEquals(Util.STUDY_STATUS.STUDY_STATUS_FINISHED, status("intro"));
		// The last second ends the track and opens the three-item end menu. Next task sets
		// RESULT_OK and closes the screen, so the list can start the next task.
		advance(1000);
		choose("Next task", 3);
		assertEquals(Activity.RESULT_OK, shadowOf(mActivity).getResultCode());
		assertTrue(mActivity.isFinishing());
	}

	@Test
	public void testTaskAnimatesTheTeacherAndLeavesToTheTaskList() throws Exception {
		open(4);
		// At 2 s the test task shows its line with the teacher animated.
		advance(2000);
		await(R.id.MainLabel, "The meeting starts late.");
		assertNotNull(mActivity.findViewById(R.id.animation_view).getAnimation());
		advance(10000);
		// Task list sets RESULT_CANCELED, so the list starts no further task.
		choose("Task list", 3);
		assertEquals(Activity.RESULT_CANCELED, shadowOf(mActivity).getResultCode());
		assertTrue(mActivity.isFinishing());
	}

	@Test
	@Config(qualifiers = "ko-rKR")
	public void koreanFlagSwitchesTheScriptAndStudyAgainRestarts() throws Exception {
		// The qualifier makes Korea the default locale, which shows the flag and starts the script
		// in Korean.
		assertEquals(Locale.KOREA, Locale.getDefault());
		open(3);
		View flag = mActivity.findViewById(R.id.flag_button);
		assertEquals(View.VISIBLE, flag.getVisibility());
		await(R.id.ScriptLabel, "듣고 한 줄씩 따라 하세요.");
		assertEquals("연습", text(R.id.MainLabel));
		// Each flag tap switches the script between Korean and English, and the choice holds for
		// later lines too.
		flag.performClick();
		await(R.id.ScriptLabel, "Listen and repeat each line.");
		advance(2000);
		await(R.id.ScriptLabel, "Ask if everyone is ready.");
		flag.performClick();
		await(R.id.ScriptLabel, "모두 준비되었는지 물어보세요.");

		advance(10000);
		// Study again restarts the voice at 0 and shows the first line again.
		choose("Study again", 3);
		assertTrue(playing());
		assertEquals(0, mActivity.mMusic.getCurrentPosition());
		await(R.id.MainLabel, "연습");
	}

	@Test
	public void aPausedMovieIsSkippedTheTeacherShowsAndStudyAgainPlaysTheMovie() throws Exception {
		open(2);
		VideoView video = (VideoView) mActivity.findViewById(R.id.VideoView);
		// paused with its controller, then skipped
		video.pause();
		click(R.id.skip_button);
		assertNull(video.getParent());
		assertEquals(View.INVISIBLE, video.getVisibility());
		assertTrue(playing());

		View teacher = mActivity.findViewById(R.id.animation_view);
		advance(2000);
		await(R.id.MainLabel, "Good morning, everyone.");
		// The teacher view turns visible once the voice reaches its line; pausing the movie before
		// skipping must not stop that.
		waitUntil(() -> teacher.getVisibility() == View.VISIBLE);
		assertEquals(View.VISIBLE, teacher.getVisibility());
		advance(10000);
		choose("Study again", 3);
		// Study again on the intro puts the movie back into the layout with the main view at alpha
		// 0. After a skip and the first entry, the alpha is 1.
		assertEquals(View.VISIBLE, video.getVisibility());
		assertNotNull(video.getParent());
		assertEquals(0f, mActivity.findViewById(R.id.MainView).getAlpha(), 0f);
		click(R.id.skip_button);
		advance(1000);
		await(R.id.MainLabel, "Opening a Meeting");
		assertEquals(1f, mActivity.findViewById(R.id.MainView).getAlpha(), 0f);
	}

	@Test
	public void aVoiceLongerThanItsEntriesRunsToItsEnd() throws Exception {
		// A 20 s voice runs on past the practice's last entry.
		ShadowMediaPlayer.setMediaInfoProvider(dataSource -> new ShadowMediaPlayer.MediaInfo(20000, 0));
		open(3);
		// At 13.5 s the voice reaches the last entry's line.
		advance(13500);
		await(R.id.ScriptLabel, "End of the practice.");
		// next, past the last entry's time
		click(R.id.next_button);
		// With no later entry, next seeks to 16 s and the last line stays shown.
		assertEquals(16, mActivity.mMusic.getCurrentPosition() / 1000);
		assertEquals("End of the practice.", text(R.id.ScriptLabel));
		// 19 of 20 s heard
		advance(2500);
		// 19 of 20 s counts as finished, and the slider follows the voice to at least 19000 ms,
		// past the last entry.
		waitUntil(() -> status("practice") == Util.STUDY_STATUS.STUDY_STATUS_FINISHED);
		assertEquals(Util.STUDY_STATUS.STUDY_STATUS_FINISHED, status("practice"));
		waitUntil(() -> ((SeekBar) mActivity.findViewById(R.id.slider)).getProgress() >= 19000);
		assertTrue(((SeekBar) mActivity.findViewById(R.id.slider)).getProgress() >= 19000);
	}
}
