/*
 * An activity base that, once its window is attached, makes the window fill its parent and centers
 * it. It also hands the decor view to WindowCenterHelper before applying the new layout through
 * the window manager.
 */
package zentano.com.jamper.floatingswipedactivity.UI;

import android.os.Bundle;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.LinearLayout;

import androidx.appcompat.app.AppCompatActivity;

import unnamed.WindowCenterHelper;

public class FloatingSwipeActivity extends AppCompatActivity {

    @Override
    public void onAttachedToWindow() {
        super.onAttachedToWindow();

        View view = getWindow().getDecorView();

        // The decor view's params are the window's WindowManager params, so editing them and
        // calling updateViewLayout resizes the live window.
        final WindowManager.LayoutParams lp = (WindowManager.LayoutParams) view.getLayoutParams();
        // Built only to supply MATCH_PARENT for width and height; it is never attached to any
        // view.
        final LinearLayout.LayoutParams wlp = new LinearLayout.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);


        lp.gravity = Gravity.CENTER;
        lp.width = wlp.width;
        lp.height = wlp.height;
        WindowCenterHelper windowCenterHelper = new WindowCenterHelper(this);
        // Attached before updateViewLayout runs, so the helper receives the view before the size
        // and gravity change is applied.
        windowCenterHelper.attach(view);
        getWindowManager().updateViewLayout(view, lp);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }
}
