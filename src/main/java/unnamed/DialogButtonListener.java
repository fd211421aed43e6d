package unnamed;

/**
 * A tap on one of FloatingMenuDialog's buttons.
 */
public interface DialogButtonListener {

    void onButtonClick();
}
