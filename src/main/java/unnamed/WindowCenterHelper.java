package unnamed;

import android.app.Activity;
import android.view.MotionEvent;
import android.view.View;

/**
 * Lets the user swipe a floating activity's window up or down to close it. A shorter drag springs
 * back to the centre.
 */
public class WindowCenterHelper implements View.OnTouchListener {

    private final Activity activity;
    private float startY;

    public WindowCenterHelper(Activity activity) {
        this.activity = activity;
    }

    public void attach(View view) {
        view.setOnTouchListener(this);
    }

    @Override
    public boolean onTouch(View view, MotionEvent event) {
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                startY = event.getRawY();
                return true;
            case MotionEvent.ACTION_MOVE:
                view.setTranslationY(event.getRawY() - startY);
                return true;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                // A drag over a quarter of the window's height closes it.
                if (Math.abs(view.getTranslationY()) > view.getHeight() / 4f) {
                    activity.finish();
                } else {
                    view.animate().translationY(0);
                }
                return true;
            default:
                return false;
        }
    }
}
