package com.talredex.Mirivex.UI;

import android.content.Context;
import android.graphics.Canvas;
import android.util.TypedValue;
import android.view.View;
import android.widget.Gallery;

/**
 * The wheel of the curve styles: a Gallery whose items ride on the arc that
 * CurveView draws behind it (120 degrees over 1.2 screen widths, 11dp above the
 * bottom of a view of the same size), the selected item on top of the arc.
 */
@SuppressWarnings("deprecation")
public class WheelUI extends Gallery {

	private static final double ARC_ANGLE = Math.toRadians(120);
	private final float arcBaseline;

	public WheelUI(Context context) {
		super(context);
		arcBaseline = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 11,
				context.getResources().getDisplayMetrics());
	}

	@Override
	protected void dispatchDraw(Canvas canvas) {
		// move each item down onto the arc; translation (unlike a static transformation) keeps taps on the item
		double halfChord = getWidth() * 0.6;
		// Radius from the half chord, which spans half of the 120 degree arc: 1000px wide gives
		// halfChord 600 and radius 600 / sin 60° ≈ 692.8.
		double radius = halfChord / Math.sin(ARC_ANGLE / 2);
		// The arc's centre lies below the chord, so the chord ends sit arcBaseline above the
		// bottom; with 1000px that is about 346px below that line.
		double arcCenterY = getHeight() - arcBaseline + halfChord / Math.tan(ARC_ANGLE / 2);
		float centerX = getWidth() / 2f;
		for (int i = 0; i < getChildCount(); i++) {
			View child = getChildAt(i);
			// Clamped to the radius so the square root never gets a negative argument for an item
			// beyond the arc's ends.
			double dx = Math.min(Math.abs(child.getLeft() + child.getWidth() / 2f - centerX), radius);
			double arcY = arcCenterY - Math.sqrt(radius * radius - dx * dx);
			child.setTranslationY((float) (arcY - (child.getTop() + child.getHeight() / 2f)));
		}
		super.dispatchDraw(canvas);
	}
}
