/*
 * Watches window-state changes reported by the accessibility framework and, when the app now in
 * front has its package in the lock list stored in the database, opens this app's own lock or
 * setup screen over it. Each relevant event reloads the lock list from the database before
 * checking it. Two public static fields, lastPackageName and skipLockCheck, are shared with other
 * code and decide whether a package that already triggered a lock screen is asked again. Which
 * screen opens depends on the credentials saved in shared preferences. Connecting and destroying
 * the service each post a ServiceStateEvent.
 */
package com.dornemex.applock;

import android.accessibilityservice.AccessibilityService;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.util.Log;
import android.view.accessibility.AccessibilityEvent;

import com.dornemex.applock.activities.Activity_Login;
import com.dornemex.applock.activities.Activity_PIN_Setup;
import com.dornemex.applock.activities.Activity_Security_Question_Setup;
import com.dornemex.applock.patternlockactivities.ConfirmPatternActivity;
import com.dornemex.applock.patternlockactivities.MySetPatternActivity;
import com.dornemex.applock.utils.AppConstants;
import com.dornemex.applock.utils.DatabaseHelper;

import unnamed.ServiceStateEvent;

import java.util.ArrayList;
import java.util.List;

public class ServiceWindowChangeDetecting extends AccessibilityService {
    DatabaseHelper database;
    /**
     * Replaced with a new list by every loadLockedPackages call, so it only ever holds the latest
     * database snapshot.
     */
    List<String> lockedPackages = new ArrayList<>();
    /**
     * When true, a repeat activity event from lastPackageName opens no lock screen; this class
     * itself only ever sets it to false.
     */
    public static boolean skipLockCheck = false;
    /**
     * Package whose lock screen was launched last. It is reset to "" when an unlocked package
     * other than this app comes to front, so a later return to the locked app asks again.
     */
    public static String lastPackageName="";

