/*
 * Runs the home screen: a navigation drawer, a search box and one container that shows either a
 * category grid or a provider list. Server calls go out through JSONFunctions with an integer tag,
 * and every reply returns to getJSONResponseResult, which uses the tag to parse the JSON into the
 * shared category and provider lists and then swaps in the matching fragment. Loading categories
 * also fetches the full provider list, and typing in the search box or picking a category filters
 * that cached list locally. A cluster of boolean flags (searchFragment, searching,
 * focusShouldChanged, isFocusChangedOnCategoryClick) tracks which view is showing and suppresses
 * unwanted search-focus reactions, so the order in which they are set matters.
 */
package com.dalreren.myqapp;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.support.design.widget.NavigationView;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.support.v4.view.GravityCompat;
import android.support.v4.widget.DrawerLayout;
import android.support.v7.app.ActionBarDrawerToggle;
import android.support.v7.widget.Toolbar;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.SearchView;
import android.widget.TextView;
import android.widget.Toast;

import com.dalreren.myqapp.baseclasses.BaseActivity;
import com.dalreren.myqapp.fragments.CategoryFragment;
import com.dalreren.myqapp.fragments.ProviderFragment;
import com.dalreren.myqapp.loaders.JSONFunctions;
import com.dalreren.myqapp.models.CategoryModel;
import com.dalreren.myqapp.models.ProviderModel;
import com.dalreren.myqapp.others.AppData;
import com.dalreren.myqapp.others.Serializer;
import com.dalreren.myqapp.others.SettingSharedPreferences;

