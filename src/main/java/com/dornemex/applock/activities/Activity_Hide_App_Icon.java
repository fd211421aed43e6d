/*
 * Reads the saved theme index, accent colour and hide flag from one preferences file in onCreate,
 * applies the theme before inflating the layout, and tints the heading with the colour. The switch
 * is restored from the stored string and only then given its listener, so restoring it never
 * touches the component. Each later flip changes the component state and rewrites the flag
 * together, keeping the two in step. Two text links leave this screen for the system app-details
 * page or the dialer, and the Up button closes the task.
 */
package com.dornemex.applock.activities;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.provider.Settings;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.SwitchCompat;
import android.view.MenuItem;
import android.view.View;
import android.widget.CompoundButton;
import android.widget.TextView;
import android.widget.Toast;

import com.dornemex.applock.R;
import com.dornemex.applock.utils.AppConstants;

/**
 * Settings screen that shows or hides the app's launcher entry by enabling or disabling the
 * SplashActivity component. The choice is also saved in preferences so the switch shows the
 * same state next time.
 */
public class Activity_Hide_App_Icon extends AppCompatActivity implements View.OnClickListener{

    /**
     * Index into the sixteen themes chosen in applyTheme; 0 when nothing is stored.
     */
    int themeIndex;
    int primaryColor;
    SharedPreferences prefs;

    /**
     * Maps themeIndex 0 to AppThemeForAll and n from 1 to 15 to AppThemeForAlln, e.g. 3 gives
     * AppThemeForAll3. Any other value calls no setTheme, so the activity keeps its manifest
     * theme. The checks are separate ifs, but at most one can match.
     */
    private void applyTheme(){
        if(themeIndex == 0){
            this.setTheme(R.style.AppThemeForAll);
        }if(themeIndex == 1){
            this.setTheme(R.style.AppThemeForAll1);
        }if(themeIndex == 2){
            this.setTheme(R.style.AppThemeForAll2);
        }if(themeIndex == 3){
            this.setTheme(R.style.AppThemeForAll3);
        }if(themeIndex == 4){
            this.setTheme(R.style.AppThemeForAll4);
        }if(themeIndex == 5){
            this.setTheme(R.style.AppThemeForAll5);
        }if(themeIndex == 6){
            this.setTheme(R.style.AppThemeForAll6);
        }
        if(themeIndex == 7){
            this.setTheme(R.style.AppThemeForAll7);
        }
        if(themeIndex == 8){
            this.setTheme(R.style.AppThemeForAll8);
        }
        if(themeIndex == 9){
            this.setTheme(R.style.AppThemeForAll9);
        }
        if(themeIndex == 10){
            this.setTheme(R.style.AppThemeForAll10);
        }
        if(themeIndex == 11){
            this.setTheme(R.style.AppThemeForAll11);
        }
        if(themeIndex == 12){
            this.setTheme(R.style.AppThemeForAll12);
        }
        if(themeIndex == 13){
            this.setTheme(R.style.AppThemeForAll13);
        }
        if(themeIndex == 14){
            this.setTheme(R.style.AppThemeForAll14);
        }
        if(themeIndex == 15){
            this.setTheme(R.style.AppThemeForAll15);
        }
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        prefs = getSharedPreferences(AppConstants.PREFERENCES_NAME, Context.MODE_PRIVATE);
        themeIndex = prefs.getInt(AppConstants.SELECTED_APP_NUMBER, 0);
        // Falls back to the colorPrimary resource when no colour is stored; here it only tints the
        // heading text.
        primaryColor = prefs.getInt(AppConstants.SELECTED_APP_COLOR, getResources().getColor(R.color.colorPrimary));
        // The theme must be set before setContentView, because views inflated earlier would not
        // pick it up.
        applyTheme();
        setContentView(R.layout.activity_hide_app_icon);
        if(getSupportActionBar() != null)
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        this.setTitle(getResources().getString(R.string.hideappicon));

        TextView tryDialerText = (TextView) findViewById(R.id.textViewTryDialer);
        TextView tryManageSpaceText = (TextView) findViewById(R.id.textViewTryManageSpace);
        tryDialerText.setOnClickListener(this);
        tryManageSpaceText.setOnClickListener(this);

        TextView title = (TextView)findViewById(R.id.textViewHideApp);
        title.setTextColor(primaryColor);

        SwitchCompat hideAppSwitch = (SwitchCompat) findViewById(R.id.SwitchHideApp);
        // The flag is stored as the string "true" or "false"; any other value leaves the switch at
        // its layout default.
        String value = prefs.getString(AppConstants.HIDE_APP, "false");
        if(value.equals("false"))
            hideAppSwitch.setChecked(false);
        else if(value.equals("true"))
            hideAppSwitch.setChecked(true);
        // The listener is attached after setChecked, so restoring the saved state neither disables
        // nor enables the component.
        hideAppSwitch.setOnCheckedChangeListener(
                new CompoundButton.OnCheckedChangeListener() {
                    @Override
                    public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                        if (isChecked) {
                            ComponentName splashComponent = new ComponentName("com.dornemex.applockfinger", "com.dornemex.applock.activities.SplashActivity");
                            PackageManager pm = getPackageManager();
                            // Disabling this component removes the launcher entry; DONT_KILL_APP
                            // keeps this process running while that happens.
                            pm.setComponentEnabledSetting(splashComponent,PackageManager.COMPONENT_ENABLED_STATE_DISABLED,PackageManager.DONT_KILL_APP);

                            SharedPreferences.Editor editor = prefs.edit();
                            editor.putString(AppConstants.HIDE_APP, "true");
                            editor.apply();
                        }else{
                            ComponentName splashComponent = new ComponentName("com.dornemex.applockfinger", "com.dornemex.applock.activities.SplashActivity");
                            PackageManager pm = getPackageManager();
                            // Enabling the component again restores the launcher entry, and the
                            // stored "false" makes the switch reopen unchecked.
                            pm.setComponentEnabledSetting(splashComponent,PackageManager.COMPONENT_ENABLED_STATE_ENABLED, PackageManager.DONT_KILL_APP);

                            SharedPreferences.Editor editor = prefs.edit();
                            editor.putString(AppConstants.HIDE_APP, "false");
                            editor.apply();
                        }
                    }
                }
        );
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            case android.R.id.home:
                // On Lollipop and later finishAndRemoveTask also drops the task from the recents
                // list; earlier versions only finish.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                    finishAndRemoveTask();
                }else{
                    finish();
                }
                return true;
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        switch (requestCode) {
            // For request code 100, shows a short notice when the result array is empty (the
            // request was cancelled) or the first permission was denied. A grant needs no action.
            case 100: {
                if (grantResults.length == 0 || grantResults[0] != PackageManager.PERMISSION_GRANTED) {
                    Toast.makeText(this, "PROCESS_OUTGOING_CALLS permission is necessary for to launch app from dialer", Toast.LENGTH_SHORT).show();
                }
                return;
            }
        }
    }

    @Override
    public void onClick(View v) {
        switch(v.getId()){
            case R.id.textViewTryManageSpace:
                Intent intent = new Intent();
                intent.setAction(Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
                // The package URI makes the settings screen open on this app's own details page.
                Uri uri = Uri.fromParts("package", getPackageName(), null);
                intent.setData(uri);
                startActivity(intent);
                finish();
                break;
            case R.id.textViewTryDialer:
                // ACTION_DIAL only opens the dialer and places no call. Both links finish this
                // screen after starting the other one.
                startActivity(new Intent(Intent.ACTION_DIAL));
                finish();
                break;

        }
    }
}
