// Stand-in for Google Mobile Ads' com.google.android.gms.ads.AdListener: never called, since no ad is loaded.
package com.google.android.gms.ads;

public abstract class AdListener {
    public void onAdLoaded() {
    }
}
