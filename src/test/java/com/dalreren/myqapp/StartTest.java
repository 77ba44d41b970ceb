/*
 * Checks with Robolectric where the app's first screens lead. The splash image follows the stored
 * language, and the splash's next screen follows the stored language and login. Offline, the
 * splash starts nothing and only shows a toast, and picking a language stores it. splashRoute runs
 * one splash to its end and returns the next screen's class name. Each test changes the stored
 * preferences between calls, so the order of calls within a test matters.
 */
package com.dalreren.myqapp;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;

import com.dalreren.myqapp.others.AppData;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;

public class StartTest extends AppTestCase {

    /** Launches the splash, shows which image it set, lets its four seconds pass, gives the next screen. */
    private String splashRoute(int expectedBackground) {
        SplashActivity splash = Robolectric.buildActivity(SplashActivity.class).setup().get();
        assertEquals(expectedBackground,
                shadowOf(view(splash, R.id.rl_splash).getBackground()).getCreatedFromResId());
        // At 3900 ms nothing may have started yet; the following 100 ms reach the four-second
        // mark, when the splash must finish and start the next screen.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(3900));
        assertNull(shadowOf(app()).getNextStartedActivity());
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
        assertTrue(splash.isFinishing());
        Intent next = shadowOf(app()).getNextStartedActivity();
        // Null means the splash finished without starting any screen, which the offline test
        // expects.
        return next == null ? null : next.getComponent().getClassName();
    }

    @Test
    public void splashRoutesByLanguageAndLogin() {
        // With no stored language the splash uses splash_e and asks for a language; storing "ar"
        // switches to splash_a and routes to login.
        assertEquals(SelectLanguageActivity.class.getName(), splashRoute(R.drawable.splash_e));
        ssp().saveLanguagePreferences("ar");
        assertEquals(LoginActivity.class.getName(), splashRoute(R.drawable.splash_a));
        ssp().saveLanguagePreferences("en");
        // With English and a saved login the splash skips login and goes straight to home.
        AppData.userId = "7";
        ssp().saveLoginPreferences();
        assertEquals(HomeActivity.class.getName(), splashRoute(R.drawable.splash_e));
    }

    @Test
    public void splashOfflineOnlyTellsIt() {
        ssp().saveLanguagePreferences("en");
        setOffline();
        assertNull(splashRoute(R.drawable.splash_e));
        assertEquals("Request failed! Check internet connection", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void chosenLanguageIsStoredAndLoginFollows() throws Exception {
        SelectLanguageActivity select = Robolectric.buildActivity(SelectLanguageActivity.class).setup().get();
        view(select, R.id.btn_arabic).performClick();
        assertEquals("ar", ssp().getPreferedLanguage());
        assertTrue(select.isFinishing());
        follow(LoginActivity.class);
        // A fresh splash after the Arabic choice shows that the choice was stored.
        assertEquals(LoginActivity.class.getName(), splashRoute(R.drawable.splash_a));
    }
}
