package app.receiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.JaldaTix.ReminderNotification.ReminderNotifyBroadCast;

/**
 * Registered after each download for the app's broadcast; on it, schedules the 3-day reminder.
 */
public class DownloadCompleteReceiver {

	public BroadcastReceiver receiver;

	public DownloadCompleteReceiver(Context context) {
		receiver = new BroadcastReceiver() {
			@Override
			public void onReceive(Context context, Intent intent) {
				new ReminderNotifyBroadCast().scheduleReminder(context);
			}
		};
	}
}
