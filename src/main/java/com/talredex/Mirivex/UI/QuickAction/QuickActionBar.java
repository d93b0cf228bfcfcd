/*
 * Shows a popup window that holds a vertical list of action items anchored to a view. The
 * constructor records the screen size, inflates the container, finds the two arrows, the row
 * container and the scroller, and installs a touch interceptor that dismisses on outside touches.
 * addActionItem only queues items, so it must be called before show. show rebuilds the rows from
 * the queue and measures the content. It then picks an x position and places the popup above or
 * below the anchor, whichever side has more room, capping the scroller height when the content
 * does not fit. Finally it points the arrow at the anchor's centre and displays the window.
 */
package com.talredex.Mirivex.UI.QuickAction;

import android.content.Context;
import android.graphics.Rect;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.ScrollView;
import android.widget.TextView;

import com.talredex.Mirivex.R;

import java.util.ArrayList;

public class QuickActionBar extends PopupWindow {

	private View anchor;
	private ImageView imgArrowUp;
	private ImageView imgArrowDown;
	private LayoutInflater inflater;
	private ViewGroup groupContainer;
	private ViewGroup containerView;
	private ScrollView scroller;
	private Context context;

	private int screenWidth;
	private int screenHeight;
	/**
	 * Items persist across shows; their row views are recreated from this list on every show.
	 */
	private ArrayList<ActionItem> actionList = new ArrayList<ActionItem>();

	/**
	 * Constructor for default vertical layout
	 * 
	 * @param anchor
	 *            The view on which the popup window must be anchored
	 */
	public QuickActionBar(View anchor) {
		super(anchor.getContext());
		this.anchor = anchor;
		this.context = anchor.getContext();
		WindowManager windowManager = (WindowManager) this.context.getSystemService(Context.WINDOW_SERVICE);
		// Screen size is read only here, so a display change after construction is not reflected
		// in placement.
		this.screenWidth = windowManager.getDefaultDisplay().getWidth();
		this.screenHeight = windowManager.getDefaultDisplay().getHeight();
		inflater = (LayoutInflater) this.context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		containerView = (ViewGroup) inflater.inflate(R.layout.ui_quickaction_quickactionbar_quickactionvertical_popup, null);
		imgArrowUp = (ImageView) containerView.findViewById(R.id.ui_quickaction_actionpopup_arrow_up);
		imgArrowDown = (ImageView) containerView.findViewById(R.id.ui_quickaction_actionpopup_arrow_down);
		groupContainer = (ViewGroup) containerView.findViewById(R.id.ui_quickaction_actionpopup_tracks);
		scroller = (ScrollView) containerView.findViewById(R.id.ui_quickaction_actionpopup_scroller);
		setTouchInterceptor(new View.OnTouchListener() {
			public boolean onTouch(View v, MotionEvent event) {
				// Consuming the outside touch after dismissing keeps it from acting further; all
				// other touches return false and reach the popup normally.
				if (event.getAction() == MotionEvent.ACTION_OUTSIDE) {
					QuickActionBar.this.dismiss();
					return true;
				}
				return false;
			}
		});
	}

	/**
	 * Adds a normal action item to the popup window
	 * 
	 * @param action
	 */
	public void addActionItem(ActionItem action) {
		actionList.add(action);
	}

