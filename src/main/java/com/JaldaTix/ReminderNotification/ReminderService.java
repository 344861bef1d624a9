/*
 * Started by the reminder alarm, the service posts one notification and then cancels that
 * repeating alarm. The alarm therefore yields a single notification until ReminderNotifyBroadCast
 * schedules it again. cancelAlarm finds the alarm by rebuilding the ReminderService intent with
 * the same request code 0 that was used to schedule it.
 */
package com.JaldaTix.ReminderNotification;

import android.app.AlarmManager;
import android.app.IntentService;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;

import com.JaldaTix.AlQuranUrdu.QuranSurahListActivity;
import com.JaldaTix.AlQuranUrdu.R;

public class ReminderService extends IntentService {
	PendingIntent serviceIntent;

	public ReminderService() {
		super("Intent Service");

	}

	public void cancelAlarm() {
		Intent service = new Intent(this, ReminderService.class);

		AlarmManager alarms = (AlarmManager) getSystemService(Context.ALARM_SERVICE);
		serviceIntent = PendingIntent.getService(this, 0, service,
				PendingIntent.FLAG_IMMUTABLE);
		alarms.cancel(serviceIntent);
	}

	public void showNotification(String title, String contentText) {

	
		long when = System.currentTimeMillis();
		String ns = Context.NOTIFICATION_SERVICE;

		NotificationManager nmgr = (NotificationManager) getApplicationContext()
				.getSystemService(ns);

		Intent intent;
	
			intent = new Intent(getApplicationContext(), 
					QuranSurahListActivity.class);
		
	
		
		// SINGLE_TOP with CLEAR_TOP reuses an existing QuranSurahListActivity and removes the
		// activities above it, rather than stacking a new copy.
		intent.setFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP
				| Intent.FLAG_ACTIVITY_CLEAR_TOP);

		PendingIntent pending = PendingIntent.getActivity(
				getApplicationContext(), 0, intent, PendingIntent.FLAG_IMMUTABLE);

		
		Notification.Builder builder = new Notification.Builder(this);
		builder.setSmallIcon(R.drawable.appicon).setContentTitle(contentText)
				.setWhen(when).setSubText(contentText).setContentIntent(pending);

		

		Notification notification = builder.getNotification();
		// AUTO_CANCEL dismisses the notification when it is tapped.
		notification.flags = notification.flags
				| Notification.FLAG_AUTO_CANCEL;
		notification.defaults |= Notification.DEFAULT_VIBRATE;

		// RSSPullService also posts with id 0, so a later post from either service replaces the
		// other's notification.
		nmgr.notify(0, notification);
	}

	@Override
	protected void onHandleIntent(Intent intent) {
		showNotification("Reminder",
				"You are not listening quran from Contineously 3 days");
		cancelAlarm();
	}
}