    @Override
    public void onAccessibilityEvent(AccessibilityEvent event) {
        // Every other event type is ignored.
        if (event.getEventType() == AccessibilityEvent.TYPE_WINDOW_STATE_CHANGED) {
            Log.d("activitytest", "onAccessibilityEvent with window state changed");
            if (event.getPackageName() != null && event.getClassName() != null) {
                ComponentName componentName = new ComponentName(event.getPackageName().toString(),
                        event.getClassName().toString());

                // A null result means the window class is not a declared activity of that package,
                // which sends the event to the non-activity branch below.
                ActivityInfo activityInfo = getActivityInfoOrNull(componentName);
                boolean isActivity = activityInfo != null;
                if (isActivity) {
                    // Events from the system uninstaller activity land in this empty branch and
                    // open no lock screen.
                    if(componentName.getClassName().equals("com.android.packageinstaller.UninstallerActivity")) {

                    }
                    else {
                        Log.i("CurrentActivity", componentName.flattenToShortString());
                        String pkgName = activityInfo.packageName;
                        try {
                            loadLockedPackages();
                            if (lockedPackages.contains(pkgName)) {
                                // Example: lastPackageName "a.b", a new event from "a.b" and
                                // skipLockCheck true opens nothing; with the flag false, or after
                                // another app cleared lastPackageName, the lock screen opens
                                // again.
                                if((lastPackageName.equals(activityInfo.packageName))&&skipLockCheck){
                                }
                                else {
                                    lastPackageName=activityInfo.packageName;
                                    String appName = activityInfo.loadLabel(getPackageManager()).toString();
                                    // The flag is cleared here, so later events from this package
                                    // are only skipped if the flag is set true again.
                                    skipLockCheck = false;
                                    launchLockScreen("from_service", appName, pkgName);
                                }
                            } else {
                                // This app's own screens, such as the lock screen just launched,
                                // leave lastPackageName alone; clearing it there would make the
                                // locked app below ask again when it returns to front.
                                if (!activityInfo.packageName.equals(getPackageName())) {
                                    lastPackageName="";
                                }
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                } else {
                    // Without an ActivityInfo only package-installer windows are checked, matched
                    // by a substring of the package name.
                    String pkgName = componentName.getPackageName();
                    if(pkgName.contains("packageinstaller")) {
                        Log.i("CurrentActivity", componentName.flattenToShortString());
                        try {
                            loadLockedPackages();
                            if (lockedPackages.contains(pkgName)) {
                                // Unlike the activity branch, skipLockCheck is not consulted:
                                // repeat events from the same installer package open nothing until
                                // lastPackageName is cleared.
                                if(lastPackageName.equals(pkgName)){
                                }
                                else
                                {
                                    lastPackageName=pkgName;
                                    skipLockCheck=false;
                                    // A fixed label is passed because there is no ActivityInfo to
                                    // load one from.
                                    launchLockScreen("from_service", "Package Installer", pkgName);
                                }

                            } else {
                                if (!pkgName.equals(getPackageName())) {
                                    lastPackageName="";
                                }
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                }
            }
        }
    }

    @Override
    public void onInterrupt() {
    }

    @Override
    protected void onServiceConnected() {
        super.onServiceConnected();
        ServiceStateEvent.post();
    }

    /**
     * Returns null when the package manager throws NameNotFoundException for the component.
     */
    private ActivityInfo getActivityInfoOrNull(ComponentName componentName) {
        ActivityInfo activityInfo = null;
        try {
            activityInfo = getPackageManager().getActivityInfo(componentName, 0);
        } catch (PackageManager.NameNotFoundException ignore) {


        }
        return activityInfo;
    }

    /**
     * Opens a new DatabaseHelper on each call and closes it at the end; only the package-name
     * column of each row goes into the list. An empty table or a null cursor leaves the list
     * empty, so nothing is locked.
     */
    private void loadLockedPackages() {
        lockedPackages = new ArrayList<>();
        database = new DatabaseHelper(getApplicationContext());
        Cursor cursor = database.queryAppLockList();
        if (cursor != null) {
            if (cursor.moveToFirst()) {


                do {
                    String appLockID = cursor.getString(cursor.getColumnIndex("AppLockColumnID"));
                    String appLockName = cursor.getString(cursor.getColumnIndex("AppLockColumnName"));
                    String appLockPackageName = cursor.getString(cursor.getColumnIndex("AppLockColumnPackageName"));

                    lockedPackages.add(appLockPackageName);
                } while (cursor.moveToNext());
            }
            cursor.close();
        }
        database.close();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        ServiceStateEvent.post();
    }

    /**
     * Picks one screen in this order: no stored password opens PIN setup, no security question
     * opens question setup, unlock type "pattern" opens pattern setup or confirmation depending on
     * whether a pattern is saved, and "pin" opens the login screen. A missing unlock type counts
     * as "pin"; any other value opens nothing. Only the two confirmation screens receive dataCode,
     * the app name and the package as extras. FLAG_ACTIVITY_NEW_TASK is set on every intent
     * because they are started outside an activity.
     */
    private void launchLockScreen(String dataCode, String appName, String packageName) {
        SharedPreferences sharedPreferences = getSharedPreferences(AppConstants.PREFERENCES_NAME, Context.MODE_PRIVATE);
        String password = sharedPreferences.getString(AppConstants.PASSWORD_KEY, "");
        String question = sharedPreferences.getString(AppConstants.QUESTION, "");
        String unlocktype = sharedPreferences.getString(AppConstants.UNLOCK_TYPE, "pin");
        String pattern = sharedPreferences.getString(AppConstants.PATTERN, "");

        if (password.equals("")) {
            Intent intent = new Intent(getApplicationContext(), Activity_PIN_Setup.class);
            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            getApplicationContext().startActivity(intent);
        } else if (question.equals("")) {
            Intent intent = new Intent(getApplicationContext(), Activity_Security_Question_Setup.class);
            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            intent.addFlags(Intent.FLAG_ACTIVITY_NO_ANIMATION);
            getApplicationContext().startActivity(intent);
        } else if (unlocktype.equals("pattern")) {

            //pattern is set or not
            if (pattern.equals("")) {
                Intent intent = new Intent(getApplicationContext(), MySetPatternActivity.class);
                intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                intent.addFlags(Intent.FLAG_ACTIVITY_NO_ANIMATION);
                getApplicationContext().startActivity(intent);
            } else {
                Intent intent = new Intent(this, ConfirmPatternActivity.class);
                intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                intent.addFlags(Intent.FLAG_ACTIVITY_NO_ANIMATION);
                intent.putExtra("DATA", dataCode);
                intent.putExtra("APP_NAME", appName);
                intent.putExtra("APP_PACKAGE_NAME", packageName);
                getApplicationContext().startActivity(intent);

            }
        } else if (unlocktype.equals("pin")) {
            Intent intent = new Intent(this, Activity_Login.class);
            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            intent.addFlags(Intent.FLAG_ACTIVITY_NO_ANIMATION);
            intent.putExtra("DATA", dataCode);
            intent.putExtra("APP_NAME", appName);
            intent.putExtra("APP_PACKAGE_NAME", packageName);
            getApplicationContext().startActivity(intent);
        }
    }
}
