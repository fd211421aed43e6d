package unnamed;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.provider.Settings;

/**
 * Battery screens of devices without a vendor-specific one.
 */
public class DeviceSettingsHelper {

    /**
     * Opens the system battery saver screen, the nearest to a vendor's "exclude from battery
     * saver" list. Nothing opens where the device has no such screen.
     */
    public static void openFallbackSettings(Activity activity) {
        try {
            activity.startActivity(new Intent(Settings.ACTION_BATTERY_SAVER_SETTINGS));
        } catch (ActivityNotFoundException e) {
            e.printStackTrace();
        }
    }
}
