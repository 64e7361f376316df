// Stand-in for the ad service SDK, which is not served: a banner size, only its width is kept.
package com.yandex.mobile.ads.banner;

public final class AdSize {

    /** Width -1 is "as wide as the parent". */
    public static final AdSize FULL_SCREEN = new AdSize(-1);

    private final int width;

    private AdSize(int width) {
        this.width = width;
    }

    public static AdSize stickySize(int width) {
        return new AdSize(width);
    }

    public int getWidth() {
        return width;
    }
}
