package unnamed;

/**
 * The answer to an AlertManager camera permission request.
 */
public class AlertResult {
    private final boolean granted;

    public AlertResult(boolean granted) {
        this.granted = granted;
    }

    public boolean isGranted() {
        return granted;
    }
}
