// Stand-in for the Google Mobile Ads SDK's ad listener (b_2, obfuscated names kept): a(int) is
// called when an ad fails to load, d() when one has loaded, a() when a shown ad is closed. Every
// method does nothing unless overridden.
package com.google.android.gms.ads;

public class b_2 {
    public void a() {
    }

    public void a(int errorCode) {
    }

    public void d() {
    }
}
