package com.dornemex.applock;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

/**
 * The lock service FingerAuthActivity stops after a successful fingerprint. Nothing starts it.
 */
public class LockService extends Service {

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }
}
