/*
 * Tests a lecture's task list: each row's title and status icon, which screen and extras each tap
 * starts, how a finished task leads on to the next, and the home menu item. open reaches the list
 * through the main menu and the lessons list. It first marks the first business lecture's practice
 * task as finished, so that one row shows the completion icon.
 */
package com.mirator.mes;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.mirator.mes.data.Lecture;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowMediaPlayer;

@RunWith(RobolectricTestRunner.class)
public class LectureDetailTest {

	@Before
	public void setUp() {
		ShadowMediaPlayer.setMediaInfoProvider(dataSource -> new ShadowMediaPlayer.MediaInfo(1000, 0));
	}

	/** Starts the app, taps the lessons list row at the position and opens the task list it asks for. */
	static LectureDetailActivity open(int position) {
		ActivityController<MainActivity> main = Robolectric.buildActivity(MainActivity.class).setup();
		LessonsTest.finish(main.get(), "business_01", Lecture.kPracticeKey);
		Intent intent = shadowOf(LessonsTest.tapInList(main, position)).getNextStartedActivity();
		return Robolectric.buildActivity(LectureDetailActivity.class, intent).setup().get();
	}

	/**
	 * Skips row 0, the list header, and joins each task's title with its status icon resource id,
	 * ending every entry with a comma and a space.
	 */
	static String rows(ListView list) {
		String text = "";
		for (int i = 1; i < list.getAdapter().getCount(); i++) {
			View row = list.getAdapter().getView(i, null, list);
			text += ((TextView) row.findViewById(R.id.task_title)).getText() + " "
					+ shadowOf(((ImageView) row.findViewById(R.id.status_image_view)).getDrawable()).getCreatedFromResId() + ", ";
		}
		return text;
	}

	/**
	 * Clicks through the ListView's own item click path, so the activity's handler runs. Returns
	 * the intent it started, or null when none was started.
	 */
	Intent tap(LectureDetailActivity detail, int position) {
		detail.getListView().performItemClick(null, position, position);
		return shadowOf(detail).getNextStartedActivity();
	}

	void assertTask(Intent task, Class<?> screen, String taskKey, boolean next) {
		assertEquals(screen.getName(), task.getComponent().getClassName());
		assertEquals(taskKey, task.getStringExtra("task_key"));
		assertEquals("business_01", task.getStringExtra("lectureKey"));
		// The default is the opposite of next, so a missing extra fails the check either way.
		assertEquals(next, task.getBooleanExtra("exist_next_task", !next));
	}

	@Test
	public void taskListShowsTheTasksOpensThemAndGoesOnAndHome() {
		LectureDetailActivity detail = open(2);
		int start = R.drawable.status_start, none = R.drawable.status_none;
		// Practice shows the completion icon because open finished it. Word Test and Workbook show
		// status_none, and the other tasks show status_start.
		assertEquals("Vocabulary " + start + ", Introduction " + start + ", Practice " + R.drawable.task_icon_completion
				+ ", Test " + start + ", Word Test " + none + ", Workbook " + none + ", ", rows(detail.getListView()));
		assertEquals("Lesson 1", ((TextView) detail.findViewById(R.id.lesson_label)).getText().toString());

		// free build: no interstitial is ever filled, and the tap still opens the task at once
		assertNotNull(detail.mInterstitial);
		assertTask(tap(detail, 1), VocaViewActivity.class, "voca", true);
		assertTask(tap(detail, 5), VocaTestActivity.class, "voca_test", true);
		// A RESULT_OK from the intro task makes the list start the task after it, practice, by
		// itself.
		Intent task = tap(detail, 2);
		assertTask(task, LessonViewActivity.class, "intro", true);
		shadowOf(detail).receiveResult(task, Activity.RESULT_OK, null);
		assertTask(shadowOf(detail).getNextStartedActivity(), LessonViewActivity.class, "practice", true);
		// Workbook is the last row, so its extra says there is no next task and its OK result
		// starts nothing.
		task = tap(detail, 6);
		assertTask(task, WorkbookActivity.class, "workbook", false);
		shadowOf(detail).receiveResult(task, Activity.RESULT_OK, null);
		assertNull(shadowOf(detail).getNextStartedActivity());

		shadowOf(detail).clickMenuItem(R.id.menu_home);
		Intent home = shadowOf(detail).getNextStartedActivity();
		assertEquals(MainActivity.class.getName(), home.getComponent().getClassName());
		// The flags must be exactly FLAG_ACTIVITY_CLEAR_TOP, so the menu comes back over the
		// existing stack.
		assertEquals(Intent.FLAG_ACTIVITY_CLEAR_TOP, home.getFlags());

		// Row 5 of the lessons list opens a lecture whose task list holds only two tasks, both not
		// yet started.
		assertEquals("Vocabulary " + start + ", Introduction " + start + ", ", rows(open(5).getListView()));
	}
}
