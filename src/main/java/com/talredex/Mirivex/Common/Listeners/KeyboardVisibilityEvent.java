/*
 * Detects the soft keyboard on every global layout by comparing the activity root view's height
 * with the visible window frame, and calls the listener only when the open or closed state
 * changes. The layout listener is never removed here.
 */
package com.talredex.Mirivex.Common.Listeners;

import android.app.Activity;
import android.graphics.Rect;
import android.view.View;
import android.view.ViewTreeObserver;

/**
 * Reports when the soft keyboard opens or closes in an activity
 */
public class KeyboardVisibilityEvent {

	private static final double KEYBOARD_MIN_HEIGHT_RATIO = 0.15;

	public interface KeyboardVisibilityEventListener {
		void onVisibilityChanged(boolean isOpen);
	}

	public static void setEventListener(Activity activity, final KeyboardVisibilityEventListener listener) {
		final View root = activity.getWindow().getDecorView().getRootView();
		root.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
			private final Rect r = new Rect();
			// Starts closed, so no callback fires until the keyboard first opens.
			private boolean wasOpened = false;

			@Override
			public void onGlobalLayout() {
				root.getWindowVisibleDisplayFrame(r);
				int screenHeight = root.getHeight();
				int heightDiff = screenHeight - r.height();
				// Counts as open when more than 15% of the root height is hidden: on a 2000 px
				// root, a 1600 px visible frame gives a difference of 400, which exceeds 300. A
				// root that is not yet laid out, with height 0, counts as closed.
				boolean isOpen = screenHeight > 0 && heightDiff > screenHeight * KEYBOARD_MIN_HEIGHT_RATIO;
				if (isOpen == wasOpened)
					return;
				wasOpened = isOpen;
				listener.onVisibilityChanged(isOpen);
			}
		});
	}
}
