// Stand-in for Fabric, which no registry serves: it only remembers that it was set up and with
// which kits (the latest call wins).
package io.fabric.sdk.android;

import android.content.Context;

public class Fabric {
    private static Fabric instance;
    private final Kit[] kits;

    private Fabric(Kit[] kits) {
        this.kits = kits;
    }

    public static synchronized Fabric with(Context context, Kit... kits) {
        // Replaces any earlier setup, where real Fabric keeps the first.
        instance = new Fabric(kits.clone());
        return instance;
    }

    public static synchronized boolean isInitialized() {
        return instance != null;
    }

    /** The kit of this type given to the latest with(), or null. */
    public static synchronized <T extends Kit> T getKit(Class<T> type) {
        if (instance != null) for (Kit k : instance.kits) if (type.isInstance(k)) return type.cast(k);
        return null;
    }

    public static synchronized void reset() {
        instance = null;
    }
}
