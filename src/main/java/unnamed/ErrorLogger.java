package unnamed;

import android.util.Log;

/**
 * Logs errors that the callers handle themselves. Called statically (log, logError) and through
 * INSTANCE.e with a message.
 */
public class ErrorLogger {

    public static final ErrorLogger INSTANCE = new ErrorLogger();
    private static final String TAG = "AppLock";

    public static void log(Throwable throwable) {
        Log.e(TAG, "error", throwable);
    }

    public static void logError(Throwable throwable) {
        log(throwable);
    }

    public void e(Throwable throwable, String message) {
        Log.e(TAG, message, throwable);
    }
}
