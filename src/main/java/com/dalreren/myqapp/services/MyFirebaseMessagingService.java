/*
 * Turns each incoming Firebase data message into a system notification. onMessageReceived passes
 * the data map to sendNotification, which reads its "message" and "msg_id" entries, picks the
 * screen to open from the stored login state and the message id, and posts the notification. Every
 * message reuses notification id 0 and request code 0, so each new one replaces the previous one
 * instead of stacking.
 */
package com.dalreren.myqapp.services;

import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.media.RingtoneManager;
import android.net.Uri;
import android.support.v4.app.NotificationCompat;
import android.util.Log;

import com.google.firebase.messaging.FirebaseMessagingService;
import com.google.firebase.messaging.RemoteMessage;
import com.dalreren.myqapp.BookingStatusActivity;
import com.dalreren.myqapp.HomeActivity;
import com.dalreren.myqapp.LoginActivity;
import com.dalreren.myqapp.R;
import com.dalreren.myqapp.others.SettingSharedPreferences;

import java.util.Map;

public class MyFirebaseMessagingService extends FirebaseMessagingService {

    private static final String TAG = "MyFirebaseMsgService";
    SettingSharedPreferences ssp;

    @Override
    public void onMessageReceived(RemoteMessage remoteMessage) {
        Log.d(TAG, "From: " + remoteMessage.getFrom());

        Map<String, String> hm = remoteMessage.getData();
        sendNotification(hm);
    }

    /**
     * Create and show a simple notification containing the received FCM message.
     *
     * @param hmMessageBody FCM message body received.
     */
    private void sendNotification(Map<String, String> hmMessageBody) {

        // Map.get gives null for a missing key; a null msg_id simply falls through to HomeActivity
        // below.
        String message_text = hmMessageBody.get("message");
        String message_id = hmMessageBody.get("msg_id");

        ssp = new SettingSharedPreferences(this);
        String userId = ssp.getUserIdLoginValue();

        Intent intent;
        System.out.println("Message id is: "+message_id);
        System.out.println("Message Text is: "+message_text);
        // No stored userId means no one is logged in, so a tap opens LoginActivity whatever the
        // message id; otherwise "APPOINTMENT" opens BookingStatusActivity and any other id opens
        // HomeActivity. Putting the constant first keeps equals safe when msg_id is null.
        if(userId == null)
            intent = new Intent(this, LoginActivity.class);
        else {
            if("APPOINTMENT".equals(message_id))
                intent = new Intent(this, BookingStatusActivity.class);
            else
                intent = new Intent(this, HomeActivity.class);
        }

        // If the target activity is already in the task, the activities above it are closed and it
        // comes to the front.
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        // FLAG_ONE_SHOT lets this pending intent fire only once.
        PendingIntent pendingIntent = PendingIntent.getActivity(this, 0 /* Request code */, intent,
                PendingIntent.FLAG_ONE_SHOT);

        Uri defaultSoundUri = RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION);
        // The vibration pattern alternates off and on, starting with a delay: wait 1000 ms,
        // vibrate 1000, pause 1000, vibrate 1000, pause 1000. Auto-cancel dismisses the
        // notification when it is tapped.
        NotificationCompat.Builder notificationBuilder = new NotificationCompat.Builder(this)
                .setSmallIcon(R.mipmap.launcher)
                .setContentTitle(getResources().getString(R.string.myqapp_alert))
                .setStyle(new NotificationCompat.BigTextStyle().bigText(message_text))
                .setContentText(message_text)
                .setAutoCancel(true)
                .setSound(defaultSoundUri)
                .setVibrate(new long[] { 1000, 1000, 1000, 1000, 1000 })
                .setContentIntent(pendingIntent);

        NotificationManager notificationManager =
                (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);

        notificationManager.notify(0 /* ID of notification */, notificationBuilder.build());
    }
}
