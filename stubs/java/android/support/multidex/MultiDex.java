// Stands in for the Android support library (android.support.multidex.MultiDex): one dex file, nothing to install.
package android.support.multidex;

import android.content.Context;

/**
 * Does nothing here; the library loads secondary dex files on older platforms.
 */
public final class MultiDex {
    private MultiDex() {
    }

    public static void install(Context context) {
    }
}
