/*
 * Tests the push path. A GCM RECEIVE broadcast sent to the app must start GcmIntentService through
 * a wakeful start. handle then runs that service's work on the test thread and returns the shadow
 * notification manager. Local broadcasts on NEW_APP_NOTIFICATION are collected in mBroadcasts,
 * which persists for the whole test method, so every handle call in one test adds to the same
 * list.
 */
package com.mirator.mes;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.NotificationManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.support.v4.content.LocalBroadcastManager;

import com.mirator.mes.common.Config;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowNotificationManager;

import java.util.ArrayList;

@RunWith(RobolectricTestRunner.class)
public class PushTest {

	private final Application mApp = RuntimeEnvironment.getApplication();
	private final ArrayList<String> mBroadcasts = new ArrayList<>();

	/**
	 * The intent carries the RECEIVE action and the JSON payload under "data", with no component.
	 * For the service to start, a receiver registered for this action must pick it up.
	 */
	private Intent gcm(String data) {
		return new Intent("com.google.android.c2dm.intent.RECEIVE").putExtra("data", data);
	}

	private ShadowNotificationManager handle(Intent intent) {
		// A new receiver is registered on each call and never unregistered. After three handle
		// calls in one test, one broadcast would be recorded three times; the test that makes
		// three calls expects none.
		LocalBroadcastManager.getInstance(mApp).registerReceiver(new BroadcastReceiver() {
			@Override
			public void onReceive(Context context, Intent intent) {
				mBroadcasts.add(intent.getStringExtra("message"));
			}
		}, new IntentFilter(Config.NEW_APP_NOTIFICATION));
		// handleIntent runs the service's work synchronously. Idling the main looper afterwards
		// delivers the local broadcast, because LocalBroadcastManager dispatches through a
		// main-thread handler.
		Robolectric.buildIntentService(GcmIntentService.class, intent).create().handleIntent();
		ShadowLooper.idleMainLooper();
		return shadowOf(mApp.getSystemService(NotificationManager.class));
	}

	@Test
	public void aPushMessageIsNotifiedAndBroadcast() {
		mApp.sendBroadcast(gcm("{\"aps\":{\"alert\":\"New app!\"}}"));
		ShadowLooper.idleMainLooper();
		Intent service = shadowOf(mApp).getNextStartedService();
		assertEquals(GcmIntentService.class.getName(), service.getComponent().getClassName());
		// The wakelockid extra is the one that support
		// WakefulBroadcastReceiver.startWakefulService adds, so its presence shows the service was
		// started with a wake lock held.
		assertTrue(service.hasExtra("android.support.content.wakelockid"));

		ShadowNotificationManager notifications = handle(service);
		assertEquals(1, notifications.size());
		// The alert text under "aps" becomes both the notification's content title and the
		// broadcast's "message" extra.
		assertEquals("New app!", shadowOf(notifications.getAllNotifications().get(0)).getContentTitle());
		assertEquals("[New app!]", mBroadcasts.toString());
	}

	@Test
	public void otherMessagesPostNothing() {
		// The shadow notification manager keeps its notifications across these calls. The final
		// size of 0 therefore covers all three cases: aps without an alert, an alert outside aps,
		// and a full alert marked as deleted_messages.
		handle(gcm("{\"aps\":{}}"));
		handle(gcm("{\"alert\":\"New app!\"}"));
		assertEquals(0, handle(gcm("{\"aps\":{\"alert\":\"New app!\"}}").putExtra("message_type", "deleted_messages")).size());
		assertEquals(0, mBroadcasts.size());
	}
}
