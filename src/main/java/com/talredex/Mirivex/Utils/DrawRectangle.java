/*
 * Builds, once and from the view's current size, a rounded-rectangle outline whose bottom edge
 * carries a triangular arrow under one of five equal slots chosen by index. draw fills that path
 * with a vertical gradient and then strokes it in white, reusing one Paint whose style and shader
 * are reset on every call. The view must already be laid out, since a zero width or height
 * collapses the shape.
 */
package com.talredex.Mirivex.Utils;

import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.ColorFilter;
import android.graphics.LinearGradient;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.PixelFormat;
import android.graphics.Shader;
import android.graphics.drawable.Drawable;
import android.util.Log;
import android.view.View;

/**
 * Rounded rectangle with an arrow at the bottom pointing to a menu option
 */
public class DrawRectangle extends Drawable {

	Paint mPaint;
	Path RoundRectangle;
	String TAG = getClass().getSimpleName();

	/**
	 * Constructor
	 * @param view
	 */
	public DrawRectangle(View view, int index) {
		super();
		RoundRectangle = new Path();
		mPaint = new Paint();
		// Pixels for one dip as Utils.dipConverter returns it; the corner, arrow and stroke sizes
		// all scale from it.
		int density = Utils.dipConverter(view.getContext(), 1);
		int roundCorner = (10 + 2) * density;
		int arrowLength = 10 * 2 * density;

		float left, right, top, bottom;

		right = view.getWidth() - (4 + density);
		bottom = view.getHeight() - (4 + density);

		mPaint.setStrokeWidth(density);
		mPaint.setAntiAlias(true);
		mPaint.setDither(true);
		mPaint.setFilterBitmap(true);

		// Example: width 506 and density 2 give right 500, BankWidth 100, and for index 2 an arrow
		// position of 250 + 20 = 270.
		float BankWidth = right / 5; // width of each menu option
		float arrowPostion = (BankWidth * index + BankWidth / 2)
				+ (10 * density);

		Log.d(TAG, "View Total Width :" + right);
		Log.d(TAG, "Arrow Position for index:" + index + " is " + arrowPostion);

		left = 4;
		top = 4;

		RoundRectangle.moveTo(left + roundCorner, top);
		RoundRectangle.lineTo(right - roundCorner, top);
		RoundRectangle.quadTo(right, top, right, top + roundCorner);
		RoundRectangle.lineTo(right, bottom - roundCorner);
		RoundRectangle.quadTo(right, bottom, right - roundCorner, bottom);

		// The arrow runs leftward along the bottom edge: with position 270 and density 2 it starts
		// at x 274, rises to an apex at 254, which is 20 px above bottom, and returns to the edge
		// at 234.
		RoundRectangle.lineTo(arrowPostion + 4, bottom);

		RoundRectangle
				.lineTo(((arrowPostion + 4) - arrowLength / 2), bottom - 10
						* density);
		RoundRectangle.lineTo(((arrowPostion + 4) - arrowLength), bottom);

		RoundRectangle.lineTo(left + roundCorner, bottom);
		RoundRectangle.quadTo(left, bottom, left, bottom - roundCorner);
		RoundRectangle.lineTo(left, top + roundCorner);
		RoundRectangle.quadTo(left, top, left + roundCorner, top);

	}

	@Override
	public void draw(Canvas canvas) {
		mPaint.setStyle(Paint.Style.FILL);
		// The gradient spans y 0 to 95 and CLAMP repeats the end colour below that, independent of
		// the view height.
		mPaint.setShader(new LinearGradient(0, 0, 0, 95, new int[] {
				0x3CF0F0F0, 0x2FDFDFDF, 0x2FBFBFBF },
				new float[] { 0.0f, 0.5f, 1.0f }, Shader.TileMode.CLAMP));

		canvas.drawPath(RoundRectangle, mPaint);

		mPaint.setStyle(Paint.Style.STROKE);
		// The shader is cleared so the outline is drawn in the solid white colour instead of the
		// gradient.
		mPaint.setShader(null);
		mPaint.setColor(Color.WHITE);
		canvas.drawPath(RoundRectangle, mPaint);
	}

	@Override
	public int getOpacity() {
		return PixelFormat.TRANSLUCENT;
	}

	@Override
	public void setAlpha(int alpha) {
		mPaint.setAlpha(alpha);
	}

	@Override
	public void setColorFilter(ColorFilter cf) {

		mPaint.setColorFilter(cf);
	}
}
