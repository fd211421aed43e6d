/*
 * Lets the user hide the app's usual launcher entry, and opens the intro on first use or from the
 * stop button. The hide switch shows the HIDE_APP string preference. Checking it makes the
 * settings alias the active name through IconChanger, disables SplashActivity and stores "true".
 * Unchecking it enables SplashActivity again, stores "false" and makes the SplashActivity name
 * active, passing the settings alias among the names to disable. aliasList and activeAlias are
 * fields, so their values carry over from one toggle to the next.
 */
package com.dornemex.applock.activities;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.view.MenuItem;
import android.view.View;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.SwitchCompat;

import com.dornemex.applockfinger.R;

import java.util.ArrayList;
import java.util.List;

import com.dornemex.applock.utils.AppConstants;
import unnamed.AdHelper;
import unnamed.IconChanger;

public class ActivityHideCalculator extends AppCompatActivity {
    String activeAlias;
    /**
     * Names handed to IconChanger to disable. It is cleared when hiding and added to when
     * unhiding.
     */
    List<String> aliasList = new ArrayList<>();
    SharedPreferences prefs;

    int selectedTheme;

    /**
     * Colour applied to the title text. It falls back to the colorPrimary resource when no colour
     * has been saved.
     */
    int primaryColor;


    /**
     * Returns true only on the first call, because the flag is committed before returning. It uses
     * this activity's own preferences, separate from PREFERENCES_NAME.
     */
    private boolean isFirstRun() {
        SharedPreferences activityPrefs = getPreferences(MODE_PRIVATE);
        boolean ranBefore = activityPrefs.getBoolean("RanBefore", false);

        if (!ranBefore) {
            // save the boolean to sharedPref
            SharedPreferences.Editor editor = activityPrefs.edit();
            editor.putBoolean("RanBefore", true);
            editor.commit();
        }
        return !ranBefore;
    }

