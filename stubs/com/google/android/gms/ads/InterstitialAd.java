/*
 * Stand-in for the Mobile Ads service's interstitial (stubs/). There is no ad network: a load
 * finishes on the main looper with onAdLoaded, and show() logs the ad, then ends with onAdClosed.
 */
package com.google.android.gms.ads;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;

public class InterstitialAd {
    private final Handler mainHandler = new Handler(Looper.getMainLooper());
    private String adUnitId;
    private AdListener adListener;
    private boolean loading;
    private boolean loaded;

    public InterstitialAd(Context context) {
    }

    /**
     * Setting the unit id again is allowed here, unlike the Mobile Ads SDK, which throws
     * IllegalStateException.
     */
    public void setAdUnitId(String adUnitId) {
        this.adUnitId = adUnitId;
    }

    public void setAdListener(AdListener adListener) {
        this.adListener = adListener;
    }

    /**
     * Never fails here and never checks the ad unit id, unlike the Mobile Ads SDK.
     */
    public void loadAd(AdRequest request) {
        loading = true;
        mainHandler.post(new Runnable() {
            @Override public void run() {
                loading = false;
                loaded = true;
                if (adListener != null) adListener.onAdLoaded();
            }
        });
    }

    public boolean isLoading() {
        return loading;
    }

    public boolean isLoaded() {
        return loaded;
    }

    public void show() {
        if (!loaded) return;
        loaded = false;
        Log.i("InterstitialAd", "interstitial " + adUnitId + " shown");
        mainHandler.post(new Runnable() {
            @Override public void run() {
                if (adListener != null) adListener.onAdClosed();
            }
        });
    }
}
