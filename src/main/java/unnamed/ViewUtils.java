package unnamed;

import android.content.Context;
import android.content.SharedPreferences;
import android.view.View;

import com.dornemex.applock.utils.AppConstants;
import com.dornemex.applock.views.PinView;

/**
 * Setup of the floating lock screen's keypad.
 */
public class ViewUtils {

    /**
     * Shuffles the keypad's digit keys when the random keyboard setting is "true", as the other
     * PIN screens do with their keys. The layout is not changed.
     */
    public static void setupPinView(Context context, View layout, PinView pinView) {
        SharedPreferences prefs = context.getSharedPreferences(AppConstants.PREFERENCES_NAME, Context.MODE_PRIVATE);
        if (prefs.getString(AppConstants.RANDOM_KEYBOARD, "false").equals("true")) {
            pinView.shuffleNumberButtons();
        }
    }
}
