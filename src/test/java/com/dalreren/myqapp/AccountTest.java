/*
 * Drives the account screens end to end under Robolectric against a live backend: login, forgotten
 * password, registration with an emailed code, password change, profile edit with picture upload,
 * logout and push notifications. Each test reaches its screen through taps and picks up every
 * screen the app starts with follow(). It reads outcomes from toasts, TextInputLayout errors, the
 * stored preferences in ssp(), the static fields of AppData and the server itself through post().
 * Addresses made here carry System.nanoTime(), so repeated runs use fresh emails.
 */
package com.dalreren.myqapp;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.accounts.Account;
import android.accounts.AccountManager;
import android.app.Activity;
import android.app.Dialog;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;
import android.support.design.widget.TextInputLayout;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.PopupWindow;
import android.widget.Spinner;
import android.widget.TextView;

import com.dalreren.myqapp.others.AppData;
import com.dalreren.myqapp.services.MyFirebaseMessagingService;
import com.google.firebase.iid.FirebaseInstanceId;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.net.ProxySelector;
import java.net.URL;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.Arrays;

public class AccountTest extends AppTestCase {

    /**
     * setText replaces the whole text in one step and still runs any TextWatcher on the field. No
     * key events are sent.
     */
    static void type(Activity activity, int id, String text) {
        ((EditText) view(activity, id)).setText(text);
    }

    static String text(Activity activity, int id) {
        return ((TextView) view(activity, id)).getText().toString();
    }

    /**
     * The id must be that of the TextInputLayout, not of its EditText, or the cast fails. Gives
     * null when no error is set.
     */
    static String error(Activity activity, int id) {
        CharSequence error = ((TextInputLayout) view(activity, id)).getError();
        return error == null ? null : error.toString();
    }

    @Test
    public void loginStoresTheUserAndRemembersTheForm() throws Exception {
        String email = newCustomer();
        LoginActivity login = loginScreen();
        typeLogin(login, email, "secret1");
        follow(HomeActivity.class);
        // follow() has already returned the home screen. isFinishing shows that the login screen
        // removed itself instead of staying beneath it.
        assertTrue(login.isFinishing());
        assertEquals(email, AppData.email);
        assertEquals("Kolkata", AppData.city);
        assertEquals("India", AppData.country);
        assertEquals(AppData.userId, ssp().getUserIdLoginValue());
        // Kolkata's city id is stored as "1". The edit-profile test below shows Mumbai stored as
        // "2".
        assertEquals("1", ssp().getCityIdLoginValue());

        // A second LoginActivity is built without logging out, to check that the form is prefilled
        // from what the first login stored.
        LoginActivity again = Robolectric.buildActivity(LoginActivity.class).setup().get();
        assertEquals(email, text(again, R.id.et_credlogin));
        assertEquals("secret1", text(again, R.id.et_passlogin));
    }

    @Test
    public void loginRefusals() throws Exception {
        String email = newCustomer();
        LoginActivity login = loginScreen();
        // A blank email is refused before any request, so the toast is already there and no wait
        // is needed.
        typeLogin(login, "  ", "secret1");
        assertEquals("Enter email and password", ShadowToast.getTextOfLatestToast());
        // A wrong password does reach the server, so this toast comes only with the reply, hence
        // waitForToast.
        typeLogin(login, email, "wrong-password");
        waitForToast("Login Failed!");
        // With no stored FCM token the login stops before sending, and the toast is read at once.
        ssp().saveFCMToken(null);
        typeLogin(login, email, "secret1");
        assertEquals("Can't send FCM Token, try again later", ShadowToast.getTextOfLatestToast());
        // Offline, the connectivity check stops the attempt first.
        setOffline();
        typeLogin(login, email, "secret1");
        assertEquals("Login failed! Check internet connection", ShadowToast.getTextOfLatestToast());
        // None of the four attempts above started another screen.
        assertNull(shadowOf(app()).getNextStartedActivity());
    }

