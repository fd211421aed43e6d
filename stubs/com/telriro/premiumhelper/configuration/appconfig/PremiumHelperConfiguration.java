// Stand-in for the PremiumHelper billing SDK's configuration and its builder; it configures nothing.
package com.telriro.premiumhelper.configuration.appconfig;

import android.content.Context;

public class PremiumHelperConfiguration {
    public static class Builder {
        public Builder(Context context, boolean debug) {
        }

        public Builder setDebug(boolean debug) {
            return this;
        }

        public PremiumHelperConfiguration build() {
            return new PremiumHelperConfiguration();
        }
    }
}
