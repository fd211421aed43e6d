// Stand-in for the PremiumHelper ads SDK's banner size (com.telriro.ads.config.PHAdSize); no ad is shown.
package com.telriro.ads.config;

public enum PHAdSize {
    BANNER
}
