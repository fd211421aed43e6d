package unnamed;

import android.Manifest;
import android.content.pm.PackageManager;

import androidx.activity.ComponentActivity;
import androidx.activity.result.ActivityResultLauncher;
import androidx.activity.result.contract.ActivityResultContracts;
import androidx.core.content.ContextCompat;

/**
 * Asks for the camera permission that break-in photos need, for the alerts switch in Settings.
 * Create it in onCreate: the permission launcher must be registered before the activity starts.
 */
public class AlertManager {
    public interface Callback {
        void onResult(AlertResult result);
    }

    private final ComponentActivity activity;
    private final ActivityResultLauncher<String> launcher;
    private Callback callback;

    public AlertManager(ComponentActivity activity) {
        this.activity = activity;
        this.launcher = activity.registerForActivityResult(new ActivityResultContracts.RequestPermission(),
                granted -> {
                    if (callback != null) {
                        callback.onResult(new AlertResult(granted));
                    }
                });
    }

    public boolean hasPermission() {
        return ContextCompat.checkSelfPermission(activity, Manifest.permission.CAMERA) == PackageManager.PERMISSION_GRANTED;
    }

    public AlertManager createRequest() {
        return this;
    }

    public AlertManager withCallback(Callback callback) {
        this.callback = callback;
        return this;
    }

    public void request() {
        launcher.launch(Manifest.permission.CAMERA);
    }
}
