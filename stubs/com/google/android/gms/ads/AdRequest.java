// Stand-in for Google Mobile Ads' com.google.android.gms.ads.AdRequest: carries nothing; no ad is requested.
package com.google.android.gms.ads;

public class AdRequest {
    public static class Builder {
        public Builder addTestDevice(String deviceId) {
            return this;
        }

        public AdRequest build() {
            return new AdRequest();
        }
    }
}
