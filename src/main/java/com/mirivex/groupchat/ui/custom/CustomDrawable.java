package com.mirivex.groupchat.ui.custom;

import android.graphics.drawable.Drawable;
import android.graphics.drawable.GradientDrawable;
import android.graphics.drawable.InsetDrawable;

/**
 * Rounded rectangle backgrounds with a gradient fill and a border.
 */
public class CustomDrawable {

    /**
     * Border width in pixels, the same for every background.
     */
    private static final int STROKE_WIDTH = 2;

    public enum RowType {
        SINGLEROW
    }

    /**
     * @param rowType     position of the row; a single row is rounded on every corner
     * @param strokeColor colour of the border
     * @param radius      corner radius in pixels
     * @param colors      gradient fill colours, top to bottom
     */
    public static Drawable getGradientRoundRect(RowType rowType, int strokeColor, int radius, int[] colors) {
        GradientDrawable drawable = new GradientDrawable(GradientDrawable.Orientation.TOP_BOTTOM, colors);
        // Any other row type would keep square corners, but SINGLEROW is the only one.
        if (rowType == RowType.SINGLEROW) {
            drawable.setCornerRadius(radius);
        }
        drawable.setStroke(STROKE_WIDTH, strokeColor);
        return drawable;
    }

    /**
     * The same background drawn adjustHeightBy pixels shorter at the top and at the bottom.
     */
    public static Drawable getGradientRoundRect(RowType rowType, int strokeColor, int radius, int[] colors,
                                                int adjustHeightBy) {
        // Example: in a 100px tall view with adjustHeightBy 10, the background is drawn 80px tall.
        // The left and right edges stay full width.
        return new InsetDrawable(getGradientRoundRect(rowType, strokeColor, radius, colors), 0, adjustHeightBy, 0,
                adjustHeightBy);
    }
}
