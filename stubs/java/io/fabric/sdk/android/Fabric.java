// Plain stand-in for the Fabric SDK: Fabric.with only keeps the kits it is given; nothing is
// reported anywhere.
package io.fabric.sdk.android;

import android.content.Context;

/** Holds the kits the app started with. */
public class Fabric {

    private static Fabric instance;

    private final Kit[] kits;

    private Fabric(Kit[] kits) {
        this.kits = kits;
    }

    /** Keeps the kits and returns the instance. */
    public static synchronized Fabric with(Context context, Kit... kits) {
        instance = new Fabric(kits);
        return instance;
    }
}
