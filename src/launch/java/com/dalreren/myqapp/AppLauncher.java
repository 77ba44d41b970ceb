package com.dalreren.myqapp;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.dalreren.myqapp.services.MyFirebaseInstanceIDService;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLooper;

import java.time.Duration;

/**
 * Starts the app as a phone would, with Robolectric as the host: Firebase's start of the token
 * service, the launch of SplashActivity and its delay, then every screen the app opens, printing
 * each one's class and the texts it shows, until a screen waits for the user.
 * Run: mvn -q test -Dtest=AppLauncher -Dsurefire.failIfNoSpecifiedTests=false
 */
@RunWith(RobolectricTestRunner.class)
public class AppLauncher {

    @Test
    public void launch() throws Exception {
        Robolectric.buildService(MyFirebaseInstanceIDService.class).create().startCommand(0, 1);
        Activity activity = Robolectric.buildActivity(SplashActivity.class).setup().get();
        ShadowLooper mainLooper = shadowOf(Looper.getMainLooper());
        while (activity != null) {
            System.out.println("Screen: " + activity.getClass().getSimpleName());
            Intent next = null;
            // The screen's delays pass and the server's replies arrive: up to ten seconds.
            for (int i = 0; i < 100 && next == null; i++) {
                mainLooper.idleFor(Duration.ofMillis(100));
                next = shadowOf(activity.getApplication()).getNextStartedActivity();
                if (next == null)
                    Thread.sleep(i < 50 ? 20 : 0);
            }
            print(activity.getWindow().getDecorView());
            activity = next == null ? null : (Activity) Robolectric.buildActivity(
                    Class.forName(next.getComponent().getClassName()).asSubclass(Activity.class), next).setup().get();
        }
        System.out.println("Waiting for the user.");
    }

    private static void print(View view) {
        if (view.getVisibility() != View.VISIBLE)
            return;
        if (view instanceof TextView && ((TextView) view).getText().length() > 0)
            System.out.println("  " + ((TextView) view).getText());
        if (view instanceof ViewGroup)
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++)
                print(((ViewGroup) view).getChildAt(i));
    }
}
