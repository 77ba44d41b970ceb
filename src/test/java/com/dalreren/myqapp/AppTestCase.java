package com.dalreren.myqapp;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.ConnectivityManager;
import android.os.Looper;
import android.support.design.widget.NavigationView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListAdapter;
import android.widget.TextView;

import com.dalreren.myqapp.others.SettingSharedPreferences;
import com.dalreren.myqapp.services.MyFirebaseInstanceIDService;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.ProxySelector;
import java.net.URL;
import java.net.URLEncoder;
import java.nio.file.Paths;
import java.time.Duration;
import java.util.List;
import java.util.concurrent.Callable;

import backend.BackendServer;

/**
 * Drives the app's screens under Robolectric against the stand-in server, which the first test
 * starts on the port that R.string.commonUrl names.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTestCase {
    static final String BASE = "http://127.0.0.1:" + BackendServer.DEFAULT_PORT + "/myqapp/";
    static int customers;
    static boolean serverStarted;

    @Before
    public void startServer() throws Exception {
        if (!serverStarted) {
            BackendServer.start(Paths.get("stubs", "backend"), BackendServer.DEFAULT_PORT);
            serverStarted = true;
        }
    }

    static Application app() {
        return RuntimeEnvironment.getApplication();
    }

    static SettingSharedPreferences ssp() {
        return new SettingSharedPreferences(app());
    }

    /** Lets the main looper run, and time pass on it, until the condition holds. */
    static void waitUntil(Callable<Boolean> condition) throws Exception {
        for (int i = 0; i < 1000; i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(10));
            if (condition.call())
                return;
            Thread.sleep(10);
        }
        fail("timed out");
    }

    /** Waits for the toast with this text. */
    static void waitForToast(String text) throws Exception {
        waitUntil(() -> text.equals(ShadowToast.getTextOfLatestToast()));
    }

    /** Waits for the app to start the next screen, asserts its class and builds it. */
    static <T extends Activity> T follow(Class<T> screen) throws Exception {
        Intent[] next = new Intent[1];
        // The system's permission prompt (RegisterActivity asks for accounts) is the host's screen.
        waitUntil(() -> (next[0] = shadowOf(app()).getNextStartedActivity()) != null
                && !PackageManager.ACTION_REQUEST_PERMISSIONS.equals(next[0].getAction()));
        assertEquals(screen.getName(), next[0].getComponent().getClassName());
        return Robolectric.buildActivity(screen, next[0]).setup().get();
    }

    /** Waits for the screens the app starts until it starts this one. */
    static void waitForStart(Class<? extends Activity> screen) throws Exception {
        waitUntil(() -> {
            Intent next = shadowOf(app()).getNextStartedActivity();
            return next != null && next.getComponent().getClassName().equals(screen.getName());
        });
    }

    static <T extends View> T view(Activity activity, int id) {
        T view = activity.findViewById(id);
        assertNotNull(view);
        return view;
    }

    /** Whether a visible TextView under the view shows exactly this text. */
    static boolean shows(View view, String text) {
        if (view.getVisibility() != View.VISIBLE)
            return false;
        if (view instanceof TextView && ((TextView) view).getText().toString().equals(text))
            return true;
        if (view instanceof ViewGroup)
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++)
                if (shows(((ViewGroup) view).getChildAt(i), text))
                    return true;
        return false;
    }

    /** Binds the adapter's row at the position, as the list shows it. */
    static View row(AdapterView<?> list, int position) {
        return list.getAdapter().getView(position, null, list);
    }

    /** Taps the row; as on a phone, a row that is not enabled (a header) takes no tap. */
    static void clickItem(AdapterView<?> list, int position) {
        if (((ListAdapter) list.getAdapter()).isEnabled(position))
            list.performItemClick(row(list, position), position, list.getAdapter().getItemId(position));
    }

    /** Taps the drawer's item. */
    static void drawer(HomeActivity home, int item) {
        ((NavigationView) view(home, R.id.nav_view)).getMenu().performIdentifierAction(item, 0);
    }

    static void setOffline() {
        shadowOf((ConnectivityManager) app().getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
    }

    /** Makes every request fail, as when the server can't be reached; gives the setting to put back. */
    static ProxySelector serverUnreachable() {
        ProxySelector before = ProxySelector.getDefault();
        ProxySelector.setDefault(ProxySelector.of(new InetSocketAddress(InetAddress.getLoopbackAddress(), 1)));
        return before;
    }

    /** Calls the stand-in server directly, as the app does. */
    static JSONObject post(String endpoint, String... keysAndValues) throws Exception {
        HttpURLConnection conn = (HttpURLConnection) new URL(BASE + endpoint).openConnection();
        conn.setDoOutput(true);
        StringBuilder body = new StringBuilder();
        for (int i = 0; i < keysAndValues.length; i += 2)
            body.append(i == 0 ? "" : "&").append(keysAndValues[i]).append('=')
                    .append(URLEncoder.encode(keysAndValues[i + 1], "UTF-8"));
        try (OutputStream out = conn.getOutputStream()) {
            out.write(body.toString().getBytes("UTF-8"));
        }
        return new JSONObject(new String(read(conn.getInputStream()), "UTF-8"));
    }

    static byte[] read(InputStream in) throws Exception {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        in.transferTo(out);
        in.close();
        return out.toByteArray();
    }

    /** The last one-time code the server sent. */
    static String lastCode() {
        List<String> outbox = BackendServer.outbox;
        String message = outbox.get(outbox.size() - 1);
        return message.substring(message.length() - 6);
    }

    /** Registers a new customer in Kolkata, password "secret1", through the server; gives the email. */
    static String newCustomer() throws Exception {
        String email = "customer" + (++customers) + "." + System.nanoTime() + "@example.com";
        assertEquals(1, post("customer_registration_otp", "email", email, "mobile", "9830012345",
                "country_id", "1").getInt("result"));
        assertEquals(1, post("customer_register", "name", "Test Customer", "email", email, "mobile", "9830012345",
                "password", "secret1", "country", "1", "city", "1", "otp_code", lastCode(), "device_tag", "1",
                "language", "en").getInt("result"));
        return email;
    }

    static String userId(String email) throws Exception {
        return post("customer_login", "email", email, "password", "secret1", "token", "t")
                .getJSONArray("data").getJSONObject(0).getString("user_id");
    }

    /** A first start's host and user steps: the token service, English, then the login screen. */
    static LoginActivity loginScreen() {
        Robolectric.buildService(MyFirebaseInstanceIDService.class).create().startCommand(0, 1);
        ssp().saveLanguagePreferences("en");
        return Robolectric.buildActivity(LoginActivity.class).setup().get();
    }

    static void typeLogin(LoginActivity login, String email, String password) {
        ((TextView) view(login, R.id.et_credlogin)).setText(email);
        ((TextView) view(login, R.id.et_passlogin)).setText(password);
        view(login, R.id.btn_login).performClick();
    }

    /** Logs a new customer in through the login screen and waits for the home screen's lists. */
    static HomeActivity loggedInHome() throws Exception {
        LoginActivity login = loginScreen();
        typeLogin(login, newCustomer(), "secret1");
        HomeActivity home = follow(HomeActivity.class);
        waitUntil(() -> home.alAllProviderList != null);
        return home;
    }
}
