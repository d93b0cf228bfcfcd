/*
 * Touch hook on a RecyclerView that reports taps and long presses on rows to a ClickListener,
 * passing the row view and its adapter position. A GestureDetector sorts the stream of touch
 * events: long presses call back from inside the detector, while taps are seen in
 * onInterceptTouchEvent when the detector reports a single tap up. It never intercepts, so the
 * RecyclerView keeps scrolling and handling touches as usual.
 */
package com.talredex.Mirivex.Notifications.Activity;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;

/**
 * Turns taps and long presses on RecyclerView rows into ClickListener calls
 */
public class RecyclerTouchListener implements RecyclerView.OnItemTouchListener {

	public interface ClickListener {
		void onClick(View view, int position);

		void onLongClick(View view, int position);
	}

	private GestureDetector gestureDetector;
	private ClickListener clickListener;

	public RecyclerTouchListener(Context context, final RecyclerView recyclerView, final ClickListener clickListener) {
		this.clickListener = clickListener;
		gestureDetector = new GestureDetector(context, new GestureDetector.SimpleOnGestureListener() {
			@Override
			public boolean onSingleTapUp(MotionEvent e) {
				// Returning true makes gestureDetector.onTouchEvent return true on the up event of
				// a tap, which onInterceptTouchEvent uses as its tap signal.
				return true;
			}

			@Override
			public void onLongPress(MotionEvent e) {
				// The press location picks the row; a press on empty space finds no child and
				// reports nothing.
				View child = recyclerView.findChildViewUnder(e.getX(), e.getY());
				if (child != null && clickListener != null) {
					// The position can be RecyclerView.NO_POSITION (-1) if the row is no longer
					// bound to adapter data.
					clickListener.onLongClick(child, recyclerView.getChildAdapterPosition(child));
				}
			}
		});
	}

	@Override
	public boolean onInterceptTouchEvent(RecyclerView rv, MotionEvent e) {
		View child = rv.findChildViewUnder(e.getX(), e.getY());
		if (child != null && clickListener != null && gestureDetector.onTouchEvent(e)) {
			clickListener.onClick(child, rv.getChildAdapterPosition(child));
		}
		// Always returns false so no event is taken from the RecyclerView; this listener only
		// watches.
		return false;
	}

	@Override
	public void onTouchEvent(RecyclerView rv, MotionEvent e) {
	}

	@Override
	public void onRequestDisallowInterceptTouchEvent(boolean disallowIntercept) {
	}
}