import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class HomeActivity extends BaseActivity implements NavigationView.OnNavigationItemSelectedListener, JSONFunctions.OnJSONResponseListener, CategoryFragment.OnCategoryFragmentInteractionListener, ProviderFragment.OnProviderFragmentInteractionListener {

    Fragment fragment;
    /**
     * Categories from the last successful category reply; together with alAllProviderList it lets
     * setCategory redraw without a network call.
     */
    ArrayList<CategoryModel> alCategory;
    /**
     * alAllProviderList is the unfiltered cache that searches and category picks filter;
     * alProvider is whatever list the provider fragment shows next.
     */
    ArrayList<ProviderModel> alProvider, alAllProviderList;
    Toolbar toolbar;
    FrameLayout fl_catvendcontainer;

    ProgressDialog pDialog;
    SettingSharedPreferences ssp;
    JSONFunctions jfns;

    View mNavViewHeaderLayout;
    ImageView iv_navprofileimage;
    TextView tv_navname, tv_navaddress;

    EditText et_searchprovider;
    SearchView sv_searchprovider;
    /**
     * Holds the latest query text; a non-null value makes the next focus gain clear it instead of
     * starting a search.
     */
    String prevSearchString = null;
    Handler handler;

    /**
     * Category last picked in the grid; reset to null after categories reload so an emptied query
     * goes nowhere category-specific.
     */
    CategoryModel catModel;
    /**
     * exitFromApp lets the confirmed back press reach the system; searchFragment is true while a
     * provider list rather than the category grid is the current view.
     */
    private boolean exitFromApp = false, searchFragment;

    /**
     * Tags passed with each request and matched in getJSONResponseResult; each must stay distinct.
     */
    private final int CATEGORY_URL_NO = 1, REMOVE_FAVOURITE_URL_NO = 2, ALL_SEARCH_URL_NO = 3,
            SPECIFIC_SEARCH_URL_NO = 4, FAVOURITE_URL_NO = 5;

    /**
     * Tell setProvider which list receives parsed providers: only ALL_PROVIDER fills the full
     * cache.
     */
    private final int ALL_PROVIDER = 11, SPECIFIC_PROVIDER = 12, FAVOURITE_PROVIDER = 13;

    /**
     * True while the shown provider list comes from typed search; it keeps setFragment from taking
     * focus away from the search box.
     */
    private boolean searching = false;
    /**
     * When false, the next search-focus event is ignored and the flag returns to true, a one-shot
     * suppression.
     */
    private boolean focusShouldChanged = true;
    /**
     * Set when a category list is built so the focus event that follows does not replace it with a
     * search over all providers; the focus listener consumes it.
     */
    public boolean isFocusChangedOnCategoryClick = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_home);

        fl_catvendcontainer = (FrameLayout) findViewById(R.id.fl_catvendcontainer);
        toolbar = (Toolbar) findViewById(R.id.toolbar);
        sv_searchprovider = (SearchView) findViewById(R.id.sv_searchprovider);
        // Expanding the search view and then clearing focus keeps it open without popping the
        // keyboard on launch.
        sv_searchprovider.setIconified(false);
        sv_searchprovider.clearFocus();
        toolbar.setTitle(getResources().getString(R.string.title_activity_home));
        setSupportActionBar(toolbar);

        handler = new Handler();

        ssp = new SettingSharedPreferences(this);
        jfns = new JSONFunctions(this);

        // One shared non-cancelable dialog shown before each request and dismissed in
        // getJSONResponseResult.
        pDialog = new ProgressDialog(this);
        pDialog.setIndeterminate(false);
        pDialog.setMessage(getResources().getString(R.string.please_wait));
        pDialog.setCancelable(false);

        DrawerLayout drawer = (DrawerLayout) findViewById(R.id.drawer_layout);
        ActionBarDrawerToggle toggle = new ActionBarDrawerToggle(
                this, drawer, toolbar, R.string.navigation_drawer_open, R.string.navigation_drawer_close);
        drawer.setDrawerListener(toggle);
        toggle.syncState();

        NavigationView navigationView = (NavigationView) findViewById(R.id.nav_view);

        mNavViewHeaderLayout = LayoutInflater.from(this).inflate(R.layout.nav_header_home, navigationView);
        iv_navprofileimage = (ImageView) mNavViewHeaderLayout.findViewById(R.id.iv_navprofileimage);
        tv_navname = (TextView) mNavViewHeaderLayout.findViewById(R.id.tv_navname);
        tv_navaddress = (TextView) mNavViewHeaderLayout.findViewById(R.id.tv_navaddress);

        // Without a stored profile image URL the header shows the bundled placeholder; with one,
        // that same placeholder is also passed to the loader.
        String pflimg = ssp.getProfileImageLoginValue();
        if (pflimg != null) {
            jfns.setImageFromUrl(this, pflimg, R.mipmap.pic, iv_navprofileimage, true);
        } else {
            iv_navprofileimage.setImageResource(R.mipmap.pic);
        }

        navigationView.setNavigationItemSelectedListener(this);

        setCategory();

        setupSearchView();
    }

    /**
     * Reuses cached data only when both categories and the full provider list exist; otherwise it
     * reloads categories, whose reply also refetches providers.
     */
    private void setCategory() {

        if (alCategory != null && alAllProviderList != null) {
            setCategoryFragment();
        } else {
            callWebServiceCategory();
        }
    }

    private void setupSearchView() {

        sv_searchprovider.setOnQueryTextFocusChangeListener(new View.OnFocusChangeListener() {

            @Override
            public void onFocusChange(View v, boolean hasFocus) {

                // Focus gain starts a search over all providers only when nothing is being typed,
                // a provider view is active and the focus was not caused by a category pick;
                // otherwise one of the flags is consumed.
                if (focusShouldChanged) {
                    if (hasFocus == true && alAllProviderList != null) {
                        if (prevSearchString == null) {
                            if (searchFragment) {
                                if (!isFocusChangedOnCategoryClick) {
                                    operationSearch("");
                                } else {
                                    isFocusChangedOnCategoryClick = false;
                                }
                            }
                        } else {
                            prevSearchString = null;
                        }
                    }

                } else {
                    focusShouldChanged = true;
                }

            }

        });

        sv_searchprovider.setOnQueryTextListener(new SearchView.OnQueryTextListener() {
            @Override
            public boolean onQueryTextSubmit(String query) {
                return false;
            }

            @Override
            public boolean onQueryTextChange(final String searchString) {

                // Posting defers the work until after SearchView finishes its own callback on the
                // main thread.
                handler.post(new Runnable() {
                    public void run() {

                        prevSearchString = searchString;

                        // An emptied query returns to the category grid, or to the picked
                        // category's providers if a provider view was active.
                        if (!searchString.equals("")) {
                            operationSearch(searchString);
                        } else {
                            if (!searchFragment) {
                                setCategory();
                            } else if (catModel != null) {
                                makeSpecificProviderList(catModel);
                            }

                        }

                    }
                });
                // Returning false keeps SearchView's default handling of the text.
                return false;
            }
        });
    }

    public void setTitle(String title) {
        toolbar.setTitle(title);
    }

    /**
     * Case-insensitive substring match on vendor names, so "ab" matches "Cab Co" because "CAB CO"
     * contains "AB"; an empty query matches every vendor.
     */
    private void operationSearch(String searchString) {

        searching = true;

        alProvider = new ArrayList<>();

        if (alAllProviderList != null && alAllProviderList.size() != 0) {
            for (ProviderModel model : alAllProviderList) {
                if (model.getVendor_name().toUpperCase().contains(searchString.toUpperCase())) {
                    alProvider.add(model);
                } else if (searchString.equals("")) {
                    alProvider = alAllProviderList;
                }
            }

            // Identifier 1 marks a search with no matches and 0 a non-empty result;
            // ProviderFragment interprets the number.
            if (alProvider.size() == 0) {
                setProviderFragment(false, 1);
            } else {
                setProviderFragment(false, 0);
            }

        } else {
            // The full list is fetched first; its reply runs the search again.
            callServiceForAllProviderList();
        }
    }

    /**
     * Marks the category view as current before the request, so a back press or an empty query
     * treats the screen as the grid.
     */
    private void callWebServiceCategory() {

        if (JSONFunctions.isInternetOn(this)) {

            this.searchFragment = false;

            // The reply arrives in getJSONResponseResult under CATEGORY_URL_NO.
            String categoryURL = AppData.commonUrl + "category";

            HashMap<String, String> hm = new HashMap<>();
            hm.put("language", ssp.getPreferedLanguage());
            hm.put("country_id", ssp.getCountryIdLoginValue());
            hm.put("city_id", ssp.getCityIdLoginValue());

            pDialog.show();
            jfns.makeHttpRequest(categoryURL, "POST", hm, false, CATEGORY_URL_NO);

        } else {
            Toast.makeText(this, "Request failed! Check internet connection", Toast.LENGTH_LONG).show();
        }
    }

    /**
     * Sends the request and sets searchFragment to true, because every caller of this overload
     * ends up showing a provider list.
     */
    private void callWebServiceProvider(String url, HashMap<String, String> hm, int url_no) {
        if (JSONFunctions.isInternetOn(this)) {
            this.searchFragment = true;
            pDialog.show();
            jfns.makeHttpRequest(url, "POST", hm, false, url_no);

        } else {
            Toast.makeText(this, "Request failed! Check internet connection", Toast.LENGTH_LONG).show();
        }
    }

    /**
     * Sends no parameter map and leaves searchFragment unchanged.
     */
    private void callWebServiceProvider(String url, int url_no) {
        if (JSONFunctions.isInternetOn(this)) {
            pDialog.show();
            jfns.makeHttpRequest(url, "POST", url_no);
        } else {
            Toast.makeText(this, "Request failed! Check internet connection", Toast.LENGTH_LONG).show();
        }
    }

    /**
     * The fragment replaces whatever the container holds; commitAllowingStateLoss lets a reply
     * that arrives after the activity saved its state still swap fragments instead of throwing.
     */
    private void setFragment(Fragment fragment) {

        // While typing, focus stays in the search box so the keyboard remains open as the results
        // change.
        if (!searching) {
            sv_searchprovider.clearFocus();
        }

        FragmentManager fm = getSupportFragmentManager();
        FragmentTransaction ft = fm.beginTransaction();
        ft.replace(R.id.fl_catvendcontainer, fragment);
        ft.commitAllowingStateLoss();
    }

    @Override
    public void onBackPressed() {
        DrawerLayout drawer = (DrawerLayout) findViewById(R.id.drawer_layout);
        if (drawer.isDrawerOpen(GravityCompat.START)) {
            drawer.closeDrawer(GravityCompat.START);
        } else if (exitFromApp) {
            super.onBackPressed();
        } else {
            // From a provider list, back returns to the category grid instead of asking to exit.
            if (searchFragment) {
                searchFragment = false;
                setCategory();
            } else {
                new AlertDialog.Builder(this)
                        .setMessage(getResources().getString(R.string.exit_app)).setPositiveButton("YES", new DialogInterface.OnClickListener() {

                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        exitFromApp = true;
                        onBackPressed();
                    }
                }).setNegativeButton("NO", new DialogInterface.OnClickListener() {

                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                    }
                }).create().show();

            }
        }
    }

    @Override
    public boolean onNavigationItemSelected(MenuItem item) {
        // Handle navigation view item clicks here.
        int id = item.getItemId();

        if (id == R.id.nav_home) {
            searchFragment = false;
            setCategory();
        } else if (id == R.id.nav_profile) {
            Intent intent = new Intent(this, EditProfileActivity.class);
            // Profile, appointments and password screens start with clear-top and new-task flags
            // and leave this activity running, while logout also finishes it.
            intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_NEW_TASK);
            startActivity(intent);
        } else if (id == R.id.nav_my_appoinment) {
            Intent intent = new Intent(this, BookingStatusActivity.class);
            intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_NEW_TASK);
            startActivity(intent);
        } else if (id == R.id.nav_favourite) {
            // Dropping the full cache makes the next search refetch every provider instead of
            // filtering favourites.
            alAllProviderList = null;
            focusShouldChanged = true;
            callServiceForFavouriteList();
        } else if (id == R.id.nav_password) {
            Intent intent = new Intent(this, ChangePasswordActivity.class);
            intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_NEW_TASK);
            startActivity(intent);
        } else if (id == R.id.nav_logout) {
            // Navigation to login happens only if the preferences helper reports a successful
            // logout.
            if (ssp.logoutFunction()) {
                Intent intent = new Intent(this, LoginActivity.class);
                intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_NEW_TASK);
                startActivity(intent);
                finish();
            }
        }

        DrawerLayout drawer = (DrawerLayout) findViewById(R.id.drawer_layout);
        drawer.closeDrawer(GravityCompat.START);

        return true;
    }

    private void setCategoryFragment() {

        try {
            // The list is handed to the fragment as serialized bytes; if serialization fails, the
            // old fragment stays in place.
            byte[] categoryList = Serializer.serialize(alCategory);
            fragment = CategoryFragment.newInstance(categoryList);
            setFragment(fragment);
        } catch (IOException e) {
            e.printStackTrace();
        }

    }

    /**
     * isFavourite and identifier pass straight through to ProviderFragment, and the list shown is
     * always the current alProvider.
     */
    private void setProviderFragment(boolean isFavourite, int identifier) {

        try {
            byte[] providerList = Serializer.serialize(alProvider);
            fragment = ProviderFragment.newInstance(providerList, isFavourite, identifier);
            setFragment(fragment);
        } catch (IOException e) {
            e.printStackTrace();
        }

    }

    private void callServiceForFavouriteList() {

        String myFavouriteUrl = AppData.commonUrl + "my_favourite";
        HashMap<String, String> hm = new HashMap<>();
        hm.put("customer_id", ssp.getUserIdLoginValue());

        // Suppresses the focus event that loading the favourites view can cause, so it does not
        // launch a search over all providers.
        focusShouldChanged = false;

        callWebServiceProvider(myFavouriteUrl, hm, FAVOURITE_URL_NO);
    }

    private void callServiceForAllProviderList() {

        HashMap<String, String> hm = new HashMap<>();
        hm.put("language", ssp.getPreferedLanguage());
        hm.put("country_id", ssp.getCountryIdLoginValue());
        hm.put("city_id", ssp.getCityIdLoginValue());

        // The full list is fetched behind the current view, so searchFragment keeps its value.
        boolean providerListShown = searchFragment;
        callWebServiceProvider(AppData.commonUrl + "vendor_list", hm, ALL_SEARCH_URL_NO);
        searchFragment = providerListShown;
    }

    /**
     * A reply counts as valid only when result is 1 and message is exactly "Success."; any missing
     * key throws JSONException, which is swallowed, so the lists keep their previous contents.
     */
    private void setProvider(String jresult, int providerType) {

        ArrayList<ProviderModel> localProviderList = new ArrayList<>();

        try {

            if (jresult != null) {

                JSONObject jobj = new JSONObject(jresult);
                int result = jobj.getInt("result");
                String message = jobj.getString("message");

                if (result == 1 && message.equals("Success.")) {

                    JSONArray data = jobj.getJSONArray("Data");

                    for (int i = 0; i < data.length(); i++) {

                        JSONObject obj = data.getJSONObject(i);

                        ProviderModel model = new ProviderModel();
                        model.setCategory_id(obj.getString("category_id"));
                        model.setVendor_id(obj.getString("vendor_id"));
                        model.setVendor_name(obj.getString("vendor_name"));
                        model.setEmail(obj.getString("email"));
                        model.setMobile(obj.getString("mobile"));
                        model.setVendor_image(obj.getString("vendor_image"));
                        model.setIs_favourite(obj.getString("is_favourite"));
                        model.setRating(obj.getString("rating"));

                        localProviderList.add(model);
                    }

                    // Only the full-list request writes the cache; specific, favourite and any
                    // other type all replace alProvider.
                    if (providerType == ALL_PROVIDER) {
                        alAllProviderList = localProviderList;
                    } else if (providerType == SPECIFIC_PROVIDER) {
                        alProvider = localProviderList;
                    } else if (providerType == FAVOURITE_PROVIDER) {
                        alProvider = localProviderList;
                    } else {
                        alProvider = localProviderList;
                    }

                } else {
                    Toast.makeText(this, message, Toast.LENGTH_LONG).show();
                    // An empty favourites reply comes back as this exact message and shows an
                    // empty favourite view rather than nothing.
                    if (message.equals("No result from my_favourite.")) {
                        alProvider = new ArrayList<>();
                        setProviderFragment(true, 4);
                    }
                }

            }

        } catch (JSONException e) {

        }

    }

    /**
     * Rebuilds alCategory from scratch and shows the grid only on a "Success." reply; any other
     * reply leaves the screen unchanged with no message.
     */
    private void setCategoryResult(String jresult) {

        if (jresult != null) {

            try {
                JSONObject jobj = new JSONObject(jresult);
                int result = jobj.getInt("result");
                String message = jobj.getString("message");

                if (result == 1 && message.equals("Success.")) {
                    JSONArray data = jobj.getJSONArray("Data");
                    alCategory = new ArrayList<>();

                    for (int i = 0; i < data.length(); i++) {

                        JSONObject obj = data.getJSONObject(i);

                        CategoryModel model = new CategoryModel();
                        model.setCategory_id(obj.getString("category_id"));
                        model.setCategory_name(obj.getString("category_name"));
                        model.setCategory_image(obj.getString("category_image"));

                        alCategory.add(model);
                    }

                    setCategoryFragment();

                }

            } catch (JSONException e) {

            }

        }
    }

    /**
     * Only the exact success message reloads favourites; focus suppression is set here and again
     * inside callServiceForFavouriteList.
     */
    private void removeFavourite(String jresult) {

        try {
            if (jresult != null) {

                JSONObject jobj = new JSONObject(jresult);
                int result = jobj.getInt("result");
                String message = jobj.getString("message");

                if (result == 1 && message.equals("Favourite has been deleted successfully.")) {
                    Toast.makeText(this, message, Toast.LENGTH_LONG).show();
                    focusShouldChanged = false;
                    callServiceForFavouriteList();
                } else {
                    Toast.makeText(this, message, Toast.LENGTH_LONG).show();
                }
            }
        } catch (JSONException e) {

        }

    }

    @Override
    public void getJSONResponseResult(String result, int url_no) {

        // Dismissed before the null check so a failed request does not leave the blocking dialog
        // on screen.
        if (pDialog.isShowing()) {
            pDialog.dismiss();
        }

        if (result != null) {

            switch (url_no) {

                // After categories are shown, the full provider list is fetched in the background
                // so searches can filter locally.
                case CATEGORY_URL_NO:
                    sv_searchprovider.clearFocus();
                    setCategoryResult(result);
                    callServiceForAllProviderList();
                    catModel = null;
                    searching = false;
                    break;

                case REMOVE_FAVOURITE_URL_NO:
                    removeFavourite(result);
                    break;

                case ALL_SEARCH_URL_NO:
                    setProvider(result, ALL_PROVIDER);
                    // A search started before the cache existed is re-run here with the box's
                    // current text.
                    if (searching && alAllProviderList != null && alAllProviderList.size() != 0) {
                        operationSearch(sv_searchprovider.getQuery().toString());
                    }
                    break;

                case SPECIFIC_SEARCH_URL_NO:
                    setProvider(result, SPECIFIC_PROVIDER);
                    // Identifier 2 marks an empty category list and 0 a populated one, matching
                    // makeSpecificProviderList.
                    if (alProvider.size() == 0) {
                        setProviderFragment(false, 2);
                    } else {
                        setProviderFragment(false, 0);
                    }
                    break;

                case FAVOURITE_URL_NO:
                    // A reply that is no list shows no favourites, not the list shown before.
                    alProvider = new ArrayList<>();
                    setProvider(result, FAVOURITE_PROVIDER);
                    // Identifier 3 marks no favourites and 4 a populated favourites list.
                    if (alProvider.size() == 0) {
                        setProviderFragment(true, 3);
                    } else {
                        setProviderFragment(true, 4);
                    }
                    break;

            }
        }
    }

    /**
     * Lets another component drop search focus; passing false also ignores the next focus event.
     */
    public void clearSearchFocus(boolean flag) {
        sv_searchprovider.clearFocus();
        this.focusShouldChanged = flag;
    }

    /**
     * Needs catModel set, since its category id is sent along with the customer id.
     */
    private void callSpecificProviderList() {

        HashMap<String, String> hm = new HashMap<>();
        hm.put("categoryid", catModel.getCategory_id());
        hm.put("customer_id", ssp.getUserIdLoginValue());

        String providerURL = AppData.commonUrl + "customer_vendor_list";

        callWebServiceProvider(providerURL, hm, SPECIFIC_SEARCH_URL_NO);
    }

    /**
     * Filters the cached providers by exact category id; for example, category "3" keeps only
     * providers whose category_id is "3".
     */
    private void makeSpecificProviderList(CategoryModel cModel) {

        alProvider = new ArrayList<>();
        if (alAllProviderList != null && alAllProviderList.size() != 0) {

            for (ProviderModel pModel : alAllProviderList) {
                if (pModel.getCategory_id().equals(cModel.getCategory_id())) {
                    alProvider.add(pModel);
                }
            }

            // The flag is set before the fragment swap so the focus event it can trigger does not
            // overwrite this list with a full search.
            if (alProvider.size() == 0) {
                isFocusChangedOnCategoryClick = true;
                setProviderFragment(false, 2);
            } else {
                isFocusChangedOnCategoryClick = true;
                setProviderFragment(false, 0);
            }

        } else {
            // Without a cache, both the full list and the category's list are requested; each
            // reply is handled independently by its tag.
            callServiceForAllProviderList();
            callSpecificProviderList();
        }
    }

    @Override
    public void onCategoryFragmentInteraction(CategoryModel ctmdl) {

        // A category pick ends any typed search and marks a provider view as current before the
        // list is built.
        this.searching = false;
        this.catModel = ctmdl;

        searchFragment = true;

        makeSpecificProviderList(catModel);
    }

    /**
     * The chosen provider goes to the detail screen as serialized bytes under the "ProviderModel"
     * extra; if serialization fails, nothing opens.
     */
    @Override
    public void onProviderFragmentInteraction(ProviderModel model) {

        try {

            byte[] bytePM = Serializer.serialize(model);

            Intent intent = new Intent(HomeActivity.this, ProviderDetailActivity.class);
            intent.putExtra("ProviderModel", bytePM);
            intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_NEW_TASK);
            startActivity(intent);

        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    /**
     * Asks for confirmation before the server call; the reply is handled in removeFavourite, which
     * reloads the favourites on success.
     */
    @Override
    public void onPFLongPressedInteraction(final ProviderModel model) {

        new AlertDialog.Builder(this)
                .setTitle("Confirmation")
                .setMessage("Remove from favourite List?").setCancelable(false)
                .setPositiveButton("YES", new DialogInterface.OnClickListener() {

                    @Override
                    public void onClick(DialogInterface dialog, int which) {

                        // Unlike the other request helpers, this path shows the localized
                        // no-internet string.
                        if (JSONFunctions.isInternetOn(HomeActivity.this)) {

                            String removeFavouriteUrl = AppData.commonUrl + "remove_favourite";
                            HashMap<String, String> hm = new HashMap<>();
                            hm.put("customer_id", ssp.getUserIdLoginValue());
                            hm.put("vendor_id", model.getVendor_id());

                            pDialog.show();
                            jfns.makeHttpRequest(removeFavouriteUrl, "POST", hm, false, REMOVE_FAVOURITE_URL_NO);
                        } else {
                            Toast.makeText(HomeActivity.this,
                                    getResources().getString(R.string.no_internet), Toast.LENGTH_LONG).show();
                        }
                    }

                })
                .setNegativeButton("NO", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                    }
                }).create().show();

    }

}