    @Test
    public void forgotPasswordMailsIt() throws Exception {
        String email = newCustomer();
        view(loginScreen(), R.id.btn_password).performClick();
        ForpassActivity forpass = follow(ForpassActivity.class);
        // A malformed address is caught by the form itself and shown on the TextInputLayout, with
        // no request made.
        type(forpass, R.id.et_forpass_email, "not-an-email");
        view(forpass, R.id.btn_submitemail).performClick();
        assertEquals("Enter valid email address", error(forpass, R.id.input_forpass_email));
        // A well-formed but unknown address gets past the form and is refused by the server, hence
        // the wait.
        type(forpass, R.id.et_forpass_email, "nobody@example.com");
        view(forpass, R.id.btn_submitemail).performClick();
        waitForToast("No user is registered with this email.");
        type(forpass, R.id.et_forpass_email, email);
        view(forpass, R.id.btn_submitemail).performClick();
        waitForToast("Your password has been sent to your email. Please check your email.");
        follow(LoginActivity.class);
        // The mail is checked in the backend's outbox, and it carries the password secret1 that
        // the account from newCustomer() logs in with.
        assertTrue(backend.BackendServer.outbox.contains("[message to " + email + "] Your password is secret1"));
    }

    /** Opens the register screen from login, waits for the countries, picks India and Kolkata. */
    static RegisterActivity registerScreen() throws Exception {
        view(loginScreen(), R.id.btn_register).performClick();
        RegisterActivity register = follow(RegisterActivity.class);
        Spinner country = view(register, R.id.sp_reg_country);
        Spinner city = view(register, R.id.sp_reg_city);
        // Waits for the country list to arrive. Until a country is chosen, the city spinner stays
        // disabled.
        waitUntil(() -> country.getCount() == 4);
        assertFalse(city.isEnabled());
        // Position 1 is India. Choosing it loads its cities, after which Kolkata is at position 1
        // and Mumbai at position 2.
        country.setSelection(1);
        waitUntil(() -> city.getCount() == 3);
        assertTrue(city.isEnabled());
        assertEquals("Mumbai", city.getItemAtPosition(2));
        city.setSelection(1);
        return register;
    }

    /**
     * Fills every field and taps in one go, so each call overwrites all values from the previous
     * call. The name and mobile number are fixed.
     */
    static void fillRegistration(RegisterActivity register, String email, String password, String confirm) {
        type(register, R.id.et_name, "Nila Sen");
        type(register, R.id.et_mobile, "9830054321");
        type(register, R.id.et_email, email);
        type(register, R.id.et_password, password);
        type(register, R.id.et_confirmpassword, confirm);
        view(register, R.id.btn_okregistration).performClick();
    }

    /** Waits for the code popup and sends the code. */
    static void sendCode(String code) throws Exception {
        Dialog[] found = new Dialog[1];
        // Scans every dialog shown so far for one that is still showing and has the code field.
        // Other dialogs, such as the progress dialog, can be in the list too.
        waitUntil(() -> {
            for (Dialog dialog : ShadowDialog.getShownDialogs())
                if (dialog.isShowing() && dialog.findViewById(R.id.et_enterotp) != null)
                    found[0] = dialog;
            return found[0] != null;
        });
        Dialog popup = found[0];
        ((EditText) popup.findViewById(R.id.et_enterotp)).setText(code);
        popup.findViewById(R.id.btn_sendalldetails).performClick();
    }

    @Test
    public void registerWithTheCodeThenLogIn() throws Exception {
        RegisterActivity register = registerScreen();
        String email = "nila." + System.nanoTime() + "@example.com";
        fillRegistration(register, email, "nila-pass", "nila-pass");
        // The code is read from the mail the backend sent to this address, as a user would read
        // it.
        sendCode(lastCodeFor(email));
        waitForToast("Registeration has been success");
        LoginActivity login = follow(LoginActivity.class);
        typeLogin(login, email, "nila-pass");
        follow(HomeActivity.class);
        assertEquals("Nila Sen", AppData.name);
        assertEquals("Kolkata", AppData.city);
    }

    static String lastCodeFor(String email) throws Exception {
        // Waits until the newest outbox mail names this email, so lastCode() runs only after this
        // address's mail has arrived.
        waitUntil(() -> backend.BackendServer.outbox.get(backend.BackendServer.outbox.size() - 1).contains(email));
        return lastCode();
    }

