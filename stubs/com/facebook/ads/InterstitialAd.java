// Stand-in for the Facebook Audience Network SDK's InterstitialAd: no ad ever loads, so none shows.
package com.facebook.ads;

import android.content.Context;

public class InterstitialAd implements Ad {
    private InterstitialAdListener listener;

    public InterstitialAd(Context context, String placementId) {
    }

    public void setAdListener(InterstitialAdListener listener) {
        this.listener = listener;
    }

    /**
     * There is no ad network here, so nothing loads and no callback is made.
     */
    public void loadAd() {
    }

    public boolean isAdLoaded() {
        return false;
    }

    /**
     * Shows nothing: no ad is ever loaded.
     */
    public boolean show() {
        return false;
    }

    public void destroy() {
        listener = null;
    }
}
