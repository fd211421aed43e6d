/*
 * Runs the accessibility service under Robolectric against a fake package manager holding three
 * apps, two of them in the lock table. Each check feeds the service a window-state event and reads
 * the activity it started, so a test can vary the stored preferences and see which setup or lock
 * screen follows. The unlock tests then drive that lock screen from the service's own intent and
 * send the same window again, expecting nothing to open.
 */
package com.dornemex.applock;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ActivityInfo;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.view.accessibility.AccessibilityEvent;

import com.dornemex.applock.activities.Activity_Login;
import com.dornemex.applock.activities.Activity_PIN_Setup;
import com.dornemex.applock.activities.Activity_Security_Question_Setup;
import com.dornemex.applock.patternlockactivities.ConfirmPatternActivity;
import com.dornemex.applock.patternlockactivities.MySetPatternActivity;
import com.dornemex.applock.utils.AppConstants;
import com.dornemex.applock.utils.DatabaseHelper;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.Arrays;
import java.util.List;

import me.zhanghai.android.patternlock.PatternUtils;
import me.zhanghai.android.patternlock.PatternView;

/** The accessibility service locks a locked app, and an unlock on its lock screen holds. */
@RunWith(RobolectricTestRunner.class)
public class ServiceWindowChangeDetectingTest {
    private static final String LOCKED = "com.example.locked";
    private static final String INSTALLER = "com.android.packageinstaller";
    /**
     * The three top-row cells and the centre; the tests store only its SHA-1 form and later draw
     * the same cells.
     */
    private static final List<PatternView.Cell> PATTERN = Arrays.asList(
            PatternView.Cell.of(0, 0), PatternView.Cell.of(0, 1), PatternView.Cell.of(0, 2), PatternView.Cell.of(1, 1));

    private Application app;
    private SharedPreferences prefs;
    private ServiceWindowChangeDetecting service;

    @Before
    public void setUp() {
        app = RuntimeEnvironment.getApplication();
        install(LOCKED, "Locked App", LOCKED + ".MainActivity");
        install("com.example.free", "Free App", "com.example.free.MainActivity");
        install(INSTALLER, "Package Installer", INSTALLER + ".UninstallerActivity");
        DatabaseHelper database = new DatabaseHelper(app);
        database.insertAppLock("Locked App", LOCKED);
        database.insertAppLock("Package Installer", INSTALLER);
        database.close();
        prefs = app.getSharedPreferences(AppConstants.PREFERENCES_NAME, Context.MODE_PRIVATE);
        // These are static, so values left by an earlier test would otherwise decide whether this
        // one locks at all.
        ServiceWindowChangeDetecting.skipLockCheck = false;
        ServiceWindowChangeDetecting.lastPackageName = "";
        service = Robolectric.setupService(ServiceWindowChangeDetecting.class);
    }

    /**
     * Registers a package whose label, from nonLocalizedLabel, is what the service reports as
     * APP_NAME, with one activity named as in its window events.
     */
    private void install(String pkg, String label, String activityName) {
        PackageInfo info = new PackageInfo();
        info.packageName = pkg;
        info.applicationInfo = new ApplicationInfo();
        info.applicationInfo.packageName = pkg;
        info.applicationInfo.nonLocalizedLabel = label;
        ActivityInfo activity = new ActivityInfo();
        activity.packageName = pkg;
        activity.name = activityName;
        activity.applicationInfo = info.applicationInfo;
        info.activities = new ActivityInfo[]{activity};
        shadowOf(app.getPackageManager()).installPackage(info);
    }

    /** A window of the given activity comes to the front; returns the screen the service opened. */
    private Intent window(String pkg, String activityName) {
        AccessibilityEvent event = AccessibilityEvent.obtain(AccessibilityEvent.TYPE_WINDOW_STATE_CHANGED);
        event.setPackageName(pkg);
        event.setClassName(activityName);
        service.onAccessibilityEvent(event);
        // Returns null when the event started nothing; each call takes the started intent off the
        // queue, so it sees only this event's result.
        return shadowOf(app).getNextStartedActivity();
    }

