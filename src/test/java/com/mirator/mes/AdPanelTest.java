/*
 * Robolectric tests of the main menu's app ad panel, which reads ads from the Firebase database.
 * Keys listed under AndroidBase name the records kept under apps. Each test seeds the database and
 * starts MainActivity. It then waits on the ad timer by pumping the main looper, taps the panel
 * and checks the opened link, the texts, the colour and the image. Each test starts and ends on an
 * empty database.
 */
package com.mirator.mes;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.google.firebase.database.FirebaseDatabase;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowMediaPlayer;

import java.io.File;
import java.nio.file.Files;
import java.util.HashMap;
import java.util.HashSet;
import java.util.concurrent.TimeUnit;
import java.util.function.BooleanSupplier;

@RunWith(RobolectricTestRunner.class)
public class AdPanelTest {

	/**
	 * Runs both before and after each test so no ad record carries over into the next one. Any
	 * media source opened reports a length of 1000 ms.
	 */
	@Before
	@After
	public void clearDatabase() {
		ShadowMediaPlayer.setMediaInfoProvider(dataSource -> new ShadowMediaPlayer.MediaInfo(1000, 0));
		FirebaseDatabase.getInstance().getReference().setValue(new HashMap<>());
	}

	/**
	 * The fields must come as key, value pairs in turn. The ad is written under apps/key and
	 * listed by its key under AndroidBase, which is the pair the panel reads.
	 */
	private void putAd(String key, String... fields) {
		HashMap<String, Object> ad = new HashMap<>();
		for (int i = 0; i < fields.length; i += 2) {
			ad.put(fields[i], fields[i + 1]);
		}
		FirebaseDatabase.getInstance().getReference().child("apps/" + key).setValue(ad);
		FirebaseDatabase.getInstance().getReference().child("AndroidBase/" + key).setValue(true);
	}

	// the ad timer runs on a real thread and posts to the main looper
	private void waitFor(BooleanSupplier shown) throws Exception {
		// Allows up to 100 rounds of 50 ms looper time plus a 50 ms sleep, about 5 s in all, then
		// fails if the condition never held.
		for (int i = 0; i < 100 && !shown.getAsBoolean(); i++) {
			ShadowLooper.idleMainLooper(50, TimeUnit.MILLISECONDS);
			Thread.sleep(50);
		}
		assertTrue(shown.getAsBoolean());
	}

	// a Korean user: Korean title, English description where the Korean one is empty
	@Test
	@Config(qualifiers = "ko-rKR")
	public void rotatesTheOtherAppsAds() throws Exception {
		// The image ad's file is put under the files directory as the bucket name followed by the
		// record's image path, here ads/big.png, matching the bucket in Config.
		File image = new File(RuntimeEnvironment.getApplication().getFilesDir(), "mirator-mes-ads.appspot.com/ads/big.png");
		image.getParentFile().mkdirs();
		Files.copy(RuntimeEnvironment.getApplication().getResources().openRawResource(R.drawable.app_icon_01), image.toPath());
		putAd("text_ad", "app_id", "com.example.text", "appurl", "https://example.com/text", "color", "#336699",
				"title_en", "Talk English", "title_ko", "영어 회화", "description_en", "Speak every day", "description_ko", "");
		putAd("image_ad", "app_id", "com.example.image", "appurl", "https://example.com/image", "color", "#993366",
				"image", "ads/big.png");
		// This record's app_id is this app's own package, and its link must never show up among
		// the tapped links.
		putAd("self", "app_id", "com.mirator.RealEnglishBusiness1", "appurl", "https://example.com/self");

		ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class).setup();
		MainActivity activity = controller.get();
		View texts = activity.findViewById(R.id.appad_texts);
		ImageView bigImage = (ImageView) activity.findViewById(R.id.appad_big_image);
		HashSet<String> shown = new HashSet<>();
		// a tick comes at once and on each return to the screen, showing one ad at random
		for (int tick = 0; tick < 12; tick++) {
			// the texts show before any ad (with no title), so a text ad counts once its title is set
			waitFor(() -> texts.getVisibility() == View.VISIBLE && ((TextView) activity.findViewById(R.id.appad_title)).length() > 0
					|| bigImage.getVisibility() == View.VISIBLE);
			// Tapping the panel must start an ACTION_VIEW intent carrying the shown ad's link.
			activity.findViewById(R.id.appad_frame).performClick();
			Intent intent = shadowOf(activity).getNextStartedActivity();
			assertEquals(Intent.ACTION_VIEW, intent.getAction());
			shown.add(intent.getDataString());
			// The frame's background is a ColorDrawable built from the ad's color field.
			int color = ((ColorDrawable) activity.findViewById(R.id.appad_frame).getBackground()).getColor();
			if (texts.getVisibility() == View.VISIBLE) {
				assertEquals("https://example.com/text", intent.getDataString());
				assertEquals("영어 회화", ((TextView) activity.findViewById(R.id.appad_title)).getText().toString());
				assertEquals("Speak every day", ((TextView) activity.findViewById(R.id.appad_description)).getText().toString());
				assertEquals(Color.parseColor("#336699"), color);
			} else {
				assertEquals("https://example.com/image", intent.getDataString());
				waitFor(() -> bigImage.getDrawable() != null);
			}
			// Pausing and resuming brings the next tick. Both views are hidden first so that
			// waitFor only passes on the newly shown ad.
			controller.pause();
			texts.setVisibility(View.INVISIBLE);
			bigImage.setVisibility(View.INVISIBLE);
			controller.resume();
		}
		controller.pause().stop().destroy();
		// Over 12 random picks both ads must appear and the self ad never. The chance of missing
		// one of the two is 2 × (1/2)^12, about 1 in 2048.
		assertEquals(2, shown.size());
	}

	// a listed key with no record is skipped; a list of only this app shows no ad and runs on
	@Test
	public void aMissingRecordOrOnlyThisAppLeavesTheMenuWorking() throws Exception {
		// Gone is listed but has no record under apps. The panel must skip it and still show the
		// text ad's title.
		FirebaseDatabase.getInstance().getReference().child("AndroidBase/gone").setValue(true);
		putAd("text_ad", "app_id", "com.example.text", "appurl", "https://example.com/text", "color", "#336699",
				"title_en", "Talk English", "description_en", "Speak every day");
		ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class).setup();
		MainActivity activity = controller.get();
		waitFor(() -> "Talk English".equals(((TextView) activity.findViewById(R.id.appad_title)).getText().toString()));
		controller.pause().stop().destroy();

		// Second part: only this app's own record exists, so no ad shows. After about a second of
		// looper time the panel tap does nothing, and the lessons button must still start
		// LessonsActivity.
		clearDatabase();
		putAd("self", "app_id", "com.mirator.RealEnglishBusiness1", "appurl", "https://example.com/self");
		controller = Robolectric.buildActivity(MainActivity.class).setup();
		for (int i = 0; i < 10; i++) {
			ShadowLooper.idleMainLooper(50, TimeUnit.MILLISECONDS);
			Thread.sleep(50);
		}
		controller.get().findViewById(R.id.appad_frame).performClick();
		controller.get().findViewById(R.id.lessons_button).performClick();
		assertEquals(LessonsActivity.class.getName(), shadowOf(controller.get()).getNextStartedActivity().getComponent().getClassName());
		controller.pause().stop().destroy();
	}
}
