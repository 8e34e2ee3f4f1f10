/*
 * Follows a reminder from device boot to the opened main screen. BOOT_COMPLETED must start
 * BootService, and BootService must schedule a repeating alarm whose PendingIntent targets
 * LocalNotiBroadcastReceiver. That receiver starts LocalNotiAlarmService, which must post exactly
 * one notification built from a custom content view. The notification's content intent opens
 * MainActivity, and setting that activity up must clear the notification.
 */
package com.mirator.mes;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Intent;
import android.text.format.DateUtils;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowMediaPlayer;

@RunWith(RobolectricTestRunner.class)
public class ReminderTest {

	@Test
	public void bootSetsTheAlarmWhoseReminderOpensTheMainScreen() {
		Application app = RuntimeEnvironment.getApplication();
		app.sendBroadcast(new Intent(Intent.ACTION_BOOT_COMPLETED));
		ShadowLooper.idleMainLooper();
		Intent boot = shadowOf(app).getNextStartedService();
		assertEquals(BootService.class.getName(), boot.getComponent().getClassName());

		// startCommand(0, 1) passes no flags and start id 1, as the first start of the service.
		Robolectric.buildService(BootService.class, boot).create().startCommand(0, 1);
		ShadowAlarmManager.ScheduledAlarm alarm = shadowOf(app.getSystemService(AlarmManager.class)).getNextScheduledAlarm();
		// The alarm repeats every two days, so the interval must be exactly 2 × 86,400,000 =
		// 172,800,000 ms.
		assertEquals(2 * DateUtils.DAY_IN_MILLIS, alarm.getIntervalMs());
		Intent fired = shadowOf(alarm.operation).getSavedIntent();
		assertEquals(LocalNotiBroadcastReceiver.class.getName(), fired.getComponent().getClassName());

		// The receiver is called directly with the alarm's saved intent, standing in for the alarm
		// going off. It must start LocalNotiAlarmService, which is read from the started-services
		// queue in the next step.
		new LocalNotiBroadcastReceiver().onReceive(app, fired);
		Robolectric.buildService(LocalNotiAlarmService.class, shadowOf(app).getNextStartedService()).create().startCommand(0, 1);
		NotificationManager manager = app.getSystemService(NotificationManager.class);
		assertEquals(1, shadowOf(manager).size());
		Notification notification = shadowOf(manager).getAllNotifications().get(0);
		// contentView is a RemoteViews. Applying it inflates real views under a throwaway
		// FrameLayout parent so that its TextViews can be read.
		View content = notification.contentView.apply(app, new FrameLayout(app));
		assertEquals("Real English Business", ((TextView) content.findViewById(R.id.title_view)).getText().toString());
		String message = ((TextView) content.findViewById(R.id.message_view)).getText().toString();
		// The message can be any of the strings local_noti_0 through local_noti_12, so the test
		// accepts any of the thirteen. All thirteen names must resolve, because getIdentifier
		// returns 0 for a missing name and getString(0) throws.
		boolean known = false;
		for (int i = 0; i < 13; i++) {
			known |= message.equals(app.getString(app.getResources().getIdentifier("local_noti_" + i, "string", app.getPackageName())));
		}
		assertTrue(message, known);

		Intent open = shadowOf(notification.contentIntent).getSavedIntent();
		assertEquals(MainActivity.class.getName(), open.getComponent().getClassName());
		// MainActivity is about to be set up, and its media players need media info for their data
		// sources, as in the other tests' setUp.
		ShadowMediaPlayer.setMediaInfoProvider(dataSource -> new ShadowMediaPlayer.MediaInfo(1000, 0));
		Robolectric.buildActivity(MainActivity.class, open).setup();
		// Building the main screen from the notification's intent must cancel the posted
		// notification.
		assertEquals(0, shadowOf(manager).size());
	}
}
