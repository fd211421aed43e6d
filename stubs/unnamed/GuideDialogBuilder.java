// Small replacement of LovelyDialog's LovelyStandardDialog (com.yarolegovich:lovely-dialog, not served), under the
// name the code gives it and with only the members MainActivity calls: a coloured top with the icon, then the title,
// the message and the buttons stacked vertically. A button runs its listener (if any) and closes the dialog. Every
// setter returns the builder.
package unnamed;

import android.app.Dialog;
import android.content.Context;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.core.content.ContextCompat;

public class GuideDialogBuilder {

    public enum Orientation {
        VERTICAL
    }

    public interface ViewConfigurator<T extends View> {
        void configureView(T view);
    }

    private final Context context;
    private final Dialog dialog;
    private final LinearLayout topView;
    private final ImageView iconView;
    private final TextView titleView;
    private final TextView messageView;
    private final LinearLayout buttonsView;
    private int buttonsColor;

    /**
     * The orientation argument is never read, so buttons are always stacked vertically. The
     * library instead uses this argument to choose its button layout.
     */
    public GuideDialogBuilder(Context context, Orientation orientation) {
        this.context = context;
        dialog = new Dialog(context);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        int padding = dp(16);

        LinearLayout root = new LinearLayout(context);
        root.setOrientation(LinearLayout.VERTICAL);
        topView = new LinearLayout(context);
        topView.setGravity(Gravity.CENTER);
        topView.setPadding(padding, padding, padding, padding);
        iconView = new ImageView(context);
        topView.addView(iconView);
        root.addView(topView);

        titleView = new TextView(context);
        titleView.setPadding(padding, padding, padding, 0);
        root.addView(titleView);
        messageView = new TextView(context);
        messageView.setPadding(padding, padding, padding, padding);
        root.addView(messageView);

        buttonsView = new LinearLayout(context);
        buttonsView.setOrientation(LinearLayout.VERTICAL);
        buttonsView.setGravity(Gravity.END);
        root.addView(buttonsView);
        dialog.setContentView(root);
    }

    public GuideDialogBuilder setTitleStyle(ViewConfigurator<TextView> configurator) {
        configurator.configureView(titleView);
        return this;
    }

    public GuideDialogBuilder setMessageStyle(ViewConfigurator<TextView> configurator) {
        configurator.configureView(messageView);
        return this;
    }

    /** The colour of the top (LovelyDialog's setTopColorRes). */
    public GuideDialogBuilder setTitleColor(int colorRes) {
        topView.setBackgroundColor(ContextCompat.getColor(context, colorRes));
        return this;
    }

    /** The colour of the button texts (LovelyDialog's setButtonsColorRes). */
    public GuideDialogBuilder setMessageColor(int colorRes) {
        buttonsColor = ContextCompat.getColor(context, colorRes);
        for (int i = 0; i < buttonsView.getChildCount(); i++) {
            ((Button) buttonsView.getChildAt(i)).setTextColor(buttonsColor);
        }
        return this;
    }

    public GuideDialogBuilder setIcon(int iconRes) {
        iconView.setImageResource(iconRes);
        return this;
    }

    public GuideDialogBuilder setTitle(String title) {
        titleView.setText(title);
        return this;
    }

    public GuideDialogBuilder setMessage(String message) {
        messageView.setText(message);
        return this;
    }

    public GuideDialogBuilder setCancelable(boolean cancelable) {
        dialog.setCancelable(cancelable);
        return this;
    }

    /**
     * Here every call adds a further button in call order, and positive and negative buttons are
     * handled the same way. The library instead fills one fixed button for each kind, so calling
     * it again replaces that button's text.
     */
    public GuideDialogBuilder setPositiveButton(String text, View.OnClickListener listener) {
        addButton(text, listener);
        return this;
    }

    public GuideDialogBuilder setNegativeButton(String text, View.OnClickListener listener) {
        addButton(text, listener);
        return this;
    }

    public Dialog show() {
        dialog.show();
        return dialog;
    }

    private void addButton(String text, View.OnClickListener listener) {
        Button button = new Button(context);
        button.setText(text);
        button.setBackgroundColor(0);
        if (buttonsColor != 0) {
            button.setTextColor(buttonsColor);
        }
        button.setOnClickListener(view -> {
            if (listener != null) {
                listener.onClick(view);
            }
            dialog.dismiss();
        });
        buttonsView.addView(button);
    }

    private int dp(int value) {
        return (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, value, context.getResources().getDisplayMetrics());
    }
}