    @Test
    public void registerFormRules() throws Exception {
        RegisterActivity register = registerScreen();
        // Tapping with the form empty puts errors on several fields together.
        view(register, R.id.btn_okregistration).performClick();
        assertEquals("Name should not be empty", error(register, R.id.input_name));
        assertEquals("Email ID should not be empty", error(register, R.id.input_email));
        assertEquals("Confirm your password", error(register, R.id.input_confirmpassword));

        // From here each case is a complete form that breaks one rule, since fillRegistration
        // overwrites every field.
        fillRegistration(register, "a@example.com", "secret1", "secret2");
        String mismatch = register.getString(R.string.password_mismatch);
        assertEquals(mismatch, error(register, R.id.input_password));
        assertEquals(mismatch, error(register, R.id.input_confirmpassword));

        // A 3-character password is under the 6-character minimum, and the malformed email fails
        // at the same time.
        fillRegistration(register, "not-an-email", "abc", "abc");
        assertEquals("Enter valid email address", error(register, R.id.input_email));
        assertEquals("Password should be at least 6 digit long", error(register, R.id.input_password));

        // The address of an existing account passes the form but is refused by the server, hence
        // the wait.
        String taken = newCustomer();
        fillRegistration(register, taken, "secret1", "secret1");
        waitForToast("This email is already registered.");

        String email = "late." + System.nanoTime() + "@example.com";
        fillRegistration(register, email, "secret1", "secret1");
        String code = lastCodeFor(email);
        // Sends a six-digit code that cannot be the real one. If the real code is 000000, 000001
        // is sent instead, otherwise 000000.
        sendCode(code.equals("000000") ? "000001" : "000000");
        waitForToast("Registration failed");
        // Someone else registers the email before the code is sent.
        post("customer_register", "name", "Other", "email", email, "mobile", "9830000000", "password", "x12345",
                "country", "1", "city", "1", "otp_code", code, "device_tag", "1", "language", "en");
        // Now the right code fails, because the other registration has taken the email.
        sendCode(code);
        waitForToast("A user with this email has already exists");
        assertEquals("Enter another email address", error(register, R.id.input_email));

        // The countries did not come: a filled form is not sent, and nothing crashes.
        ProxySelector proxies = serverUnreachable();
        RegisterActivity unloaded = Robolectric.buildActivity(RegisterActivity.class).setup().get();
        waitUntil(() -> !unloaded.pDialog.isShowing());
        ProxySelector.setDefault(proxies);
        fillRegistration(unloaded, "new." + System.nanoTime() + "@example.com", "secret1", "secret1");
        // The progress dialog stays closed, so no request started for the filled form.
        assertFalse(unloaded.pDialog.isShowing());
    }

    @Test
    public void registerFillsTheEmailFromTheDevicesAccounts() {
        // Both the permission and an account are needed before the form can read the device's
        // accounts.
        shadowOf(app()).grantPermissions(Manifest.permission.GET_ACCOUNTS);
        shadowOf(AccountManager.get(app())).addAccount(new Account("owner@example.com", "com.google"));
        // A language is stored first, as the first-run picker would have done.
        ssp().saveLanguagePreferences("en");
        RegisterActivity register = Robolectric.buildActivity(RegisterActivity.class).setup().get();
        assertEquals("owner@example.com", text(register, R.id.et_email));
    }

    @Test
    public void changePasswordThenLogOut() throws Exception {
        HomeActivity home = loggedInHome();
        String email = AppData.email;
        drawer(home, R.id.nav_password);
        ChangePasswordActivity change = follow(ChangePasswordActivity.class);
        type(change, R.id.et_oldpassword, "secret1");
        type(change, R.id.et_newpassword, "secret2");
        type(change, R.id.et_confirmpassword, "secret2");
        view(change, R.id.btn_changepassdone).performClick();
        waitForToast("Password has been changed successfully.");
        // The password change also logs the user out: the app goes to the home screen and the
        // stored user id is gone.
        follow(HomeActivity.class);
        assertNull(ssp().getUserIdLoginValue());
        // The server is asked directly through post() with both passwords, and only the new one
        // logs in.
        assertEquals(1, post("customer_login", "email", email, "password", "secret2", "token", "t").getInt("result"));
        assertEquals(0, post("customer_login", "email", email, "password", "secret1", "token", "t").getInt("result"));
    }

