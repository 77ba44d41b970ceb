/*
 * Stand-in for the Firebase client's FirebaseMessagingService. No version holding it is served,
 * and pushes come from Google's servers, which no machine here reaches. Started with a push, as
 * Firebase starts it, it hands the intent's "from" extra and its other string extras on to
 * onMessageReceived() as a RemoteMessage.
 */
package com.google.firebase.messaging;

import android.app.Service;
import android.content.Intent;
import android.os.Bundle;
import android.os.IBinder;

import java.util.HashMap;
import java.util.Map;

public class FirebaseMessagingService extends Service {

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        Bundle extras = intent != null ? intent.getExtras() : null;
        if (extras != null) {
            Map<String, String> data = new HashMap<>();
            for (String key : extras.keySet()) {
                if (!key.equals("from"))
                    data.put(key, extras.getString(key));
            }
            onMessageReceived(new RemoteMessage(extras.getString("from"), data));
        }
        return START_NOT_STICKY;
    }

    public void onMessageReceived(RemoteMessage remoteMessage) {
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }
}
