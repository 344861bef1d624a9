/*
 * Each received broadcast schedules an inexact daily wakeup alarm that starts RSSPullService
 * around 21:00. It reuses request code 0 and the same intent, so the new alarm replaces any
 * earlier one rather than adding a second.
 */
package com.JaldaTix.broadcast;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import java.util.Calendar;

public class NotificationBroadCast extends BroadcastReceiver {
	PendingIntent alarmIntent;

	@Override
	public void onReceive(Context context, Intent intent) {
		System.out.println("in broadcast");
		Intent service = new Intent(context, RSSPullService.class);

		AlarmManager alarms = (AlarmManager) context
				.getSystemService(Context.ALARM_SERVICE);
		
		
		alarmIntent = PendingIntent.getService(context, 0, service,
				PendingIntent.FLAG_IMMUTABLE);
		
		  // Only the time of day is set, so a broadcast after 21:00 gives a first trigger time
		  // that is already past.
		  Calendar calendar = Calendar.getInstance();
		    calendar.set(Calendar.HOUR_OF_DAY, 21);
		    calendar.set(Calendar.MINUTE, 0);
		    calendar.set(Calendar.SECOND, 0);
		    
		alarms.setInexactRepeating(AlarmManager.RTC_WAKEUP, calendar.getTimeInMillis(),
				AlarmManager.INTERVAL_DAY, alarmIntent);

	}

}
