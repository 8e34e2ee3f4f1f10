/*
 * Tests the study guide and level test screens. openList reaches the study guide list through the
 * main menu, or builds the list from a given intent. tap clicks a row and checks which activity
 * class it started. advance moves the main looper's clock, then polls with real sleeps until a
 * condition holds, because playback and script timing can also depend on work outside the looper.
 * assertEndingMenu checks the alert dialog shown when a lesson ends.
 */
package com.mirator.mes;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.google.android.youtube.player.YouTubePlayerView;
import com.mirator.mes.common.Util;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowMediaPlayer;

import java.time.Duration;
import java.util.Locale;
import java.util.function.BooleanSupplier;

@RunWith(RobolectricTestRunner.class)
public class StudyGuideTest {

	@Before
	public void setUp() {
		// Every voice file is 12000 ms long. The voice lesson test advances 100 + 2400 + 9500 =
		// 12000 ms in total before it expects the end menu.
		ShadowMediaPlayer.setMediaInfoProvider(dataSource -> new ShadowMediaPlayer.MediaInfo(12000, 0));
	}

	/**
	 * A null intent means the list is reached through the main menu's top_button_2, which opens
	 * the study guide type.
	 */
	static EtcLessonListActivity openList(Intent intent) {
		if (intent == null) {
			MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
			main.findViewById(R.id.top_button_2).performClick();
			intent = shadowOf(main).getNextStartedActivity();
		}
		return Robolectric.buildActivity(EtcLessonListActivity.class, intent).setup().get();
	}

	static Intent tap(EtcLessonListActivity list, int position, Class<?> cls) {
		// Click positions are one above the adapter index used by getView. Position 1 opens row 0
		// ("How to Study with This App"), and position 3 opens row 2, the video lesson.
		list.getListView().performItemClick(null, position, position);
		Intent i = shadowOf(list).getNextStartedActivity();
		assertEquals(cls.getName(), i.getComponent().getClassName());
		return i;
	}

	static String text(View v, int id) {
		return ((TextView) v.findViewById(id)).getText().toString();
	}

