/*
 * Shows two buttons on first run, and either one stores its language code through
 * SettingSharedPreferences and replaces this screen with the login screen. ssp is built in
 * onCreate before the listeners are attached, so it exists whenever selectLanguage runs.
 */
package com.dalreren.myqapp;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.widget.Button;

import com.dalreren.myqapp.others.SettingSharedPreferences;

/**
 * First-run language picker. It stores "en" or "ar" and opens the login screen. It is no
 * BaseActivity, which needs a stored language to build its Locale.
 */
public class SelectLanguageActivity extends AppCompatActivity {
    Button btn_english, btn_arabic;
    SettingSharedPreferences ssp;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_select_language);

        btn_english = (Button) findViewById(R.id.btn_english);
        btn_arabic = (Button) findViewById(R.id.btn_arabic);

        ssp = new SettingSharedPreferences(this);

        btn_english.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                selectLanguage("en");
            }
        });

        btn_arabic.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                selectLanguage("ar");
            }
        });
    }

    private void selectLanguage(String language) {
        ssp.saveLanguagePreferences(language);
        Intent intent = new Intent(SelectLanguageActivity.this, LoginActivity.class);
        // The finish() below removes this picker, so Back from the login screen does not return to
        // it. CLEAR_TOP also clears any screens above an existing LoginActivity in its task.
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
        startActivity(intent);
        finish();
    }
}
