/*
 * Checks the hide-icon screen. Its switch disables the SplashActivity component so the package has
 * no launcher entry, and turning it off enables the component again so SplashActivity is the
 * launcher entry. HIDE_APP is stored as "true" or "false" to match. The manage-space link opens
 * the system app-details page for this package and finishes the screen.
 */
package com.dornemex.applock.activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.ComponentName;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.net.Uri;
import android.provider.Settings;

import androidx.appcompat.widget.SwitchCompat;

import com.dornemex.applock.R;
import com.dornemex.applock.utils.AppConstants;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.List;

/** Activity_Hide_App_Icon: hides the SplashActivity launcher entry; the "manage space" link. */
@RunWith(RobolectricTestRunner.class)
public class OldHideIconTest {

    /**
     * Enabled state is read per component, so SplashActivity is named explicitly under the
     * application package.
     */
    private final ComponentName entry = new ComponentName("com.dornemex.applockfinger",
            "com.dornemex.applock.activities.SplashActivity");

    /**
     * Resolves MAIN/LAUNCHER activities limited to this package. A disabled component is not
     * returned, so the list is empty while the icon is hidden.
     */
    private List<ResolveInfo> launcherEntries(PackageManager pm) {
        return pm.queryIntentActivities(new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)
                .setPackage("com.dornemex.applockfinger"), 0);
    }

    @Test
    public void switchDisablesAndReEnablesTheLauncherEntry() {
        Activity_Hide_App_Icon a = Robolectric.buildActivity(Activity_Hide_App_Icon.class).setup().get();
        PackageManager pm = a.getPackageManager();
        SharedPreferences prefs = a.getSharedPreferences(AppConstants.PREFERENCES_NAME, 0);
        SwitchCompat sw = a.findViewById(R.id.SwitchHideApp);

        sw.setChecked(true);
        assertEquals(PackageManager.COMPONENT_ENABLED_STATE_DISABLED, pm.getComponentEnabledSetting(entry));
        assertTrue(launcherEntries(pm).isEmpty());
        assertEquals("true", prefs.getString(AppConstants.HIDE_APP, null));

        sw.setChecked(false);
        assertEquals(PackageManager.COMPONENT_ENABLED_STATE_ENABLED, pm.getComponentEnabledSetting(entry));
        // After unhiding, the first launcher match is SplashActivity itself.
        assertEquals(entry.getClassName(), launcherEntries(pm).get(0).activityInfo.name);
        assertEquals("false", prefs.getString(AppConstants.HIDE_APP, null));
    }

    @Test
    public void manageSpaceLinkOpensTheAppDetailsAndCloses() {
        Activity_Hide_App_Icon a = Robolectric.buildActivity(Activity_Hide_App_Icon.class).setup().get();

        a.findViewById(R.id.textViewTryManageSpace).performClick();

        Intent next = shadowOf(a).getNextStartedActivity();
        assertEquals(Settings.ACTION_APPLICATION_DETAILS_SETTINGS, next.getAction());
        // The data is a package: URI built from the running package name, which is the form the
        // app-details settings action takes.
        assertEquals(Uri.fromParts("package", RuntimeEnvironment.getApplication().getPackageName(), null),
                next.getData());
        // The screen finishes itself after launching settings.
        assertTrue(a.isFinishing());
    }
}
