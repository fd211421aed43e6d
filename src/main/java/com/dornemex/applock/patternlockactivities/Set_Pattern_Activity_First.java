/*
 * Stores a newly drawn pattern as a SHA-1 string under PATTERN and records "pattern" as the unlock
 * type, which the lock screen's check then compares against. When started with the extra
 * FROM_FORGET set to "true", it then opens MainActivity.
 */
package com.dornemex.applock.patternlockactivities;

import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;

import androidx.annotation.NonNull;

import com.dornemex.applock.activities.MainActivity;

import com.dornemex.applock.utils.AppConstants;

import java.util.List;

import me.zhanghai.android.patternlock.PatternUtils;
import me.zhanghai.android.patternlock.PatternView;
import me.zhanghai.android.patternlock.SetPatternActivity;

public class Set_Pattern_Activity_First extends SetPatternActivity {

    @Override
    protected void onSetPattern(@NonNull List<PatternView.Cell> pattern) {
        String ecodedpattern = PatternUtils.patternToSha1String(pattern);
        SharedPreferences.Editor patternDb = getSharedPreferences(AppConstants.PREFERENCES_NAME, MODE_PRIVATE).edit();
        patternDb.putString(AppConstants.PATTERN, ecodedpattern);
        patternDb.putString(AppConstants.UNLOCK_TYPE, "pattern");
        // commit writes synchronously, so the new pattern is saved before MainActivity opens.
        patternDb.commit();

        Bundle extras = getIntent().getExtras();
        if (extras != null) {
            String fromForget = extras.getString("FROM_FORGET");
            if (fromForget != null) {
                if (fromForget.equals("true")) {
                    Intent startMain = new Intent(this, MainActivity.class);
                    startActivity(startMain);
                }
            }
        }
    }
}
