// Plain stand-in for the TWM (Taiwan Mobile) ad SDK: the banner sizes, in dp.
package com.taiwanmobile.pt.adp.view;

/** A banner size in dp; SMART_BANNER is the full width and 50 dp high. */
public final class TWMAdSize {

    /** Width value meaning "full width". */
    public static final int FULL_WIDTH = -1;

    public static final TWMAdSize SMART_BANNER = new TWMAdSize(FULL_WIDTH, 50, "SMART_BANNER");
    public static final TWMAdSize BANNER = new TWMAdSize(320, 50, null);
    public static final TWMAdSize IAB_BANNER = new TWMAdSize(468, 60, null);
    public static final TWMAdSize IAB_MRECT = new TWMAdSize(300, 250, null);
    public static final TWMAdSize IAB_LEADERBOARD = new TWMAdSize(728, 90, null);

    private final int width;
    private final int height;
    private final String name;

    private TWMAdSize(int width, int height, String name) {
        this.width = width;
        this.height = height;
        this.name = name;
    }

    /** Width in dp, or {@link #FULL_WIDTH}. */
    public int getWidth() {
        return width;
    }

    /** Height in dp. */
    public int getHeight() {
        return height;
    }

    /** "SMART_BANNER" or e.g. "320x50". */
    @Override
    public String toString() {
        return name != null ? name : width + "x" + height;
    }
}
