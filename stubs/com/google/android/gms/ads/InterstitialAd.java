// Stand-in for the Google Mobile Ads SDK's full-screen ad (InterstitialAd). It never loads:
// loadAd reports "no fill" to its listener and isLoaded stays false, so show is never reached.
package com.google.android.gms.ads;

import android.content.Context;

public class InterstitialAd {
    private AdListener adListener;

    public InterstitialAd(Context context) {
    }

    public void setAdListener(AdListener adListener) {
        this.adListener = adListener;
    }

    public void loadAd() {
        if (adListener != null) {
            adListener.onAdFailedToLoad(AdView.ERROR_CODE_NO_FILL);
        }
    }

    public boolean isLoaded() {
        return false;
    }

    /** Shows the ad when loaded; the listener's a() follows when it is closed. */
    public void show() {
    }
}
