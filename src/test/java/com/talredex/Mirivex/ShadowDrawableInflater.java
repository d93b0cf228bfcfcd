package com.talredex.Mirivex;

import android.graphics.drawable.Drawable;
import android.view.InflateException;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

/**
 * A Resources object the app makes itself (BaseActivity.ThemeResources) loads drawable classes named in framework XML
 * through the system class loader. On Android that is the boot class path; under Robolectric it is not the sandbox, so
 * the framework's own drawable classes are loaded from the sandbox, as Android would find them.
 */
@Implements(className = "android.graphics.drawable.DrawableInflater", isInAndroidSdk = false)
public class ShadowDrawableInflater {

    @Implementation
    protected Drawable inflateFromClass(String className) {
        try {
            return Class.forName(className, true, Drawable.class.getClassLoader()).asSubclass(Drawable.class)
                    .getConstructor().newInstance();
        } catch (ReflectiveOperationException | ClassCastException e) {
            throw new InflateException("Could not make drawable " + className, e);
        }
    }
}
