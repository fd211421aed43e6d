// Stand-in for Facebook Audience Network's com.facebook.ads.AdSettings: test devices are ignored; no ad is shown.
package com.facebook.ads;

public class AdSettings {
    public static void addTestDevice(String deviceIdHash) {
    }
}
