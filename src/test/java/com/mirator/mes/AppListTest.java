/*
 * Tests the app list screen opened from the main menu's rolling button, and the import that fills
 * its tables. The list mixes group header rows with app rows. An app row's description follows the
 * default locale, and tapping an app row opens its store link. The import test reads a bundled
 * plist into the database through DataManager, then reads groups and apps back with DBOpenHelper
 * and checks the stored list version.
 */
package com.mirator.mes;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.mirator.mes.common.Settings;
import com.mirator.mes.data.AppGroup;
import com.mirator.mes.data.Application;
import com.mirator.mes.data.DBOpenHelper;
import com.mirator.mes.data.DataManager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowMediaPlayer;

import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Locale;

@RunWith(RobolectricTestRunner.class)
public class AppListTest {

	private AppListActivity openFromMainMenu() {
		ShadowMediaPlayer.setMediaInfoProvider(dataSource -> new ShadowMediaPlayer.MediaInfo(1000, 0));
		MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
		main.findViewById(R.id.rolling_button).performClick();
		return Robolectric.buildActivity(AppListActivity.class, shadowOf(main).getNextStartedActivity()).setup().get();
	}

	/**
	 * An id of 0 means the row itself is the TextView, as in a group header. Otherwise the
	 * TextView is looked up inside an app row. Each row is built fresh, with no recycled view.
	 */
	private String text(AppListActivity activity, int position, int id) {
		ListView list = activity.getListView();
		View row = list.getAdapter().getView(position, null, list);
		return ((TextView) (id == 0 ? row : row.findViewById(id))).getText().toString();
	}

	@Test
	public void listsTheGroupsAndAppsAndATapOpensTheApp() {
		AppListActivity activity = openFromMainMenu();
		ListView list = activity.getListView();
		// There are six rows, with headers at 0 and 3, so rows 1–2 and 4–5 are apps.
		assertEquals(6, list.getAdapter().getCount());
		assertEquals("Business English", text(activity, 0, 0));
		assertEquals("Everyday English", text(activity, 3, 0));
		assertEquals("Travel English", text(activity, 4, R.id.app_title));
		assertEquals("Simple English for trips.", text(activity, 4, R.id.app_sub_title));
		// The app's icon must resolve to a drawable in the row.
		assertNotNull(((ImageView) list.getAdapter().getView(4, null, list).findViewById(R.id.app_image_view)).getDrawable());

		// Row 4 is the first app of the second group, and its store link is the one checked next.
		shadowOf(list).performItemClick(4);
		Intent browse = shadowOf(activity).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, browse.getAction());
		assertEquals("https://example.com/store/app_03", browse.getDataString());
	}

	@Test
	@Config(qualifiers = "ko-rKR")
	public void theDescriptionFollowsTheUserLanguage() {
		// Row 1 is the first business app, and under the Korean locale its Korean description is
		// shown.
		assertEquals("회의에서 쓰는 유용한 표현.", text(openFromMainMenu(), 1, R.id.app_sub_title));
		// Robolectric resets the locale after the test
		Locale.setDefault(Locale.JAPAN);
		// This second screen is opened after the default locale changed, so row 2 must show its
		// Japanese description.
		assertEquals("分かりやすい仕事のメールを書こう。", text(openFromMainMenu(), 2, R.id.app_sub_title));
	}

	@Test
	public void importStoresTheGroupsAppsAndVersion() throws Exception {
		android.app.Application context = RuntimeEnvironment.getApplication();
		File file = new File(context.getCacheDir(), "app_list.plist");
		// The raw resource is copied to a real file because fetchAppListData takes a file path.
		Files.copy(context.getResources().openRawResource(R.raw.app_list_a), file.toPath());
		new DataManager(context).fetchAppListData(file.getPath());
		DBOpenHelper db = new DBOpenHelper(context);
		ArrayList<AppGroup> groups = new ArrayList<>();
		db.getAppGroupList(groups);
		assertEquals(2, groups.size());
		assertEquals("group_business", groups.get(0).appGroupKey);
		assertEquals("Everyday English", groups.get(1).groupName);
		ArrayList<Application> apps = db.getAppList(groups.get(1));
		assertEquals(2, apps.size());
		assertEquals("Small Talk English", apps.get(1).appName);
		Application app = db.getApplication("app_02");
		assertEquals("Write clear work emails.", app.appDescription);
		assertEquals("명확한 업무 이메일 쓰기.", app.appDescription_ko);
		assertEquals("https://example.com/store/app_02", app.appUrl);
		assertEquals("group_business", app.appGroup);
		// The stored release date of app_02 is time 0, the epoch.
		assertEquals(0, app.appRelease.getTime());
		db.close();
		// The import also saves the list's version, which is 1 for this file.
		assertEquals(1, Settings.getAppListVersion(context));
	}
}
