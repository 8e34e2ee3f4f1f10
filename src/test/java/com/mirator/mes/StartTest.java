package com.mirator.mes;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.widget.Button;

import com.mirator.mes.common.Settings;
import com.mirator.mes.data.DBOpenHelper;
import com.mirator.mes.data.Lecture;
import com.mirator.mes.data.Word;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowMediaPlayer;

import java.util.ArrayList;

@RunWith(RobolectricTestRunner.class)
public class StartTest {

	@Before
	public void setUp() {
		ShadowMediaPlayer.setMediaInfoProvider(dataSource -> new ShadowMediaPlayer.MediaInfo(1000, 0));
	}

	@Test
	public void startImportsTheLecturesAndShowsTheMainMenu() {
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

		activity.findViewById(R.id.lessons_button).performClick();
		Intent next = shadowOf(activity).getNextStartedActivity();
		assertNotNull(next);
		assertEquals(LessonsActivity.class.getName(), next.getComponent().getClassName());
	}
}
