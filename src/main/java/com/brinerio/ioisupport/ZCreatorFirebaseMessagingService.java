/*
 * Handles Firebase push messages and token refreshes. A new token is passed to the app delegate
 * for registration; a message is parsed into a ZCNotification, and when it has a non-empty rfID a
 * serial background task records it and fetches the record details before a notification is posted
 * on the main thread. Each notification gets a new id, and sound and vibration play at most once
 * every five seconds.
 */
package com.brinerio.ioisupport;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Build;
import android.util.Log;

import androidx.core.app.NotificationCompat;

import com.google.firebase.messaging.FirebaseMessagingService;
import com.google.firebase.messaging.RemoteMessage;
import com.zoho.creator.framework.interfaces.ZCRecordsDBHelper;
import com.zoho.creator.framework.model.ZCNotification;
import com.zoho.creator.framework.model.components.ZCNotificationRecordInfo;
import com.zoho.creator.framework.user.ZOHOUser;
import com.zoho.creator.framework.utils.ZOHOCreator;
import com.zoho.creator.ui.base.ZCAsyncTask;

import java.util.Map;

public class ZCreatorFirebaseMessagingService extends FirebaseMessagingService {

	public ZCreatorFirebaseMessagingService() {
		super();
	}
	/**
	 * Starts at -1 so the first notification always qualifies for sound and vibration.
	 */
	static  long lastNotifyTime = -1;

	@Override
	public void onNewToken(String token) {
		super.onNewToken(token);
		ZCreatorApplication.delegate.registerWithAppServer(token);
	}

	@Override
	public void onMessageReceived(RemoteMessage message) {
		super.onMessageReceived(message);
		Log.e("ZCMessagingService", "Message Received");
		handleNotification(getApplicationContext(), message.getData());

	}
	/**
	 * Incremented before each use, so the first id is 101; it restarts with each new process, and
	 * within one process no notification replaces another.
	 */
	static int notificationIdCounter = 100;

//Receive notification method
	static private void handleNotification(final Context context, final Map<String, String> data) {
		final ZCNotification zcNotification = ZOHOCreator.INSTANCE.parsePushNotification(data);
		// A message that does not parse, or whose rfID is null or empty, is dropped and shows no
		// notification.
		if (zcNotification != null && zcNotification.getRfID() != null) {
			if (!zcNotification.getRfID().isEmpty()) {
				class RfIdTask extends AsyncTask<Object, Object, Object> {
					private ZCNotificationRecordInfo zcNotificationDetail = null;
					/**
					 * Captured when the task is constructed, on the thread that calls
					 * handleNotification.
					 */
					private ZCRecordsDBHelper recordsDBHelper = ZOHOCreator.INSTANCE.getRecordDBHelper();

					@Override
					protected void onPreExecute() {
						super.onPreExecute();
					}

					@Override
					protected Object doInBackground(Object... objects) {
						try {
							ZOHOUser zohoUser = ZOHOCreator.getZohoUser(false);
							if (zohoUser == null) {
								// A cancelled AsyncTask calls onCancelled instead of
								// onPostExecute, so no notification is shown when there is no
								// signed-in user.
								this.cancel(true);
								return null;
							} else {
								if (recordsDBHelper != null) {
									recordsDBHelper.insertNewNotificationInTable(zcNotification.getRfID());
								}
								// If this throws, zcNotificationDetail stays null and a
								// notification is still posted, with themeColor 1 in the intent.
								zcNotificationDetail = ZOHOCreator.getRecordInfoFromRefId(zcNotification.getRfID(), zcNotification.getAppOwnerName());
							}
						} catch (Exception e) {
							e.printStackTrace();
						}
						return null;
					}

					@Override
					protected void onPostExecute(Object obj) {
						// Example: rfID "abc" and owner "owner1" give "abc,owner1".
						final String rfidcontent = zcNotification.getRfID() + "," + zcNotification.getAppOwnerName();
						Intent intent = ZCreatorApplication.delegate.getOnClickIntent(rfidcontent, zcNotification, zcNotificationDetail);
						sendNotification(context, intent, zcNotification.getTitle(), zcNotification.getNotificationMessage());
					}
				}

				// The serial executor handles messages one at a time, in the order they arrive.
				new RfIdTask().executeOnExecutor(ZCAsyncTask.ZC_SERIAL_ASYNC_EXECUTOR);
			}
		}
	}

	private static void sendNotification(Context context, Intent intent, String title, String message) {
		notificationIdCounter++;
		if (intent == null) {
			intent = new Intent();
		}
		NotificationManager notificationManager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
		NotificationCompat.Builder notificationBuilder = null;
		// Uses the delegate's channel on API 26 and later; below that, or when no channel is
		// returned, the builder is created without a channel.
		if (android.os.Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
			NotificationChannel notificationChannel = ZCreatorApplication.delegate.getNotificationChannel();
			if (notificationChannel != null) {
				notificationManager.createNotificationChannel(notificationChannel);
				notificationBuilder = new NotificationCompat.Builder(context, notificationChannel.getId());
			}
		}
		if(notificationBuilder==null){
			notificationBuilder = new NotificationCompat.Builder(context);
		}
		// Every PendingIntent uses request code 0 and relies on the distinct action set by
		// getOnClickIntent; when intent was null, an empty Intent is used instead.
		PendingIntent pIntent = PendingIntent.getActivity(context, 0, intent, 0);
		notificationBuilder.setContentIntent(pIntent);
		notificationBuilder.setSmallIcon(R.drawable.ic_creator_notification);
		notificationBuilder.setTicker(title);
		notificationBuilder.setWhen(System.currentTimeMillis());
		notificationBuilder.setAutoCancel(true);
		notificationBuilder.setContentTitle(title);
		NotificationCompat.BigTextStyle bigTextStyle = new NotificationCompat.BigTextStyle();
		bigTextStyle.bigText(message);
		notificationBuilder.setStyle(bigTextStyle);
		notificationBuilder.setContentText(message);
		Notification mNotification = notificationBuilder.build();
		final long currentTimeStamp = System.currentTimeMillis();
		// Example: a notification at 10000 ms makes sound; one at 12000 ms is silent and leaves
		// lastNotifyTime at 10000; one at 15001 ms makes sound again.
		if ((currentTimeStamp - lastNotifyTime) > 5000) {
			mNotification.defaults |= Notification.DEFAULT_VIBRATE;
			mNotification.defaults |= Notification.DEFAULT_SOUND;
			lastNotifyTime = currentTimeStamp;
		}
//  Use Unique Ids for every Notification
		notificationManager.notify(notificationIdCounter, mNotification);
	}
}