    private Intent lockedAppWindow() {
        return window(LOCKED, LOCKED + ".MainActivity");
    }

    private void assertLockScreen(Class<?> screen, Intent intent) {
        assertEquals(screen.getName(), intent.getComponent().getClassName());
        // The "from_service" DATA value and the app's name and package are the extras each lock
        // screen gets from the service.
        assertEquals("from_service", intent.getStringExtra("DATA"));
        assertEquals("Locked App", intent.getStringExtra("APP_NAME"));
        assertEquals(LOCKED, intent.getStringExtra("APP_PACKAGE_NAME"));
    }

    private void storePinAndQuestion() {
        prefs.edit().putString(AppConstants.PASSWORD_KEY, "1234")
                .putString(AppConstants.QUESTION, "Pet?").putString(AppConstants.ANSWER, "Rex").commit();
    }

    @Test
    public void lockedAppOpensTheScreenForEachStoredState() {
        // Each step adds one stored value, so the order matters: no PIN opens PIN setup, a PIN
        // alone opens question setup, PIN and question open the login, a pattern unlock type
        // without a stored pattern opens pattern setup, and a stored pattern opens the pattern
        // check.
        assertEquals(Activity_PIN_Setup.class.getName(), lockedAppWindow().getComponent().getClassName());
        prefs.edit().putString(AppConstants.PASSWORD_KEY, "1234").commit();
        assertEquals(Activity_Security_Question_Setup.class.getName(), lockedAppWindow().getComponent().getClassName());
        storePinAndQuestion();
        assertLockScreen(Activity_Login.class, lockedAppWindow());
        prefs.edit().putString(AppConstants.UNLOCK_TYPE, "pattern").commit();
        assertEquals(MySetPatternActivity.class.getName(), lockedAppWindow().getComponent().getClassName());
        prefs.edit().putString(AppConstants.PATTERN, PatternUtils.patternToSha1String(PATTERN)).commit();
        assertLockScreen(ConfirmPatternActivity.class, lockedAppWindow());
    }

    @Test
    public void unlockedAppAndUninstallerOpenNothing() {
        // Though INSTALLER is in the lock table, its uninstaller window is expected to open
        // nothing.
        assertNull(window("com.example.free", "com.example.free.MainActivity"));
        assertNull(window(INSTALLER, INSTALLER + ".UninstallerActivity"));
    }

    @Test
    public void rightPinUnlocksAndTheAppStaysOpen() {
        storePinAndQuestion();
        // Built from the intent the service started, so the login sees the same extras a real lock
        // would; the four keys then type 1234, the stored PIN.
        Activity_Login login = Robolectric.buildActivity(Activity_Login.class, lockedAppWindow()).setup().get();
        for (int key : new int[]{R.id.layOne, R.id.layTwo, R.id.layThree, R.id.layFour}) {
            login.findViewById(key).performClick();
        }
        assertTrue(login.isFinishing());
        // The same app's next window must not lock it again right after a correct unlock.
        assertNull(lockedAppWindow());
    }

    @Test
    public void rightPatternUnlocksAndTheAppStaysOpen() {
        storePinAndQuestion();
        prefs.edit().putString(AppConstants.UNLOCK_TYPE, "pattern")
                .putString(AppConstants.PATTERN, PatternUtils.patternToSha1String(PATTERN)).commit();
        ConfirmPatternActivity lock = Robolectric.buildActivity(ConfirmPatternActivity.class, lockedAppWindow()).setup().get();
        // Calls the detection callback directly with the cells whose hash is stored, as a drawn
        // pattern would.
        lock.onPatternDetected(PATTERN);
        assertTrue(lock.isFinishing());
        assertNull(lockedAppWindow());
    }
}