	/**
	 * Shows the popup window
	 */
	public void show() {
		// A non-null background lets PopupWindow react to outside touches and the back key.
		setBackgroundDrawable(new BitmapDrawable());
		setWidth(ViewGroup.LayoutParams.WRAP_CONTENT);
		setHeight(ViewGroup.LayoutParams.WRAP_CONTENT);
		setTouchable(true);
		setFocusable(true);
		setOutsideTouchable(true);
		setContentView(containerView);
		int xPos, yPos;
		int[] location = new int[2];
		this.anchor.getLocationOnScreen(location);
		Rect anchorRect = new Rect(location[0], location[1], location[0] + this.anchor.getWidth(), location[1] + this.anchor.getHeight());
		// Clearing first keeps repeated show calls from stacking duplicate rows.
		groupContainer.removeAllViews();
		createActionList();
		containerView.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT));
		containerView.measure(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
		int rootHeight = containerView.getMeasuredHeight();
		// For x: if the popup would run past the right edge, its right edge is aligned with the
		// anchor's (screen 1080, anchor left 900 width 100, popup 300 gives x 700); if the anchor
		// is wider, the popup is centred on it; otherwise it starts at the anchor's left.
		int rootWidth = containerView.getMeasuredWidth();
		// automatically get X coord of popup (top left)
		if ((anchorRect.left + rootWidth) > screenWidth)
			xPos = anchorRect.left - (rootWidth - this.anchor.getWidth());
		else if (this.anchor.getWidth() > rootWidth)
			xPos = anchorRect.centerX() - (rootWidth / 2);
		else
			xPos = anchorRect.left;
		int dyTop = anchorRect.top;
		int dyBottom = screenHeight - anchorRect.bottom;
		// The popup goes above only when there is strictly more space above than below; ties go
		// below.
		boolean onTop = (dyTop > dyBottom) ? true : false;
		if (onTop) {
			// Too tall to fit above, the popup is pinned near the top and the scroller is
			// shortened: anchor top 400, height 100, content 600 gives y 15 and scroller height
			// 300.
			if (rootHeight > dyTop) {
				yPos = 15;
				ViewGroup.LayoutParams l = scroller.getLayoutParams();
				l.height = dyTop - this.anchor.getHeight();
			} else {
				yPos = anchorRect.top - rootHeight;
			}
		} else {
			// Below the anchor the popup starts at its bottom edge; with screen height 1920 and
			// anchor bottom 1500, content taller than 420 gets a 420-high scroller.
			yPos = anchorRect.bottom;
			if (rootHeight > dyBottom) {
				ViewGroup.LayoutParams l = scroller.getLayoutParams();
				l.height = dyBottom;
			}
		}
		// The x offset is the anchor's centre relative to the popup's left edge, so the arrow
		// lines up with the anchor; the down arrow is used when the popup sits above.
		showArrow(((onTop) ? R.id.ui_quickaction_actionpopup_arrow_down : R.id.ui_quickaction_actionpopup_arrow_up), anchorRect.centerX() - xPos);
		showAtLocation(this.anchor, Gravity.NO_GRAVITY, xPos, yPos);
	}

	/**
	 * Creates the action list
	 */
	private void createActionList() {
		View view;
		String title;
		Drawable icon;
		View.OnClickListener listener;
		for (ActionItem action : actionList) {
			title = action.getTitle();
			icon = action.getIcon();
			listener = action.getListener();
			// Separators get no listener and are left unfocusable and unclickable; only real items
			// are made focusable and clickable.
			if (!action.isSeperator()) {
				view = getActionItem(title, icon, listener);
				view.setFocusable(true);
				view.setClickable(true);
			} else {
				view = getActionSeperator(title);
			}
			groupContainer.addView(view);
		}
	}

	/**
	 * Get action item {@link View}
	 * 
	 * @param title
	 *            action item title
	 * @param icon
	 *            {@link Drawable} action item icon
	 * @param listener
	 *            {@link View.OnClickListener} action item listener
	 * @return action item {@link View}
	 */
	private View getActionItem(String title, Drawable icon, View.OnClickListener listener) {
		LinearLayout container = (LinearLayout) inflater.inflate(R.layout.ui_quickaction_quickactionbar_actionitem, null);
		ImageView img = (ImageView) container.findViewById(R.id.ui_quickaction_item_icon);
		TextView text = (TextView) container.findViewById(R.id.ui_quickaction_item_title);
		// Null arguments leave the inflated layout's defaults in place.
		if (icon != null) {
			img.setImageDrawable(icon);
		}
		if (title != null) {
			text.setText(title);
		}
		if (listener != null) {
			container.setOnClickListener(listener);
		}
		return container;
	}

	/**
	 * Get action seperator {@link View}
	 * 
	 * @param title
	 *            {@link String} action item title or null
	 * @return action seperator {@link View}
	 */
	private View getActionSeperator(String title) {
		LinearLayout container = (LinearLayout) inflater.inflate(R.layout.ui_quickaction_quickactionbar_actionitem_seperator, null);
		TextView text = (TextView) container.findViewById(R.id.ui_quickaction_itemseperator_title);
		if (title != null) {
			text.setText(title);
		}
		return container;
	}

	/**
	 * Show arrow
	 * 
	 * @param whichArrow
	 *            arrow type resource id
	 * @param requestedX
	 *            distance from left screen
	 */
	private void showArrow(int whichArrow, int requestedX) {
		final View showArrow = (whichArrow == R.id.ui_quickaction_actionpopup_arrow_up) ? imgArrowUp : imgArrowDown;
		final View hideArrow = (whichArrow == R.id.ui_quickaction_actionpopup_arrow_up) ? imgArrowDown : imgArrowUp;
		// The up arrow's width, measured during show, is used for both arrows; a requestedX of 150
		// with width 40 gives a left margin of 130, centring the arrow.
		final int arrowWidth = imgArrowUp.getMeasuredWidth();
		showArrow.setVisibility(View.VISIBLE);
		ViewGroup.MarginLayoutParams param = (ViewGroup.MarginLayoutParams) showArrow.getLayoutParams();
		param.leftMargin = requestedX - arrowWidth / 2;
		// INVISIBLE rather than GONE keeps the hidden arrow's space, so the popup's measured
		// height does not change.
		hideArrow.setVisibility(View.INVISIBLE);
	}
}
