/*
 * Drives a registration form: on start it loads a country list from the server, loads cities once
 * a known country is chosen, and checks the typed fields on submit. A valid submit first asks the
 * server for an OTP, and a success reply opens a dialog where the code is typed. That code is sent
 * with the stored form values in a second request, which on success opens LoginActivity. Every
 * request goes through one JSONFunctions instance and its reply is handled in
 * getJSONResponseResult, chosen by a request number. The str fields captured on submit, the model
 * lists and the OTP dialog are shared between these steps, so the OTP request must succeed before
 * registration can be sent.
 */
package com.dalreren.myqapp;

import android.Manifest;
import android.accounts.Account;
import android.accounts.AccountManager;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Bundle;
import android.support.design.widget.TextInputLayout;
import android.support.v4.app.ActivityCompat;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Patterns;
import android.view.View;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.Toast;

import com.dalreren.myqapp.baseclasses.BaseActivity;
import com.dalreren.myqapp.loaders.JSONFunctions;
import com.dalreren.myqapp.models.CityListModel;
import com.dalreren.myqapp.models.CountryListModel;
import com.dalreren.myqapp.others.AppData;
import com.dalreren.myqapp.others.SettingSharedPreferences;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Implements OnJSONResponseListener so replies can reach getJSONResponseResult, the only place the
 * request numbers below are read.
 */
