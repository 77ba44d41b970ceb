/*
 * Keeps the signed-in user's profile in static fields shared app-wide; saveLoginPreferences
 * persists them and logoutFunction resets them.
 */
package com.dalreren.myqapp.others;

public class AppData {

    public static String commonUrl;
    public static String userId = null;
    public static String name = null;
    public static String email = null;
    public static String mobile = null;
    public static String city = null;
    public static String cityId = null;
    public static String country = null;
    public static String countryId = null;
    
}
