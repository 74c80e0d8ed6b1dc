// Stand-in for the mobile ads SDK class of this name, not the real one: the real SDK is not
// served here. Width and height are in dp.
package com.google.android.gms.ads;

import android.content.Context;

public class AdSize {

    /**
     * Height of a standard banner, in dp.
     */
    private static final int BANNER_HEIGHT = 50;

    private final int width;
    private final int height;

    private AdSize(int width, int height) {
        this.width = width;
        this.height = height;
    }

    public static AdSize getCurrentOrientationAnchoredAdaptiveBannerAdSize(Context context, int width) {
        return new AdSize(width, BANNER_HEIGHT);
    }

    public int getWidth() {
        return width;
    }

    public int getHeight() {
        return height;
    }
}
