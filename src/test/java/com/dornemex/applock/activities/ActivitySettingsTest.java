/*
 * Tests the settings screen. Each switch row is clicked and its string value in shared preferences
 * is checked, then a fresh instance shows that every switch is read back from its key. Other tests
 * cover the camera permission request behind alerts, pattern setup launched for a result with both
 * success and cancel, rows that open other screens and the About dialog, and theme application
 * through SelectedTheme.
 */
package com.dornemex.applock.activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.view.View;
import android.widget.TextView;

import androidx.appcompat.widget.SwitchCompat;

import com.dornemex.applock.patternlockactivities.MySetPatternActivity;
import com.dornemex.applock.utils.AppConstants;
import com.dornemex.applockfinger.R;

import me.zhanghai.android.patternlock.PatternUtils;
import me.zhanghai.android.patternlock.PatternView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.Arrays;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class ActivitySettingsTest {
    private Application app;
    private SharedPreferences prefs;

    @Before
    public void setUp() {
        app = RuntimeEnvironment.getApplication();
        prefs = app.getSharedPreferences(AppConstants.PREFERENCES_NAME, Context.MODE_PRIVATE);
    }

    private ActivitySettings start() {
        // setup() takes the activity through create, start and resume, so its views are bound and
        // populated.
        return Robolectric.buildActivity(ActivitySettings.class).setup().get();
    }

    /**
     * Reads the checked state of the SwitchCompat with the given id.
     */
    private boolean checked(ActivitySettings a, int id) {
        return ((SwitchCompat) a.findViewById(id)).isChecked();
    }

    @Test
    public void eachRowFlipsItsSwitchAndStoresItsKey() {
        ActivitySettings a = start();
        // Defaults as a first start shows them.
        assertTrue(checked(a, R.id.Switchwarning));
        assertTrue(checked(a, R.id.Switchwarningbattery));
        assertTrue(checked(a, R.id.SwitchFingerprint));
        assertTrue(checked(a, R.id.SwitchPatternVisibility));
        assertFalse(checked(a, R.id.SwitchPINRandom));
        assertFalse(checked(a, R.id.Switchwarningbackground));

        // Each click flips one row from its default. The new state is stored as a string, "true"
        // or "false", except pattern visibility.
        a.findViewById(R.id.layPINRandom).performClick();
        a.findViewById(R.id.laywarning).performClick();
        a.findViewById(R.id.laywarningbattery).performClick();
        a.findViewById(R.id.laywarningbackground).performClick();
        a.findViewById(R.id.layFingerprint).performClick();
        // A stored pattern is written just before the visibility row is clicked, so that toggle
        // runs with a pattern present.
        prefs.edit().putString(AppConstants.PATTERN, "saved").apply();
        a.findViewById(R.id.layPatternVisibility).performClick();

        assertEquals("true", prefs.getString(AppConstants.RANDOM_KEYBOARD, null));
        assertEquals("false", prefs.getString(AppConstants.WARNING, null));
        assertEquals("false", prefs.getString(AppConstants.WARNING_BATTERY, null));
        assertEquals("true", prefs.getString(AppConstants.WARNING_BACKGROUND, null));
        assertEquals("false", prefs.getString(AppConstants.FINGERPRINT_UNLOCK, null));
        // Pattern visibility is stored as "invisible" rather than as a boolean string.
        assertEquals("invisible", prefs.getString(AppConstants.PATTERN_VISIBILITY, null));
        // The fingerprint switch shows the change right away, without a restart.
        assertFalse(checked(a, R.id.SwitchFingerprint));

        // A new start reads every switch back from its key.
        ActivitySettings again = start();
        assertTrue(checked(again, R.id.SwitchPINRandom));
        assertFalse(checked(again, R.id.Switchwarning));
        assertFalse(checked(again, R.id.Switchwarningbattery));
        assertTrue(checked(again, R.id.Switchwarningbackground));
        assertFalse(checked(again, R.id.SwitchFingerprint));
        assertFalse(checked(again, R.id.SwitchPatternVisibility));
        // As a non-premium user sees them: remove ads offered, no personalized-ads row.
        assertEquals(View.VISIBLE, again.findViewById(R.id.remove_ads).getVisibility());
        assertEquals(View.GONE, again.findViewById(R.id.personalized_ads).getVisibility());
    }

    @Test
    public void fingerprintRowIsHiddenWithoutAFingerprintDevice() {
        // When FINGERPRINT_SUPPORTED is "false", both the fingerprint row and its companion view
        // viewFingerprint are hidden.
        prefs.edit().putString(AppConstants.FINGERPRINT_SUPPORTED, "false").apply();
        ActivitySettings a = start();
        assertEquals(View.GONE, a.findViewById(R.id.layFingerprint).getVisibility());
        assertEquals(View.GONE, a.findViewById(R.id.viewFingerprint).getVisibility());
    }

    @Test
    public void turningAlertsOnAsksForTheCamera() {
        ActivitySettings a = start();
        // Tapping alerts only requests the CAMERA permission. The switch stays off until the
        // result comes back.
        a.findViewById(R.id.layAlerts).performClick();
        ShadowActivity.PermissionsRequest request = shadowOf(a).getLastRequestedPermission();
        assertEquals(Manifest.permission.CAMERA, request.requestedPermissions[0]);
        assertFalse(checked(a, R.id.SwitchAlerts));

        // The permission is granted on the application shadow and the result is delivered by
        // calling the callback directly. The switch then turns on and "true" is stored.
        shadowOf(app).grantPermissions(Manifest.permission.CAMERA);
        a.onRequestPermissionsResult(request.requestCode, request.requestedPermissions,
                new int[]{PackageManager.PERMISSION_GRANTED});
        assertTrue(checked(a, R.id.SwitchAlerts));
        assertEquals("true", prefs.getString(AppConstants.ALERT_ON_OFF, null));

        // Turning alerts off needs no permission and stores "false" at once.
        a.findViewById(R.id.layAlerts).performClick();
        assertEquals("false", prefs.getString(AppConstants.ALERT_ON_OFF, null));
    }

    @Test
    public void patternRowOpensSetupWhichStoresThePatternAndLockType() {
        ActivitySettings a = start();
        // The pattern row launches MySetPatternActivity for a result with request code 11.
        a.findViewById(R.id.layPattern).performClick();
        ShadowActivity.IntentForResult setup = shadowOf(a).getNextStartedActivityForResult();
        assertEquals(MySetPatternActivity.class.getName(), setup.intent.getComponent().getClassName());
        assertEquals(11, setup.requestCode);

        MySetPatternActivity set = Robolectric.buildActivity(MySetPatternActivity.class, setup.intent).setup().get();
        List<PatternView.Cell> pattern = Arrays.asList(PatternView.Cell.of(0, 0), PatternView.Cell.of(0, 1),
                PatternView.Cell.of(0, 2), PatternView.Cell.of(1, 2));
        // onPatternDetected is called directly instead of drawing. The right button is clicked
        // after each of the two calls: the first accepts the pattern and the second confirms it.
        set.onPatternDetected(pattern);
        set.findViewById(R.id.pl_right_button).performClick();
        set.onPatternDetected(pattern);
        set.findViewById(R.id.pl_right_button).performClick();
        // The setup screen itself stores the SHA-1 of the pattern and sets the unlock type to
        // "pattern".
        assertEquals(PatternUtils.patternToSha1String(pattern), prefs.getString(AppConstants.PATTERN, ""));
        assertEquals("pattern", prefs.getString(AppConstants.UNLOCK_TYPE, null));

        // Passing the setup screen's result code back to settings keeps "pattern" and checks the
        // pattern switch.
        shadowOf(a).receiveResult(setup.intent, shadowOf(set).getResultCode(), null);
        assertEquals("pattern", prefs.getString(AppConstants.UNLOCK_TYPE, null));
        assertTrue(checked(a, R.id.SwitchPattern));

        // Choosing the PIN row switches the unlock type to "pin" and checks its switch.
        a.findViewById(R.id.layPIN).performClick();
        assertEquals("pin", prefs.getString(AppConstants.UNLOCK_TYPE, null));
        assertTrue(checked(a, R.id.SwitchPIN));
    }

    @Test
    public void leavingPatternSetupWithoutAPatternFallsBackToPin() {
        ActivitySettings a = start();
        // Settings writes "pattern" as soon as the row is clicked, before setup has finished.
        a.findViewById(R.id.layPattern).performClick();
        assertEquals("pattern", prefs.getString(AppConstants.UNLOCK_TYPE, null));
        ShadowActivity.IntentForResult setup = shadowOf(a).getNextStartedActivityForResult();

        // A cancelled setup reverts the unlock type to "pin", shows the pattern_error toast and
        // checks the PIN switch.
        shadowOf(a).receiveResult(setup.intent, Activity.RESULT_CANCELED, null);
        assertEquals("pin", prefs.getString(AppConstants.UNLOCK_TYPE, null));
        assertEquals(app.getString(R.string.pattern_error), ShadowToast.getTextOfLatestToast());
        assertTrue(checked(a, R.id.SwitchPIN));
    }

    @Test
    public void rowsOpenTheirScreensAndTheAboutDialog() {
        ActivitySettings a = start();
        // Each of these rows opens its screen with a plain start, not for a result.
        a.findViewById(R.id.layChangePIN).performClick();
        assertEquals(ActivityPINChange.class.getName(), shadowOf(a).getNextStartedActivity().getComponent().getClassName());
        a.findViewById(R.id.layQuestions).performClick();
        assertEquals(ActivitySecurityQuestionChange.class.getName(), shadowOf(a).getNextStartedActivity().getComponent().getClassName());
        a.findViewById(R.id.layChangePattern).performClick();
        assertEquals(MySetPatternActivity.class.getName(), shadowOf(a).getNextStartedActivity().getComponent().getClassName());

        // The About row opens a dialog whose TextView01 shows the string asserted here.
        a.findViewById(R.id.LineareAbout).performClick();
        Dialog about = ShadowDialog.getLatestDialog();
        assertEquals("1.5.14", ((TextView) about.findViewById(R.id.TextView01)).getText().toString());
    }

    @Test
    public void storedThemeTenOrElevenIsApplied() {
        // Delegates to the shared SelectedTheme check for stored theme values ten and eleven.
        SelectedTheme.assertTenAndElevenApply(ActivitySettings.class);
    }
}
