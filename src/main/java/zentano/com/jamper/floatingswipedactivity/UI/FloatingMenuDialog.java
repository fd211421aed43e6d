/*
 * A dialog anchored at the bottom of the screen with a title, up to three optional action buttons
 * and a cancel button. Callers set texts, listeners and flags through the chained with... methods
 * and setTitle before showing it. onCreate inflates dialog_menu_layout, and bindViews hides the
 * optional buttons; populateViews then shows each one only if its text is non-empty. A click runs
 * the matching listener; the dialog then closes when autoDismiss is on, and always for the cancel
 * button. onAttachedToWindow moves the window to the bottom and gives it its own background and
 * animation.
 */
package zentano.com.jamper.floatingswipedactivity.UI;

import android.app.Activity;
import android.app.Dialog;
import android.graphics.Typeface;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.view.WindowManager;
import android.widget.LinearLayout;
import android.widget.TextView;

import zentano.com.jamper.floatingswipedactivity.R;

import unnamed.DialogButtonListener;

public class FloatingMenuDialog extends Dialog implements android.view.View.OnClickListener {

    private Activity activity;
    /**
     * True from the constructor; while true, every click closes the dialog after its listener
     * runs, whichever button was pressed.
     */
    private boolean autoDismiss;
    private boolean cancelable;

    private String title;
    private String positiveText;
    private String neutralText;
    private String extraText;
    private String cancelTextValue;

    /**
     * Color fields left at 0 keep the layout's own colors, because populateViews applies only
     * non-zero values.
     */
    private int titleColor;
    private int positiveTextColor;
    private int neutralTextColor;
    private int extraTextColor;
    private int cancelTextColor = 0;

    TextView titleText;
    TextView positiveButtonText;
    TextView neutralButtonText;
    TextView extraButtonText;
    TextView cancelText;

    LinearLayout cancelButton;
    LinearLayout extraButton;
    LinearLayout neutralButton;

    DialogButtonListener extraListener;
    DialogButtonListener positiveListener;
    DialogButtonListener neutralListener;
    DialogButtonListener cancelListener;

    /**
     * An asset path for a typeface; while it stays empty, the layout's fonts are kept.
     */
    private String fontPath = "";

    public FloatingMenuDialog(Activity activity) {
        super(activity);
        this.activity = activity;
        this.autoDismiss = true;
        this.cancelable = true;

        this.positiveText = null;
        this.neutralText = null;
        this.extraText = null;
    }

    /**
     * cancel also notifies any cancel listener set on the Dialog itself, so both calls are made.
     */
    private void dismissDialog() {
        this.dismiss();
        this.cancel();
    }

    private void bindViews() {

        titleText = findViewById(R.id.dg_Title_x);
        positiveButtonText = findViewById(R.id.dg_PositiveButtonText_x);
        neutralButtonText = findViewById(R.id.dg_NeutralButtonText_x);
        extraButtonText = findViewById(R.id.dg_ExtraButtonText_x);
        cancelText = findViewById(R.id.dg_cancelText_x);

        cancelButton = findViewById(R.id.dg_CancelButton_x);
        extraButton = findViewById(R.id.dg_ExtraButton_x);
        neutralButton = findViewById(R.id.dg_NeutralButton_x);

        // The positive button listens on its text view, while the others listen on their container
        // layouts; onClick compares against these same ids.
        positiveButtonText.setOnClickListener(this);
        neutralButton.setOnClickListener(this);
        extraButton.setOnClickListener(this);
        cancelButton.setOnClickListener(this);

        // The three optional buttons start hidden and only populateViews reveals them; the cancel
        // button is never hidden here.
        positiveButtonText.setVisibility(View.GONE);
        neutralButton.setVisibility(View.GONE);
        extraButton.setVisibility(View.GONE);
        // Runs only here, during onCreate, so with... calls made after the dialog is first created
        // do not reach the views.
        populateViews();
    }

