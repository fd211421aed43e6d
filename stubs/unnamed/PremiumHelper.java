// Stand-in for the PremiumHelper billing SDK's per-screen helper: premium only as PremiumManager says (never,
// outside tests); an upgrade request reports no success.
package unnamed;

import android.app.Activity;

import java.util.function.Consumer;

public class PremiumHelper {
    public PremiumHelper(Activity activity) {
    }

    public boolean isPremium() {
        return PremiumManager.isPremium();
    }

    public Upgrade requestUpgrade() {
        return new Upgrade();
    }

    public static class Upgrade {
        private Consumer<Result> callback;

        public Upgrade onResult(Consumer<Result> callback) {
            this.callback = callback;
            return this;
        }

        public void start() {
            if (callback != null) callback.accept(new Result());
        }
    }

    public static class Result {
        public boolean isSuccessful() {
            return false;
        }
    }
}
