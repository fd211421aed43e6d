// Stand-in for the PremiumHelper billing SDK's obfuscated entry `e` (Y() = the instance, g0() = its consent
// manager, a(Activity) = show the personalised-ads consent form): it shows nothing.
package com.telriro.premiumhelper;

import android.app.Activity;

public class e {
    public static e Y() {
        return new e();
    }

    public e g0() {
        return this;
    }

    public void a(Activity activity) {
    }
}
