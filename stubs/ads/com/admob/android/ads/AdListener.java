/*
 * Stand-in for the ad service's listener (the ad SDK can't be had here): what an AdView tells the
 * view that hosts it.
 */
package com.admob.android.ads;

public interface AdListener {
    void onFailedToReceiveAd(AdView adView);

    void onFailedToReceiveRefreshedAd(AdView adView);

    void onReceiveAd(AdView adView);

    void onReceiveRefreshedAd(AdView adView);
}
