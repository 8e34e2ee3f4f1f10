/*
 * Robolectric tests for the lessons list opened from the main menu. setUp gives every media data
 * source a length and builds a fully set-up MainActivity. finish writes task statuses for a
 * lecture. tapInList opens the lessons screen through StartTest.tap, checks each rendered row
 * against an expected string, then clicks one row. The tests check which lecture that click
 * records as current and opens, and that the main menu's continue button later opens the same
 * lecture.
 */
package com.mirator.mes;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.mirator.mes.common.Settings;
import com.mirator.mes.common.Util;
import com.mirator.mes.data.DBOpenHelper;
import com.mirator.mes.data.Lecture;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowMediaPlayer;

@RunWith(RobolectricTestRunner.class)
public class LessonsTest {
	ActivityController<MainActivity> mMain;

	@Before
	public void setUp() {
		// MediaInfo(1000, 0) gives every data source a 1000 ms duration with no preparation delay.
		// ShadowMediaPlayer looks up this info for each data source that a player on the main
		// screen is given.
		ShadowMediaPlayer.setMediaInfoProvider(dataSource -> new ShadowMediaPlayer.MediaInfo(1000, 0));
		mMain = Robolectric.buildActivity(MainActivity.class).setup();
	}

	/**
	 * Each setStudyStatus call on the loaded Lecture is stored in the database. The helper can be
	 * closed first because the tests later read the statuses back through fresh helpers.
	 */
	static void finish(MainActivity context, String lectureKey, String... tasks) {
		DBOpenHelper db = new DBOpenHelper(context);
		Lecture lecture = db.getLecture(lectureKey);
		db.close();
		for (String task : tasks) {
			lecture.setStudyStatus(Util.STUDY_STATUS.STUDY_STATUS_FINISHED, task);
		}
	}

	/** Opens the lessons list from the main menu and taps the row at the given list position. */
	static LessonsActivity tapInList(ActivityController<MainActivity> main, int position, String... rows) {
		Intent intent = StartTest.tap(main, R.id.lessons_button);
		LessonsActivity lessons = Robolectric.buildActivity(LessonsActivity.class, intent).setup().get();
		ListView list = lessons.getListView();
		for (int i = 0; i < rows.length; i++) {
			// Adapter position 0 is never checked, so rows[i] is compared with position i + 1.
			// With the expected rows, "Pre-Lessons" is at 1, Lesson 1 at 2, "Lessons" at 3, Lesson
			// 2 at 4 and Lesson 3 at 5.
			View row = list.getAdapter().getView(i + 1, null, list);
			// A section header is a bare TextView and is compared by its text alone. A lecture row
			// is compared as "title | subtitle | drawable resource id", and the id comes from the
			// shadow of the status image's drawable.
			String text = row instanceof TextView ? ((TextView) row).getText().toString()
					: ((TextView) row.findViewById(R.id.lesson_title)).getText() + " | "
					+ ((TextView) row.findViewById(R.id.lesson_sub_title)).getText() + " | "
					+ shadowOf(((ImageView) row.findViewById(R.id.status_image_view)).getDrawable()).getCreatedFromResId();
			assertEquals(rows[i], text);
			// the list recycles rows by type, so each row's type must be one the adapter counts
			assertTrue(list.getAdapter().getItemViewType(i + 1) < list.getAdapter().getViewTypeCount());
		}
		// The click uses position as both the list position and the item id. It uses the same
		// numbering as the getView calls above, so position 4 is the Lesson 2 row.
		list.performItemClick(null, position, position);
		return lessons;
	}

	@Test
	public void lessonsListsTheLecturesUnderSectionsAndATapOpensOne() {
		// These writes select the expected icons: business_01 has nothing finished and shows
		// status_start, business_02 has one finished task and shows icon_task_progress, and
		// business_03 has two finished tasks and shows task_icon_completion.
		finish(mMain.get(), "business_02", Lecture.kVocaKey);
		finish(mMain.get(), "business_03", Lecture.kVocaKey, Lecture.kIntroKey);
		LessonsActivity lessons = tapInList(mMain, 4, "Pre-Lessons",
				"1   Lesson 1: Meetings | Opening a meeting | " + R.drawable.status_start,
				"Lessons",
				"2   Lesson 2: Email | Writing a follow-up email | " + R.drawable.icon_task_progress,
				"3   Lesson 3: Phone Calls | Taking a message | " + R.drawable.task_icon_completion);

		// The tap on the Lesson 2 row both stores business_02 as the current lesson and starts its
		// detail screen with that lecture key.
		assertEquals("business_02", Settings.getCurrentLesson(lessons));
		Intent next = shadowOf(lessons).getNextStartedActivity();
		assertEquals(LectureDetailActivity.class.getName(), next.getComponent().getClassName());
		assertEquals("business_02", next.getStringExtra("lectureKey"));
	}

	@Test
	public void continueOpensTheLectureLastTappedInTheList() {
		// With no rows given, the helper only opens the list and taps position 4, which is
		// business_02.
		tapInList(mMain, 4);
		Intent next = StartTest.tap(mMain, R.id.in_progress_button);
		LectureDetailActivity detail = Robolectric.buildActivity(LectureDetailActivity.class, next).setup().get();
		// The continue button takes its lecture from the current lesson that the list tap stored,
		// so the detail screen shows Lesson 2 instead of the Lesson 1 a fresh start would give.
		assertEquals("Lesson 2", ((TextView) detail.findViewById(R.id.lesson_label)).getText().toString());
	}
}
