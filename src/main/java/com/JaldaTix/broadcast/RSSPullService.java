/*
 * Pulls a notification feed and announces new entries. onHandleIntent loads any stored
 * notifications into storedItems, then runs FeedLoadTask. That task posts to a feed URL, parses
 * the response into remoteItems, and in onPostExecute compares the two lists. On a change it
 * rewrites the database and shows a notification that opens QuranSurahListActivity. The
 * storedItems, remoteItems and feedContent fields carry state between these steps.
 */
package com.JaldaTix.broadcast;

import android.app.IntentService;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;

import app.db.DatabaseHandler;
import app.model.FeedItem;
import app.network.ServiceHandler;
import app.parser.FeedParser;

import com.JaldaTix.AlQuranUrdu.QuranSurahListActivity;
import com.JaldaTix.AlQuranUrdu.R;

import java.util.ArrayList;

import org.apache.http.NameValuePair;

public class RSSPullService extends IntentService {

	ArrayList<NameValuePair> postParams = new ArrayList<NameValuePair>();
	DatabaseHandler database = new DatabaseHandler(this);
	ArrayList<FeedItem> remoteItems = new ArrayList<FeedItem>();
	ArrayList<FeedItem> storedItems = new ArrayList<FeedItem>();
	ServiceHandler fetcher = new ServiceHandler(
			this);

	String feedContent;

	public RSSPullService() {
		super("Intent Service");

	}

	public void showNotification(String title, String contentText) {

		long when = System.currentTimeMillis();
		String ns = Context.NOTIFICATION_SERVICE;

		NotificationManager nmgr = (NotificationManager) getApplicationContext()
				.getSystemService(ns);

		Intent intent;
		
			 intent = new Intent(getApplicationContext(),
					com.JaldaTix.AlQuranUrdu.QuranSurahListActivity.class);
		
		
		intent.setFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP
				| Intent.FLAG_ACTIVITY_CLEAR_TOP);

		PendingIntent pending = PendingIntent.getActivity(
				getApplicationContext(), 0, intent,
				PendingIntent.FLAG_IMMUTABLE);

		Notification.Builder builder = new Notification.Builder(this);
		builder.setSmallIcon(
				com.JaldaTix.AlQuranUrdu.R.drawable.appicon)
				.setContentTitle(title).setWhen(when)
				.setSubText(contentText).setContentIntent(pending);

		Notification notification = builder.getNotification();
		notification.flags = notification.flags
				| Notification.FLAG_AUTO_CANCEL;
		notification.defaults |= Notification.DEFAULT_VIBRATE;

		nmgr.notify(0, notification);
	}

	@Override
	protected void onHandleIntent(Intent intent) {
		intent.getDataString();

		intent.getAction();

		// Both branches run the same task; storedItems is filled only when rows exist, so on a
		// first run it stays empty, which onPostExecute reads as nothing announced yet.
		if (database.getNotificationCount() > 0) {

			storedItems = database.getNotifications();
			// The task runs on this service's worker thread, so the feed is fetched before
			// onHandleIntent returns and the service stops; onPostExecute then runs on the main thread.
			new FeedLoadTask().executeOnExecutor(Runnable::run);

		} else {
			new FeedLoadTask().executeOnExecutor(Runnable::run);
		}

	}

	private class FeedLoadTask extends AsyncTask<String, Void, Void> {

		private FeedLoadTask() {
		}

		@Override
		protected void onPreExecute() {
			super.onPreExecute();

		}

		@Override
		protected Void doInBackground(String... rssFeed) {

			
			// The feed URL comes from a string resource, and the request is a POST with an empty
			// parameter list.
			String feedUrl=getResources().getString(R.string.link_notifications);
			postParams = new ArrayList<NameValuePair>();
			
			
			
			fetcher = new ServiceHandler(
					RSSPullService.this);
			// retrieve the String content of the RSS feed
			feedContent = fetcher.makeServiceCall(feedUrl, ServiceHandler.POST, postParams);
			
			FeedParser rssHandler = new FeedParser(
					RSSPullService.this);
			// parse the feed data into items
			remoteItems = rssHandler.parseFeed(feedContent);
			
			System.out.println(feedContent);

			return null;

		}

		@Override
		protected void onPostExecute(Void result) {
			super.onPostExecute(result);
			System.out.println("size of list=" + remoteItems.size());
			System.out.println("size of db list=" + storedItems.size());

			// First run: with no stored rows and, say, five fetched items, this announces item 0.
			// The check below then fails on the empty storedItems, and the else branch saves all
			// five.
			if (storedItems.size() == 0 && remoteItems.size() > 0) {
				showNotification(remoteItems.get(0).getTitle(),
						remoteItems.get(0).getDescription());
			}

			// Only the first entries are compared, so an update counts as new only when its first
			// item's id differs from the stored first item's id; matching ids leave the database
			// untouched.
			if (database.getNotificationCount() > 0 && remoteItems.size() > 0
					&& storedItems.size() > 0) {
				if (!remoteItems.get(0).getId()
						.equals(storedItems.get(0).getId())) {
					
					database.deleteNotifications();
					database.insertNotifications(remoteItems);
					// The notified item is read back from the database after replacement, so it is
					// whatever getNotifications returns first.
					showNotification(database.getNotifications().get(0).getTitle(),
							database.getNotifications().get(0).getDescription());

				}
			} else {
				// Runs whenever the database count is zero or either list is empty.
				database.insertNotifications(remoteItems);
			}

		}

	}

}
