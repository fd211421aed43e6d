package com.dornemex.applock.activities;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;

import com.dornemex.applock.utils.AppConstants;
import com.dornemex.applockfinger.R;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

/** The screens set the theme that SELECTED_APP_NUMBER names before they inflate. */
final class SelectedTheme {
    private SelectedTheme() {
    }

    /** Stored themes 10 and 11, each in turn, are the themes the screen starts with. */
    static void assertTenAndElevenApply(Class<? extends Activity> screen) {
        int[] themes = {R.style.AppThemeForAll10, R.style.AppThemeForAll11};
        for (int i = 0; i < themes.length; i++) {
            RuntimeEnvironment.getApplication().getSharedPreferences(AppConstants.PREFERENCES_NAME, Context.MODE_PRIVATE)
                    .edit().putInt(AppConstants.SELECTED_APP_NUMBER, 10 + i).commit();
            Activity activity = Robolectric.buildActivity(screen).setup().get();
            assertEquals(themes[i], (int) shadowOf(activity).callGetThemeResId());
        }
    }
}
