// Stands in for the Android support library (android.support.v4.graphics.drawable.RoundedBitmapDrawableFactory).
package android.support.v4.graphics.drawable;

import android.content.res.Resources;
import android.graphics.Bitmap;

public final class RoundedBitmapDrawableFactory {
    private RoundedBitmapDrawableFactory() {
    }

    public static RoundedBitmapDrawable create(Resources res, Bitmap bitmap) {
        // The library picks an API-specific subclass; this stub always builds the base class.
        return new RoundedBitmapDrawable(res, bitmap);
    }
}
