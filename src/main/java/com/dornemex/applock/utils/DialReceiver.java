/*
 * Watches outgoing-call broadcasts. When the dialed number equals "#*" followed by the saved
 * password, it cancels the call and opens Activity_Navigation_Hidden in a new task, passing the
 * number as an extra.
 */
package com.dornemex.applock.utils;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;

import com.dornemex.applock.activities.Activity_Navigation_Hidden;

public class DialReceiver extends BroadcastReceiver {


    @Override
    public void onReceive(Context context, Intent intent) {

        // Result data holds the number as left by earlier receivers in the ordered broadcast; when
        // it is null, the number is read from the intent's extra instead.
        String phoneNumber = getResultData();
        if (phoneNumber == null && intent != null)
            phoneNumber = intent.getStringExtra(Intent.EXTRA_PHONE_NUMBER);

        SharedPreferences pref = context.getSharedPreferences(AppConstants.PREFERENCES_NAME, Context.MODE_PRIVATE);

        if (pref != null && phoneNumber != null && phoneNumber.equals("#*" + pref.getString(AppConstants.PASSWORD_KEY, ""))) {

            // A null result tells the system to place no call.
            setResultData(null);

            Intent launchIntent = new Intent(context, Activity_Navigation_Hidden.class);
            launchIntent.putExtra("extra_phone", phoneNumber);
            // A receiver's context is not an Activity, so starting an activity from it needs a new
            // task.
            launchIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);

            context.startActivity(launchIntent);
        }
    }
}