	/**
	 * idleFor runs every task due within ms of looper time. Then up to 100 rounds of 50 ms real
	 * sleep plus an idle give about 5 s of wall time for the condition, and the final assert fails
	 * if it never held.
	 */
	static void advance(long ms, BooleanSupplier until) throws InterruptedException {
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ms));
		for (int i = 0; i < 100 && !until.getAsBoolean(); i++) {
			Thread.sleep(50);
			shadowOf(Looper.getMainLooper()).idle();
		}
		assertTrue(until.getAsBoolean());
	}

	static void assertEndingMenu(Activity a) {
		// getLatestAlertDialog returns the most recent alert dialog created, so the isShowing
		// check is needed to prove it is actually on screen.
		AlertDialog menu = ShadowAlertDialog.getLatestAlertDialog();
		assertTrue(menu.isShowing());
		assertEquals(a.getString(R.string.lesson_finished_action_sheet_comment), shadowOf(menu).getTitle().toString());
		assertEquals(a.getString(R.string.action_sheet_select_task), shadowOf(menu).getAdapter().getItem(0).toString());
	}

	@Test
	public void studyGuideListsItsLessonsAndPlaysTheVoiceLesson() throws InterruptedException {
		EtcLessonListActivity list = openList(null);
		ListView lv = list.getListView();
		assertEquals(3, list.getListAdapter().getCount());
		View row = list.getListAdapter().getView(0, null, lv);
		assertEquals("How to Study with This App", text(row, R.id.lesson_title));
		assertEquals("Listen to the guide", text(row, R.id.lesson_sub_title));
		row = list.getListAdapter().getView(2, null, lv);
		assertEquals("Video Lesson: Small Talk at Work", text(row, R.id.lesson_title));
		assertEquals("Watch and read along", text(row, R.id.lesson_sub_title));

		Intent intent = tap(list, 1, EtcLessonViewActivity.class);
		assertEquals("study_guide_01", intent.getStringExtra("etcLectureKey"));
		assertEquals("teacher_natalie", intent.getStringExtra("etcLectureTeacher"));
		assertEquals("How to Study with This App", intent.getStringExtra("etcLectureTitle"));
		assertEquals("Listen to the guide", intent.getStringExtra("etcLectureSubTitle"));
		EtcLessonViewActivity lesson = Robolectric.buildActivity(EtcLessonViewActivity.class, intent).setup().get();
		assertEquals("How to Study with This App", lesson.getActionBar().getTitle());
		View screen = lesson.getWindow().getDecorView();
		// The first script line must appear by 100 ms and the second by 2500 ms. MainLabel changes
		// with each line.
		advance(100, () -> "Each lesson has six tasks.".equals(text(screen, R.id.ScriptLabel)));
		assertEquals("How to Study", text(screen, R.id.MainLabel));
		advance(2400, () -> "Start with the word cards.".equals(text(screen, R.id.ScriptLabel)));
		assertEquals("Words First", text(screen, R.id.MainLabel));
		advance(9500, () -> ShadowAlertDialog.getLatestAlertDialog() != null);
		assertEndingMenu(lesson);
	}

	@Test
	public void aLessonWithoutVoiceEndsAtOnce() {
		// Position 2 is study_guide_02, which has no voice. The end menu is expected right after
		// setup, with no time advanced.
		Intent intent = tap(openList(null), 2, EtcLessonViewActivity.class);
		assertEquals("study_guide_02", intent.getStringExtra("etcLectureKey"));
		EtcLessonViewActivity lesson = Robolectric.buildActivity(EtcLessonViewActivity.class, intent).setup().get();
		assertEndingMenu(lesson);
	}

	@Test
	@Config(qualifiers = "ko-rKR")
	public void videoLessonScriptFollowsTheVideoAndSwitchesLanguage() throws InterruptedException {
		// The ko-rKR qualifier makes Korean the default locale, so the script first shows its
		// Korean line.
		assertEquals(Locale.KOREA, Locale.getDefault());
		Intent intent = tap(openList(null), 3, VideoLessonViewActivity.class);
		assertEquals("Watch and read along", intent.getStringExtra("task_sub_title"));
		// The video length is set before the activity is built. The test then advances 100 + 0 +
		// 5000 + 25000 = 30100 ms, past the 30000 ms length, before expecting the end menu.
		YouTubePlayerView.setVideoLengthMillis(30000);
		VideoLessonViewActivity video = Robolectric.buildActivity(VideoLessonViewActivity.class, intent).setup().get();
		shadowOf(Looper.getMainLooper()).idle();
		View screen = video.getWindow().getDecorView();
		assertEquals("Watch and read along", text(screen, R.id.LessonTitle));
		// Clicking the player view starts playback. The flag button then switches the script to
		// English at once, which is why advance is called with 0 ms.
		video.findViewById(R.id.youtube_view).performClick();
		advance(100, () -> "안녕하세요, 새로 왔어요. 디자인팀의 알렉스입니다.".equals(text(screen, R.id.ScriptLabel)));
		video.findViewById(R.id.flag_button).performClick();
		advance(0, () -> "Hi, I'm new here. I'm Alex from the design team.".equals(text(screen, R.id.ScriptLabel)));
		advance(5000, () -> "Nice to meet you. How are you finding it so far?".equals(text(screen, R.id.ScriptLabel)));
		advance(25000, () -> ShadowAlertDialog.getLatestAlertDialog() != null);
		assertEndingMenu(video);
	}

	@Test
	public void levelTestListsItsLessonAndOpensIt() {
		// Only etcLessonType is set, so the list shows the level test type, with its own title and
		// a single row.
		Intent listIntent = new Intent().putExtra("etcLessonType", Util.ETC_LESSON_TYPE.ETC_LESSON_TYPE_LEVEL_TEST.ordinal());
		EtcLessonListActivity list = openList(listIntent);
		assertEquals("Level Test", list.getActionBar().getTitle());
		assertEquals(1, list.getListAdapter().getCount());
		View row = list.getListAdapter().getView(0, null, list.getListView());
		assertEquals("Level Test", text(row, R.id.lesson_title));
		assertEquals("Check your listening level", text(row, R.id.lesson_sub_title));
		Intent intent = tap(list, 1, EtcLessonViewActivity.class);
		assertEquals("level_test_01", intent.getStringExtra("etcLectureKey"));
		assertEquals("teacher_claire", intent.getStringExtra("etcLectureTeacher"));
	}

	@Test
	public void aGuideLessonWithoutTeacherPlaysOn() throws InterruptedException {
		Intent intent = tap(openList(null), 1, EtcLessonViewActivity.class);
		// a study guide row may name no lecture_teacher
		intent.removeExtra("etcLectureTeacher");
		ActivityController<EtcLessonViewActivity> controller = Robolectric.buildActivity(EtcLessonViewActivity.class, intent).setup();
		View screen = controller.get().getWindow().getDecorView();
		// the entry at 2 s animates the teacher
		advance(2500, () -> "Start with the word cards.".equals(text(screen, R.id.ScriptLabel)));
		advance(100, () -> "Words First".equals(text(screen, R.id.MainLabel)));
		// Without a teacher, the animation view stays invisible even after the entry that would
		// animate one.
		assertEquals(View.INVISIBLE, screen.findViewById(R.id.animation_view).getVisibility());
		controller.pause().stop().destroy();
	}
}
