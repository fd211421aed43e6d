package com.dornemex.applock.patternlockactivities;

import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;

import androidx.annotation.NonNull;

import com.dornemex.applock.activities.MainActivity;

import java.util.List;

import me.zhanghai.android.patternlock.PatternView;
import me.zhanghai.android.patternlock.SetPatternActivity;

import unnamed.PrefsKeys;

/**
 * Stores a newly set pattern and makes pattern the active lock type.
 */
public class Set_Pattern_Activity_First extends SetPatternActivity {

    @Override
    protected void m0(@NonNull List<PatternView.f> pattern) {
        // PatternFloat compares the drawn pattern against this same encoding at unlock.
        String ecodedpattern = me.zhanghai.android.patternlock.a.e(pattern);
        SharedPreferences.Editor patternDb = getSharedPreferences(PrefsKeys.PREFS_NAME, 0).edit();
        patternDb.putString(PrefsKeys.PATTERN, ecodedpattern);
        patternDb.putString(PrefsKeys.LOCK_TYPE, "pattern");
        // commit writes synchronously, so the pattern is stored before MainActivity starts.
        patternDb.commit();

        Bundle extras = getIntent().getExtras();
        if (extras != null) {
            String fromForget = extras.getString("FROM_FORGET");
            if (fromForget != null) {
                // Only the forgot-pattern flow continues to MainActivity.
                if (fromForget.equals("true")) {
                    Intent startMain = new Intent(this, MainActivity.class);
                    startActivity(startMain);
                }
            }
        }
    }
}
