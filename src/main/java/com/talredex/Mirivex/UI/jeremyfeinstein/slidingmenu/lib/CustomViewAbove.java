/*
 * Slides the content aside by scrolling itself horizontally: scrollX is 0 when closed and minus or
 * plus the behind width when open, minus for a left menu. setOpen changes the state, tells the
 * listeners, then jumps to the target or starts the Scroller, which computeScroll steps each
 * frame. onInterceptTouchEvent decides when to take a gesture from the content. onTouchEvent then
 * drags scrollX between the closed and open limits and, on release, settles by fling direction or
 * by whether the drag passed the halfway point. CustomViewBehind supplies the menu's side and
 * width, and its visibility follows scrollX.
 */
package com.talredex.Mirivex.UI.jeremyfeinstein.slidingmenu.lib;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.drawable.Drawable;
import android.util.TypedValue;
import android.view.MotionEvent;
import android.view.VelocityTracker;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;
import android.view.animation.DecelerateInterpolator;
import android.widget.Scroller;

/**
 * Holds the content over the menu and slides it aside (by scrolling itself) to
 * show the menu: animated by setOpen() or dragged by the user. It draws the
 * shadow at the content's edge and darkens the menu while it is covered.
 */
public class CustomViewAbove extends ViewGroup {

	/** Width of the edge from which a drag opens the menu in TOUCHMODE_MARGIN */
	private static final int MARGIN_THRESHOLD_DIP = 48;
	/**
	 * Upper limit of an animated slide, in milliseconds.
	 */
	private static final int MAX_SETTLE_DURATION = 600;

	private final CustomViewBehind viewBehind;
	private final Scroller scroller;
	/**
	 * Pixels the finger must move sideways before a gesture counts as a drag.
	 */
	private final int touchSlop;
	/**
	 * Release speed in pixels per second above which a drag counts as a fling.
	 */
	private final int minimumVelocity;
	/**
	 * The 48dp edge band in pixels; at density 2 it is 96px.
	 */
	private final int marginThreshold;
	private final Paint fadePaint = new Paint();

	private View content;
	private VelocityTracker velocityTracker;
	private boolean isOpen;
	private boolean isBeingDragged;
	/**
	 * Set on ACTION_DOWN when the touch point may not start a drag; it blocks interception for the
	 * rest of that gesture.
	 */
	private boolean isUnableToDrag;
	/**
	 * The down position, used for the touch-slop test.
	 */
	private float initialMotionX;
	/**
	 * The previous x, used for the per-move scroll delta.
	 */
	private float lastMotionX;
	private int touchMode = SlidingMenu.TOUCHMODE_MARGIN;

	private Drawable shadowDrawable;
	private int shadowWidth;
	private float fadeDegree;

	private SlidingMenu.OnOpenListener openListener;
	private SlidingMenu.OnCloseListener closeListener;