public class RegisterActivity extends BaseActivity implements JSONFunctions.OnJSONResponseListener {
    /**
     * One wait dialog shared by every request: each caller shows it just before makeHttpRequest,
     * and getJSONResponseResult dismisses it. It is made non-cancelable in onCreate.
     */
    ProgressDialog pDialog;
    /**
     * Request numbers passed as the last argument of makeHttpRequest; getJSONResponseResult
     * switches on them to pick the parser, so each must stay distinct.
     */
    private final int REGISTER_URL_NO = 1, GET_COUNTRYLIST_URL_NO = 2, GET_CITYLIST_URL_NO = 3, OTP_REGISTER_URL_NO = 4;
    JSONFunctions jfns;
    /**
     * Form values captured, trimmed, on each submit click, with countryId and cityId looked up
     * from the spinner names. callOTPRegistrationService and later callRegistrationService read
     * these fields, not the views, so registration sends the values from the last submit.
     */
    String strName, strMobile, strEmail, strPassword, strConfirmpassword, strCountry, strCity, countryId, cityId,
            strOtp;
    /**
     * Spinner text lists; index 0 always holds the placeholder string, so position n in a spinner
     * corresponds to model n-1 of the matching model list.
     */
    private ArrayList<String> alStrCLM, alStrCityLM;
    /**
     * Models parsed from the list replies; each is null until its first successful reply, which is
     * one way getCountryId and getCityId return null.
     */
    private ArrayList<CountryListModel> alCLM;
    private ArrayList<CityListModel> alCityLM;
    /**
     * cityAdapter is first set by setBlankCityList, so the country listener can call
     * notifyDataSetChanged before any city reply.
     */
    ArrayAdapter countryAdapter, cityAdapter;
    EditText et_name, et_mobile, et_email, et_password, et_confirmpassword;
    TextInputLayout input_name, input_mobile, input_email, input_password, input_confirmpassword, input_country,
            input_city, input_address;
    SettingSharedPreferences ssp;
    Button btn_okregistration;
    Spinner sp_reg_country, sp_reg_city;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_register);
        getSupportActionBar().setTitle(getResources().getString(R.string.register));

        input_name = (TextInputLayout) findViewById(R.id.input_name);
        input_mobile = (TextInputLayout) findViewById(R.id.input_mobile);
        input_email = (TextInputLayout) findViewById(R.id.input_email);
        input_password = (TextInputLayout) findViewById(R.id.input_password);
        input_confirmpassword = (TextInputLayout) findViewById(R.id.input_confirmpassword);
        input_country = (TextInputLayout) findViewById(R.id.input_country);
        input_city = (TextInputLayout) findViewById(R.id.input_city);

        et_name = (EditText) findViewById(R.id.et_name);
        et_mobile = (EditText) findViewById(R.id.et_mobile);
        et_email = (EditText) findViewById(R.id.et_email);
        et_password = (EditText) findViewById(R.id.et_password);
        et_confirmpassword = (EditText) findViewById(R.id.et_confirmpassword);

        sp_reg_country = (Spinner) findViewById(R.id.sp_reg_country);
        listenToTextChange(et_name);
        listenToTextChange(et_mobile);
        listenToTextChange(et_email);
        listenToTextChange(et_password);
        listenToTextChange(et_confirmpassword);
        sp_reg_city = (Spinner) findViewById(R.id.sp_reg_city);
        sp_reg_city.setEnabled(false);

        btn_okregistration = (Button) findViewById(R.id.btn_okregistration);
        // Created before obtainAllCountryList below, which shows it.
        pDialog = new ProgressDialog(this);
        pDialog.setMessage(getResources().getString(R.string.please_wait));
        pDialog.setIndeterminate(false);
        pDialog.setCancelable(false);
        jfns = new JSONFunctions(this);
        ssp = new SettingSharedPreferences(this);

        // On API 23 and up without GET_ACCOUNTS this starts a permission request and returns
        // false; the email is then prefilled from onRequestPermissionsResult instead.
        if (isNecessaryPermissionGranted())
            fetchEmail();

        // Must run after sp_reg_city is found and before the country listener is attached, since
        // both depend on the adapter it installs.
        setBlankCityList();

        obtainAllCountryList();

        sp_reg_country.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {

            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                clearError(sp_reg_country);
                String strCountry = (String) parent.getItemAtPosition(position);
                // Matches the chosen name case-insensitively against alCLM; the first hit enables
                // the city spinner and requests that country's cities. The placeholder, or any
                // name with no model, leaves count at 0.
                int count = 0;
                for (int i = 0; i < alCLM.size(); i++) {
                    CountryListModel clm = alCLM.get(i);
                    if (strCountry.equalsIgnoreCase(clm.getCountry_name())) {
                        sp_reg_city.setEnabled(true);
                        String cityUrl = AppData.commonUrl + "city";
                        HashMap<String, String> hm = new HashMap<String, String>();
                        hm.put("countryid", clm.getCountry_id());
                        count++;
                        // Shown here and dismissed when the city reply arrives in
                        // getJSONResponseResult.
                        pDialog.show();
                        jfns.makeHttpRequest(cityUrl, "POST", hm, false, GET_CITYLIST_URL_NO);
                        break;
                    }
                }
                // No country matched: return the city spinner to its first entry, lock it, and
                // empty alCityLM so getCityId finds no id for a leftover city name.
                if (count == 0) {
                    sp_reg_city.setSelection(0);
                    sp_reg_city.setEnabled(false);
                    if (alCityLM != null) {
                        alCityLM.clear();
                        cityAdapter.notifyDataSetChanged();
                    }
                }

            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {
            }
        });
        sp_reg_city.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {

            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                clearError(sp_reg_city);
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {
            }
        });

        btn_okregistration.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // Checks run in a fixed order: empty fields or placeholder spinners, then password
                // match, then the email and password patterns, then connectivity, then resolved
                // ids. Only when every stage passes is the OTP requested; a failing stage sets its
                // errors and stops.
                strName = et_name.getText().toString().trim();
                strMobile = et_mobile.getText().toString().trim();
                strEmail = et_email.getText().toString().trim();
                strPassword = et_password.getText().toString().trim();
                strConfirmpassword = et_confirmpassword.getText().toString().trim();
                strCountry = (String) sp_reg_country.getSelectedItem();
                strCity = (String) sp_reg_city.getSelectedItem();
                countryId = getCountryId(strCountry);
                cityId = getCityId(strCity);

                if ((strName.equals("") || strMobile.equals("") || strEmail.equals("") || strPassword.equals("") || strConfirmpassword
                        .equals(""))
                        || (getResources().getString(R.string.country).equals(strCountry))
                        || (strCity.equals(getResources().getString(R.string.city)))) {

                    // Each empty text field gets its own error message; setErrorValue clears the
                    // field first, which leaves an empty field empty.
                    String fixedPart = " should not be empty";
                    if (strName.equals("")) {
                        String variablePart = "Name";
                        setErrorValue(variablePart + fixedPart, et_name, input_name);
                    }
                    if (strMobile.equals("")) {
                        String variablePart = "Mobile No";
                        setErrorValue(variablePart + fixedPart, et_mobile, input_mobile);
                    }
                    if (strEmail.equals("")) {
                        String variablePart = "Email ID";
                        setErrorValue(variablePart + fixedPart, et_email, input_email);
                    }
                    if (strPassword.equals("")) {
                        String variablePart = "Password";
                        setErrorValue(variablePart + fixedPart, et_password, input_password);
                    }
                    if (strConfirmpassword.equals("")) {
                        setErrorValue("Confirm your password", et_confirmpassword, input_confirmpassword);
                    }
                    if (getResources().getString(R.string.country).equals(strCountry)) {

                    }
                    if (strCity.equals(getResources().getString(R.string.city))) {

                    }
                } else if (strPassword.equals(strConfirmpassword)) {
                    // Needs a local part, an @, a domain label, optional dotted labels and a final
                    // dotted label of at least two letters. So a domain with no dot fails, as does
                    // one whose last label holds a digit.
                    String regex = "^[_A-Za-z0-9-\\+]+(\\.[_A-Za-z0-9-]+)*@[A-Za-z0-9-]+(\\.[A-Za-z0-9]+)*(\\.[A-Za-z]{2,})$";
                    boolean bemail = validate(strEmail, regex);
                    // Six or more characters, each an ASCII letter, a digit or a non-word
                    // character; underscore is neither, so "abc_12" fails while "abc12!" passes,
                    // and "abc" fails on length.
                    regex = "^[A-Za-z0-9\\W]{6,}$";
                    boolean bpassword = validate(strPassword, regex);
                    if (bemail && bpassword) {
                        if (JSONFunctions.isInternetOn(RegisterActivity.this)) {
                            // An id is null when its spinner name has no model, for example when
                            // the city list failed to load; the matching spinner layout then gets
                            // the error.
                            if (cityId != null && countryId != null) {
                                callOTPRegistrationService();
                            } else {
                                if (countryId == null) {
                                    setErrorValue("Choose country from suggestion", sp_reg_country, input_country);
                                }
                                if (cityId == null) {
                                    setErrorValue("Choose city from suggestion", sp_reg_city, input_city);
                                }
                            }
                        } else {
                            Toast.makeText(RegisterActivity.this, "Can't make request, check internet connection",
                                    Toast.LENGTH_LONG).show();
                        }
                    } else {
                        // setErrorValue empties each rejected field, so the user retypes it; when
                        // the pattern fails both password fields are cleared together.
                        if (!bemail)
                            setErrorValue("Enter valid email address", et_email, input_email);
                        if (!bpassword) {
                            setErrorValue("Password should be at least 6 digit long", et_password, input_password);
                            setErrorValue("Password should be at least 6 digit long", et_confirmpassword,
                                    input_confirmpassword);
                        }
                    }
                } else {
                    // On a mismatch both password fields are emptied and marked with the same
                    // message.
                    setErrorValue(getResources().getString(R.string.password_mismatch), et_password, input_password);
                    setErrorValue(getResources().getString(R.string.password_mismatch), et_confirmpassword,
                            input_confirmpassword);
                }
            }
        });
    }

    /**
     * Replaces the city text list with only the placeholder and disables the spinner; alCityLM is
     * left as it is.
     */
    private void setBlankCityList() {
        alStrCityLM = new ArrayList<String>();
        alStrCityLM.add(getResources().getString(R.string.city));
        cityAdapter = new ArrayAdapter(this, android.R.layout.simple_list_item_1, alStrCityLM);
        sp_reg_city.setAdapter(cityAdapter);
        sp_reg_city.setEnabled(false);
    }

    /**
     * Walks every device account and writes each name matching the platform email pattern into
     * et_email, so with several matches the last one in the array stays. Setting the text fires
     * the field's watcher, which clears any email error. Nothing happens unless GET_ACCOUNTS is
     * granted.
     */
    private void fetchEmail() {
        String possibleEmail;
        Pattern emailPattern = Patterns.EMAIL_ADDRESS;
        if (ActivityCompat.checkSelfPermission(RegisterActivity.this, Manifest.permission.GET_ACCOUNTS) == PackageManager.PERMISSION_GRANTED) {
            Account[] accounts = AccountManager.get(this).getAccounts();
            for (Account account : accounts) {
                if (emailPattern.matcher(account.name).matches()) {
                    possibleEmail = account.name;
                    et_email.setText(possibleEmail);
                }
            }
        }
    }

    /**
     * Before API 23 permissions are granted at install, so this returns true. On newer versions a
     * missing GET_ACCOUNTS starts an asynchronous request with code 1 and returns false; the
     * answer arrives in onRequestPermissionsResult.
     */
    public boolean isNecessaryPermissionGranted() {
        boolean bGranted = true;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            if (checkSelfPermission(Manifest.permission.GET_ACCOUNTS) != PackageManager.PERMISSION_GRANTED) {
                ActivityCompat.requestPermissions(RegisterActivity.this, new String[]{Manifest.permission.GET_ACCOUNTS}, 1);
                bGranted = false;
            }
        }
        return bGranted;
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String permissions[], int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // Code 1 is the GET_ACCOUNTS request; an empty grantResults, as when the request is
        // interrupted, counts as a denial and only shows a toast.
        switch (requestCode) {
            case 1:
                if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    fetchEmail();
                } else {
                    Toast.makeText(getBaseContext(), "Permission not available", Toast.LENGTH_LONG).show();
                }
                break;
        }
    }

    /**
     * Empties the text fields, each firing its watcher and clearing that field's error, and
     * returns both spinners to the placeholder at index 0.
     */
    private void resetAllFields() {
        et_name.setText("");
        et_email.setText("");
        et_mobile.setText("");
        et_password.setText("");
        et_confirmpassword.setText("");
        sp_reg_country.setSelection(0);
        sp_reg_city.setSelection(0);
    }

    /**
     * OTP entry dialog, created by showOTPPopup and read by registerFunction. registerFunction
     * only runs on a reply to callRegistrationService, which only the dialog's button calls, so
     * the field is set by then.
     */
    Dialog dialog;

    /**
     * First server step: posts email, mobile and the country id, and the reply goes to
     * fetchOTPResult. Connectivity is checked again here because fetchOTPResult can call this
     * without the click handler's check.
     */
    private void callOTPRegistrationService() {
        if (JSONFunctions.isInternetOn(this)) {
            String otpRegUrl = AppData.commonUrl + "customer_registration_otp";
            HashMap<String, String> hm = new HashMap<String, String>();
            hm.put("email", strEmail);
            hm.put("mobile", strMobile);
            hm.put("country_id", countryId);
            pDialog.show();
            jfns.makeHttpRequest(otpRegUrl, "POST", hm, false, OTP_REGISTER_URL_NO);
        } else {
            Toast.makeText(RegisterActivity.this, getResources().getString(R.string.no_internet), Toast.LENGTH_LONG)
                    .show();
        }
    }

    /**
     * Returns the id of the first country whose name matches case-insensitively, or null when none
     * does. If alCLM is still null the loop throws NullPointerException, which is caught, so the
     * result is null too.
     */
    private String getCountryId(String strCountry) {
        try {
            for (CountryListModel clm : alCLM) {
                if (clm.getCountry_name().equalsIgnoreCase(strCountry))
                    return clm.getCountry_id();
            }
        } catch (NullPointerException np) {
        }
        return null;
    }

    /**
     * Same lookup as getCountryId over alCityLM; it yields null before any city reply or for the
     * placeholder name, which is never added to alCityLM.
     */
    private String getCityId(String strCity) {
        try {
            for (CityListModel clm : alCityLM) {
                if (clm.getCity_name().equalsIgnoreCase(strCity))
                    return clm.getCity_id();
            }
        } catch (NullPointerException np) {
        }
        return null;
    }

    /**
     * Second server step, called from the OTP dialog: posts the values captured on the last submit
     * plus the typed code and the stored language; the reply goes to registerFunction.
     */
    private void callRegistrationService(String strOTP) {
        if (JSONFunctions.isInternetOn(this)) {
            String registerUrl = AppData.commonUrl + "customer_register";
            HashMap<String, String> hm = new HashMap<String, String>();
            hm.put("name", strName);
            hm.put("email", strEmail);
            hm.put("mobile", strMobile);
            hm.put("password", strPassword);
            hm.put("country", countryId);
            hm.put("city", cityId);
            hm.put("otp_code", strOTP);
            hm.put("device_tag", "1");
            hm.put("language", ssp.getPreferedLanguage());
            pDialog.show();
            jfns.makeHttpRequest(registerUrl, "POST", hm, false, REGISTER_URL_NO);
        } else {
            Toast.makeText(RegisterActivity.this, getResources().getString(R.string.no_internet), Toast.LENGTH_LONG)
                    .show();
        }
    }


    /**
     * Watches a field so that any edit, including setText from code, removes that field's error
     * through clearError.
     */
    private void listenToTextChange(final EditText et) {
        et.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                clearError(et);
            }
        });
    }

    /**
     * Maps a view id to its TextInputLayout and sets an empty error on it; ids not listed are
     * ignored. The spinner ids let the spinner listeners reuse this.
     */
    public void clearError(View view) {
        if (view.getId() == R.id.et_name) {
            input_name.setError("");
        } else if (view.getId() == R.id.et_mobile) {
            input_mobile.setError("");
        } else if (view.getId() == R.id.et_email) {
            input_email.setError("");
        } else if (view.getId() == R.id.et_password) {
            input_password.setError("");
        } else if (view.getId() == R.id.et_confirmpassword) {
            input_confirmpassword.setError("");
        } else if (view.getId() == R.id.sp_reg_country) {
            input_country.setError("");
        } else if (view.getId() == R.id.sp_reg_city) {
            input_city.setError("");
        }
    }

    /**
     * Compiles the pattern on every call and needs the whole string to match, not just a part of
     * it.
     */
    public boolean validate(String commonString, String regex) {
        Pattern pattern = Pattern.compile(regex);
        Matcher matcher = pattern.matcher(commonString);
        return matcher.matches();
    }

    /**
     * Asks for countries in the stored language; without a connection only a toast is shown and no
     * retry is made here.
     */
    private void obtainAllCountryList() {
        if (JSONFunctions.isInternetOn(this)) {
            String countryListUrl = AppData.commonUrl + "country";
            HashMap<String, String> hm = new HashMap<String, String>();
            hm.put("language", ssp.getPreferedLanguage());
            pDialog.show();
            jfns.makeHttpRequest(countryListUrl, "POST", hm, false, GET_COUNTRYLIST_URL_NO);
        } else {
            Toast.makeText(RegisterActivity.this, getResources().getString(R.string.no_internet),
                    Toast.LENGTH_LONG).show();
        }
    }

    private void setErrorValue(String strValue, EditText et, TextInputLayout input) {
        // Clear the text before setting the error. setText fires afterTextChanged, which calls
        // clearError and empties this layout's error, so doing it the other way round would wipe
        // the new message at once.
        et.setText("");
        input.setError(strValue);
    }

    /**
     * Spinner variant: the selection is left alone and only the layout's error is set; the next
     * item selection clears it through clearError.
     */
    private void setErrorValue(String strValue, Spinner spinner, TextInputLayout input) {
        input.setError(strValue);
    }

    /**
     * Branches on both the result code and the exact message text, so a reply whose wording
     * differs from these strings falls to the last branch and is only toasted. A null reply or
     * malformed JSON is ignored.
     */
    private void registerFunction(String strjson) {
        try {
            if (strjson != null) {
                JSONObject jobj = new JSONObject(strjson);

                int result = jobj.getInt("result");
                String message = jobj.getString("message");
                if (result == 1 && message.equals("Registeration has been success")) {
                    // On success the OTP dialog is closed, LoginActivity is opened with CLEAR_TOP
                    // and NEW_TASK, and this activity finishes so back does not return to the
                    // form.
                    if (dialog.isShowing())
                        dialog.dismiss();
                    Toast.makeText(RegisterActivity.this, message, Toast.LENGTH_LONG).show();
                    Intent intent = new Intent(RegisterActivity.this, LoginActivity.class);
                    intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_NEW_TASK);
                    startActivity(intent);
                    finish();
                } else if (result == 0 && message.equals("Registration failed")) {
                    Toast.makeText(RegisterActivity.this, message, Toast.LENGTH_LONG).show();
                } else if (result == 0 && message.equals("A user with this email has already exists")) {
                    Toast.makeText(RegisterActivity.this, message, Toast.LENGTH_LONG).show();
                    // A taken email empties et_email and marks it while the OTP dialog stays open;
                    // since strEmail still holds the old value, a new email only takes effect
                    // after another submit, which requests a fresh OTP.
                    setErrorValue("Enter another email address", et_email, input_email);
                } else {
                    Toast.makeText(RegisterActivity.this, message, Toast.LENGTH_LONG).show();
                }
            }

        } catch (JSONException e) {
        }
    }

    /**
     * Only a result of 1 with the exact message "Success." is used. Both city lists are rebuilt,
     * placeholder first, then one entry per Data element in order, so two cities give alStrCityLM
     * three entries and alCityLM two. Any other reply leaves the previous lists and adapter
     * untouched.
     */
    private void getAllCityList(String strjson) {
        if (strjson != null) {
            try {
                JSONObject jobj = new JSONObject(strjson);

                int result = jobj.getInt("result");
                String message = jobj.getString("message");
                if (result == 1 && message.equals("Success.")) {
                    alCityLM = new ArrayList<CityListModel>();
                    alStrCityLM = new ArrayList<String>();
                    alStrCityLM.add(getResources().getString(R.string.city));
                    JSONArray data = jobj.getJSONArray("Data");
                    for (int i = 0; i < data.length(); i++) {
                        JSONObject obj = data.getJSONObject(i);
                        CityListModel clm = new CityListModel();
                        clm.setCity_id(obj.getString("city_id"));
                        clm.setCity_name(obj.getString("city_name"));
                        alCityLM.add(clm);
                        alStrCityLM.add(clm.getCity_name());
                    }
                    cityAdapter = new ArrayAdapter(RegisterActivity.this, android.R.layout.simple_list_item_1,
                            alStrCityLM);
                    sp_reg_city.setAdapter(cityAdapter);
                }
            } catch (JSONException e) {
            }
        }
    }

    /**
     * Success needs result 1 and the lowercase message "success"; any other reply shows the server
     * message and leaves the form as it is. A null argument resends the OTP request.
     */
    private void fetchOTPResult(String sjson) {
        if (sjson != null) {
            try {
                JSONObject jobj = new JSONObject(sjson);
                int result = jobj.getInt("result");
                String message = jobj.getString("message");
                if (result == 1 && message.equals("success")) {
                    showOTPPopup();
                } else {
                    Toast.makeText(RegisterActivity.this, message, Toast.LENGTH_LONG).show();
                }
            } catch (JSONException je) {

            }
        } else {
            Toast.makeText(this, "No JSON Response, same operation repeating", Toast.LENGTH_LONG).show();
            callOTPRegistrationService();
        }
    }

    /**
     * Builds a new dialog each time an OTP is granted. requestFeature must come before
     * setContentView, or the platform throws. An empty code is refused with a toast; any other
     * text is sent with the stored form values.
     */
    private void showOTPPopup() {
        dialog = new Dialog(this);
        dialog.getWindow().requestFeature(Window.FEATURE_NO_TITLE);
        dialog.setContentView(R.layout.sendotplayout);
        final EditText et_enterotp = (EditText) dialog.findViewById(R.id.et_enterotp);
        Button btn_sendalldetails = (Button) dialog.findViewById(R.id.btn_sendalldetails);
        dialog.show();

        btn_sendalldetails.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                String strOTP = et_enterotp.getText().toString().trim();
                if (!strOTP.equals("")) {
                    callRegistrationService(strOTP);
                } else {
                    Toast.makeText(RegisterActivity.this, "Enter otp no", Toast.LENGTH_LONG).show();
                }
            }
        });
    }

    /**
     * Mirrors getAllCityList for countries: a result of 1 with "Success." rebuilds alCLM and
     * alStrCLM, placeholder first, and installs a new adapter, so the spinner starts again on the
     * placeholder.
     */
    private void getAllCountryList(String strjson) {
        if (strjson != null) {
            try {
                JSONObject jobj = new JSONObject(strjson);

                int result = jobj.getInt("result");
                String message = jobj.getString("message");
                if (result == 1 && message.equals("Success.")) {
                    alCLM = new ArrayList<CountryListModel>();
                    alStrCLM = new ArrayList<String>();
                    alStrCLM.add(getResources().getString(R.string.country));
                    JSONArray data = jobj.getJSONArray("Data");
                    for (int i = 0; i < data.length(); i++) {
                        JSONObject obj = data.getJSONObject(i);
                        CountryListModel clm = new CountryListModel();
                        clm.setCountry_id(obj.getString("country_id"));
                        clm.setCountry_name(obj.getString("country_name"));
                        alCLM.add(clm);
                        alStrCLM.add(clm.getCountry_name());
                    }
                    countryAdapter = new ArrayAdapter(RegisterActivity.this, android.R.layout.simple_list_item_1,
                            alStrCLM);
                    sp_reg_country.setAdapter(countryAdapter);
                }
            } catch (JSONException e) {
            }
        }
    }

    /**
     * Dismisses the wait dialog before looking at the reply, so it closes even when jsonResult is
     * null; a null result then reaches no parser, and an unknown url_no is ignored.
     */
    @Override
    public void getJSONResponseResult(String jsonResult, int url_no) {
        if (pDialog.isShowing())
            pDialog.dismiss();
        if (jsonResult != null) {
            switch (url_no) {
                case REGISTER_URL_NO:
                    registerFunction(jsonResult);
                    break;
                case GET_COUNTRYLIST_URL_NO:
                    getAllCountryList(jsonResult);
                    break;
                case GET_CITYLIST_URL_NO:
                    getAllCityList(jsonResult);
                    break;
                case OTP_REGISTER_URL_NO:
                    fetchOTPResult(jsonResult);
                    break;
            }
        }
    }
}
