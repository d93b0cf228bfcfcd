// Stands in for the Android support library (android.support.v7.widget.GridLayoutManager): rows of spanCount items.
package android.support.v7.widget;

import android.content.Context;

public class GridLayoutManager extends LinearLayoutManager {

    public GridLayoutManager(Context context, int spanCount) {
        super(context);
        // A span count below 1 becomes 1 here, where the support library throws.
        mSpanCount = Math.max(1, spanCount);
    }
}
