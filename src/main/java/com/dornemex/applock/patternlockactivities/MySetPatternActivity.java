/*
 * Saves a newly drawn pattern as its SHA-1 string under PATTERN and records "pattern" as the
 * unlock type. When the starting intent carries FROM_FORGET set to "true", it then opens
 * MainActivity.
 */
package com.dornemex.applock.patternlockactivities;

import android.content.Intent;
import android.content.SharedPreferences;
import android.os.BaseBundle;

import com.dornemex.applock.activities.MainActivity;
import com.dornemex.applock.utils.AppConstants;

import java.util.List;

import androidx.core.app.ActivityCompat;
import me.zhanghai.android.patternlock.PatternUtils;
import me.zhanghai.android.patternlock.PatternView;
import me.zhanghai.android.patternlock.SetPatternActivity;

public class MySetPatternActivity extends SetPatternActivity implements ActivityCompat.OnRequestPermissionsResultCallback {

    @Override
    protected void onSetPattern(List<PatternView.Cell> pattern) {
        // Same encoding that ConfirmPatternActivityMain.isPatternCorrect() compares against.
        String patternStr = PatternUtils.patternToSha1String(pattern);
        SharedPreferences.Editor prefs = getSharedPreferences(AppConstants.PREFERENCES_NAME, MODE_PRIVATE).edit();
        prefs.putString(AppConstants.PATTERN, patternStr);
        prefs.putString(AppConstants.UNLOCK_TYPE, "pattern");
        // apply() writes to disk in the background, but the new value can be read from these
        // preferences at once.
        prefs.apply();
        BaseBundle extra = getIntent().getExtras();
        if (extra != null) {
            String fromForget = extra.getString("FROM_FORGET");
            // Any other FROM_FORGET value, or a missing one, leaves navigation to the library
            // screen.
            if (fromForget != null && fromForget.equals("true")) {
                startActivity(new Intent(this, MainActivity.class));
            }
        }
    }
}
