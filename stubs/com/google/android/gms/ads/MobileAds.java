// Stand-in for the mobile ads SDK class of this name, not the real one: the real SDK is not
// served here. There is nothing to start and no ad server to configure.
package com.google.android.gms.ads;

import android.content.Context;

public class MobileAds {

    private MobileAds() {
    }

    public static void initialize(Context context) {
    }

    public static void setRequestConfiguration(RequestConfiguration requestConfiguration) {
    }
}
