// Stand-in for the mobile ads SDK class of this name, not the real one: the real SDK is not
// served here. It carries no targeting and reaches no ad server.
package com.google.android.gms.ads;

import android.content.Context;

public class AdRequest {

    private AdRequest() {
    }

    /**
     * No device is registered as a test device here.
     */
    public boolean isTestDevice(Context context) {
        return false;
    }

    public static class Builder {

        public AdRequest build() {
            return new AdRequest();
        }
    }
}
