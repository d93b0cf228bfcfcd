// Stands in for the Android support library (android.support.design.widget.Snackbar): a message bar at the bottom of the screen.
package android.support.design.widget;

import android.content.Context;
import android.graphics.Color;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewParent;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;

public final class Snackbar {
    public static final int LENGTH_INDEFINITE = -2;
    public static final int LENGTH_SHORT = -1;
    public static final int LENGTH_LONG = 0;

    private final ViewGroup mParent;
    private final LinearLayout mView;
    private final Button mAction;
    private int mDuration;
    private final Runnable mDismiss = this::dismiss;

    private Snackbar(ViewGroup parent, CharSequence text, int duration) {
        mParent = parent;
        mDuration = duration;
        Context context = parent.getContext();
        float density = context.getResources().getDisplayMetrics().density;
        int padding = (int) (12 * density);
        mView = new LinearLayout(context);
        mView.setOrientation(LinearLayout.HORIZONTAL);
        mView.setGravity(Gravity.CENTER_VERTICAL);
        mView.setBackgroundColor(0xFF323232);
        mView.setPadding(padding * 2, padding, padding, padding);
        TextView message = new TextView(context);
        message.setId(android.support.design.R.id.snackbar_text);
        message.setTextColor(Color.WHITE);
        message.setText(text);
        mView.addView(message, new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.WRAP_CONTENT, 1f));
        mAction = new Button(context);
        mAction.setVisibility(View.GONE);
        mAction.setBackgroundColor(Color.TRANSPARENT);
        mView.addView(mAction, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT));
    }

    /** Shows in the screen's content frame above {@code view}, or the outermost FrameLayout on the way up. */
    public static Snackbar make(View view, CharSequence text, int duration) {
        // Unlike the support library, this stub does not prefer a CoordinatorLayout on the way up;
        // only FrameLayouts are considered.
        ViewGroup fallback = null;
        View current = view;
        while (current != null) {
            if (current instanceof FrameLayout) {
                if (current.getId() == android.R.id.content) {
                    fallback = (ViewGroup) current;
                    break;
                }
                fallback = (ViewGroup) current;
            }
            ViewParent parent = current.getParent();
            current = parent instanceof View ? (View) parent : null;
        }
        if (fallback == null) {
            throw new IllegalArgumentException("No suitable parent found from the given view. Please provide a valid view.");
        }
        return new Snackbar(fallback, text, duration);
    }

    public Snackbar setDuration(int duration) {
        mDuration = duration;
        return this;
    }

    public Snackbar setAction(CharSequence text, final View.OnClickListener listener) {
        mAction.setText(text);
        mAction.setVisibility(View.VISIBLE);
        mAction.setOnClickListener(v -> {
            listener.onClick(v);
            dismiss();
        });
        return this;
    }

    public Snackbar setActionTextColor(int color) {
        mAction.setTextColor(color);
        return this;
    }

    public View getView() {
        return mView;
    }

    public void show() {
        // Adds the bar at once, with no animation and no queue, so two snackbars can be on screen
        // together. The support library shows one at a time.
        if (mView.getParent() == null) {
            mParent.addView(mView, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                    ViewGroup.LayoutParams.WRAP_CONTENT, Gravity.BOTTOM));
        }
        mView.removeCallbacks(mDismiss);
        if (mDuration != LENGTH_INDEFINITE) {
            mView.postDelayed(mDismiss, mDuration == LENGTH_LONG ? 2750 : 1500);
        }
    }

    public void dismiss() {
        mView.removeCallbacks(mDismiss);
        if (mView.getParent() != null) {
            mParent.removeView(mView);
        }
    }

    public boolean isShown() {
        return mView.getParent() != null;
    }
}
