/*
 * Sends NEW_OUTGOING_CALL ordered broadcasts through Robolectric and reads the result data left
 * once every receiver has run, to see how DialReceiver treats a dialled number against the PIN in
 * shared preferences. A number made of "#*" plus the stored PIN clears the result data and starts
 * the hidden entry screen. With no PIN, or with any other number, the data comes back unchanged
 * and nothing starts. One test follows the started intents onward through
 * Activity_Navigation_Hidden and the pattern lock to the home screen.
 */
package com.dornemex.applock.utils;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.dornemex.applock.LockTestDevice;
import com.dornemex.applock.activities.Activity_Navigation_Hidden;
import com.dornemex.applock.patternlockactivities.ConfirmPatternActivityMain;
import com.dornemex.applock.patternlockactivities.ConfirmPatternActivityMainTest;
import com.dornemex.applockfinger.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;

/** DialReceiver, reached through the NEW_OUTGOING_CALL ordered broadcast the manifest registers it for. */
@RunWith(RobolectricTestRunner.class)
public class DialReceiverTest {

    private final Application context = RuntimeEnvironment.getApplication();
    /**
     * The result receiver in dial writes this field, because an anonymous class cannot assign a
     * local variable.
     */
    private String finalNumber;

    private String dial(String number) {
        Intent call = new Intent(Intent.ACTION_NEW_OUTGOING_CALL).putExtra(Intent.EXTRA_PHONE_NUMBER, number);
        // The anonymous receiver is the final receiver of the ordered broadcast, so it runs after
        // DialReceiver and getResultData returns whatever DialReceiver left. The initial data is
        // the number itself, and null result data cancels the outgoing call.
        context.sendOrderedBroadcast(call, null, new BroadcastReceiver() {
            @Override
            public void onReceive(Context c, Intent i) {
                finalNumber = getResultData();
            }
        }, null, Activity.RESULT_OK, number, null);
        // Ordered broadcasts are delivered on the main looper, so it must be idled before
        // finalNumber holds the result.
        ShadowLooper.idleMainLooper();
        return finalNumber;
    }

    private void storePin(String pin) {
        // commit writes synchronously, so the PIN is in place before the dial that follows.
        context.getSharedPreferences(AppConstants.PREFERENCES_NAME, 0).edit().putString(AppConstants.PASSWORD_KEY, pin).commit();
    }

    @Test
    public void rightCodeCancelsTheCallAndOpensTheHiddenEntry() {
        storePin("1234");

        // The code is "#*" followed by the stored PIN 1234, and null result data means the call
        // was cancelled.
        assertNull(dial("#*1234"));

        Intent started = shadowOf(context).getNextStartedActivity();
        assertEquals(Activity_Navigation_Hidden.class.getName(), started.getComponent().getClassName());
        // The activity is started from a receiver rather than from an activity, so
        // FLAG_ACTIVITY_NEW_TASK has to be present.
        assertEquals(Intent.FLAG_ACTIVITY_NEW_TASK, started.getFlags() & Intent.FLAG_ACTIVITY_NEW_TASK);
    }

    @Test
    public void patternUsersCodeLeadsThroughThePatternLockIntoTheApp() {
        storePin("1234");
        // Stores a question, the unlock type "pattern" and the hash of the shared test pattern, so
        // that the hidden entry routes to the pattern lock.
        context.getSharedPreferences(AppConstants.PREFERENCES_NAME, 0).edit().putString(AppConstants.QUESTION, "Pet?")
                .putString(AppConstants.UNLOCK_TYPE, "pattern")
                .putString(AppConstants.PATTERN, ConfirmPatternActivityMainTest.sha1(ConfirmPatternActivityMainTest.PATTERN)).commit();
        dial("#*1234");
        // The intent the receiver started is fed into a real Activity_Navigation_Hidden, whose own
        // next started activity is then inspected.
        Activity router = Robolectric.buildActivity(Activity_Navigation_Hidden.class,
                shadowOf(context).getNextStartedActivity()).setup().get();

        Intent lockIntent = shadowOf(router).getNextStartedActivity();
        assertEquals(ConfirmPatternActivityMain.class.getName(), lockIntent.getComponent().getClassName());
        ConfirmPatternActivityMain lock = Robolectric.buildActivity(ConfirmPatternActivityMain.class, lockIntent).setup().get();
        // Runs work the lock screen has posted before the pattern is drawn.
        ShadowLooper.idleMainLooper();
        ConfirmPatternActivityMainTest.draw(lock.findViewById(R.id.pl_pattern), ConfirmPatternActivityMainTest.PATTERN);

        LockTestDevice.assertOpensHomeWithSkipAuth(lock);
    }

    @Test
    public void withNoPinSetOrAWrongCodeTheNumberDialsUnchanged() {
        // No PIN is stored yet, so even a code of the right shape passes through unchanged.
        assertEquals("#*1234", dial("#*1234"));

        storePin("1234");
        assertEquals("#*1235", dial("#*1235"));
        // Neither dial started any activity.
        assertNull(shadowOf(context).getNextStartedActivity());
    }
}
