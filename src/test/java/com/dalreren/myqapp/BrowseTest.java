/*
 * Exercises the logged-in app from the home screen onward: categories, search, favourites,
 * provider details, booking slots, appointments, the drawer and back navigation, and the local
 * database. Most tests start from loggedInHome, which registers a fresh customer on the backend
 * server and logs in through the login screen. The tests then drive views directly and poll with
 * waitUntil, because fragments, lists and toasts appear only after the app's requests return. Some
 * tests change server data through post() and then reopen a screen, because a screen shows the
 * server's state only as of its last load.
 */
package com.dalreren.myqapp;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.DatePickerDialog;
import android.content.DialogInterface;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.support.v4.view.GravityCompat;
import android.support.v4.widget.DrawerLayout;
import android.view.View;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RatingBar;
import android.widget.SearchView;
import android.widget.TextView;

import com.dalreren.myqapp.database.DBHelper;
import com.dalreren.myqapp.fragments.CategoryFragment;
import com.dalreren.myqapp.fragments.ProviderFragment;
import com.dalreren.myqapp.others.AppData;

import org.json.JSONArray;
import org.junit.Test;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.time.LocalDate;
import java.time.format.DateTimeFormatter;

/**
 * Tests in this class share one server process and its data, so each test makes its own customer;
 * favourites and bookings made in one test then never show up in another's lists.
 */
public class BrowseTest extends AppTestCase {

    /** The view with the id in the fragment the home container shows, if it is of this class. */
    static <T extends View> T inContainer(HomeActivity home, Class<? extends Fragment> type, int id) {
        // Looks only at the fragment currently in fl_catvendcontainer, so it gives null until a
        // fragment of the wanted class has replaced the previous one and created its view; callers
        // poll on that null.
        Fragment fragment = home.getSupportFragmentManager().findFragmentById(R.id.fl_catvendcontainer);
        return type.isInstance(fragment) && fragment.getView() != null ? fragment.getView().findViewById(id) : null;
    }

    /** Waits until the home container shows a fragment of this class, and gives its view with the id. */
    static <T extends View> T shown(HomeActivity home, Class<? extends Fragment> type, int id) throws Exception {
        waitUntil(() -> inContainer(home, type, id) != null);
        // Looks the view up again because waitUntil keeps only the condition's truth, not the view
        // it found.
        return inContainer(home, type, id);
    }

    static ListView providers(HomeActivity home) throws Exception {
        return shown(home, ProviderFragment.class, R.id.lv_provider);
    }

    /**
     * The status line is the provider fragment's message, for example "No Search result" or the
     * favourites hint, so callers can tell an empty list from a list that has not loaded yet.
     */
    static String status(HomeActivity home) throws Exception {
        return ((TextView) shown(home, ProviderFragment.class, R.id.tv_statusproviderlist)).getText().toString();
    }

    /** Waits until the provider list shows exactly these names, in order. */
    static void showsNames(HomeActivity home, String... names) throws Exception {
        waitUntil(() -> {
            ListView list = inContainer(home, ProviderFragment.class, R.id.lv_provider);
            // The count is checked first, so row() is never asked for a position past the
            // adapter's end, and a list with extra rows never passes.
            if (list == null || list.getAdapter() == null || list.getAdapter().getCount() != names.length)
                return false;
            for (int i = 0; i < names.length; i++)
                if (!shows(row(list, i), names[i]))
                    return false;
            return true;
        });
    }

    /**
     * With submit false the SearchView only reports a text change, which is what drives the app's
     * filtering here.
     */
    static void search(HomeActivity home, String text) {
        ((SearchView) view(home, R.id.sv_searchprovider)).setQuery(text, false);
    }

    static void pickCategory(HomeActivity home, int position) throws Exception {
        // Goes through clickItem, so tapping a disabled position does nothing.
        clickItem(shown(home, CategoryFragment.class, R.id.gv_category), position);
    }

