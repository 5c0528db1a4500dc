/*
 * Sets up the launcher: a spinner whose choice is kept in LanguageSettings.selectedLanguage, four
 * buttons that each open one screen, and a fetch of the house-ads list that opens the ad screen
 * once the list arrives.
 */
package my.name.ringtone;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Spinner;

import app.common.settings.LanguageSettings;

import ringtone.app.shared.ads.AdJsonProvider;

import my.name.ringtone.myhouseadd.customInterstitial_AdHome;
import my.name.ringtone.perdialog.DOnlineActivity;
import my.name.ringtone.ringcutter.MyMusic;
import my.name.ringtone.ringcutter.Savedmusic;

/**
 * The launcher: the language the voice maker speaks in, and the app's screens.
 */
public class MainActivity extends Activity {
    public Spinner languageSpinner;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);
        languageSpinner = (Spinner) findViewById(R.id.language);
        // The static field outlives this screen within the process, so reopening the launcher
        // shows the language picked before.
        languageSpinner.setSelection(LanguageSettings.selectedLanguage);
        // The position in R.array.languages is the LanguageSettings value: 0 keeps the engine's default.
        languageSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                LanguageSettings.selectedLanguage = position;
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {
            }
        });
        // Each button gets its own listener from openOnClick, so adding a screen takes one more
        // line here.
        openOnClick(R.id.voice_maker, CreateRingtoneActivity.class);
        openOnClick(R.id.bundled_tones, DOnlineActivity.class);
        openOnClick(R.id.saved_tones, Savedmusic.class);
        openOnClick(R.id.cut, MyMusic.class);
        // Once the house-ads list has come, its screen shows one of them.
        AdJsonProvider.fetch(this, new Runnable() {
            @Override
            public void run() {
                // The ad screen opens only after a successful fetch; the fetch's error listener
                // does nothing, so a failed fetch opens nothing.
                startActivity(new Intent(MainActivity.this, customInterstitial_AdHome.class));
            }
        });
    }

    /**
     * Binds buttonId to start screen with an explicit intent. screen is final so the anonymous
     * listener can capture it.
     */
    public void openOnClick(int buttonId, final Class<? extends Activity> screen) {
        findViewById(buttonId).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startActivity(new Intent(MainActivity.this, screen));
            }
        });
    }
}
