/*
 * Receiving a broadcast schedules a repeating wakeup alarm that starts ReminderService at 16:00,
 * reminderDays days from today, and again every reminderDays days after that. The PendingIntent
 * pairs request code 0 with the ReminderService intent, the same pair that
 * ReminderService.cancelAlarm rebuilds to cancel this alarm.
 */
package com.JaldaTix.ReminderNotification;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import java.util.Calendar;

public class ReminderNotifyBroadCast extends BroadcastReceiver {
	PendingIntent alarmIntent;

	private static int reminderDays = 3;
	public void scheduleReminder(Context context) {
	
		Intent service = new Intent(context, ReminderService.class);
		AlarmManager alarms = (AlarmManager) context
				.getSystemService(Context.ALARM_SERVICE);

	
		alarmIntent = PendingIntent.getService(context, 0, service,
				PendingIntent.FLAG_IMMUTABLE);
		Calendar calendar = Calendar.getInstance();
		int year = calendar.get(Calendar.YEAR);
		int month = calendar.get(Calendar.MONTH);
		int day = calendar.get(Calendar.DAY_OF_MONTH);
		int total_Days = calendar.getActualMaximum(Calendar.DAY_OF_MONTH);
		day = day + reminderDays;
		// Rolls an overflowing day into the next month: on 30 January, 30 + 3 = 33 exceeds 31, so
		// the target becomes day 2 of February.
		if (day > total_Days) {
			month++;
			System.out.println("in check");
			int difference = (day - total_Days);
			System.out.println("difference=" + difference);
			day = difference;
     
			// Calendar.MONTH is zero-based, so rolling past December wraps to January of the next
			// year.
			if (month > Calendar.DECEMBER) {
				month = Calendar.JANUARY;
				year++;
			}
		} 

		// Only the hour is set, so the minutes and seconds keep the current time's values.
		Calendar calendar1 = Calendar.getInstance();
		calendar1.set(Calendar.YEAR, year);
		calendar1.set(Calendar.MONTH, month);
		calendar1.set(Calendar.DAY_OF_MONTH, day);
		calendar1.set(Calendar.HOUR_OF_DAY, 16);
		// The interval is computed in int: 86,400,000 ms per day times 3 gives 259,200,000, which
		// fits while reminderDays stays at 24 or below.
		alarms.setRepeating(AlarmManager.RTC_WAKEUP,calendar1.getTimeInMillis(), 
				(1000 * 60 * 60 * 24 * reminderDays), alarmIntent); // Millisec * Second * Minute * Hour * Days

		
	}

	@Override
	public void onReceive(Context context, Intent intent) {
		System.out.println("in broadcast");
		scheduleReminder(context);
		
	}
}
