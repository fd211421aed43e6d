package unnamed;

import android.app.Activity;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

/**
 * Layout of the PIN lock screen's keypad.
 */
public class PlotColor {

    /**
     * Gives the keypad a fixed size of 245x290 dp on screens of 240 dpi or less, as the older
     * Activity_Login does; other screens keep the layout's size. mainLayout is left as it is.
     */
    public static void PlotColor(Activity activity, RelativeLayout mainLayout, LinearLayout keypadLayout) {
        float density = activity.getResources().getDisplayMetrics().density;
        if (activity.getResources().getDisplayMetrics().densityDpi <= 240) {
            ViewGroup.LayoutParams params = keypadLayout.getLayoutParams();
            params.width = (int) (245.0f * density);
            params.height = (int) (290.0f * density);
            keypadLayout.setLayoutParams(params);
        }
    }
}
