// Stand-in for the PremiumHelper billing SDK's static facade: the user is never premium, no offer, policy or
// purchase screen opens, and nothing is bought. Only a test's own code may set `premium`.
package unnamed;

import android.app.Activity;

public class PremiumManager {
    public static boolean premium = false;

    public static boolean isPremium() {
        return premium;
    }

    public static boolean hasActivePurchase() {
        return premium;
    }

    public static boolean isPersonalizedAdsOptionAvailable() {
        return false;
    }

    public static void markExternalIntentOpened() {
    }

    public static void openPurchaseScreen(Activity activity) {
    }

    public static void openPremiumScreen(Activity activity, String source) {
    }

    public static void showPremiumOffering(Activity activity, String source) {
    }

    public static void showPrivacyPolicy(Activity activity) {
    }

    public static void showTermsAndConditions(Activity activity) {
    }
}