    /**
     * Wires the stop button to open the intro. An IllegalArgumentException thrown while binding is
     * printed and otherwise ignored.
     */
    public void bindStopButton() {
        try {
            this.findViewById(R.id.buttonstop).setOnClickListener(this::openIntro);
        } catch (IllegalArgumentException e) {
            e.printStackTrace();
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);


        prefs = getSharedPreferences(AppConstants.PREFERENCES_NAME, Context.MODE_PRIVATE);

        selectedTheme = prefs.getInt(AppConstants.SELECTED_APP_NUMBER, 0);

        // The fallback is resolved from resources on each call, so a saved colour always takes
        // precedence.
        primaryColor = prefs.getInt(AppConstants.SELECTED_APP_COLOR, getResources().getColor(R.color.colorPrimary));

        // The theme must be set before setContentView below so the layout inflates with it.
        // Indexes outside 0 to 15 leave the manifest theme.
        if (selectedTheme == 0) {
            setTheme(R.style.AppThemeForAll);
        }
        if (selectedTheme == 1) {
            setTheme(R.style.AppThemeForAll1);
        }
        if (selectedTheme == 2) {
            setTheme(R.style.AppThemeForAll2);
        }
        if (selectedTheme == 3) {
            setTheme(R.style.AppThemeForAll3);
        }
        if (selectedTheme == 4) {
            setTheme(R.style.AppThemeForAll4);
        }
        if (selectedTheme == 5) {
            setTheme(R.style.AppThemeForAll5);
        }
        if (selectedTheme == 6) {
            setTheme(R.style.AppThemeForAll6);
        }
        if (selectedTheme == 7) {
            setTheme(R.style.AppThemeForAll7);
        }
        if (selectedTheme == 8) {
            setTheme(R.style.AppThemeForAll8);
        }
        if (selectedTheme == 9) {
            setTheme(R.style.AppThemeForAll9);
        }
        if (selectedTheme == 10) {
            setTheme(R.style.AppThemeForAll10);
        }
        if (selectedTheme == 11) {
            setTheme(R.style.AppThemeForAll11);
        }
        if (selectedTheme == 12) {
            setTheme(R.style.AppThemeForAll12);
        }
        if (selectedTheme == 13) {
            setTheme(R.style.AppThemeForAll13);
        }
        if (selectedTheme == 14) {
            setTheme(R.style.AppThemeForAll14);
        }
        if (selectedTheme == 15) {
            setTheme(R.style.AppThemeForAll15);

        }
        setContentView(R.layout.activity_hide_calculator);
        TextView title;
        AdHelper.setup(this, null, null);
        // The action bar can be null when the chosen theme has none, so the Up button is enabled
        // only when it exists.
        if (getSupportActionBar() != null) {

            getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        }

        setTitle(getResources().getString(R.string.calculator));

        title = this.findViewById(R.id.textViewHideApp);
        title.setTextColor(primaryColor);

        this.bindStopButton();

        // Checked after the layout is set, so the intro opens on top of this screen. The flag is
        // committed on this same call.
        if (isFirstRun()) {
            startActivity(new Intent(this, IntroActivity.class));
        }
        final SwitchCompat hideAppSwitch = this.findViewById(R.id.SwitchHideApp);
        // Only the exact strings "false" and "true" change the switch. Any other stored value
        // leaves its checked state as the layout defines it.
        String hideAppSwitchStatus = prefs.getString(AppConstants.HIDE_APP, "false");
        if (hideAppSwitchStatus.equals("false")) {
            hideAppSwitch.setChecked(false);
        } else if (hideAppSwitchStatus.equals("true")) {
            hideAppSwitch.setChecked(true);
        }
        // Attached after the saved state is applied, so restoring the switch does not rerun the
        // hide or unhide steps.
        hideAppSwitch.setOnCheckedChangeListener((buttonView, isChecked) -> {
            if (isChecked) {
                // The settings alias that an earlier unhide listed must not be disabled now.
                aliasList.clear();
                activeAlias = "in.myinnos.changeappiconandname.MainActivity.settings";

                changeIconAndName("in.myinnos.changeappiconandname.MainActivity.settings", aliasList);
                // DONT_KILL_APP keeps the process alive while the component's enabled state
                // changes.
                getPackageManager().setComponentEnabledSetting(new ComponentName(getPackageName(), SplashActivity.class.getCanonicalName()), PackageManager.COMPONENT_ENABLED_STATE_DISABLED, PackageManager.DONT_KILL_APP);
                SharedPreferences.Editor editor = prefs.edit();
                editor.putString(AppConstants.HIDE_APP, "true");
                editor.apply();
            } else {
                // On unhide, SplashActivity is enabled and the preference is stored before the
                // alias switch, the reverse of the hide order.
                getPackageManager().setComponentEnabledSetting(new ComponentName(getPackageName(), SplashActivity.class.getCanonicalName()), PackageManager.COMPONENT_ENABLED_STATE_ENABLED, PackageManager.DONT_KILL_APP);
                SharedPreferences.Editor editor = prefs.edit();
                editor.putString(AppConstants.HIDE_APP, "false");
                editor.apply();
                // The settings alias is appended on unhide and passed as a name to disable.
                aliasList.add("in.myinnos.changeappiconandname.MainActivity.settings");
                activeAlias = "com.dornemex.applock.activities.SplashActivity";

                changeIconAndName("com.dornemex.applock.activities.SplashActivity", aliasList);

            }
        });
    }

    /**
     * Up removes the whole task rather than returning to an earlier screen. Other items go to the
     * superclass.
     */
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();

        if (id == android.R.id.home) {
            finishAndRemoveTask();
            return true;
        }

        return super.onOptionsItemSelected(item);
    }

    /**
     * Method-reference target for the stop button. The clicked view is not used.
     */
    private void openIntro(View view) {
        startActivity(new Intent(this, IntroActivity.class));
    }

    /**
     * Builds an IconChanger with activeAlias as the active name and aliasList as the names to
     * disable, under a fixed package name, and then applies it. The fields of the same names are
     * not read here.
     */
    public void changeIconAndName(String activeAlias, List<String> aliasList) {

        // The package name is fixed to the application id "com.dornemex.applockfinger", which
        // differs from this class's Java package.
        IconChanger changerHelper = new IconChanger.Builder(this)
                .setActiveName(activeAlias)
                .setDisabledNames(aliasList)
                .setPackageName("com.dornemex.applockfinger")
                .build();

// Method to change icon and name
        changerHelper.apply();
    }
}
