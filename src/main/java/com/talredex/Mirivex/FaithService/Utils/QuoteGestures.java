/*
 * Turns taps and horizontal flings on a ViewFlipper of quotes into manual page changes, then
 * restarts the flipper's automatic cycling. A leftward fling shows the next child with the left
 * slide pair. A rightward fling shows the previous child with the right slide pair. A tap advances
 * with a fade. onDown clears a flag that onFling sets, and onSingleTapUp checks that flag so it
 * does not advance again after a handled fling. Every path that changes a page ends in
 * resetFlipper, which puts the fade pair back and restarts auto-flipping.
 */
package com.talredex.Mirivex.FaithService.Utils;

import android.app.Activity;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ViewFlipper;

import com.talredex.Mirivex.R;

public class QuoteGestures extends GestureDetector.SimpleOnGestureListener {
	/**
	 * Both limits are strict comparisons against 5, so a drag of 6 pixels at 6 pixels per second
	 * already counts as a swipe.
	 */
	private static final int SWIPE_MIN_DISTANCE = 5;
	private static final int SWIPE_THRESHOLD_VELOCITY = 5;
	private ViewFlipper quoteFlipper;
	private Animation rightin, rightout, leftin, leftout, fadein, fadeout;
	/**
	 * Shared between the callbacks of one gesture: false after onDown, true once onFling has
	 * acted.
	 */
	private boolean flingProcessed;
	
	public QuoteGestures(Activity activity, ViewFlipper quoteFlipper) {
		this.quoteFlipper = quoteFlipper;
		
		rightin = AnimationUtils.loadAnimation(activity, R.anim.slide_right_in);
		rightout = AnimationUtils.loadAnimation(activity, R.anim.slide_right_out); 
		leftin = AnimationUtils.loadAnimation(activity, R.anim.slide_left_in);
		leftout = AnimationUtils.loadAnimation(activity, R.anim.slide_left_out);
        fadein = AnimationUtils.loadAnimation(activity, R.anim.fadein);
        fadeout = AnimationUtils.loadAnimation(activity, R.anim.fadeout);
		
		// Only the four slide animations are forced to 500 ms; the fades keep the duration their
		// resources define.
		rightin.setDuration(500);
		leftin.setDuration(500);
		rightout.setDuration(500);
		leftout.setDuration(500);
	}
	
	private void resetFlipper() {
		quoteFlipper.setInAnimation(fadein);
		quoteFlipper.setOutAnimation(fadeout);
		// Stopping before starting restarts automatic flipping from this manual change rather than
		// leaving the old schedule running.
		quoteFlipper.stopFlipping();
		quoteFlipper.startFlipping();
	}
	
	@Override
	public boolean onSingleTapUp(MotionEvent e) {
		
		// The fades are installed before the flag check, so even a tap that is skipped leaves them
		// in place.
		quoteFlipper.setInAnimation(fadein);
		quoteFlipper.setOutAnimation(fadeout);
		if(!flingProcessed) {
			if(quoteFlipper.getChildCount() > 1) {
				quoteFlipper.showNext();
			}
			resetFlipper();
		}
		return false;
	}
	
	@Override
	public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX,
			float velocityY) {
		// A leftward drag, for example from x=300 to x=200, gives 100 > 5 and shows the next
		// child; vertical movement and velocity are ignored.
		if ((e1.getX() - e2.getX() > SWIPE_MIN_DISTANCE) && (Math.abs(velocityX) > SWIPE_THRESHOLD_VELOCITY)) {
            flingProcessed = true;
        	quoteFlipper.setInAnimation(leftin);
    		quoteFlipper.setOutAnimation(leftout);
    		if(quoteFlipper.getChildCount() > 1) {
    			quoteFlipper.showNext();
    		}
    		resetFlipper();
        	return false;
        }  else if ((e2.getX() - e1.getX() > SWIPE_MIN_DISTANCE) && (Math.abs(velocityX) > SWIPE_THRESHOLD_VELOCITY)) {
            // Mirror case: a rightward drag of more than 5 pixels steps back to the previous
            // child.
            flingProcessed = true;
        	quoteFlipper.setInAnimation(rightin);
    		quoteFlipper.setOutAnimation(rightout);
    		if(quoteFlipper.getChildCount() > 1) {
    			quoteFlipper.showPrevious();
    		}
    		resetFlipper();
        	return false;
        }
		// A fling too short or too slow in both directions changes nothing and leaves the flag
		// false.
		return false;
	}
	
	@Override
	public boolean onDown(MotionEvent e) {
		// Returning true keeps the detector reporting the rest of this gesture when the touch
		// handler returns its result.
		flingProcessed = false;
		return true;
	}
	
}
