/*
 * Robolectric tests of the two screens that lead into a hidden app: the manage-space entry and the
 * dial-code entry. Before each test, setUpApp stores a PIN, a question and the "pin" unlock type,
 * and each test checks which screen is started next and that the entry screen finishes.
 */
package com.dornemex.applock.activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;

import com.dornemex.applock.utils.AppConstants;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** The entries that open a hidden app: "manage space" (ActivityNavigationHidden) and the dial code's Activity_Navigation_Hidden. */
@RunWith(RobolectricTestRunner.class)
public class HiddenEntryTest {

    private final Context context = RuntimeEnvironment.getApplication();

    @Before
    public void setUpApp() {
        // No ANSWER is stored; the routing checked here only needs the password, the question and
        // the unlock type.
        SharedPreferences prefs = context.getSharedPreferences(AppConstants.PREFERENCES_NAME, 0);
        prefs.edit().putString(AppConstants.PASSWORD_KEY, "1234").putString(AppConstants.QUESTION, "q")
                .putString(AppConstants.UNLOCK_TYPE, "pin").commit();
    }

    @Test
    public void manageSpaceEntryOpensThePinGate() {
        // Reading ApplicationInfo checks the manifest wiring: the system's manage-space button
        // opens ActivityNavigationHidden.
        assertEquals(ActivityNavigationHidden.class.getName(), context.getApplicationInfo().manageSpaceActivityName);

        Activity activity = Robolectric.buildActivity(ActivityNavigationHidden.class).setup().get();

        // With the PIN unlock type stored, this entry goes to the PIN login.
        assertEquals(ActivityLoginMain.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
        assertTrue(activity.isFinishing());
    }

    @Test
    public void dialCodeEntryOpensThePinLockWithEmptyExtras() {
        // The dialed code arrives in the "extra_phone" extra, as the dialer would pass it.
        Intent fromDialer = new Intent(context, Activity_Navigation_Hidden.class).putExtra("extra_phone", "#*1234");
        Activity activity = Robolectric.buildActivity(Activity_Navigation_Hidden.class, fromDialer).setup().get();

        Intent next = shadowOf(activity).getNextStartedActivity();
        assertEquals(Activity_Login.class.getName(), next.getComponent().getClassName());
        // Both extras are expected to be empty strings; a missing extra would give null and fail
        // these checks.
        assertEquals("", next.getStringExtra("DATA"));
        assertEquals("", next.getStringExtra("APP_PACKAGE_NAME"));
        assertTrue(activity.isFinishing());
    }
}
