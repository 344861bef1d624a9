/*
 * Robolectric tests follow the app's background work from the boot broadcast to the notifications
 * it posts: a daily RSSPullService alarm, a ReminderService alarm every three days, and the feed
 * items kept in DatabaseHandler. The fields share one application, so the app and the tests see
 * the same alarm and notification state. Alarms are fired by running the services directly with
 * their saved intents through run, not by moving the clock. The last test shifts the default time
 * zone so that scheduleReminder sees a chosen day as today.
 */
package com.JaldaTix.broadcast;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.app.Application;
import android.app.IntentService;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.ResolveInfo;
import android.os.Looper;

import app.db.DatabaseHandler;
import app.model.FeedItem;
import app.receiver.DownloadCompleteReceiver;

import com.JaldaTix.AlQuranUrdu.AppTestSupport;
import com.JaldaTix.ReminderNotification.ReminderNotifyBroadCast;
import com.JaldaTix.ReminderNotification.ReminderService;

import java.time.LocalDate;
import java.time.LocalDateTime;
import java.time.YearMonth;
import java.time.ZoneOffset;
import java.time.temporal.ChronoUnit;
import java.util.ArrayList;
import java.util.List;
import java.util.SimpleTimeZone;
import java.util.TimeZone;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.shadows.ShadowAlarmManager.ScheduledAlarm;
import org.robolectric.shadows.ShadowNotificationManager;

/** Job 14: the daily feed pull and the 3-day reminder, from boot to their notifications. */
@RunWith(RobolectricTestRunner.class)
public class BackgroundNotificationsTest {

    private final Application app = RuntimeEnvironment.getApplication();
    private final ShadowAlarmManager alarms = shadowOf((AlarmManager) app.getSystemService(Context.ALARM_SERVICE));
    private final NotificationManager manager = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
    private final ShadowNotificationManager notifications = shadowOf(manager);

    @Test
    public void bootSchedulesTheFeedPullAndTheReminderWhoseServicesNotify() throws Exception {
        AppTestSupport.server();
        Intent boot = new Intent(Intent.ACTION_BOOT_COMPLETED);
        List<String> receivers = new ArrayList<String>();
        // Checks the manifest's BOOT_COMPLETED receivers on their own, apart from what they do
        // once they run.
        for (ResolveInfo receiver : app.getPackageManager().queryBroadcastReceivers(boot, 0)) {
            receivers.add(receiver.activityInfo.name);
        }
        assertTrue(receivers.contains(NotificationBroadCast.class.getName()));
        assertTrue(receivers.contains(ReminderNotifyBroadCast.class.getName()));

        app.sendBroadcast(boot);
        // The broadcast is queued on the main looper, so idling it runs the receivers before any
        // alarm is read.
        shadowOf(Looper.getMainLooper()).idle();

        assertEquals(AlarmManager.INTERVAL_DAY, alarmOf(RSSPullService.class).interval);
        assertEquals(3 * AlarmManager.INTERVAL_DAY, alarmOf(ReminderService.class).interval);

        // Fires the alarm by running its service with the intent saved in the PendingIntent.
        run(RSSPullService.class, shadowOf(alarmOf(RSSPullService.class).operation).getSavedIntent());
        assertEquals("New recitations", shownTitle());
        assertEquals(2, new DatabaseHandler(app).getNotificationCount());

        run(ReminderService.class, shadowOf(alarmOf(ReminderService.class).operation).getSavedIntent());
        assertEquals("You are not listening quran from Contineously 3 days", shownTitle());
        // Firing the reminder leaves no reminder alarm, while the daily pull stays scheduled.
        assertNull(alarmOf(ReminderService.class));
        assertTrue(alarmOf(RSSPullService.class) != null);

        // A finished download schedules the reminder again through the app's broadcast.
        String action = "com.Imaginationtoinnovation.HolyQuranUrdu.android.action.broadcast";
        // The receiver field is registered here, and the broadcast then reaches it when the looper
        // idles.
        app.registerReceiver(new DownloadCompleteReceiver(app).receiver, new IntentFilter(action));
        app.sendBroadcast(new Intent(action));
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(alarmOf(ReminderService.class) != null);
    }

