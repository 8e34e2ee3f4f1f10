/*
 * Tests the two info screens reached from the main menu's top buttons. The teacher screen shows
 * the lecture group's teacher image and texts. The company screen's buttons start a browser view
 * of the homepage and a send intent addressed to the company mail. open builds the menu, clicks a
 * button and builds whatever activity that click started.
 */
package com.mirator.mes;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.widget.ImageView;
import android.widget.TextView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowMediaPlayer;

@RunWith(RobolectricTestRunner.class)
public class InfoScreensTest {

	@Before
	public void setUp() {
		ShadowMediaPlayer.setMediaInfoProvider(dataSource -> new ShadowMediaPlayer.MediaInfo(1000, 0));
	}

	/**
	 * Builds the started intent's target as cls; the result is only of that type if the button
	 * really starts that screen.
	 */
	static <T extends Activity> T open(int button, Class<T> cls) {
		MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
		main.findViewById(button).performClick();
		return Robolectric.buildActivity(cls, shadowOf(main).getNextStartedActivity()).setup().get();
	}

	static String text(Activity a, int id) {
		return ((TextView) a.findViewById(id)).getText().toString();
	}

	@Test
	public void teacherScreenShowsTheLectureGroupsTeacher() {
		TeacherActivity teacher = open(R.id.top_button_3, TeacherActivity.class);
		// getCreatedFromResId shows the image was made from that exact drawable resource, not from
		// just any image.
		assertEquals(R.drawable.teacher_img_virginia,
				shadowOf(((ImageView) teacher.findViewById(R.id.teacher_image_view)).getDrawable()).getCreatedFromResId());
		assertEquals("Virginia", text(teacher, R.id.teacher_name));
		assertEquals("Head Teacher", text(teacher, R.id.teacher_title));
		assertEquals("Virginia has taught business English for many years. She helps learners speak with confidence in meetings.",
				text(teacher, R.id.teacher_desc));
	}

	@Test
	public void companyScreenOpensTheHomepageAndAMail() {
		CompanyActivity company = open(R.id.top_button_4, CompanyActivity.class);
		company.findViewById(R.id.home_page_button).performClick();
		Intent browse = shadowOf(company).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, browse.getAction());
		assertEquals(CompanyActivity.kHomepageAddress, browse.getDataString());
		company.findViewById(R.id.e_mail_button).performClick();
		Intent mail = shadowOf(company).getNextStartedActivity();
		assertEquals(Intent.ACTION_SEND, mail.getAction());
		// EXTRA_EMAIL must be an array holding only the one company address.
		assertArrayEquals(new String[] {CompanyActivity.kMailAddress}, mail.getStringArrayExtra(Intent.EXTRA_EMAIL));
	}
}
