/*
 * Handles Google Cloud Messaging deliveries on the IntentService worker thread. onHandleIntent
 * accepts an intent only if it is non-empty, has message type gcm and carries a data string.
 * handleRemoteNoti parses that data as JSON and reads aps.alert. It posts a notification that
 * opens MainActivity, and sends a local broadcast of Config.NEW_APP_NOTIFICATION, both carrying
 * that message. The wake lock is released at the end whether or not a message was handled.
 */
package com.mirator.mes;

import android.app.IntentService;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.NotificationCompat;
import android.support.v4.content.LocalBroadcastManager;

import com.google.android.gms.gcm.GoogleCloudMessaging;
import com.mirator.mes.common.Config;
import com.mirator.mes.common.LOG;
import com.mirator.mes.common.MESUtil;

import org.json.JSONException;
import org.json.JSONObject;

public class GcmIntentService extends IntentService {
	
	public static final int NOTIFICATION_ID = 1;
	private NotificationManager mNotificationManager;	
	NotificationCompat.Builder builder;
	
	public static String NEW_APP_NOTI = "new_release_app";
	
	private static final String TAG = "GcmIntentService";
	
	public GcmIntentService() {
		super("GcmIntentService");
	}

	@Override
	protected void onHandleIntent(Intent intent) {
		LOG.d(TAG, "received");
		
		Bundle extras = intent.getExtras();

		GoogleCloudMessaging gcm = GoogleCloudMessaging.getInstance(this);
		String messageType = gcm.getMessageType(intent);
		
		LOG.d(TAG, "messageType : " + messageType);
		
		// Requiring the type gcm already rules out send_error and deleted_messages, so a null or
		// any other type is ignored.
		if (!extras.isEmpty() && // has effect of unparcelling Bundle
				"send_error".equals(messageType) == false &&
				"deleted_messages".equals(messageType) == false && 
				"gcm".equals(messageType) &&
				extras.getString("data") != null) {

			handleRemoteNoti(extras.getString("data"));
		}
		
		// Release the wake lock provided by the WakefulBroadcastReceiver.
		GcmBroadcastReceiver.completeWakefulIntent(intent);
	}
	
	private void handleRemoteNoti(String data) {
		LOG.d(TAG, "data : " + data);
		
		try {
			JSONObject json = new JSONObject(data);
			
			// isNull is true both for a missing key and for JSON null, so an absent aps or alert
			// skips quietly. Example: data {"aps":{"alert":"Hi"}} posts a notification titled Hi.
			JSONObject aps = json.isNull("aps") ? null : json.getJSONObject("aps");
			
			if (aps != null) {
				
				final String broadcastMessage = aps.isNull("alert") ? null : aps.getString("alert");
				
				if (broadcastMessage != null) {
					
					final String broadcast = Config.NEW_APP_NOTIFICATION;
				
					mNotificationManager = (NotificationManager)
							getSystemService(Context.NOTIFICATION_SERVICE);

					// The cast keeps the low 32 bits of the millisecond time, giving a request
					// code that differs between calls. FLAG_UPDATE_CURRENT replaces the extras
					// when a code does match.
					int requestID = (int)System.currentTimeMillis();
					
					Intent intent = new Intent(this, MainActivity.class);
					if (broadcast != null) {
						intent.putExtra("remote_noti", broadcast);
						intent.putExtra("message", broadcastMessage);
					}
					
					PendingIntent contentIntent = PendingIntent.getActivity(this, requestID,
			    		intent, PendingIntent.FLAG_UPDATE_CURRENT);
					
					NotificationCompat.Builder builder =
					        new NotificationCompat.Builder(this)
					        .setSmallIcon(MESUtil.getResourceId("ic_launcher", "drawable", getApplicationContext()))
					        .setContentTitle(broadcastMessage)
					        .setSound(Uri.parse("android.resource://" + getApplicationContext().getPackageName() + "/" + R.raw.noti));
					
					builder.setContentIntent(contentIntent);
					
					Notification noti = builder.build();
					// The notification ID is the package name's hash, which is fixed. Each new
					// message therefore replaces the previous notification instead of stacking.
					mNotificationManager.notify(getApplicationContext().getPackageName().hashCode(), noti);
					
					if (broadcast != null) {
						Intent broadcastIntent = new Intent(broadcast);
						if (broadcastMessage != null) {
							broadcastIntent.putExtra("message", broadcastMessage);
						}
						
						// A local broadcast reaches only receivers registered inside this app's
						// process.
						LocalBroadcastManager.getInstance(getApplicationContext())
							.sendBroadcast(broadcastIntent);
					}
				}
			}
		} catch (JSONException e) {
			// Malformed JSON is only printed. If it fails before the notify call, no notification
			// or broadcast is sent.
			e.printStackTrace();
		}
	}
}
