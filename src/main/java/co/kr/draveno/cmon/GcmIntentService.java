/*
 * Handles push messages delivered as a wakeful intent by GcmBroadcastReceiver. When the extras are
 * non-empty and the message type is "gcm", it URL-decodes the "jobj" string as UTF-8, parses it as
 * JSON and posts a notification showing its "message" field. Tapping the notification opens
 * MainActivity. The intent is then handed back to GcmBroadcastReceiver.completeWakefulIntent,
 * whether the message was shown or skipped.
 */
package co.kr.draveno.cmon;

import android.app.IntentService;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.NotificationCompat;
import android.support.v4.app.TaskStackBuilder;

import com.google.android.gms.gcm.GoogleCloudMessaging;

import java.io.UnsupportedEncodingException;
import java.net.URLDecoder;

import org.json.JSONException;
import org.json.JSONObject;

public class GcmIntentService extends IntentService {
	public static final int NOTIFICATION_ID = 4660;
	private NotificationManager mNotificationManager;
	NotificationCompat.Builder builder;

	public GcmIntentService() {
		super("GcmIntentService");
	}

	@Override
	protected void onHandleIntent(Intent intent) {
		Bundle extras = intent.getExtras();
		GoogleCloudMessaging gcm = GoogleCloudMessaging.getInstance(this);
		String messageType = gcm.getMessageType(intent);

		// Empty extras and other message types post nothing but still reach completeWakefulIntent.
		if (!extras.isEmpty()) {
			if ("gcm".equals(messageType)) {
				try {
					String str = extras.getString("jobj");
					JSONObject jobj = new JSONObject(URLDecoder.decode(str,
							"UTF-8"));
					sendNotification(jobj);
				} catch (JSONException e) {
					e.printStackTrace();
				} catch (UnsupportedEncodingException e) {
					e.printStackTrace();
				}
			}
		}
		GcmBroadcastReceiver.completeWakefulIntent(intent);
	}

	private void sendNotification(JSONObject jobj) throws JSONException {
		mNotificationManager = (NotificationManager) this
				.getSystemService(Context.NOTIFICATION_SERVICE);

		NotificationCompat.Builder mBuilder = new NotificationCompat.Builder(
				this);
		jobj.optString("type");

		String message = jobj.optString("message");

		mBuilder.setSmallIcon(R.drawable.ic_launcher);
		// The notification is removed once the user taps it.
		mBuilder.setAutoCancel(true);

		mBuilder.setContentTitle("CMON Notification");
		mBuilder.setContentText(message);
		// The task stack builds the back stack for MainActivity; request code 0 with
		// FLAG_UPDATE_CURRENT makes each new notification reuse and update the same PendingIntent.
		TaskStackBuilder stackBuilder = TaskStackBuilder.create(this);
		Intent mainIntent = new Intent(this, MainActivity.class);
		stackBuilder.addNextIntent(mainIntent);
		PendingIntent pIntent = stackBuilder.getPendingIntent(0,
				PendingIntent.FLAG_UPDATE_CURRENT);
		mBuilder.setContentIntent(pIntent);
		// A fixed id of 1 means each new message replaces the one already shown rather than adding
		// a second notification.
		int noti_id=1;
		Notification noti = mBuilder.build();
		mNotificationManager.notify(noti_id, noti);

	}

}
