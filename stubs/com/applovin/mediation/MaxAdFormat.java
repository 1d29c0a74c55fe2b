// Stand-in for AppLovin MAX (an ad service, not rebuilt here): banner formats and their heights in dp.
package com.applovin.mediation;

import android.content.Context;

public class MaxAdFormat {
    public static final MaxAdFormat BANNER = new MaxAdFormat(50);
    public static final MaxAdFormat LEADER = new MaxAdFormat(90);

    private final int heightDp;

    private MaxAdFormat(int heightDp) {
        this.heightDp = heightDp;
    }

    public static class AdaptiveSize {
        private final int height;

        AdaptiveSize(int height) {
            this.height = height;
        }

        public int getHeight() {
            return height;
        }
    }

    /**
     * Width is ignored, so height stays 50 or 90; MAX's adaptive height follows the width.
     */
    public AdaptiveSize getAdaptiveSize(int widthDp, Context context) {
        return new AdaptiveSize(heightDp);
    }
}
