package com.talredex.Mirivex.UI.jeremyfeinstein.slidingmenu.lib;

import android.app.Activity;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;

/**
 * A sliding drawer after jfeinstein10's SlidingMenu: the menu lies behind the
 * content (CustomViewBehind) and is shown by sliding the content aside
 * (CustomViewAbove), with a tap on the button that toggles it or a drag from
 * the edge of the screen.
 */
public class SlidingMenu extends RelativeLayout {

	/** attachToActivity: the menu slides the activity's content view */
	public static final int SLIDING_CONTENT = 1;

	/** Drag to open from the edge of the screen */
	public static final int TOUCHMODE_MARGIN = 0;
	/** Drag to open from anywhere on the content */
	public static final int TOUCHMODE_FULLSCREEN = 1;
	/** No dragging: only toggle() opens the menu */
	public static final int TOUCHMODE_NONE = 2;

	/** The menu is on the left of the content */
	public static final int LEFT = 0;
	/** The menu is on the right of the content */
	public static final int RIGHT = 1;

	private final CustomViewAbove viewAbove;
	private final CustomViewBehind viewBehind;

	public interface OnOpenListener {
		void onOpen();
	}

	public interface OnCloseListener {
		void onClose();
	}

	public SlidingMenu(Context context) {
		super(context);
		viewBehind = new CustomViewBehind(context);
		viewAbove = new CustomViewAbove(context, viewBehind);
		// The menu is added first, so it is drawn under the content and the content sees touches
		// first.
		addView(viewBehind, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
		addView(viewAbove, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
	}

	/** Puts the menu under the activity's content, which then slides over it */
	public void attachToActivity(Activity activity, int slideStyle) {
		// SLIDING_CONTENT is the only style.
		if (slideStyle != SLIDING_CONTENT) {
			throw new IllegalArgumentException("slideStyle must be SLIDING_CONTENT");
		}
		// A menu already in a parent cannot be moved under another activity.
		if (getParent() != null) {
			throw new IllegalStateException("This SlidingMenu is already attached");
		}
		ViewGroup contentParent = (ViewGroup) activity.findViewById(android.R.id.content);
		// Takes the layout set by setContentView(), so this must run after it.
		View content = contentParent.getChildAt(0);
		contentParent.removeView(content);
		contentParent.addView(this);
		viewAbove.setContent(content);
	}

	public void setMenu(int res) {
		// With no parent, the menu layout's own root params are dropped; CustomViewBehind sizes
		// it.
		viewBehind.setContent(LayoutInflater.from(getContext()).inflate(res, null));
	}

	public View getMenu() {
		return viewBehind.getContent();
	}

	public void setMode(int mode) {
		if (mode != LEFT && mode != RIGHT) {
			throw new IllegalArgumentException("mode must be LEFT or RIGHT");
		}
		viewBehind.setMode(mode);
		// Relaying out the content re-scrolls it to the side of the new mode (onLayout calls
		// scrollTo).
		viewAbove.requestLayout();
	}

	public void setTouchModeAbove(int touchMode) {
		viewAbove.setTouchMode(touchMode);
	}

	/** Width of the content left in sight while the menu shows */
	public void setBehindOffsetRes(int resId) {
		// A dimension resource, read in pixels.
		viewBehind.setWidthOffset(getContext().getResources().getDimensionPixelSize(resId));
	}

	public void setShadowDrawable(int resId) {
		viewAbove.setShadowDrawable(getContext().getResources().getDrawable(resId));
	}

	public void setShadowWidthRes(int resId) {
		viewAbove.setShadowWidth(getContext().getResources().getDimensionPixelSize(resId));
	}

	/** How dark the menu is while it is covered: 0 no fade, 1 black */
	public void setFadeDegree(float degree) {
		if (degree < 0 || degree > 1) {
			throw new IllegalArgumentException("The fade degree must be between 0 and 1");
		}
		viewAbove.setFadeDegree(degree);
	}

	public void setOnOpenListener(OnOpenListener listener) {
		viewAbove.setOnOpenListener(listener);
	}

	public void setOnCloseListener(OnCloseListener listener) {
		viewAbove.setOnCloseListener(listener);
	}

	public boolean isMenuShowing() {
		return viewAbove.isOpen();
	}

	public void showMenu() {
		viewAbove.setOpen(true, true);
	}

	public void showContent() {
		viewAbove.setOpen(false, true);
	}

	public void toggle() {
		if (isMenuShowing()) {
			showContent();
		} else {
			showMenu();
		}
	}
}
