/*
 * Lets the real ViewTreeObserver run its global-layout listeners only while Robolectric has an
 * application, and otherwise does nothing. The forward goes through a reflector, so it reaches the
 * real code instead of looping back into this shadow.
 */
package com.talredex.Mirivex;

import static org.robolectric.util.reflector.Reflector.reflector;

import android.view.ViewTreeObserver;

import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.RealObject;
import org.robolectric.util.reflector.Direct;
import org.robolectric.util.reflector.ForType;

/**
 * Background work that one test started may finish while Robolectric sets up the next test, before it has made that
 * test's application, and lay out a window the earlier test left behind. Listeners on such a window would ask
 * Robolectric for a display it cannot give without an application; a window no test shows any more tells them nothing.
 */
@Implements(ViewTreeObserver.class)
public class ShadowLeftoverViewTreeObserver {
    /**
     * Robolectric injects the observer this shadow stands for, and the reflector needs it to call
     * the real code.
     */
    @RealObject
    private ViewTreeObserver realObserver;

    @Implementation
    protected void dispatchOnGlobalLayout() {
        if (RuntimeEnvironment.getApplication() != null) {
            reflector(ObserverReflector.class, realObserver).dispatchOnGlobalLayout();
        }
    }

    @ForType(ViewTreeObserver.class)
    interface ObserverReflector {
        /**
         * Direct skips the shadow, so this call reaches the real method instead of looping back
         * here.
         */
        @Direct
        void dispatchOnGlobalLayout();
    }
}
