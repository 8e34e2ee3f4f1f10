package com.mirator.mes;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.os.IBinder;
import android.support.v4.app.NotificationCompat;
import android.text.TextUtils;

import com.mirator.mes.common.MESUtil;

import java.util.Random;

/**
 * Posts one local reminder notification each time it is started, then stops itself and asks
 * not to be restarted.
 */
public class LocalNotiAlarmService extends Service {
	private NotificationManager mManager;
	
	@Override
	public IBinder onBind(Intent intent) {
		return null;
	}
	
	@Override
	public void onCreate() {
		super.onCreate();
	}
	
	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		
		// This is an Android built in notification manager
        mManager = (NotificationManager)getSystemService(Context.NOTIFICATION_SERVICE);
        // The time is used as request code so each pending intent is distinct.
        int requestID = (int) System.currentTimeMillis();
        
        // This pending intent will open after notification click
        Intent mainIntent = new Intent(this, MainActivity.class);
        
        PendingIntent contentIntent = PendingIntent.getActivity(this, requestID, mainIntent, PendingIntent.FLAG_UPDATE_CURRENT);

        NotificationCompat.Builder builder = new NotificationCompat.Builder(this)
        .setSmallIcon(MESUtil.getResourceId("ic_launcher", "drawable", this.getApplicationContext()))
        .setContentText("message");
        
        
        // This sets intent to run when user clicked this notification 
        builder.setContentIntent(contentIntent);
        
        // custom layout with title and message
        final CustomNotiView contentView = new CustomNotiView(getPackageName(), this);
        contentView.setTitle(getString(R.string.app_name));
        
        // pick one of multiple messages
		Random rn = new Random();
		// Gives a number from 0 to 12; for example 57 % 13 is 5, giving "local_noti_5".
		int num = rn.nextInt(100) % 13;
        String resourceName = "local_noti_" + num;
        // local_noti_0 is the fallback when the picked string is missing or empty.
        String messageString = getString(R.string.local_noti_0);
        int resId = MESUtil.getResourceId(resourceName, "string", this);

        if (resId > 0) {
            String tempMsg = getString(resId);
            if (!TextUtils.isEmpty(tempMsg)) {
                messageString = tempMsg;
            }
        }

		contentView.setMessage(messageString);
        
        builder.setContent(contentView);
        
        // set Notification to build
        Notification noti = builder.build();
        
        
		// A fixed id per package, so a new reminder replaces the previous one instead of stacking.
		mManager.notify(this.getApplicationContext().getPackageName().hashCode(), noti);
		
		// run once
		stopSelf(startId);
		return Service.START_NOT_STICKY;	
	}
	
	@Override
	public void onDestroy() {
		super.onDestroy();
	}
	
}
