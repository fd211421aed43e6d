package unnamed;

import android.app.Activity;
import android.view.View;

/**
 * The window helper the screens call right after setContentView (with the content view as both
 * views, or nulls). The screens keep their themes' action bars and no ad is shown, so there is
 * nothing to set up.
 */
public class AdHelper {

    public static void setup(Activity activity, View topView, View bottomView) {
    }
}
