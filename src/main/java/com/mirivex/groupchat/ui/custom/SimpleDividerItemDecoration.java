/*
 * Draws a divider under each visible row. getItemOffsets reserves mHeight pixels below every
 * child, and onDrawOver paints a rectangle of that height into the gap. The rectangle runs from
 * the left padding plus the inset to the right padding.
 */
package com.mirivex.groupchat.ui.custom;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.support.v4.content.ContextCompat;
import android.support.v7.widget.RecyclerView;
import android.view.View;

import com.mirivex.groupchat.utilities.Utils;
import com.talredex.Mirivex.R;

/**
 * A thin grey line below every row; with an inset it starts a little way in from the left edge.
 */
public class SimpleDividerItemDecoration extends RecyclerView.ItemDecoration {

    private final Paint mPaint = new Paint();
    private final int mHeight;
    private final int mInset;

    public SimpleDividerItemDecoration(Context context, boolean isInset) {
        mPaint.setColor(ContextCompat.getColor(context, R.color.line_gray));
        // Half a dip in pixels, kept at 1 or more so the line still shows where the integer
        // division would give 0.
        mHeight = Math.max(1, Utils.dipConverter(context, 1) / 2);
        mInset = isInset ? Utils.dipConverter(context, 15) : 0;
    }

    @Override
    public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
        outRect.set(0, 0, 0, mHeight);
    }

    @Override
    public void onDrawOver(Canvas c, RecyclerView parent, RecyclerView.State state) {
        int left = parent.getPaddingLeft() + mInset;
        int right = parent.getWidth() - parent.getPaddingRight();
        // Only the children currently laid out are drawn, so each divider moves with its row as
        // the list scrolls.
        for (int i = 0; i < parent.getChildCount(); i++) {
            int top = parent.getChildAt(i).getBottom();
            c.drawRect(left, top, right, top + mHeight, mPaint);
        }
    }
}
