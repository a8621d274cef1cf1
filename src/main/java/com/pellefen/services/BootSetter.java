/*
 * Sets a wake-up alarm that starts GPSService at the wall-clock time stored under Constants.ALARM,
 * but only while the automatic preference is on; any received broadcast triggers this.
 */
package com.pellefen.services;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.pellefen.util.Constants;
import com.pellefen.util.Preferences;

public class BootSetter extends BroadcastReceiver {
	@Override
	public void onReceive(Context context, Intent intent) {	
		if (Preferences.getBoolean(Constants.AUTOMATIC)) {
			AlarmManager service = (AlarmManager) context.getSystemService (context.ALARM_SERVICE);
		
	        Intent i = new Intent(context, GPSService.class);
	        // Same component and request code 0 as GPSService uses, so setting it replaces an
	        // alarm already pending.
	        PendingIntent pending = PendingIntent.getService(context, 0, i, 0);
	        service.set(AlarmManager.RTC_WAKEUP, Preferences.getLong (Constants.ALARM), pending);
		}
	}
}
