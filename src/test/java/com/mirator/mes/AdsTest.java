/*
 * Checks that the lessons list, the task list and the lesson view each put exactly one AdView
 * banner in their adView frame. The test walks from the main menu to the lessons list, then the
 * lecture detail, then the lesson view, building each screen from the intent the previous one
 * started. No interstitial ever fills here, so a task tap must still start the lesson at once.
 */
package com.mirator.mes;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.widget.FrameLayout;

import com.google.android.gms.ads.AdView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowMediaPlayer;

@RunWith(RobolectricTestRunner.class)
public class AdsTest {

	private void assertBanner(Activity activity) {
		FrameLayout base = (FrameLayout) activity.findViewById(R.id.adView);
		// Exactly one child is allowed, and it must be the banner, not a placeholder.
		assertTrue(base.getChildCount() == 1 && base.getChildAt(0) instanceof AdView);
	}

	@Test
	public void bannerShowsAndTapsWorkWithoutAnAd() {
		// Every media source reports 12000 ms for this walk.
		ShadowMediaPlayer.setMediaInfoProvider(dataSource -> new ShadowMediaPlayer.MediaInfo(12000, 0));
		MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
		main.findViewById(R.id.lessons_button).performClick();
		LessonsActivity lessons = Robolectric.buildActivity(LessonsActivity.class,
				shadowOf(main).getNextStartedActivity()).setup().get();
		assertBanner(lessons);

		// rows: list header, "Pre-Lessons", lecture 1
		shadowOf(lessons.getListView()).performItemClick(2);
		LectureDetailActivity detail = Robolectric.buildActivity(LectureDetailActivity.class,
				shadowOf(lessons).getNextStartedActivity()).setup().get();
		assertBanner(detail);

		// no interstitial is filled, so the tap on the intro task opens it at once
		shadowOf(detail.getListView()).performItemClick(2);
		Intent task = shadowOf(detail).getNextStartedActivity();
		assertEquals(LessonViewActivity.class.getName(), task.getComponent().getClassName());
		assertBanner(Robolectric.buildActivity(LessonViewActivity.class, task).setup().get());
	}
}
