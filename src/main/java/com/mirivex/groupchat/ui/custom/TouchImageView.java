/*
 * Adds pinch zoom and one-finger panning to an ImageView by taking over its image matrix. The
 * first pinch copies the matrix produced by the current scale type and switches the view to
 * MATRIX. Later pinches and drags post-scale or post-translate that same mMatrix, while mScale
 * tracks the total zoom. Zooming back to about 1 restores the saved scale type. A one-finger touch
 * that stays within the touch slop ends in performClick.
 */
package com.mirivex.groupchat.ui.custom;

import android.content.Context;
import android.graphics.Matrix;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.ScaleGestureDetector;
import android.view.ViewConfiguration;
import android.widget.ImageView;

/**
 * ImageView that zooms with a pinch (up to three times) and pans while zoomed. A tap still clicks it.
 */
public class TouchImageView extends ImageView {

    private static final float MAX_SCALE = 3f;

    private final Matrix mMatrix = new Matrix();
    private final ScaleGestureDetector mScaleDetector;
    /**
     * The distance in pixels a finger may drift before the touch counts as a drag rather than a
     * tap.
     */
    private final int mTouchSlop;
    /**
     * The scale type in use before the first pinch, restored by resetZoom; it stays null until a
     * pinch has happened.
     */
    private ScaleType mFitScaleType;
    private float mScale = 1f;
    private float mLastX, mLastY, mDownX, mDownY;
    private boolean mMoved;

    public TouchImageView(Context context) {
        this(context, null);
    }

    public TouchImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
        mTouchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
        mScaleDetector = new ScaleGestureDetector(context, new ScaleGestureDetector.SimpleOnScaleGestureListener() {
            @Override
            public boolean onScale(ScaleGestureDetector detector) {
                if (getScaleType() != ScaleType.MATRIX) {
                    // start from the picture as the normal scale type shows it
                    mFitScaleType = getScaleType();
                    mMatrix.set(getImageMatrix());
                    setScaleType(ScaleType.MATRIX);
                }
                // Clamps the step so mScale stays within 1..MAX_SCALE. At mScale 2.5, a detector
                // factor of 1.5 is cut to 3/2.5 = 1.2, giving exactly 3.
                float factor = Math.max(1f / mScale, Math.min(detector.getScaleFactor(), MAX_SCALE / mScale));
                mScale *= factor;
                mMatrix.postScale(factor, factor, detector.getFocusX(), detector.getFocusY());
                // The 1.01 margin absorbs float drift, so pinching back out snaps to the unzoomed
                // picture instead of leaving a matrix just above 1.
                if (mScale <= 1.01f) {
                    resetZoom();
                } else {
                    setImageMatrix(mMatrix);
                }
                return true;
            }
        });
    }

    /**
     * Shows the whole picture again.
     */
    private void resetZoom() {
        mScale = 1f;
        // The matrix is emptied so the next pinch copies a fresh one from the restored scale type.
        mMatrix.reset();
        if (mFitScaleType != null) {
            setScaleType(mFitScaleType);
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // Every event goes to the scale detector first, so a pinch is tracked even while the
        // switch below sees its events as moves.
        mScaleDetector.onTouchEvent(event);
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                mDownX = mLastX = event.getX();
                mDownY = mLastY = event.getY();
                mMoved = false;
                break;
            case MotionEvent.ACTION_MOVE:
                if (Math.abs(event.getX() - mDownX) > mTouchSlop || Math.abs(event.getY() - mDownY) > mTouchSlop) {
                    mMoved = true;
                }
                // Panning is skipped while a pinch is in progress. mLastX/mLastY still update, so
                // the pan resumes later without a jump.
                if (mScale > 1f && !mScaleDetector.isInProgress()) {
                    mMatrix.postTranslate(event.getX() - mLastX, event.getY() - mLastY);
                    setImageMatrix(mMatrix);
                }
                mLastX = event.getX();
                mLastY = event.getY();
                break;
            case MotionEvent.ACTION_POINTER_DOWN:
                // A second finger means a pinch, which must not end in a click.
                mMoved = true;
                break;
            case MotionEvent.ACTION_UP:
                if (!mMoved) {
                    performClick();
                }
                break;
        }
        // keep a pager from taking the gesture while the picture is zoomed
        if (getParent() != null) {
            getParent().requestDisallowInterceptTouchEvent(mScale > 1f);
        }
        // Consuming every event keeps the rest of the gesture, including MOVE and UP, coming to
        // this view.
        return true;
    }
}
