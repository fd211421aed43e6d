/*
 * Saves a newly drawn pattern as its SHA-1 string under PATTERN and records "pattern" as the
 * unlock type, matching MySetPatternActivity. When started with FROM_FORGET set to "true" it opens
 * MainActivity; onCreate also runs AdHelper setup after the library screen is built.
 */
package com.dornemex.applock.patternlockactivities;

import android.content.Intent;
import android.content.SharedPreferences;
import android.os.BaseBundle;
import android.os.Bundle;

import com.dornemex.applock.activities.MainActivity;

import com.dornemex.applock.utils.AppConstants;

import java.util.List;

import me.zhanghai.android.patternlock.PatternUtils;
import me.zhanghai.android.patternlock.PatternView;
import me.zhanghai.android.patternlock.SetPatternActivity;

import unnamed.AdHelper;

public class SetPatternActivityFirst extends SetPatternActivity {

    @Override
    protected void onSetPattern(List<PatternView.Cell> pattern) {
        // Same encoding that ConfirmPatternActivityMain.isPatternCorrect() compares against, so both screens must
        // agree.
        String patternStr = PatternUtils.patternToSha1String(pattern);
        SharedPreferences.Editor prefs = getSharedPreferences(AppConstants.PREFERENCES_NAME, MODE_PRIVATE).edit();
        prefs.putString(AppConstants.PATTERN, patternStr);
        prefs.putString(AppConstants.UNLOCK_TYPE, "pattern");
        // apply() commits in the background, yet later reads of these preferences see the new
        // pattern at once.
        prefs.apply();
        BaseBundle extra = getIntent().getExtras();
        if (extra != null) {
            String fromForget = extra.getString("FROM_FORGET");
            // Only the exact string "true" opens MainActivity; a missing extras bundle or any
            // other value skips it.
            if (fromForget != null && fromForget.equals("true")) {
                startActivity(new Intent(this, MainActivity.class));
            }
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        AdHelper.setup(this, null, null);
    }
}
