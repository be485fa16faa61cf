// Stand-in for the Facebook Audience Network SDK's AudienceNetworkAds: set-up with no ad network.
package com.facebook.ads;

import android.app.Application;
import android.content.Context;

public class AudienceNetworkAds {
    /**
     * True only in a separate ads process, named after the app's with ":adnw"; none is started here.
     */
    public static boolean isInAdsProcess(Context context) {
        String name = Application.getProcessName();
        return name != null && name.endsWith(":adnw");
    }

    /**
     * There is no ad network to set up.
     */
    public static void initialize(Context context) {
    }
}