	public CustomViewAbove(Context context, CustomViewBehind viewBehind) {
		super(context);
		this.viewBehind = viewBehind;
		scroller = new Scroller(context, new DecelerateInterpolator());
		ViewConfiguration configuration = ViewConfiguration.get(context);
		touchSlop = configuration.getScaledTouchSlop();
		minimumVelocity = configuration.getScaledMinimumFlingVelocity();
		marginThreshold = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, MARGIN_THRESHOLD_DIP,
				context.getResources().getDisplayMetrics());
		fadePaint.setColor(Color.BLACK);
	}

	public void setContent(View view) {
		// Removes the old content first, so this view holds only one child.
		if (content != null) {
			removeView(content);
		}
		content = view;
		addView(content);
	}

	public void setTouchMode(int touchMode) {
		this.touchMode = touchMode;
	}

	public void setShadowDrawable(Drawable shadowDrawable) {
		this.shadowDrawable = shadowDrawable;
		invalidate();
	}

	public void setShadowWidth(int shadowWidth) {
		this.shadowWidth = shadowWidth;
		invalidate();
	}

	public void setFadeDegree(float fadeDegree) {
		// Takes effect on the next draw, because no invalidate happens here.
		this.fadeDegree = fadeDegree;
	}

	public void setOnOpenListener(SlidingMenu.OnOpenListener openListener) {
		this.openListener = openListener;
	}

	public void setOnCloseListener(SlidingMenu.OnCloseListener closeListener) {
		this.closeListener = closeListener;
	}

	public boolean isOpen() {
		return isOpen;
	}

	/** Shows (open) or hides the menu; the listeners hear of a change of state */
	public void setOpen(boolean open, boolean animate) {
		// Listeners fire before any scrolling and only when the state changes; a repeated
		// setOpen(true) still scrolls back to the open position without notifying.
		boolean changed = open != isOpen;
		isOpen = open;
		if (changed) {
			if (open && openListener != null) {
				openListener.onOpen();
			} else if (!open && closeListener != null) {
				closeListener.onClose();
			}
		}
		int destX = getDestScrollX();
		int dx = destX - getScrollX();
		// Jumps at once when no animation is asked for, nothing needs to move, or the view is not
		// laid out yet (width 0); onLayout later puts it in place.
		if (!animate || dx == 0 || getWidth() == 0) {
			scroller.abortAnimation();
			scrollTo(destX, 0);
		} else {
			// Integer math with a 400px behind width: dx 100 gives 200+100=300ms, and a full dx of
			// 400 gives 600ms. The Math.max(1, …) prevents dividing by a zero width.
			int duration = Math.min(MAX_SETTLE_DURATION,
					200 + 400 * Math.abs(dx) / Math.max(1, viewBehind.getBehindWidth()));
			scroller.startScroll(getScrollX(), 0, dx, 0, duration);
			postInvalidateOnAnimation();
		}
	}

	private int getDestScrollX() {
		if (!isOpen) {
			return 0;
		}
		// A negative scroll moves the content right, exposing a left menu; a positive scroll
		// exposes a right one.
		return viewBehind.isLeft() ? -viewBehind.getBehindWidth() : viewBehind.getBehindWidth();
	}

	@Override
	public void scrollTo(int x, int y) {
		super.scrollTo(x, y);
		// The menu is hidden only when the content covers it completely.
		viewBehind.setVisibility(x == 0 ? INVISIBLE : VISIBLE);
	}

	@Override
	public void computeScroll() {
		// Each frame moves the content to the scroller's position and schedules the next frame
		// until the animation ends.
		if (!scroller.isFinished() && scroller.computeScrollOffset()) {
			scrollTo(scroller.getCurrX(), 0);
			postInvalidateOnAnimation();
		}
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		// Takes the size the parent offers, or 0 when the spec is UNSPECIFIED.
		int width = getDefaultSize(0, widthMeasureSpec);
		int height = getDefaultSize(0, heightMeasureSpec);
		setMeasuredDimension(width, height);
		if (content != null) {
			// The content always fills this view exactly; it slides by scrolling, never by
			// resizing.
			content.measure(MeasureSpec.makeMeasureSpec(width, MeasureSpec.EXACTLY),
					MeasureSpec.makeMeasureSpec(height, MeasureSpec.EXACTLY));
		}
	}

	@Override
	protected void onLayout(boolean changed, int l, int t, int r, int b) {
		if (content != null) {
			// The content stays at the origin; scrollX alone moves it.
			content.layout(0, 0, r - l, b - t);
		}
		// keep the content where the state puts it once the sizes are known
		if (!isBeingDragged && scroller.isFinished()) {
			// This would jump the content if it ran during a drag or an animation, so both are
			// skipped.
			scrollTo(getDestScrollX(), 0);
		}
	}

	/** Whether x (in this view) is on the part of the content in sight */
	private boolean isInContent(float x) {
		// Touch x is not shifted by the scroll. With a left menu and scrollX -300, the content
		// occupies x >= 300; with a right menu and scrollX 300, it occupies x <= width-300.
		return viewBehind.isLeft() ? x >= -getScrollX() : x <= getWidth() - getScrollX();
	}

	/**
	 * When open, only the visible strip of content can start a gesture. When closed, the touch
	 * mode decides, and a mode other than FULLSCREEN or MARGIN allows none.
	 */
	private boolean isTouchAllowed(float x) {
		if (isOpen) {
			return isInContent(x);
		}
		switch (touchMode) {
			case SlidingMenu.TOUCHMODE_FULLSCREEN:
				return true;
			case SlidingMenu.TOUCHMODE_MARGIN:
				// With a 96px band and a left menu, only x <= 96 qualifies; with a right menu,
				// only x >= width-96.
				return viewBehind.isLeft() ? x <= marginThreshold : x >= getWidth() - marginThreshold;
			default:
				return false;
		}
	}

	@Override
	public boolean onInterceptTouchEvent(MotionEvent ev) {
		float x = ev.getX();
		switch (ev.getActionMasked()) {
			case MotionEvent.ACTION_DOWN:
				initialMotionX = lastMotionX = x;
				isBeingDragged = false;
				// Stays set for the whole gesture; endDrag clears it on up or cancel.
				isUnableToDrag = !isTouchAllowed(x);
				// while the menu shows, the content only listens for the tap or drag that closes it
				return isOpen && !isUnableToDrag;
			case MotionEvent.ACTION_MOVE:
				// Once past the slop, returning true takes the gesture from the content, which
				// gets a cancel; lastMotionX restarts here so the drag does not jump by the slop.
				if (!isUnableToDrag && Math.abs(x - initialMotionX) > touchSlop) {
					isBeingDragged = true;
					lastMotionX = x;
				}
				break;
			case MotionEvent.ACTION_UP:
			case MotionEvent.ACTION_CANCEL:
				endDrag();
				break;
			default:
				break;
		}
		return isBeingDragged;
	}

	@Override
	public boolean onTouchEvent(MotionEvent ev) {
		float x = ev.getX();
		int action = ev.getActionMasked();
		// Returning false on a down outside the allowed area means the rest of that gesture is not
		// sent to this method.
		if (action == MotionEvent.ACTION_DOWN && !isTouchAllowed(x)) {
			return false;
		}
		// Created lazily for each gesture and recycled in endDrag.
		if (velocityTracker == null) {
			velocityTracker = VelocityTracker.obtain();
		}
		velocityTracker.addMovement(ev);

		switch (action) {
			case MotionEvent.ACTION_DOWN:
				// Stops a running slide so the finger catches the content where it is.
				scroller.abortAnimation();
				initialMotionX = lastMotionX = x;
				break;
			case MotionEvent.ACTION_MOVE:
				if (!isBeingDragged && Math.abs(x - initialMotionX) > touchSlop) {
					isBeingDragged = true;
				}
				if (isBeingDragged) {
					int behindWidth = viewBehind.getBehindWidth();
					int minX = viewBehind.isLeft() ? -behindWidth : 0;
					int maxX = viewBehind.isLeft() ? 0 : behindWidth;
					// Moving the finger right lowers scrollX, which moves the content right. With
					// a left menu 300 wide, the range is [-300, 0]: at -290, a 30px move right
					// gives -320, clamped to -300.
					int scrollX = (int) (getScrollX() + lastMotionX - x);
					scrollTo(Math.max(minX, Math.min(maxX, scrollX)), 0);
					lastMotionX = x;
				}
				break;
			case MotionEvent.ACTION_UP:
				if (isBeingDragged) {
					// Velocity in pixels per second.
					velocityTracker.computeCurrentVelocity(1000);
					float velocity = velocityTracker.getXVelocity();
					boolean open;
					if (Math.abs(velocity) > minimumVelocity) {
						// A fast enough fling decides the outcome by direction alone: rightward
						// opens a left menu, and leftward opens a right one.
						open = viewBehind.isLeft() ? velocity > 0 : velocity < 0;
					} else {
						// Otherwise the position decides: with a 300px menu, |scrollX| 160 opens
						// and 150 closes, because 300/2 is 150 and the test is strict.
						open = Math.abs(getScrollX()) > viewBehind.getBehindWidth() / 2;
					}
					setOpen(open, true);
				} else if (isOpen && isInContent(x)) {
					setOpen(false, true);
				}
				endDrag();
				break;
			case MotionEvent.ACTION_CANCEL:
				if (isBeingDragged) {
					// A cancelled drag returns to the state it started from.
					setOpen(isOpen, true);
				}
				endDrag();
				break;
			default:
				break;
		}
		// Claims the rest of any gesture that gets past the down check.
		return true;
	}

	private void endDrag() {
		isBeingDragged = false;
		isUnableToDrag = false;
		if (velocityTracker != null) {
			velocityTracker.recycle();
			velocityTracker = null;
		}
	}

	@Override
	protected void dispatchDraw(Canvas canvas) {
		// Shadow and fade are drawn after the children, over them, in scrolled coordinates, so x 0
		// is the content's edge.
		super.dispatchDraw(canvas);
		int width = getWidth();
		int height = getHeight();
		if (shadowDrawable != null && shadowWidth > 0) {
			if (viewBehind.isLeft()) {
				// The strip just outside the content's edge is seen only while the content is
				// scrolled aside.
				shadowDrawable.setBounds(-shadowWidth, 0, 0, height);
			} else {
				shadowDrawable.setBounds(width, 0, width + shadowWidth, height);
			}
			shadowDrawable.draw(canvas);
		}
		int behindWidth = viewBehind.getBehindWidth();
		if (fadeDegree > 0 && getScrollX() != 0 && behindWidth > 0) {
			// With fadeDegree 0.75, a 300px menu and scrollX -150, openPercent is 0.5 and alpha is
			// (int)95.625 = 95. The shade fades to 0 when fully open and nears 191 as the menu
			// closes.
			float openPercent = Math.min(1f, Math.abs(getScrollX()) / (float) behindWidth);
			fadePaint.setAlpha((int) (fadeDegree * 255 * (1 - openPercent)));
			if (viewBehind.isLeft()) {
				// Covers the exposed menu area, from the visible left edge (scrollX) to the
				// content edge (0).
				canvas.drawRect(getScrollX(), 0, 0, height, fadePaint);
			} else {
				canvas.drawRect(width, 0, width + getScrollX(), height, fadePaint);
			}
		}
	}
}