    @Test
    public void changePasswordFormRules() throws Exception {
        drawer(loggedInHome(), R.id.nav_password);
        ChangePasswordActivity change = follow(ChangePasswordActivity.class);
        view(change, R.id.btn_changepassdone).performClick();
        assertEquals("Enter Old Password", error(change, R.id.input_oldpassword));
        assertEquals("Enter New Password", error(change, R.id.input_newpassword));
        assertEquals("Confirm your password", error(change, R.id.input_confirmpassword));
        // The error below is read right after the tap with no wait, so the old password is checked
        // before any request.
        type(change, R.id.et_oldpassword, "wrong1");
        type(change, R.id.et_newpassword, "secret2");
        type(change, R.id.et_confirmpassword, "secret2");
        view(change, R.id.btn_changepassdone).performClick();
        assertEquals("Enter your old password", error(change, R.id.input_oldpassword));
        type(change, R.id.et_oldpassword, "secret1");
        // Only the confirmation changes, and the mismatch error lands on the new-password field.
        type(change, R.id.et_confirmpassword, "secret3");
        view(change, R.id.btn_changepassdone).performClick();
        assertEquals(change.getString(R.string.password_mismatch), error(change, R.id.input_newpassword));
        assertNull(shadowOf(app()).getNextStartedActivity());
    }

    /** Opens Edit profile from the drawer and waits until the stored country and city are selected. */
    static EditProfileActivity editProfile(HomeActivity home) throws Exception {
        drawer(home, R.id.nav_profile);
        EditProfileActivity edit = follow(EditProfileActivity.class);
        Spinner country = view(edit, R.id.sp_profile_country);
        Spinner city = view(edit, R.id.sp_profile_city);
        // Both spinners fill asynchronously. Comparing the selected items waits until they show
        // the stored values, not merely until they have entries.
        waitUntil(() -> "India".equals(country.getSelectedItem()) && "Kolkata".equals(city.getSelectedItem()));
        return edit;
    }

    @Test
    public void editProfileUpdatesServerAndStoredValues() throws Exception {
        HomeActivity home = loggedInHome();
        String email = AppData.email;
        EditProfileActivity edit = editProfile(home);
        assertEquals("Test Customer", text(edit, R.id.et_profile_name));
        assertEquals(email, text(edit, R.id.et_profile_email));
        assertEquals("9830012345", text(edit, R.id.et_profile_mobile));
        type(edit, R.id.et_profile_name, "Renamed Customer");
        ((Spinner) view(edit, R.id.sp_profile_city)).setSelection(2);
        view(edit, R.id.btn_update).performClick();
        waitForToast("Profile has been updated successfully.");
        follow(HomeActivity.class);
        assertEquals("Renamed Customer", ssp().getNameLoginValue());
        assertEquals("Mumbai", ssp().getCityLoginValue());
        assertEquals("2", ssp().getCityIdLoginValue());
        // The server's copy is read back by logging in directly with post().
        JSONObject user = post("customer_login", "email", email, "password", "secret1", "token", "t")
                .getJSONArray("data").getJSONObject(0);
        assertEquals("Renamed Customer", user.getString("name"));
        assertEquals("Mumbai", user.getString("city"));

        // The lists did not come: the update keeps the stored country and city.
        ProxySelector proxies = serverUnreachable();
        drawer(home, R.id.nav_profile);
        EditProfileActivity unloaded = follow(EditProfileActivity.class);
        waitUntil(() -> !unloaded.pDialog.isShowing());
        ProxySelector.setDefault(proxies);
        view(unloaded, R.id.btn_update).performClick();
        follow(HomeActivity.class);
        assertEquals("Mumbai", ssp().getCityLoginValue());
        assertEquals("India", ssp().getCountryLoginValue());
    }

