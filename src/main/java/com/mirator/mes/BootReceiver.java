package com.mirator.mes;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

/**
 * Starts BootService at boot, so the reminder alarm is registered again.
 */
public class BootReceiver extends BroadcastReceiver {

	@Override
	public void onReceive(Context context, Intent intent) {
		// Other actions delivered to this receiver are ignored; only the boot broadcast starts the
		// service.
		if (Intent.ACTION_BOOT_COMPLETED.equals(intent.getAction())) {
			context.startService(new Intent(context, BootService.class));
		}
	}
}
