// Stand-in for the Facebook Audience Network SDK's AdView: a plain View; no ad ever loads.
package com.facebook.ads;

import android.content.Context;
import android.view.View;

public class AdView extends View implements Ad {
    private AdListener listener;

    public AdView(Context context, String placementId, AdSize adSize) {
        super(context);
    }

    public void setAdListener(AdListener listener) {
        this.listener = listener;
    }

    /**
     * There is no ad network here, so nothing loads and no callback is made.
     */
    public void loadAd() {
    }

    public void destroy() {
        listener = null;
    }
}
