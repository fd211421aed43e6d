/*
 * Robolectric tests of ActivityHideCalculator and the intro it opens. The switch test checks
 * launcher-entry swapping through the package manager's component states, between SplashActivity
 * and a manifest alias, and the HIDE_APP value stored as the string "true" or "false". The intro
 * tests rely on the first visit being remembered between two screens built within one test, so
 * only the first opens the intro by itself. The last test hands the theme check to the shared
 * SelectedTheme helper.
 */
package com.dornemex.applock.activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.widget.Button;

import androidx.appcompat.widget.SwitchCompat;
import androidx.viewpager.widget.ViewPager;

import com.dornemex.applock.utils.AppConstants;
import com.dornemex.applockfinger.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** ActivityHideCalculator (launcher entry swap, intro on first visit) and the intro it opens. */
@RunWith(RobolectricTestRunner.class)
public class HideCalculatorTest {

    private final Context context = RuntimeEnvironment.getApplication();
    private final SharedPreferences prefs = context.getSharedPreferences(AppConstants.PREFERENCES_NAME, 0);
    private final PackageManager pm = context.getPackageManager();
    private final ComponentName splash = new ComponentName(context, SplashActivity.class);
    /**
     * An activity alias named in the manifest; the hide switch enables it whenever it disables
     * SplashActivity.
     */
    private final ComponentName alias = new ComponentName(context, "in.myinnos.changeappiconandname.MainActivity.settings");

    @Test
    public void switchHidesAndRestoresTheLauncherEntry() {
        // On this first visit the screen also opens the intro; this test does not look at started
        // screens.
        ActivityHideCalculator activity = Robolectric.buildActivity(ActivityHideCalculator.class).setup().get();
        SwitchCompat hide = activity.findViewById(R.id.SwitchHideApp);

        // First click hides: SplashActivity disabled, alias enabled and HIDE_APP stored as the
        // string "true".
        hide.performClick();
        assertEquals(PackageManager.COMPONENT_ENABLED_STATE_DISABLED, pm.getComponentEnabledSetting(splash));
        assertEquals(PackageManager.COMPONENT_ENABLED_STATE_ENABLED, pm.getComponentEnabledSetting(alias));
        assertEquals("true", prefs.getString(AppConstants.HIDE_APP, null));

        // Second click reverses both component states and stores "false".
        hide.performClick();
        assertEquals(PackageManager.COMPONENT_ENABLED_STATE_ENABLED, pm.getComponentEnabledSetting(splash));
        assertEquals(PackageManager.COMPONENT_ENABLED_STATE_DISABLED, pm.getComponentEnabledSetting(alias));
        assertEquals("false", prefs.getString(AppConstants.HIDE_APP, null));

        // Hiding again on the same screen, after the unhide listed the alias as a name to disable.
        hide.performClick();
        assertEquals(PackageManager.COMPONENT_ENABLED_STATE_ENABLED, pm.getComponentEnabledSetting(alias));
    }

    @Test
    public void introOpensOnFirstVisitOnlyAndFromTheStopButton() {
        // No visit has been recorded yet, so building the screen starts IntroActivity on its own.
        ActivityHideCalculator first = Robolectric.buildActivity(ActivityHideCalculator.class).setup().get();
        assertEquals(IntroActivity.class.getName(), shadowOf(first).getNextStartedActivity().getComponent().getClassName());

        ActivityHideCalculator second = Robolectric.buildActivity(ActivityHideCalculator.class).setup().get();
        // The second screen, built in the same test, sees the recorded visit and starts nothing
        // until buttonstop is clicked.
        assertNull(shadowOf(second).getNextStartedActivity());
        second.findViewById(R.id.buttonstop).performClick();
        assertEquals(IntroActivity.class.getName(), shadowOf(second).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void introFinishesIntoTheCalculatorDemo() {
        IntroActivity intro = Robolectric.buildActivity(IntroActivity.class).setup().get();
        // The onboarding pager has three pages, and the finish button carries the demo label.
        assertEquals(3, ((ViewPager) intro.findViewById(R.id.vp_onboarder_pager)).getAdapter().getCount());
        Button finish = intro.findViewById(R.id.btn_finish);
        assertEquals(context.getString(R.string.demo), finish.getText().toString());

        // Finishing the intro starts MainCalculatorDemo and closes the intro.
        finish.performClick();
        Intent demo = shadowOf(intro).getNextStartedActivity();
        assertEquals(MainCalculatorDemo.class.getName(), demo.getComponent().getClassName());
        assertEquals(true, intro.isFinishing());
    }

    @Test
    public void storedThemeTenOrElevenIsApplied() {
        // The shared SelectedTheme check builds the given screen class with stored theme values 10
        // and 11.
        SelectedTheme.assertTenAndElevenApply(ActivityHideCalculator.class);
    }
}
