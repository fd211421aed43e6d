package com.dornemex.applock.patternlockactivities;

import android.content.Intent;
import android.content.SharedPreferences;
import android.os.BaseBundle;

import com.dornemex.applock.activities.MainActivity;

import java.util.List;

import me.zhanghai.android.patternlock.PatternView;
import me.zhanghai.android.patternlock.SetPatternActivity;

import unnamed.AppConstants;
import unnamed.Permissions;

/**
 * Saves a newly drawn pattern as the unlock pattern.
 */
public class MySetPatternActivity extends SetPatternActivity implements Permissions.ResultCallback {

    @Override
    protected void C(List<PatternView.f> pattern) {
        // Same encoding that ConfirmPatternActivityMain.v() compares against.
        String patternStr = me.zhanghai.android.patternlock.a.e(pattern);
        SharedPreferences.Editor prefs = getSharedPreferences(AppConstants.PREFS_NAME, 0).edit();
        prefs.putString(AppConstants.KEY_PATTERN, patternStr);
        prefs.putString(AppConstants.KEY_LOCK_TYPE, "pattern");
        // apply() writes asynchronously. The in-memory preferences already hold the new pattern.
        prefs.apply();
        BaseBundle extra = getIntent().getExtras();
        if (extra != null) {
            String fromForget = extra.getString("FROM_FORGET");
            // Only a flow started from forgot-pattern continues to MainActivity.
            if (fromForget != null && fromForget.equals("true")) {
                startActivity(new Intent(this, MainActivity.class));
            }
        }
    }
}
