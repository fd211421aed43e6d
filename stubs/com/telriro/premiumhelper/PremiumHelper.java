// Stand-in for the PremiumHelper billing SDK (com.telriro.premiumhelper.PremiumHelper): initialising it sets up
// nothing and registered offers are never sold.
package com.telriro.premiumhelper;

import android.app.Application;

import com.telriro.premiumhelper.configuration.appconfig.PremiumHelperConfiguration;

public class PremiumHelper {
    public static final Companion Companion = new Companion();
    private static PremiumHelper instance;

    public void registerOffer(String sku, String price) {
    }

    public static class Companion {
        public void initialize(Application application, PremiumHelperConfiguration configuration) {
            instance = new PremiumHelper();
        }

        public PremiumHelper getInstance() {
            return instance;
        }
    }
}
