package unnamed;

import android.app.Activity;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

/**
 * Called once by ActivityLogin with its root and keypad layouts.
 */
public class PlotColor {

    /**
     * Nothing in the code shows what this does (its twin ActivityLoginMain has no such call), so
     * both layouts are left as they are.
     */
    public static void PlotColor(Activity activity, RelativeLayout mainLayout, LinearLayout keypadLayout) {
    }
}