    /** Taps YES on the latest dialog; the dialog runs its listener on the main looper. */
    static void yes() {
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // idle() runs only tasks that are already due and does not advance the clock; later work
        // still needs waitUntil.
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void homeShowsCategoriesWithImagesAndFetchesAllProviders() throws Exception {
        HomeActivity home = loggedInHome();
        GridView grid = shown(home, CategoryFragment.class, R.id.gv_category);
        // The server's data has four categories, and row 0 is Hospital.
        assertEquals(4, grid.getAdapter().getCount());
        View hospital = row(grid, 0);
        assertTrue(shows(hospital, "Hospital"));
        ImageView image = hospital.findViewById(R.id.iv_categoryimage);
        // The image is set asynchronously, so the test polls until the drawable's intrinsic width
        // is 64 instead of checking once.
        waitUntil(() -> image.getDrawable().getIntrinsicWidth() == 64);
        // The full provider list covers every category: 2 hospital providers, 1 bank, and 1 more.
        assertEquals(4, home.alAllProviderList.size());
        assertEquals(R.mipmap.pic, shadowOf(home.iv_navprofileimage.getDrawable()).getCreatedFromResId());
    }

    @Test
    public void categoryListsItsProvidersAndOpensOne() throws Exception {
        // Another customer rates vendor 2 at 3.0 beforehand, so the 3-star bar at row 1 (Sunrise
        // Clinic) comes from the server's stored rating and not from anything this customer did.
        post("rate_to_vendor", "customer_id", userId(newCustomer()), "vendor_id", "2", "rate", "3.0");
        HomeActivity home = loggedInHome();
        pickCategory(home, 0);
        showsNames(home, "City Care Hospital", "Sunrise Clinic");
        ListView list = providers(home);
        // Delta 0 demands the exact value, 3.0.
        assertEquals(3f, ((RatingBar) row(list, 1).findViewById(R.id.rb_ratevendor)).getRating(), 0f);
        ImageView image = row(list, 1).findViewById(R.id.iv_providerimage);
        waitUntil(() -> image.getDrawable().getIntrinsicWidth() == 64);
        clickItem(list, 1);
        ProviderDetailActivity detail = follow(ProviderDetailActivity.class);
        assertEquals("Sunrise Clinic", ((TextView) view(detail, R.id.tv_providername)).getText().toString());

        // home is still the same object behind the detail screen; back pops the provider list so
        // that the category grid can be tapped again.
        home.onBackPressed();
        pickCategory(home, 3);
        // Category 3 has no providers, so only the status line appears.
        assertEquals("No provider under selected category", status(home));

        // Without the full list (still on its way), the category's providers come from the server.
        home.onBackPressed();
        home.alAllProviderList = null;
        pickCategory(home, 1);
        showsNames(home, "Eastern Bank");
    }

    @Test
    public void searchFiltersProvidersByName() throws Exception {
        HomeActivity home = loggedInHome();
        // Mixed case still matches Eastern Bank, so the name filter ignores case.
        search(home, "bAnK");
        showsNames(home, "Eastern Bank");
        search(home, "zzz");
        // Waits on the status text, because the list may still hold the previous rows when no name
        // matches.
        waitUntil(() -> "No Search result".equals(status(home)));
        // An empty query takes the container back to the category grid.
        search(home, "");
        shown(home, CategoryFragment.class, R.id.gv_category);

        pickCategory(home, 0);
        showsNames(home, "City Care Hospital", "Sunrise Clinic");
        // Inside a category, the search filters only that category's providers, giving 1 of its 2.
        search(home, "SUN");
        showsNames(home, "Sunrise Clinic");
        search(home, "");
        showsNames(home, "City Care Hospital", "Sunrise Clinic");

        // Favourites drop the full list; a search then waits for it instead of recursing.
        drawer(home, R.id.nav_favourite);
        // Waits for both the dropped list and the closed progress dialog, so the search starts
        // only after the favourites load has finished.
        waitUntil(() -> home.alAllProviderList == null && !home.pDialog.isShowing());
        search(home, "care");
        showsNames(home, "City Care Hospital");
    }

    @Test
    public void favouritesListAndLongPressRemoval() throws Exception {
        HomeActivity home = loggedInHome();
        drawer(home, R.id.nav_favourite);
        // A new customer has no favourites, so the status shows the add-favourites hint.
        waitUntil(() -> home.getString(R.string.add_provider_in_favourite_list).equals(status(home)));
        // AppData.userId was set by the login; these favourites go straight to the server, so only
        // reopening favourites at the next step makes them appear.
        post("add_favourite", "customer_id", AppData.userId, "vendor_id", "1");
        post("add_favourite", "customer_id", AppData.userId, "vendor_id", "3");

        drawer(home, R.id.nav_favourite);
        showsNames(home, "City Care Hospital", "Eastern Bank");
        assertEquals("My Favourites", home.getSupportActionBar().getTitle().toString());
        assertEquals("Press long to remove from your favourite list", status(home));
        ListView list = providers(home);
        // Calls the long-click listener directly with row 0 (City Care Hospital) and id 1.
        list.getOnItemLongClickListener().onItemLongClick(list, row(list, 0), 0, 1);
        yes();
        waitForToast("Favourite has been deleted successfully.");
        showsNames(home, "Eastern Bank");
        // The server confirms that 1 favourite is left; the list there sits under the key "Data".
        assertEquals(1, post("my_favourite", "customer_id", AppData.userId).getJSONArray("Data").length());

        // Favourites first, for an account the server no longer knows: its answer is shown.
        HomeActivity stale = loggedInHome();
        // Replaces the stored user id with "0" in the "Customer Login" preferences; commit writes
        // it at once, so the favourites request that follows already sends it.
        app().getSharedPreferences("Customer Login", 0).edit().putString("userId", "0").commit();
        drawer(stale, R.id.nav_favourite);
        waitForToast("User not found.");
        // After the server's error the screen falls back to the empty-favourites hint.
        waitUntil(() -> stale.getString(R.string.add_provider_in_favourite_list).equals(status(stale)));
    }

    /** Opens a provider from a category's list. */
    static ProviderDetailActivity provider(HomeActivity home, int category, int position) throws Exception {
        pickCategory(home, category);
        ListView list = providers(home);
        // The list fills asynchronously, so the test waits until the row at the position exists
        // before tapping it.
        waitUntil(() -> list.getAdapter() != null && list.getAdapter().getCount() > position);
        clickItem(list, position);
        return follow(ProviderDetailActivity.class);
    }

    @Test
    public void providerDetailDepartmentsFavouriteAndRating() throws Exception {
        HomeActivity home = loggedInHome();
        // Category 1, position 0 is Eastern Bank, whose departments follow.
        ProviderDetailActivity detail = provider(home, 1, 0);
        ListView departments = view(detail, R.id.lv_providerdepartment);
        // 3 rows: a header at row 0, then 2 departments, of which "Loans" is row 1.
        waitUntil(() -> departments.getAdapter() != null && departments.getAdapter().getCount() == 3);
        assertTrue(shows(row(departments, 1), "Loans"));
        assertEquals(View.GONE, view(detail, R.id.tv_nodepartment).getVisibility());
        clickItem(departments, 0); // the header
        // The header row is disabled, so the tap is dropped and no screen starts.
        assertNull(shadowOf(app()).getNextStartedActivity());

        view(detail, R.id.ll_favouritelayout).performClick();
        waitForToast("Added to your favourite list");
        view(detail, R.id.ll_favouritelayout).performClick();
        // The second tap reaches the server, which refuses the duplicate favourite with its own
        // message.
        waitForToast("This provider is already in your favourite list.");

        view(detail, R.id.ll_calllayout).performClick();
        // The rating dialog is a plain Dialog with its own layout, so it is found as the latest
        // dialog, not as an AlertDialog.
        android.app.Dialog rating = ShadowDialog.getLatestDialog();
        ((RatingBar) rating.findViewById(R.id.rb_rateus)).setRating(4);
        rating.findViewById(R.id.btn_submitrate).performClick();
        waitForToast("Your rating successfully sent");
        assertFalse(rating.isShowing());
        JSONArray vendors = post("vendor_list", "city_id", "1").getJSONArray("Data");
        // Index 2 of city 1's vendors is Eastern Bank, and its rating now reads "4.0", the value
        // just sent.
        assertEquals("4.0", vendors.getJSONObject(2).getString("rating"));

        // Category 2's first provider has no departments, so its screen shows tv_nodepartment.
        ProviderDetailActivity salon = provider(loggedInHome(), 2, 0);
        waitUntil(() -> view(salon, R.id.tv_nodepartment).getVisibility() == View.VISIBLE);
    }

    /** Opens a person's slots: City Care, Cardiology, then the person at the position. */
    static BookTimingActivity slots(HomeActivity home, int person) throws Exception {
        // Category 0, position 0 is City Care Hospital; department row 1 is Cardiology, because
        // row 0 is the header.
        ProviderDetailActivity detail = provider(home, 0, 0);
        ListView departments = view(detail, R.id.lv_providerdepartment);
        waitUntil(() -> departments.getAdapter() != null && departments.getAdapter().getCount() == 3);
        clickItem(departments, 1);
        AppointmentToPersonActivity persons = follow(AppointmentToPersonActivity.class);
        GridView grid = view(persons, R.id.gv_appointpersongrid);
        waitUntil(() -> grid.getAdapter() != null && grid.getAdapter().getCount() == 2);
        assertTrue(shows(row(grid, 1), "Dr. Rahul Das"));
        assertTrue(shows(row(grid, 1), "Cardiac Surgeon"));
        clickItem(grid, person);
        return follow(BookTimingActivity.class);
    }

    static ListView slotList(BookTimingActivity booking, String day) throws Exception {
        ListView list = view(booking, R.id.lv_booktime);
        // Waits until row 0 shows the day, so the list is known to belong to the chosen date and
        // not to the previous one.
        waitUntil(() -> list.getAdapter() != null && list.getAdapter().getCount() > 0
                && shows(row(list, 0), day));
        return list;
    }

    static void chooseDate(BookTimingActivity booking, LocalDate day) {
        view(booking, R.id.btn_choosedate).performClick();
        DatePickerDialog picker = (DatePickerDialog) ShadowDialog.getLatestDialog();
        // DatePicker months count from 0 while getMonthValue counts from 1, so March (3) is passed
        // as 2.
        picker.updateDate(day.getYear(), day.getMonthValue() - 1, day.getDayOfMonth());
        picker.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // Runs the date listener's work that the button click queued.
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void slotsOfADayAreListedAndOneIsBooked() throws Exception {
        HomeActivity home = loggedInHome();
        BookTimingActivity booking = slots(home, 0);
        LocalDate today = LocalDate.now();
        // Today has 16 slots for this person.
        assertEquals(16, slotList(booking, today.toString()).getAdapter().getCount());

        LocalDate tomorrow = today.plusDays(1);
        chooseDate(booking, tomorrow);
        ListView list = slotList(booking, tomorrow.toString());
        chooseDate(booking, today.minusDays(1));
        // An earlier date is refused with a toast, and the list keeps tomorrow's slots.
        assertEquals("Can't select earlier date", ShadowToast.getTextOfLatestToast());

        // The first slot fills up elsewhere; the list shown still says it has room, the server not.
        String full = ((com.dalreren.myqapp.models.BooktimeModel) list.getAdapter().getItem(0)).getBooktime_id();
        // Three bookings of the same slot from this customer fill it, while the list on screen
        // still shows the old count.
        for (int i = 0; i < 3; i++)
            post("book_slot", "customer_id", AppData.userId, "dept_id", "1", "booktime_id", full, "tab_user_id", "1");
        row(list, 0).findViewById(R.id.btn_booknow).performClick();
        yes();
        // The app allows the booking from its stale row; the server refuses it.
        waitForToast("This slot is full.");
        chooseDate(booking, tomorrow);
        // Reloading tomorrow's date refreshes the row to "0 left".
        waitUntil(() -> shows(row(list, 0), "0 left"));
        row(list, 0).findViewById(R.id.btn_booknow).performClick();
        // The toast is read without waiting, so the app refuses a full slot by itself, with no
        // request and no dialog.
        assertEquals("Booking not possible!", ShadowToast.getTextOfLatestToast());

        row(list, 1).findViewById(R.id.btn_booknow).performClick();
        yes();
        waitForToast("You have successfully booked your slot.");
        follow(BookingStatusActivity.class);
        // 3 bookings of the full slot plus 1 new one makes 4 appointments.
        assertEquals(4, post("my_appointment", "user_id", AppData.userId).getJSONArray("Data").length());
    }

    @Test
    public void aDayWithoutSlotsEmptiesTheList() throws Exception {
        BookTimingActivity booking = slots(loggedInHome(), 1);
        // Days until next Monday are 7 - day + 1, with Monday as 1: on a Wednesday (3) that is 5,
        // on a Monday 7. The Sunday before is then at least 6 days ahead, so it is never refused
        // as an earlier date.
        LocalDate monday = LocalDate.now().plusDays(7 - LocalDate.now().getDayOfWeek().getValue() + 1);
        chooseDate(booking, monday);
        ListView list = slotList(booking, monday.toString());
        chooseDate(booking, monday.minusDays(1));
        // Person 1 has no slots on that Sunday, so the adapter empties instead of keeping Monday's
        // rows.
        waitUntil(() -> list.getAdapter().getCount() == 0);
    }

    static AdapterView<?> appointments(BookingStatusActivity status, String text) throws Exception {
        ListView list = view(status, R.id.lv_appointments);
        // Waits until row 0 shows the text, because the list is reloaded from the server.
        waitUntil(() -> list.getAdapter() != null && shows(row(list, 0), text));
        return list;
    }

    @Test
    public void appointmentsCheckInStatusAndCancel() throws Exception {
        HomeActivity home = loggedInHome();
        drawer(home, R.id.nav_my_appoinment);
        BookingStatusActivity empty = follow(BookingStatusActivity.class);
        // With no bookings the screen shows only the empty image.
        waitUntil(() -> view(empty, R.id.iv_emptyappointment).getVisibility() == View.VISIBLE);

        String day = LocalDate.now().plusDays(2).format(DateTimeFormatter.BASIC_ISO_DATE);
        String slot = day + "00103";
        // Another customer books the same slot first, so this customer is second in the queue; the
        // row then shows "2" and the status says 1 booking is ahead.
        post("book_slot", "customer_id", userId(newCustomer()), "dept_id", "1", "booktime_id", slot, "tab_user_id", "1");
        post("book_slot", "customer_id", AppData.userId, "dept_id", "1", "booktime_id", slot, "tab_user_id", "1");

        drawer(home, R.id.nav_my_appoinment);
        BookingStatusActivity status = follow(BookingStatusActivity.class);
        AdapterView<?> list = appointments(status, "City Care Hospital");
        View row = row(list, 0);
        assertTrue(shows(row, "Cardiology"));
        assertTrue(shows(row, LocalDate.now().plusDays(2).toString()));
        assertTrue(shows(row, "10:30 - 11:00"));
        assertTrue(shows(row, "2"));
        assertEquals(View.GONE, row.findViewById(R.id.tv_notopenreason).getVisibility());

        row.findViewById(R.id.btn_seestatus).performClick();
        // The status dialog appears after a server answer, so the test polls until it is showing
        // with the expected message.
        waitUntil(() -> ShadowAlertDialog.getLatestAlertDialog() != null
                && ShadowAlertDialog.getLatestAlertDialog().isShowing()
                && "1 booking is before yours in the queue, still waiting.".equals(
                shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString()));

        row.findViewById(R.id.ib_checkin).performClick();
        waitForToast("Your slot has been checked in successfully.");
        // The row is bound again because the earlier row view was made before the check-in changed
        // the data.
        waitUntil(() -> !row(list, 0).findViewById(R.id.ib_checkin).isEnabled());
        ImageButton checkedIn = row(list, 0).findViewById(R.id.ib_checkin);
        assertEquals(R.mipmap.icon_checkin_green, shadowOf(checkedIn.getDrawable()).getCreatedFromResId());

        row(list, 0).findViewById(R.id.btn_cancel).performClick();
        yes();
        waitForToast("Your Appointment has cancelled");
        // After cancelling, the reloaded row shows "Cancelled." and no cancel button.
        appointments(status, "Cancelled.");
        assertEquals(View.GONE, row(list, 0).findViewById(R.id.btn_cancel).getVisibility());
    }

    @Test
    public void backAndDrawer() throws Exception {
        HomeActivity home = loggedInHome();
        DrawerLayout drawer = view(home, R.id.drawer_layout);
        // Opens without animation; back then closes the drawer instead of popping a screen.
        drawer.openDrawer(GravityCompat.START, false);
        home.onBackPressed();
        waitUntil(() -> {
            drawer.computeScroll(); // a frame of the closing slide
            return !drawer.isDrawerOpen(GravityCompat.START);
        });

        // Each of these drawer items starts its own screen, which follow asserts and builds.
        drawer(home, R.id.nav_profile);
        follow(EditProfileActivity.class);
        drawer(home, R.id.nav_my_appoinment);
        follow(BookingStatusActivity.class);
        drawer(home, R.id.nav_password);
        follow(ChangePasswordActivity.class);

        pickCategory(home, 0);
        providers(home);
        // The home item swaps the provider list back to the category grid.
        drawer(home, R.id.nav_home);
        shown(home, CategoryFragment.class, R.id.gv_category);
        pickCategory(home, 0);
        providers(home);
        home.onBackPressed();
        shown(home, CategoryFragment.class, R.id.gv_category);
        // Back on the category grid asks before leaving, and the activity finishes only after YES.
        home.onBackPressed();
        AlertDialog exit = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals(home.getString(R.string.exit_app), shadowOf(exit).getMessage().toString());
        assertFalse(home.isFinishing());
        yes();
        assertTrue(home.isFinishing());
    }

    @Test
    public void localDatabaseCreatesItsTableOnFirstOpen() {
        // A database that does not exist yet is created on first open, so the table exists before
        // the insert.
        SQLiteDatabase db = new DBHelper(app()).getWritableDatabase();
        // The values bind to all 8 columns in table order, with Category_Id first.
        db.execSQL("INSERT INTO Table_Category_Vendor VALUES (?, ?, ?, ?, ?, ?, ?, ?)",
                new Object[]{1, "Hospital", "h.png", 7, "City Care", "c@example.com", "98300", "c.png"});
        Cursor cursor = db.rawQuery("SELECT Vendor_Name FROM Table_Category_Vendor WHERE Category_Id = ?",
                new String[]{"1"});
        assertTrue(cursor.moveToFirst());
        assertEquals("City Care", cursor.getString(0));
        cursor.close();
    }
}
