/*
 * Builds a readable device name from the build manufacturer and model, leaving out the
 * manufacturer when the model already starts with it, ignoring case.
 */
package com.mirivex.groupchat.utilities;

import android.os.Build;

public class DeviceUtils {

    /** Manufacturer and model, e.g. "Samsung SM-G960F". */
    public static String getDeviceName() {
        String manufacturer = Build.MANUFACTURER;
        String model = Build.MODEL;
        if (model.toLowerCase().startsWith(manufacturer.toLowerCase()))
            return capitalize(model);
        return capitalize(manufacturer) + " " + model;
    }

    private static String capitalize(String s) {
        // Empty strings are returned unchanged, since charAt(0) would throw.
        return s.isEmpty() ? s : Character.toUpperCase(s.charAt(0)) + s.substring(1);
    }
}
