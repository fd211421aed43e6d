package com.dornemex.applock.patternlockactivities;

import android.content.Intent;
import android.content.SharedPreferences;
import android.os.BaseBundle;
import android.os.Bundle;
import android.os.PersistableBundle;

import com.dornemex.applock.activities.MainActivity;

import java.util.List;

import me.zhanghai.android.patternlock.PatternView;
import me.zhanghai.android.patternlock.SetPatternActivity;

import unnamed.AppConstants;
import unnamed.WindowStyle;

/**
 * First-time pattern setup. It stores the pattern the same way MySetPatternActivity does.
 */
public class SetPatternActivityFirst extends SetPatternActivity {

    @Override
    protected void C(List<PatternView.f> pattern) {
        // Same encoding that ConfirmPatternActivityMain.v() compares against, so both screens must
        // agree.
        String patternStr = me.zhanghai.android.patternlock.a.e(pattern);
        SharedPreferences.Editor prefs = getSharedPreferences(AppConstants.PREFS_NAME, 0).edit();
        prefs.putString(AppConstants.KEY_PATTERN, patternStr);
        prefs.putString(AppConstants.KEY_LOCK_TYPE, "pattern");
        prefs.apply();
        BaseBundle extra = getIntent().getExtras();
        if (extra != null) {
            String fromForget = extra.getString("FROM_FORGET");
            if (fromForget != null && fromForget.equals("true")) {
                startActivity(new Intent(this, MainActivity.class));
            }
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState, PersistableBundle persistentState) {
        super.onCreate(savedInstanceState, persistentState);
        WindowStyle.apply(this, null, null);
    }
}
