/*
 * Checks FingerAuthActivity against Robolectric's fingerprint sensor with a finger enrolled. A
 * match stops LockService and finishes the screen. A rejected finger vibrates for 50 ms and keeps
 * the screen open. The local "com.lock.action.close" broadcast finishes the screen only while it
 * is still alive. setUp enrolls the sensor before building the activity, so the sensor is ready
 * when the screen is set up.
 */
package com.dornemex.applock.utils;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.os.Vibrator;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.dornemex.applock.LockService;
import com.dornemex.applock.LockTestDevice;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowFingerprintManager;

/** The fingerprint-only lock screen. */
@RunWith(RobolectricTestRunner.class)
public class FingerAuthActivityTest {
    private Application app;
    private ShadowFingerprintManager sensor;
    private ActivityController<FingerAuthActivity> controller;
    private FingerAuthActivity screen;

    @Before
    public void setUp() {
        app = RuntimeEnvironment.getApplication();
        // The finger is enrolled before setup so that the screen finds an enrolled sensor when it
        // starts.
        sensor = LockTestDevice.enrolledSensor(app);
        controller = Robolectric.buildActivity(FingerAuthActivity.class).setup();
        screen = controller.get();
    }

    @Test
    public void acceptedFingerStopsTheLockServiceAndCloses() {
        // Simulates a match for the authentication the screen started.
        sensor.authenticationSucceeds();

        assertEquals(LockService.class.getName(), shadowOf(app).getNextStoppedService().getComponent().getClassName());
        assertTrue(screen.isFinishing());
    }

    @Test
    public void rejectedFingerVibratesAndStays() {
        sensor.authenticationFails();

        // The shadow vibrator reports the duration of the last vibration, here 50 ms.
        assertEquals(50, shadowOf((Vibrator) app.getSystemService(Context.VIBRATOR_SERVICE)).getMilliseconds());
        assertFalse(screen.isFinishing());
    }

    @Test
    public void closeBroadcastCloses() {
        LocalBroadcastManager.getInstance(app).sendBroadcast(new Intent("com.lock.action.close"));
        // LocalBroadcastManager delivers through a main-thread handler, so the looper must be
        // idled before the check.
        shadowOf(Looper.getMainLooper()).idle();

        assertTrue(screen.isFinishing());
    }

    @Test
    public void screenDestroyedOtherwiseNoLongerListensForTheClose() {
        // Runs the full teardown; the close receiver has to be unregistered along the way, or the
        // broadcast below would still finish the screen.
        controller.pause().stop().destroy();
        LocalBroadcastManager.getInstance(app).sendBroadcast(new Intent("com.lock.action.close"));
        shadowOf(Looper.getMainLooper()).idle();

        assertFalse(screen.isFinishing());
    }
}
