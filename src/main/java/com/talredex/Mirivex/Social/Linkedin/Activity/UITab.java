/*
 * Builds one tab of a LinkedIn tab strip: an inflated view with a background image and a title,
 * whose width animates between minWidth and maxWidth. Clicks on the tab view or its title go to an
 * OnTabItemSelectionListener, and both views are tagged with the title. setExpanded and
 * setCollapsed each set both flags, restyle the title and start an 800 ms DropDownAnim; a full
 * collapse tints the background gray. setHeight must run before setBgImage, because tabHeight
 * sizes the cropped bitmaps.
 */
package com.talredex.Mirivex.Social.Linkedin.Activity;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.PorterDuff;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.Transformation;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.talredex.Mirivex.ApplicationController.ApplicationController;
import com.talredex.Mirivex.R;
import com.talredex.Mirivex.Social.Linkedin.Fragments.UIFragment;
import com.talredex.Mirivex.Utils.Utils;

public class UITab implements View.OnClickListener {
	private String title;
	private TextView textview;
	private ImageView bgView;

	private UIFragment.OnTabItemSelectionListener listener;

	private Drawable expandBg;
	private Drawable collapseBg;

	private View view;
	private DropDownAnim expandAnim;
	private DropDownAnim collapseAnim;
	private Context context;
	private boolean isExpanded;
	private boolean isCollapsed;
	private int minWidth;
	private int maxWidth;
	/**
	 * Converts 20 dp to pixels when the object is built (density 2.0 gives 40), so
	 * ApplicationController.density must already be set before any UITab is created.
	 */
	private final int DIP20 = (int) (20 * ApplicationController.density);
	private boolean isLeft;
	private int tabHeight;

	public UITab(Context context) {
	}

	/**
	 * context is assigned before addView because inflation needs it; the widths are only read
	 * later by setBgImage and the animations.
	 */
	public UITab(Context context, String title, int minWidth, int maxWidth) {
		this.context = context;
		this.title = title;
		addView(title);
		this.minWidth = minWidth;
		this.maxWidth = maxWidth;
	}

	public void setOnTabItemListener(UIFragment.OnTabItemSelectionListener listener) {
		this.listener = listener;
	}

	/**
	 * Both the tab view and its title are tagged with the title, so whichever one is clicked, the
	 * listener can read the tab's title from getTag().
	 */
	public void addView(String title) {
		LayoutInflater inflater = (LayoutInflater) (context)
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		view = inflater.inflate(R.layout.linkedin_ui_fragment, null);
		bgView = (ImageView) view.findViewById(R.id.linkedin_ui_background);
		view.setOnClickListener(this);
		view.setTag(title);
		textview = (TextView) view.findViewById(R.id.linkedin_ui_title);
		textview.setBackgroundDrawable(Utils.getLinkedinTab(context, "linkedin_tab_color", "linkedin_border_color"));

		textview.setPadding(0, 0, 0, 0);
		textview.setOnClickListener(this);
		textview.setText(title);
		textview.setTag(title);
	}

	public String getTitle() {
		return title;
	}

	public View getView() {
		return view;
	}

	public boolean isExpanded() {
		return isExpanded;
	}

	/**
	 * Crops the top-left of each source bitmap, maxWidth by tabHeight for the expanded image and
	 * minWidth by tabHeight for the collapsed one. Drawables other than BitmapDrawable throw
	 * ClassCastException. A zero tabHeight, or a source smaller than the crop, makes
	 * Bitmap.createBitmap throw IllegalArgumentException.
	 */
	public void setBgImage(Drawable expandBg, Drawable collapseBg) {
		BitmapDrawable d = (BitmapDrawable) expandBg;
		Bitmap ret = Bitmap.createBitmap(d.getBitmap(), 0, 0, maxWidth,
				tabHeight);
		this.expandBg = new BitmapDrawable(context.getResources(), ret);

		BitmapDrawable d2 = (BitmapDrawable) collapseBg;
		Bitmap ret2 = Bitmap.createBitmap(d2.getBitmap(), 0, 0, minWidth,
				tabHeight);
		Drawable collapseBg_tmp = new BitmapDrawable(context.getResources(),
				ret2);

		// The collapsed image is darkened by multiplying it with line_gray.
		collapseBg_tmp.setColorFilter(context.getResources().getColor(
				R.color.line_gray), PorterDuff.Mode.MULTIPLY);

		this.collapseBg = collapseBg_tmp;
	}

