// Stand-in for Fabric: keeps the kits the app starts (the Twitter kit) so they can be looked up.
package io.fabric.sdk.android;

import android.content.Context;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

public class Fabric {

    private static final List<Object> kits = new CopyOnWriteArrayList<Object>();
    private static volatile boolean initialized;

    public static void with(Context context, Object... newKits) {
        for (Object kit : newKits) {
            kits.add(0, kit);
        }
        initialized = true;
    }

    public static boolean isInitialized() {
        return initialized;
    }

    /**
     * The kit of the given class started last, or null.
     */
    public static <T> T getKit(Class<T> type) {
        for (Object kit : kits) {
            if (type.isInstance(kit)) {
                return type.cast(kit);
            }
        }
        return null;
    }
}
