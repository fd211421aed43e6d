/*
 * Shows a fingerprint prompt through Reprint and closes itself in one of two ways: authentication
 * succeeds, which also stops LockService, or a local broadcast with action com.lock.action.close
 * arrives. onCreate registers the close receiver with the LocalBroadcastManager before it starts
 * authentication. Both ways out unregister the receiver and then finish the whole task without an
 * exit animation. A failed attempt only vibrates, so the prompt stays up until one of those two
 * exits fires. Whenever the activity is paused, it asks the system to bring its task back to the
 * front.
 */
package com.dornemex.applock.utils;

import android.app.ActivityManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.os.VibrationEffect;
import android.os.Vibrator;

import androidx.appcompat.app.AppCompatActivity;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.dornemex.applock.LockService;
import com.github.ajalt.reprint.core.AuthenticationFailureReason;
import com.github.ajalt.reprint.core.AuthenticationListener;
import com.github.ajalt.reprint.core.Reprint;

public class FingerAuthActivity extends AppCompatActivity {

    /**
     * Set in onCreate before anything else uses it; the close receiver and the success callback
     * both call through it, so they depend on onCreate having run first.
     */
    LocalBroadcastManager receiverRegistry;

    /**
     * Registered in onCreate through receiverRegistry. Both closing paths unregister it before the
     * activity finishes, and onDestroy does for any other way out.
     */
    BroadcastReceiver closeReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            if (intent.getAction().equals("com.lock.action.close")) {
                try {
                    if (closeReceiver != null) {
                        receiverRegistry.unregisterReceiver(closeReceiver);
                    }
                    // Stops the pending fingerprint scan so its listener cannot fire after the
                    // activity has closed.
                    Reprint.cancelAuthentication();
                } catch (Exception e) {
                    e.printStackTrace();
                }
                // finishAndRemoveTask drops the whole task, not just this activity, and
                // overridePendingTransition(0, 0) suppresses the closing animation.
                FingerAuthActivity.this.finishAndRemoveTask();
                FingerAuthActivity.this.overridePendingTransition(0, 0);
            }
        }
    };

    private void startFingerprintAuth()
    {
        // Cancels any scan left from an earlier call before initializing and starting a new one,
        // so only one listener is active at a time.
        Reprint.cancelAuthentication();
        Reprint.initialize(this);

        Reprint.authenticate(new AuthenticationListener() {
            @Override
            public void onFailure(AuthenticationFailureReason failureReason, boolean fatal, CharSequence errorMessage, int moduleTag, int errorCode) {
                // Every failure, fatal or not, only gives haptic feedback; nothing here restarts
                // the scan or closes the activity.
                vibrate();
            }

            @Override
            public void onSuccess(int moduleTag) {
                if(closeReceiver != null)
                {
                    receiverRegistry.unregisterReceiver(closeReceiver);
                }
                // Stops LockService through the application context, then closes the task the same
                // way the close broadcast does.
                Intent intent = new Intent(FingerAuthActivity.this , LockService.class);
                FingerAuthActivity.this.getApplicationContext().stopService(intent);

                FingerAuthActivity.this.finishAndRemoveTask();
                FingerAuthActivity.this.overridePendingTransition(0, 0);
            }
        });
    }

    private void vibrate() {
        Vibrator vibrator = (Vibrator) getSystemService(VIBRATOR_SERVICE);
        // A 50 ms one-shot pulse at the device's default amplitude; VibrationEffect needs API 26.
        vibrator.vibrate(VibrationEffect.createOneShot(50, VibrationEffect.DEFAULT_AMPLITUDE));
    }


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        receiverRegistry = LocalBroadcastManager.getInstance(this);
        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction("com.lock.action.close");
        // Registered before authentication begins, so a close broadcast sent while the prompt is
        // starting is still received.
        receiverRegistry.registerReceiver(closeReceiver, intentFilter);

        // An exception while starting Reprint is only logged; the activity then stays open, and
        // the close broadcast remains its way out.
        try {
            startFingerprintAuth();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Gone by another way than the two closing paths: the receiver must not outlive it.
        receiverRegistry.unregisterReceiver(closeReceiver);
    }

    @Override
    protected void onPause() {
        super.onPause();

        try{
            ActivityManager am = (ActivityManager) getApplicationContext().getSystemService(Context.ACTIVITY_SERVICE);

            // Brings this activity's task back to the front when it is paused
            am.moveTaskToFront(getTaskId(), 0);
        }catch (Exception e)
        {
            e.printStackTrace();
        }
    }
}