    @Test
    public void editProfileFormRules() throws Exception {
        EditProfileActivity edit = editProfile(loggedInHome());
        type(edit, R.id.et_profile_email, "not-an-email");
        // A five-digit number is refused, while the stored ten-digit number passes.
        type(edit, R.id.et_profile_mobile, "12345");
        view(edit, R.id.btn_update).performClick();
        assertEquals("Enter valid email address", error(edit, R.id.input_profile_email));
        assertEquals("Enter valid mobile number", error(edit, R.id.input_profile_mobile));
        // The cleared name is checked on a second tap, after the email and mobile errors.
        type(edit, R.id.et_profile_name, "");
        view(edit, R.id.btn_update).performClick();
        assertEquals("Name should not be empty", error(edit, R.id.input_profile_name));
        assertNull(shadowOf(app()).getNextStartedActivity());
    }

    /**
     * The phone's MediaStore: a scan of the camera's output file gives a content URI, and a content
     * URI's DATA column gives the file.
     */
    public static class MediaStoreProvider extends ContentProvider {
        /**
         * Shared by call() and query(): whatever path was last recorded by call() or set by a test
         * is what every query returns.
         */
        static String path;

        /**
         * Records arg as the file path and answers with one fixed content URI, whatever the method
         * name.
         */
        @Override
        public Bundle call(String method, String arg, Bundle extras) {
            path = arg;
            Bundle out = new Bundle();
            out.putParcelable(Intent.EXTRA_STREAM, Uri.parse("content://media/external/images/media/1"));
            return out;
        }

        @Override
        public Cursor query(Uri uri, String[] projection, String selection, String[] args, String order) {
            // Builds a cursor with the caller's columns and one row holding the path. The
            // projection must have exactly one column, or addRow throws.
            MatrixCursor cursor = new MatrixCursor(projection);
            cursor.addRow(new Object[]{path});
            return cursor;
        }

        @Override
        public boolean onCreate() {
            return true;
        }

        @Override
        public String getType(Uri uri) {
            // Every URI is reported as a PNG image.
            return "image/png";
        }

        @Override
        public Uri insert(Uri uri, ContentValues values) {
            return null;
        }

        @Override
        public int delete(Uri uri, String selection, String[] args) {
            return 0;
        }

        @Override
        public int update(Uri uri, ContentValues values, String selection, String[] args) {
            return 0;
        }
    }

    /** Taps the picture, then the popup's button, and gives the picker intent the app started. */
    static Intent pick(EditProfileActivity edit, int button) {
        view(edit, R.id.ll_prflimglayout).performClick();
        // The popup is the latest one Robolectric saw opened, which is the one the tap above
        // produced.
        PopupWindow popup = shadowOf(app()).getLatestPopupWindow();
        popup.getContentView().findViewById(button).performClick();
        // The picker is started for a result, so it is read from the activity's shadow, not from
        // the application's list of started activities.
        return shadowOf(edit).getNextStartedActivityForResult().intent;
    }

    static void waitForUpload(byte[] picture) throws Exception {
        // The stored image URL changes only once the upload reply arrives, so waiting for a new
        // value waits for the upload.
        String before = ssp().getProfileImageLoginValue();
        waitUntil(() -> !before.equals(ssp().getProfileImageLoginValue()));
        assertEquals("Image has been uploaded successfully.", ShadowToast.getTextOfLatestToast());
        // The uploaded bytes are fetched back from the new URL and compared byte for byte.
        assertTrue(Arrays.equals(picture, read(new URL(ssp().getProfileImageLoginValue()).openStream())));
    }

