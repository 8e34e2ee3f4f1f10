package com.mirator.mes;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

//This defines what will happen when the notification is received    
public class LocalNotiBroadcastReceiver extends BroadcastReceiver
{
    /**
     * Hands the work to the service, which builds and posts the notification.
     */
    @Override 
    public void onReceive(Context context, Intent intent) 
    {
        Intent service = new Intent(context, LocalNotiAlarmService.class);
        context.startService(service);
    }
}
