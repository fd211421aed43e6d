/*
 * A base for services that run in the foreground with a notification supplied by the subclass. For
 * each non-null start intent, it builds the running notification and promotes the service with
 * startForeground, passing the subclass's foreground type from API 29 on. It then hands the intent
 * to onStartIntent. If any of that throws, the error is logged and the paused notification is
 * posted under the same id while the service leaves the foreground state. Binding returns null, so
 * clients cannot bind.
 */
package com.telriro.premiumhelper.util.foreground;

import android.app.Notification;
import android.app.Service;
import android.content.Intent;
import android.os.Build;
import android.os.IBinder;

import androidx.compose.runtime.internal.StabilityInferred;
import androidx.core.app.NotificationCompat;
import androidx.core.app.NotificationManagerCompat;

import unnamed.ErrorLogger;

@StabilityInferred(parameters = 0)
public abstract class PHBaseForegroundService extends Service {

    public abstract NotificationCompat.Builder getNotificationBuilder();

    public abstract NotificationCompat.Builder getPausedNotificationBuilder();

    // Not getForegroundServiceType(): Service has a final method of that name since API 29.
    public abstract int getForegroundType();

    public abstract int getNotificationId();

    public abstract void onStartIntent(Intent intent);

    private void showPausedNotification() {
        Notification notification = getPausedNotificationBuilder().build();
        NotificationManagerCompat.from(this).notify(getNotificationId(), notification);
        // stopForeground(false) leaves the notification just posted under that id in place instead
        // of removing it.
        stopForeground(false);
    }

    private void startForegroundCompat(Notification notification) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
            // The three-argument startForeground exists from API 29 (Q); older versions get the
            // two-argument form without a type.
            startForeground(getNotificationId(), notification, getForegroundType());
        } else {
            startForeground(getNotificationId(), notification);
        }
    }

    private void startServiceInForeground(Intent intent) {
        try {
            Notification notification = getNotificationBuilder().build();
            startForegroundCompat(notification);
            // Runs only after startForeground has succeeded, so subclass work begins with the
            // service already in the foreground; an exception here also leads to the paused
            // notification.
            onStartIntent(intent);
        } catch (Exception e) {
            ErrorLogger.INSTANCE.e(e, "Error starting service, showing paused notification");
            showPausedNotification();
        }
    }

    public IBinder onBind(Intent intent) {
        return null;
    }

    public int onStartCommand(Intent intent, int flags, int startId) {
        // Null intents are skipped, so nothing is promoted or handed to onStartIntent for them.
        if (intent != null) {
            startServiceInForeground(intent);
        }
        // Sticky: the system may restart the service with a null intent.
        return START_STICKY;
    }
}