    @Test
    public void profilePictureFromCameraAndGalleryIsUploaded() throws Exception {
        HomeActivity home = loggedInHome();
        EditProfileActivity edit = editProfile(home);
        shadowOf(app()).grantPermissions(Manifest.permission.CAMERA, Manifest.permission.WRITE_EXTERNAL_STORAGE);
        shadowOf(app().getPackageManager()).setSystemFeature(PackageManager.FEATURE_CAMERA, true);
        byte[] picture = Files.readAllBytes(Paths.get("stubs/backend/images/person.png"));

        // Registering under MediaStore.AUTHORITY sends the app's media-store calls and queries to
        // MediaStoreProvider.
        Robolectric.buildContentProvider(MediaStoreProvider.class).create(MediaStore.AUTHORITY);

        Intent camera = pick(edit, R.id.sifc);
        assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, camera.getAction());
        // The app's call() into the provider has recorded the camera's output path. The picture is
        // written there before the camera result is delivered.
        Files.write(Paths.get(MediaStoreProvider.path), picture);
        shadowOf(edit).receiveResult(camera, Activity.RESULT_OK, new Intent());
        waitForUpload(picture);

        byte[] other = Files.readAllBytes(Paths.get("stubs/backend/images/vendor.png"));
        File file = File.createTempFile("gallery", ".png");
        Files.write(file.toPath(), other);
        // For the gallery the path is set directly, because no call() comes first, and query
        // returns it for the picked URI.
        MediaStoreProvider.path = file.getPath();
        Intent gallery = pick(edit, R.id.sifg);
        assertEquals(Intent.ACTION_PICK, gallery.getAction());
        shadowOf(edit).receiveResult(gallery, Activity.RESULT_OK,
                new Intent().setData(Uri.parse("content://media/external/images/media/2")));
        waitForUpload(other);

        HomeActivity again = Robolectric.buildActivity(HomeActivity.class).setup().get();
        ImageView header = again.iv_navprofileimage;
        // A new home screen loads the uploaded picture into the drawer header. The wait lasts
        // until that drawable's intrinsic width is 64.
        waitUntil(() -> header.getDrawable() != null && header.getDrawable().getIntrinsicWidth() == 64);
    }

    @Test
    public void logoutClearsTheUserAndOpensLogin() throws Exception {
        HomeActivity home = loggedInHome();
        drawer(home, R.id.nav_logout);
        follow(LoginActivity.class);
        assertTrue(home.isFinishing());
        assertNull(ssp().getUserIdLoginValue());
        // The stored user id and the in-memory copy in AppData are both cleared.
        assertNull(AppData.userId);
    }

    /** Delivers a push as Firebase does and gives the notification it showed. */
    static Notification push(String message, String msgId) {
        // The message arrives with the same action and extras that Firebase uses, through a
        // started MyFirebaseMessagingService.
        Intent intent = new Intent("com.google.firebase.MESSAGING_EVENT")
                .putExtra("from", "sender").putExtra("message", message).putExtra("msg_id", msgId);
        Robolectric.buildService(MyFirebaseMessagingService.class, intent).create().startCommand(0, 1);
        Notification notification = shadowOf((NotificationManager) app().getSystemService(Context.NOTIFICATION_SERVICE))
                .getNotification(0);
        assertEquals("MyQ Alert", notification.extras.getString(Notification.EXTRA_TITLE));
        assertEquals(message, notification.extras.getCharSequence(Notification.EXTRA_TEXT).toString());
        return notification;
    }

    /**
     * Gives the class name of the screen that the notification's PendingIntent would start.
     */
    static String opens(Notification notification) {
        return shadowOf(notification.contentIntent).getSavedIntent().getComponent().getClassName();
    }

    @Test
    public void pushShowsANotificationThatOpensTheRightScreen() {
        // Opening the login screen makes the app store the current Firebase token, which the next
        // line checks.
        loginScreen();
        assertEquals(FirebaseInstanceId.getInstance().getToken(), ssp().getFCMToken());
        assertEquals(LoginActivity.class.getName(), opens(push("Your turn is near", "APPOINTMENT")));
        // With a user id stored, the same APPOINTMENT push opens booking status instead of login,
        // and a NEWS push opens home.
        AppData.userId = "3";
        ssp().saveLoginPreferences();
        assertEquals(BookingStatusActivity.class.getName(), opens(push("Your turn is near", "APPOINTMENT")));
        assertEquals(HomeActivity.class.getName(), opens(push("A new provider joined", "NEWS")));
    }
}