    /** First pull: the newest item; same first guid: nothing; another: replaced; failed fetch: nothing. */
    @Test
    public void theFeedNotifiesOnlyWhenItsFirstItemChangesAndSurvivesAFailedFetch() throws Exception {
        AppTestSupport.server();
        DatabaseHandler stored = new DatabaseHandler(app);
        Intent pull = new Intent(app, RSSPullService.class);
        run(RSSPullService.class, pull);
        assertEquals(1, notifications.size());

        // Clears the posted notifications so that the count below reflects only the next pull.
        manager.cancelAll();
        run(RSSPullService.class, pull);
        assertEquals(0, notifications.size());
        assertEquals(2, stored.getNotificationCount());

        // Stores one item whose id differs from the feed's first guid, so the next pull counts as
        // a change. That pull replaces the whole stored list: its first id becomes feed-2 and its
        // size goes back to 2.
        FeedItem older = new FeedItem();
        older.setId("feed-0");
        stored.deleteNotifications();
        stored.insertNotifications(new ArrayList<FeedItem>(List.of(older)));
        run(RSSPullService.class, pull);
        assertEquals("New recitations", shownTitle());
        assertEquals("feed-2", stored.getNotifications().get(0).getId());
        assertEquals(2, stored.getNotificationCount());

        manager.cancelAll();
        // The server answers HTTP 500 for /feed: no notification is posted and the two stored
        // items are kept.
        AppTestSupport.server().setFailing("/feed");
        run(RSSPullService.class, pull);
        assertEquals(0, notifications.size());
        assertEquals(2, stored.getNotificationCount());
    }

    /** scheduleReminder fires 3 days later at 16:00, across the end of a month too. */
    @Test
    public void theReminderDateRollsOverTheEndOfTheMonth() {
        LocalDate today = LocalDate.now(ZoneOffset.UTC);
        LocalDate end = YearMonth.from(today).atEndOfMonth();
        // If this month ends more than 15 days ahead, the test uses last month's end. On day 10 of
        // a 31-day month, the end is 21 days ahead, so the end 10 days back is used. On day 20 it
        // is 11 days ahead and is kept.
        if (end.isAfter(today.plusDays(15))) {
            end = today.withDayOfMonth(1).minusDays(1);
        }
        // Scheduling on day d fires on d+3: end-5 gives end-2, end-3 gives end, and end-1 gives
        // end+2 in the next month.
        assertEquals(end.minusDays(2), reminderDateFrom(end.minusDays(5)));
        assertEquals(end, reminderDateFrom(end.minusDays(3)));
        assertEquals(end.plusDays(2), reminderDateFrom(end.minusDays(1)));
    }

    /**
     * The reminder's date when scheduled on {@code day} (within 24 days of today): a default time
     * zone whole days off UTC moves the date Calendar.getInstance() gives there.
     */
    private LocalDate reminderDateFrom(LocalDate day) {
        // The offset in milliseconds is cast to int because SimpleTimeZone takes an int. 24 days
        // is 2,073,600,000, which fits; 25 days would overflow.
        int offset = (int) (ChronoUnit.DAYS.between(LocalDate.now(ZoneOffset.UTC), day) * AlarmManager.INTERVAL_DAY);
        TimeZone saved = TimeZone.getDefault();
        TimeZone.setDefault(new SimpleTimeZone(offset, "shifted"));
        try {
            new ReminderNotifyBroadCast().scheduleReminder(app);
        } finally {
            // Restoring the zone in finally keeps it from leaking into other tests, even if
            // scheduling throws.
            TimeZone.setDefault(saved);
        }
        // Adding the offset turns the trigger instant into the shifted zone's wall clock, which is
        // then read as UTC.
        long at = alarmOf(ReminderService.class).triggerAtTime + offset;
        // floorDiv rounds toward negative infinity, so negative millisecond values still give the
        // right second.
        LocalDateTime local = LocalDateTime.ofEpochSecond(Math.floorDiv(at, 1000L), 0, ZoneOffset.UTC);
        assertEquals(16, local.getHour());
        return local.toLocalDate();
    }

    /** Runs an IntentService as the system does for a started intent (an alarm's, say), which ends with onHandleIntent. */
    private void run(Class<? extends IntentService> service, Intent intent) {
        // handleIntent calls onHandleIntent on the test thread. The service's work is therefore
        // done when this returns.
        Robolectric.buildIntentService(service, intent).create().handleIntent();
        shadowOf(Looper.getMainLooper()).idle();
    }

    /**
     * Matches alarms by the class named in their PendingIntent's saved intent. Returns null when
     * no alarm targets the service.
     */
    private ScheduledAlarm alarmOf(Class<?> service) {
        for (ScheduledAlarm alarm : alarms.getScheduledAlarms()) {
            if (shadowOf(alarm.operation).getSavedIntent().getComponent().getClassName().equals(service.getName())) {
                return alarm;
            }
        }
        return null;
    }

    private String shownTitle() {
        // String.valueOf turns a missing title into the text "null" instead of failing.
        return String.valueOf(notifications.getNotification(0).extras.getCharSequence(Notification.EXTRA_TITLE));
    }
}
