package com.talredex.Mirivex.UI.jeremyfeinstein.slidingmenu.lib;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;

/**
 * Holds the menu view under the content, on the left or right, as wide as the
 * screen less the width offset.
 */
public class CustomViewBehind extends ViewGroup {

	private View content;
	private int mode = SlidingMenu.LEFT;
	private int widthOffset;

	public CustomViewBehind(Context context) {
		super(context);
		// CustomViewAbove.scrollTo makes this visible once the content moves.
		setVisibility(INVISIBLE);
	}

	public void setContent(View view) {
		if (content != null) {
			removeView(content);
		}
		content = view;
		addView(content);
	}

	public View getContent() {
		return content;
	}

	public void setMode(int mode) {
		this.mode = mode;
		requestLayout();
	}

	public boolean isLeft() {
		return mode == SlidingMenu.LEFT;
	}

	public void setWidthOffset(int widthOffset) {
		this.widthOffset = widthOffset;
		requestLayout();
	}

	/** Width of the menu: how far the content slides to show it */
	public int getBehindWidth() {
		// Screen width less the offset, never negative: 1080 - 180 = 900. It is 0 until laid out.
		return Math.max(0, getWidth() - widthOffset);
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		int width = getDefaultSize(0, widthMeasureSpec);
		int height = getDefaultSize(0, heightMeasureSpec);
		setMeasuredDimension(width, height);
		if (content != null) {
			// The same width onLayout gives the menu, so its size and its bounds match.
			content.measure(MeasureSpec.makeMeasureSpec(Math.max(0, width - widthOffset), MeasureSpec.EXACTLY),
					MeasureSpec.makeMeasureSpec(height, MeasureSpec.EXACTLY));
		}
	}

	@Override
	protected void onLayout(boolean changed, int l, int t, int r, int b) {
		if (content != null) {
			int width = r - l;
			int menuWidth = Math.max(0, width - widthOffset);
			// A right menu sits against the right edge, leaving the offset gap on its left.
			int left = isLeft() ? 0 : width - menuWidth;
			content.layout(left, 0, left + menuWidth, b - t);
		}
	}
}