    private void populateViews() {
        try {
            // A null or empty title hides the title view instead of leaving a blank line.
            if (title != null && !TextUtils.isEmpty(title)) {
                titleText.setText(title);
            } else {
                titleText.setVisibility(View.GONE);
            }

            // Empty texts get the default_text resource here, but the visibility checks below
            // still keep those buttons hidden.
            setButtonText(positiveButtonText, positiveText);
            setButtonText(neutralButtonText, neutralText);
            setButtonText(extraButtonText, extraText);

            if (cancelTextValue != null && !TextUtils.isEmpty(cancelTextValue)) {
                setButtonText(cancelText, cancelTextValue);
            } else {

                // Without a custom value, the cancel button shows the cancel string resource.
                setButtonText(cancelText, getContext().getResources().getString(R.string.cancel));
            }

            if (positiveText != null && !TextUtils.isEmpty(positiveText)) {
                positiveButtonText.setVisibility(View.VISIBLE);
            }

            if (neutralText != null && !TextUtils.isEmpty(neutralText)) {
                neutralButton.setVisibility(View.VISIBLE);
                // For the neutral button, both the container and its text view are made visible.
                neutralButtonText.setVisibility(View.VISIBLE);
            }

            if (extraText != null && !TextUtils.isEmpty(extraText)) {
                extraButton.setVisibility(View.VISIBLE);
            }
            try {
                if (titleColor != 0) {
                    titleText.setTextColor(titleColor);
                }
                if (positiveTextColor != 0) {
                    positiveButtonText.setTextColor(positiveTextColor);
                }
                if (neutralTextColor != 0) {
                    neutralButtonText.setTextColor(neutralTextColor);
                }
                if (extraTextColor != 0) {
                    extraButtonText.setTextColor(extraTextColor);
                }
                if (cancelTextColor != 0) {
                    cancelText.setTextColor(cancelTextColor);
                }
            } catch (Exception e) {
                e.printStackTrace();
            }

            try {
                // Loaded once and applied to all five text views; if the asset cannot be loaded,
                // the exception is caught and the default fonts stay.
                if (!TextUtils.isEmpty(fontPath) && fontPath != null) {
                    Typeface typefaceLight = Typeface.createFromAsset(activity.getAssets(), fontPath);
                    titleText.setTypeface(typefaceLight);
                    positiveButtonText.setTypeface(typefaceLight);
                    neutralButtonText.setTypeface(typefaceLight);
                    extraButtonText.setTypeface(typefaceLight);
                    cancelText.setTypeface(typefaceLight);
                }
            } catch (IllegalArgumentException e) {
                e.printStackTrace();
            }

        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * A null or empty value falls back to the default_text string resource.
     */
    private void setButtonText(TextView textView, String valueToSet) {
        try {
            if (valueToSet != null && !TextUtils.isEmpty(valueToSet)) {
                textView.setText(valueToSet);
            } else {
                textView.setText(R.string.default_text);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Passes the flag straight to Dialog.setCancelable, so back-press cancelling follows it at
     * once.
     */
    public FloatingMenuDialog withCancelable(boolean cancelable) {
        this.cancelable = cancelable;
        this.setCancelable(cancelable);
        return this;
    }

    public FloatingMenuDialog withAutoDismiss(boolean autoDismiss) {
        this.autoDismiss = autoDismiss;
        return this;
    }

    public FloatingMenuDialog withExtraButtonText(CharSequence extraText) {
        try {
            // String.valueOf turns a null argument into the text "null", which counts as
            // non-empty, so the button is then shown with that word; the other text setters behave
            // the same.
            this.extraText = String.valueOf(extraText);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return this;
    }

    public FloatingMenuDialog withCancelText(CharSequence cancelText) {
        try {
            this.cancelTextValue = String.valueOf(cancelText);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return this;
    }

    public FloatingMenuDialog withNeutralButtonText(CharSequence neutralText) {
        try {
            this.neutralText = String.valueOf(neutralText);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return this;
    }

    /**
     * With no listener set, a button does nothing of its own, but the click still closes the
     * dialog if autoDismiss is on.
     */
    public FloatingMenuDialog withExtraButtonListener(DialogButtonListener extraListener) {
        this.extraListener = extraListener;
        return this;
    }

    public FloatingMenuDialog withCancelListener(DialogButtonListener cancelListener) {
        this.cancelListener = cancelListener;
        return this;
    }

    public FloatingMenuDialog withNeutralListener(DialogButtonListener neutralListener) {
        this.neutralListener = neutralListener;
        return this;
    }

    public FloatingMenuDialog withPositiveListener(DialogButtonListener positiveListener) {
        this.positiveListener = positiveListener;
        return this;
    }

    public FloatingMenuDialog withPositiveButtonText(CharSequence positiveText) {
        try {
            this.positiveText = String.valueOf(positiveText);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return this;
    }

    @Override
    public void onAttachedToWindow() {
        super.onAttachedToWindow();
        View view = getWindow().getDecorView();
        WindowManager.LayoutParams layoutParams = getWindow().getAttributes();
        // Anchors the window at the bottom edge; the params are written back here and again
        // through updateViewLayout at the end.
        layoutParams.gravity = Gravity.BOTTOM;
        getWindow().setAttributes(layoutParams);
        try {
            // Replaces the decor background with dialog_inset_bg; a failure to load it is only
            // logged.
            view.setBackground(getContext().getResources().getDrawable(R.drawable.dialog_inset_bg));
        } catch (Exception e) {
            e.printStackTrace();
        }

        try {
            getWindow().setWindowAnimations(R.style.DialogDragDown);
        } catch (Exception e) {
            e.printStackTrace();
        }

        // Pushes the changed params to the window manager so they take effect on the already
        // attached window.
        getWindow().getWindowManager().updateViewLayout(view, layoutParams);
    }

    @Override
    public void onClick(View v) {
        // The checks have no else, but a view has one id, so at most one listener runs per click.
        if (v.getId() == R.id.dg_PositiveButtonText_x && positiveListener != null) {
            positiveListener.onButtonClick();
        }
        if (v.getId() == R.id.dg_NeutralButton_x && neutralListener != null) {
            neutralListener.onButtonClick();
        }
        if (v.getId() == R.id.dg_CancelButton_x) {
            if (cancelListener != null) {
                cancelListener.onButtonClick();
            }
            // The cancel button closes the dialog even with autoDismiss off.
            dismissDialog();
        }
        if (v.getId() == R.id.dg_ExtraButton_x && extraListener != null) {
            extraListener.onButtonClick();
        }
        if (this.autoDismiss) {
            dismissDialog();
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        this.setContentView(R.layout.dialog_menu_layout);
        bindViews();
    }

    @Override
    public void setCancelable(boolean cancelable) {
        super.setCancelable(cancelable);
    }

    @Override
    public void setTitle(int titleId) {
        try {
            // Only stores the text for populateViews and does not touch the title view; an unknown
            // resource id is logged and leaves the previous title.
            this.title = getContext().getResources().getString(titleId);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void setTitle(CharSequence title) {
        try {
            // Uses the same conversion as the button texts, so a null title becomes the text
            // "null" and is shown.
            this.title = String.valueOf(title);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
