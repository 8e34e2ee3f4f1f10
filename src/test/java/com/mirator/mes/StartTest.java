/*
 * Checks the first start of the main screen and its menu. A first start must import 3 lectures and
 * 17 words, store data version 1 and make business_01 the current lesson. A second start must keep
 * progress made since then. Each main menu button must start its screen with the expected extras.
 * The tap helper here is shared with LessonsTest.
 */
package com.mirator.mes;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.widget.Button;

import com.mirator.mes.common.Settings;
import com.mirator.mes.common.Util;
import com.mirator.mes.data.DBOpenHelper;
import com.mirator.mes.data.Lecture;
import com.mirator.mes.data.Word;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowMediaPlayer;

import java.util.ArrayList;

@RunWith(RobolectricTestRunner.class)
public class StartTest {

	@Before
	public void setUp() {
		ShadowMediaPlayer.setMediaInfoProvider(dataSource -> new ShadowMediaPlayer.MediaInfo(1000, 0));
	}

	/** Taps a main menu button and returns the intent it started; resumes first, as coming back does. */
	static Intent tap(ActivityController<MainActivity> main, int id) {
		// getNextStartedActivity takes the intent off the queue, so each tap reads only the
		// activity its own click started.
		main.pause().resume();
		main.get().findViewById(id).performClick();
		return shadowOf(main.get()).getNextStartedActivity();
	}

	@Test
	public void startImportsOnceAndTheMainMenuOpensEachScreen() {
		MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();

		DBOpenHelper db = new DBOpenHelper(activity);
		ArrayList<Lecture> lectures = db.getLectureList();
		ArrayList<Word> words = new ArrayList<Word>();
		db.getAllWordsList(words);
		db.close();
		assertEquals(3, lectures.size());
		assertEquals(17, words.size());
		assertEquals(1, Settings.getDataVersion(activity));
		assertEquals("business_01", Settings.getCurrentLesson(activity));
		assertEquals("Lessons", ((Button) activity.findViewById(R.id.lessons_button)).getText().toString());

		// a second start keeps what the user did since
		lectures.get(0).setStudyStatus(Util.STUDY_STATUS.STUDY_STATUS_FINISHED, Lecture.kVocaKey);
		activity.finish();
		ActivityController<MainActivity> main = Robolectric.buildActivity(MainActivity.class).setup();
		db = new DBOpenHelper(activity);
		// The status survives the second MainActivity start, so starting again did not import the
		// data over the user's progress.
		assertEquals(Util.STUDY_STATUS.STUDY_STATUS_FINISHED, db.getLecture("business_01").getStudyStatus(Lecture.kVocaKey));
		db.close();

		assertEquals(LessonsActivity.class.getName(), tap(main, R.id.lessons_button).getComponent().getClassName());
		// The continue button opens the current lesson, business_01 after a fresh import.
		Intent next = tap(main, R.id.in_progress_button);
		assertEquals(LectureDetailActivity.class.getName(), next.getComponent().getClassName());
		assertEquals("business_01", next.getStringExtra("lectureKey"));
		assertEquals(WordbookActivity.class.getName(), tap(main, R.id.wordbook_button).getComponent().getClassName());
		next = tap(main, R.id.top_button_2);
		assertEquals(EtcLessonListActivity.class.getName(), next.getComponent().getClassName());
		// The study guide is one list screen selected by the ordinal in etcLessonType. The -1
		// default makes a missing extra fail instead of matching ordinal 0.
		assertEquals(Util.ETC_LESSON_TYPE.ETC_LESSON_TYPE_STUDY_GUIDE.ordinal(), next.getIntExtra("etcLessonType", -1));
		assertEquals(AppListActivity.class.getName(), tap(main, R.id.rolling_button).getComponent().getClassName());
		assertEquals(TeacherActivity.class.getName(), tap(main, R.id.top_button_3).getComponent().getClassName());
		assertEquals(CompanyActivity.class.getName(), tap(main, R.id.top_button_4).getComponent().getClassName());
	}
}