	/**
	 * setExpanded(false) delegates to setCollapsed(true), and setCollapsed(false) delegates to
	 * setExpanded(true). The delegated call always takes its own first branch, so the two never
	 * bounce back and forth.
	 */
	public void setExpanded(boolean isExpand) {
		isExpanded = isExpand;
		isCollapsed = !isExpanded;
		if (isExpand) {
			// Removes the gray filter that DropDownAnim applies at the end of a collapse.
			bgView.setColorFilter(null);

			bgView.setImageDrawable(expandBg);

			textview.setBackgroundDrawable((Utils.getLinkedinTab(context,
					"tab_bg_color", "linkedin_border_color")));
			int p = Utils.dipConverter(context, 7);

			textview.setPadding(p, p, p, 0);

			// The cast assumes the title sits in a RelativeLayout inside linkedin_ui_fragment.
			RelativeLayout.LayoutParams l = (RelativeLayout.LayoutParams) textview.getLayoutParams();
			if (isLeft) {
				l.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
				l.leftMargin = DIP20;
			} else {
				l.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
				l.leftMargin = DIP20;
			}
			// Each animation is created once with the constructor's widths and then reused on
			// every toggle.
			if (expandAnim == null) {
				expandAnim = new DropDownAnim(view, minWidth, maxWidth, true);
				expandAnim.setDuration(800);
			}

			view.startAnimation(expandAnim);

			Log.d("UITab", "Expanding view " + title);
		} else {
			// Collapse
			setCollapsed(!isExpand);
		}
	}

	public boolean isCollapsed() {
		return isCollapsed;
	}

	public void setCollapsed(boolean isCollapse) {
		this.isCollapsed = isCollapse;
		this.isExpanded = !isCollapse;
		if (isCollapse) {

			textview.setBackgroundDrawable(null);
			textview.setPadding(0, 0, 0, 0);
			RelativeLayout.LayoutParams l = (RelativeLayout.LayoutParams) textview.getLayoutParams();
			l.addRule(RelativeLayout.CENTER_IN_PARENT);
			l.leftMargin = 0;
			l.rightMargin = 0;

			if (collapseAnim == null) {
				collapseAnim = new DropDownAnim(view, minWidth, maxWidth, false);
				collapseAnim.setDuration(800);
				bgView.setImageDrawable(expandBg);
			}
			view.startAnimation(collapseAnim);
			Log.d("UITab", "Collapsing view " + title);
		} else {
			// Expand
			setExpanded(!isCollapse);
		}
	}

	@Override
	public void onClick(View v) {
		if (listener != null) {
			listener.onTabItemClicked(v);
		}
	}

	public void setBorder(boolean value) {
	}

	public void setAligmentLeft(boolean value) {
		this.isLeft = value;

	}

	/**
	 * Animates the view's LayoutParams width between the two widths given; down selects the
	 * direction.
	 */
	private class DropDownAnim extends Animation {
		private final int targetHeight;
		private final View view;
		private final int startHeight;
		private int deltaHeight;
		private final boolean down;

		public DropDownAnim(View view, int startWidth, int targetWidth,
				boolean down) {
			this.view = view;
			this.startHeight = startWidth;
			this.targetHeight = targetWidth;
			this.deltaHeight = targetWidth - startWidth;
			this.down = down;
		}

		@Override
		protected void applyTransformation(float interpolatedTime, Transformation t) {
			int newHeight = 0;
			if (down) {
				// Growing: with minWidth 100 and maxWidth 300, interpolatedTime 0.5 gives 100 +
				// 200 × 0.5 = 200.
				newHeight = (int) (startHeight + deltaHeight * interpolatedTime);
			} else {
				// Shrinking runs the same range backwards: time 0 gives 300 and time 1 gives 100,
				// and the gray filter is applied only at time 1.
				newHeight = (int) (startHeight + deltaHeight * (1 - interpolatedTime));
				if (interpolatedTime == 1) {
					// grey out the background when fully collapsed
					bgView.setColorFilter(
							context.getResources()
									.getColor(R.color.line_gray),
							PorterDuff.Mode.MULTIPLY);
				}
			}
			// The cast requires the tab view's parent to be a LinearLayout.
			LinearLayout.LayoutParams l = (LinearLayout.LayoutParams) view
					.getLayoutParams();
			l.width = newHeight;
			view.setLayoutParams(l);
			view.requestLayout();
		}

		@Override
		public boolean willChangeBounds() {
			return true;
		}
	}

	public void setHeight(int height) {
		this.tabHeight = height;
	}
}
