/*
 * Applies the user's preferred language to the application resources in onCreate, then caches the
 * server base URL. It reads a language code from SettingSharedPreferences, makes it the default
 * locale and updates the resource configuration with it.
 */
package com.dalreren.myqapp.baseclasses;

import android.content.res.Configuration;
import android.content.res.Resources;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;

import com.dalreren.myqapp.R;
import com.dalreren.myqapp.others.AppData;
import com.dalreren.myqapp.others.SettingSharedPreferences;

import java.util.Locale;

public class BaseActivity extends AppCompatActivity {

    private SettingSharedPreferences ssp;
    Resources resources;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        ssp = new SettingSharedPreferences(getBaseContext());
           String language = ssp.getPreferedLanguage();
           Locale locale = new Locale(language);
           Locale.setDefault(locale);
           Configuration config = new Configuration();
           config.locale = locale;
           resources = getApplicationContext().getResources();
           resources.updateConfiguration(config, null);
        // Read after the locale update so the string comes from the chosen language; subclasses
        // must call super.onCreate before using AppData.commonUrl.
        AppData.commonUrl=resources.getString(R.string.commonUrl);
    }


}
