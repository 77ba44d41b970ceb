/*
 * Handles Firebase's token-refresh callback by fetching the current registration token and saving
 * it through saveFCMToken, from which getFCMToken can later read it.
 */
package com.dalreren.myqapp.services;

import com.google.firebase.iid.FirebaseInstanceId;
import com.google.firebase.iid.FirebaseInstanceIdService;
import com.dalreren.myqapp.others.SettingSharedPreferences;

public class MyFirebaseInstanceIDService extends FirebaseInstanceIdService {
    private static final String TAG = "MyFirebaseIIDService";
    SettingSharedPreferences ssp;

    @Override
    public void onTokenRefresh() {
        //Getting registration token
        String refreshedToken = FirebaseInstanceId.getInstance().getToken();
        ssp = new SettingSharedPreferences(getApplicationContext());
        ssp.saveFCMToken(refreshedToken);
    }
}
