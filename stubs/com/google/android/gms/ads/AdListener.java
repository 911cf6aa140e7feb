// Stand-in for the Google Mobile Ads SDK's ad listener (AdListener): onAdFailedToLoad(int) is
// called when an ad fails to load, onAdLoaded() when one has loaded, onAdClosed() when a shown ad
// is closed. Every method does nothing unless overridden.
package com.google.android.gms.ads;

public class AdListener {
    public void onAdClosed() {
    }

    public void onAdFailedToLoad(int errorCode) {
    }

    public void onAdLoaded() {
    }
}
