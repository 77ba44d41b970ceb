/*
 * Wraps four private SharedPreferences files for customer login, FCM token, language and
 * remembered login, each opened with its own editor in the constructor. Profile data goes one way:
 * saveLoginPreferences copies the static AppData fields into the login file, and the getters read
 * single keys back, giving null for any key never written. Every write commits synchronously
 * straight away. The remembered-login file is separate, so logout leaves it intact.
 */
package com.dalreren.myqapp.others;

import android.content.Context;
import android.content.SharedPreferences;

public class SettingSharedPreferences {
    SharedPreferences customerloginPreferences, firebasePreferences, languagePreferences, rememberLoginPreferences;
    SharedPreferences.Editor customerEditorLogin, firebasePreferencesEditor, languagePreferencesEditor, rememberEditorLogin;

    /**
     * Opening the same file names from any Context yields the same stored data, so separately
     * built instances, such as those in the services, see each other's writes.
     */
    public SettingSharedPreferences(Context context) {
        customerloginPreferences = context.getSharedPreferences(
                "Customer Login", Context.MODE_PRIVATE);
        customerEditorLogin = customerloginPreferences.edit();
        firebasePreferences = context.getSharedPreferences(
                "FCM Token", Context.MODE_PRIVATE);
        firebasePreferencesEditor = firebasePreferences.edit();

        languagePreferences = context.getSharedPreferences(
                "Language Preference", Context.MODE_PRIVATE);
        languagePreferencesEditor = languagePreferences.edit();

        rememberLoginPreferences = context.getSharedPreferences(
                "Remember Login", Context.MODE_PRIVATE);
        rememberEditorLogin = rememberLoginPreferences.edit();
    }

    //////////////  LOGIN PREFERENCES //////////////
    public void saveLoginPreferences(){
        // Each put commits on its own, so this makes eight synchronous writes; a null AppData
        // field is passed as a null value, which SharedPreferences treats as removing that key, so
        // its getter later returns null.
        customerEditorLogin.putString("userId", AppData.userId).commit();
        customerEditorLogin.putString("name", AppData.name).commit();
        customerEditorLogin.putString("email", AppData.email).commit();
        customerEditorLogin.putString("mobile", AppData.mobile).commit();
        customerEditorLogin.putString("city", AppData.city).commit();
        customerEditorLogin.putString("cityId", AppData.cityId).commit();
        customerEditorLogin.putString("country", AppData.country).commit();
        customerEditorLogin.putString("countryId", AppData.countryId).commit();



    }

    /**
     * These keys live in the "Remember Login" file, which logoutFunction does not clear, so they
     * survive logout.
     */
    public void saveRememberLoginPreferences(String loginValue, String password){
        rememberEditorLogin.putString("loginValue", loginValue).commit();
        rememberEditorLogin.putString("loginPassword", password).commit();
    }

    public String getRememberLoginValue(){
       return  rememberLoginPreferences.getString("loginValue", null);
    }

    public String getRememberLoginPassword(){
        return rememberLoginPreferences.getString("loginPassword", null);
    }

    public void saveFCMToken(String fcmtoken){
        firebasePreferencesEditor.putString("fcmtoken", fcmtoken).commit();
    }

    public void saveLanguagePreferences(String language){
        languagePreferencesEditor.putString("language", language).commit();
    }


    public String getPreferedLanguage(){
        return languagePreferences.getString("language", null);
    }

    public String getFCMToken(){
       return  firebasePreferences.getString("fcmtoken", null);
    }

    public String getUserIdLoginValue(){
        return customerloginPreferences.getString("userId", null);
    }

    /**
     * The "password" key is written only by savePasswordLoginValue, never by saveLoginPreferences.
     */
    public String getPasswordLoginValue(){
        return customerloginPreferences.getString("password", null);
    }

    public void savePasswordLoginValue(String password){
        customerEditorLogin.putString("password", password).commit();
    }

    /**
     * Stored in the login file alongside the profile, so the clear in logoutFunction also removes
     * it.
     */
    public void saveProfileImageLoginValue(String profileImage){
        customerEditorLogin.putString("profileImage", profileImage).commit();
    }
    public String getNameLoginValue(){
        return customerloginPreferences.getString("name", null);
    }

    public String getEmailLoginValue(){
        return customerloginPreferences.getString("email", null);
    }

    public String getMobileLoginValue(){
        return customerloginPreferences.getString("mobile", null);
    }

    public String getProfileImageLoginValue(){
        return customerloginPreferences.getString("profileImage", null);
    }

    public String getCityLoginValue(){
        return customerloginPreferences.getString("city", null);
    }

    public String getCityIdLoginValue(){
        return customerloginPreferences.getString("cityId", null);
    }

    public String getCountryLoginValue(){
        return customerloginPreferences.getString("country", null);
    }

    public String getCountryIdLoginValue(){
        return customerloginPreferences.getString("countryId", null);
    }

    public boolean logoutFunction(){

        // clear removes every key in the login file, including password and profileImage, while
        // the token, language and remembered-login files keep their values.
        customerEditorLogin.clear().commit();

        // Only the profile fields are reset; commonUrl keeps its value.
        AppData.userId = null;
        AppData.name = null;
        AppData.email = null;
        AppData.mobile = null;
        AppData.city = null;
        AppData.country = null;
        AppData.cityId = null;
        AppData.countryId = null;

        // Reads userId back after the synchronous clear to confirm it is gone; true means the
        // stored login no longer exists.
        if(getUserIdLoginValue() == null)
            return true;
        else
            return false;
    }


}
