/*
 * Checks that the hide switch on the calculator-hide screen swaps which launcher component is
 * enabled. Turning it on disables SplashActivity and enables the calculator alias, and turning it
 * off reverses both. Each change is mirrored as "true" or "false" under HIDE_APP in the app's
 * preferences. A third toggle on the same screen checks that the alias is enabled again.
 */
package com.dornemex.applock.activities;

import static org.junit.Assert.assertEquals;

import android.content.ComponentName;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;

import androidx.appcompat.widget.SwitchCompat;

import com.dornemex.applock.utils.AppConstants;
import com.dornemex.applockfinger.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/** Activity_Hide_Calculator: the switch swaps the launcher entry for the calculator alias and back. */
@RunWith(RobolectricTestRunner.class)
public class MiddleHideCalculatorTest {
    /**
     * Both names use the application package com.dornemex.applockfinger with class names from
     * other Java packages, since enabled state is looked up by package and class together.
     */
    private static final ComponentName SPLASH = new ComponentName("com.dornemex.applockfinger",
            "com.dornemex.applock.activities.SplashActivity");
    private static final ComponentName CALCULATOR = new ComponentName("com.dornemex.applockfinger",
            "in.myinnos.changeappiconandname.MainActivity.settings");

    @Test
    public void switchHidesTheAppBehindTheCalculatorAndUnhidesIt() {
        Activity_Hide_Calculator screen = Robolectric.buildActivity(Activity_Hide_Calculator.class).setup().get();
        PackageManager pm = screen.getPackageManager();
        SharedPreferences prefs = screen.getSharedPreferences(AppConstants.PREFERENCES_NAME, 0);
        SwitchCompat hide = screen.findViewById(R.id.SwitchHideApp);

        // setChecked fires the switch's change listener directly, so the component states can be
        // read right afterwards without a click.
        hide.setChecked(true);
        assertEquals(PackageManager.COMPONENT_ENABLED_STATE_DISABLED, pm.getComponentEnabledSetting(SPLASH));
        assertEquals(PackageManager.COMPONENT_ENABLED_STATE_ENABLED, pm.getComponentEnabledSetting(CALCULATOR));
        assertEquals("true", prefs.getString(AppConstants.HIDE_APP, null));

        hide.setChecked(false);
        assertEquals(PackageManager.COMPONENT_ENABLED_STATE_ENABLED, pm.getComponentEnabledSetting(SPLASH));
        assertEquals(PackageManager.COMPONENT_ENABLED_STATE_DISABLED, pm.getComponentEnabledSetting(CALCULATOR));
        assertEquals("false", prefs.getString(AppConstants.HIDE_APP, null));

        // Hiding again on the same screen, after the unhide listed the calculator as a name to disable.
        hide.setChecked(true);
        assertEquals(PackageManager.COMPONENT_ENABLED_STATE_ENABLED, pm.getComponentEnabledSetting(CALCULATOR));
    }

    @Test
    public void storedThemeTenOrElevenIsApplied() {
        // Runs the shared check that stored theme values 10 and 11 are applied to this screen.
        SelectedTheme.assertTenAndElevenApply(Activity_Hide_Calculator.class);
    }
}
