/*
 * A base Application that, in onCreate, builds a PremiumHelperConfiguration and initializes
 * PremiumHelper with it. Subclasses adjust the builder through configureBuilder, which
 * createConfiguration calls after the debug flag is applied. When isDebug is true, onCreate also
 * registers an offer for the main SKU.
 */
package com.telriro.premiumhelper;

import android.app.Application;

import androidx.compose.runtime.internal.StabilityInferred;

import com.telriro.premiumhelper.configuration.appconfig.PremiumHelperConfiguration;

@StabilityInferred(parameters = 0)
public abstract class PremiumApplication extends Application {
    private boolean isDebug;

    private PremiumHelperConfiguration.Builder createConfiguration() {
        // The debug flag goes both to the constructor and to setDebug; configureBuilder runs
        // afterwards, so a subclass can still override it.
        PremiumHelperConfiguration.Builder builder = new PremiumHelperConfiguration.Builder(this, isDebug).setDebug(isDebug);
        configureBuilder(builder);
        return builder;
    }

    public void configureBuilder(PremiumHelperConfiguration.Builder builder) {
        // Subclasses may customize the configuration builder.
    }

    public void onCreate() {
        super.onCreate();
        PremiumHelper.Companion.initialize(this, createConfiguration().build());
        if (isDebug) {
            showMainPurchase();
        }
    }

    public void showMainPurchase() {
        // Uses the instance that onCreate initialized just before, and registers the main_sku
        // string resource as an offer with the label $10.
        PremiumHelper premiumHelper = PremiumHelper.Companion.getInstance();
        String string = getString(R.string.main_sku);
        premiumHelper.registerOffer(string, "$10");
    }
}
