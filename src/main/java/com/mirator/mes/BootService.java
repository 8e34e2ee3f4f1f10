/*
 * Started service that registers a repeating wakeup alarm which broadcasts to
 * LocalNotiBroadcastReceiver about every two days. It returns START_NOT_STICKY, so the system does
 * not recreate it after it is killed.
 */
package com.mirator.mes;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.Intent;
import android.os.IBinder;
import android.text.format.DateUtils;

import com.mirator.mes.common.LOG;

public class BootService extends Service {
	
	private static final String TAG = "BootService";
	
    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        registerLocalNotiAlarm();
        return START_NOT_STICKY;
    }

    private void registerLocalNotiAlarm() {
    	LOG.d(TAG, "registerLocalNotiAlarm");
    	
    	long interval = DateUtils.DAY_IN_MILLIS * 2;
    	
    	Intent myIntent = new Intent(BootService.this, LocalNotiBroadcastReceiver.class);
    	// Request code 0 with a bare intent yields an equal PendingIntent on every run. That lets
    	// cancel remove an earlier registration before the alarm is set again.
    	PendingIntent pendingIntent = PendingIntent.getBroadcast(BootService.this, 0, myIntent, 0);
    	AlarmManager alarmManager = (AlarmManager)getSystemService(ALARM_SERVICE);
    	
    	alarmManager.cancel(pendingIntent);
    	// The first alarm fires one interval from now, for example 2 × 86400000 = 172800000 ms.
    	// Inexact repeating lets the system batch it with other alarms.
    	alarmManager.setInexactRepeating(AlarmManager.RTC_WAKEUP, System.currentTimeMillis() + interval, interval, pendingIntent);
    }
}
