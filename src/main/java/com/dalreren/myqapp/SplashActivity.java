/*
 * Shows a splash image chosen by the stored language preference, then routes the user onward after
 * a delay. onCreate picks the background from SettingSharedPreferences and starts a one-shot
 * Handler timer. When the timer fires, the handler checks connectivity and opens language
 * selection, login or home, depending on whether a language and a user id are stored. The splash
 * finishes on every path, including offline, where it only shows a toast.
 */
package com.dalreren.myqapp;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v7.app.AppCompatActivity;
import android.widget.RelativeLayout;
import android.widget.Toast;

import com.dalreren.myqapp.loaders.JSONFunctions;
import com.dalreren.myqapp.others.SettingSharedPreferences;

public class SplashActivity extends AppCompatActivity {
    RelativeLayout rl_splash;
    SettingSharedPreferences ssp;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_splash);

        getSupportActionBar().hide();

        rl_splash = (RelativeLayout) findViewById(R.id.rl_splash);

        ssp = new SettingSharedPreferences(this);
        String language = ssp.getPreferedLanguage();
        // A null preference and any value other than "ar" both fall back to the English splash;
        // only an exact, case-sensitive "ar" picks the Arabic one.
        if (language == null) {
            rl_splash.setBackgroundResource(R.drawable.splash_e);
        } else if (language.equals("ar")) {
            rl_splash.setBackgroundResource(R.drawable.splash_a);
        } else {
            rl_splash.setBackgroundResource(R.drawable.splash_e);
        }

        // The delay is in milliseconds, so the splash stays for four seconds before routing.
        gotoNextScreen(4000);
    }

    private void gotoNextScreen(long ms) {
        // A Handler built with no Looper argument binds to the calling thread's looper, here the
        // main thread, so handleMessage runs where starting activities and showing toasts are
        // allowed.
        Handler handler = new Handler() {
            @Override
            public void handleMessage(Message msg) {
                super.handleMessage(msg);
                if (JSONFunctions.isInternetOn(SplashActivity.this)) {
                    // No stored user id leads to the pre-login screens: with no language yet the
                    // user picks one, and with "en" or "ar" in any case they go to login. Any
                    // other stored value leaves intent null, so nothing is started, though the
                    // splash still finishes.
                    if (ssp.getUserIdLoginValue() == null) {
                        Intent intent = null;
                        if (ssp.getPreferedLanguage() == null) {
                            intent = new Intent(SplashActivity.this, SelectLanguageActivity.class);
                        } else if (ssp.getPreferedLanguage().equalsIgnoreCase("en")) {
                            intent = new Intent(SplashActivity.this, LoginActivity.class);
                        } else if (ssp.getPreferedLanguage().equalsIgnoreCase("ar")) {
                            intent = new Intent(SplashActivity.this, LoginActivity.class);
                        }
                        if (intent != null) {
                            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent
                                    .FLAG_ACTIVITY_CLEAR_TOP);
                            startActivity(intent);
                        }
                    } else {

                        // With a stored user id, home is opened only when the stored language is
                        // "en" or "ar", ignoring case.
                        Intent intent = null;
                        if (ssp.getPreferedLanguage().equalsIgnoreCase("en")) {
                            intent = new Intent(SplashActivity.this, HomeActivity.class);
                        } else if (ssp.getPreferedLanguage().equalsIgnoreCase("ar")) {
                            intent = new Intent(SplashActivity.this, HomeActivity.class);
                        }
                        if (intent != null) {
                                intent = new Intent(SplashActivity.this, HomeActivity.class);
                            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent
                                    .FLAG_ACTIVITY_CLEAR_TOP);
                            startActivity(intent);
                        }


                    }
                } else {
                    Toast.makeText(SplashActivity.this, "Request failed! Check internet " +
                            "connection", Toast.LENGTH_LONG).show();
                }
                // Runs on every path, offline included, so an offline launch closes after the
                // toast with no next screen.
                finish();
            }
        };
        handler.sendEmptyMessageDelayed(0, ms);
    }
}
