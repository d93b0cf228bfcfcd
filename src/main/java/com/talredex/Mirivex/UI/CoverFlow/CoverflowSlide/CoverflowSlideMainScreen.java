/*
 * Extends the cover-flow screen with a SlidingMenu drawer. The constructor wraps the inherited
 * ButtonListener, so the top bar's list button toggles the drawer and every other click goes to
 * the cover flow's own handling. setView builds the parent screen, loads the sorted modules,
 * builds the drawer around them and opens it when the controller's slide flag is set. Closing the
 * drawer clears that flag. Back closes an open drawer before it leaves the screen.
 */
package com.talredex.Mirivex.UI.CoverFlow.CoverflowSlide;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.talredex.Mirivex.ActivityPicker;
import com.talredex.Mirivex.ApplicationController.ApplicationController;
import com.talredex.Mirivex.Config.Model.Module;
import com.talredex.Mirivex.UI.CoverFlow.CoverFlow.CoverflowMainScreen;
import com.talredex.Mirivex.UI.jeremyfeinstein.slidingmenu.lib.SlidingMenu;
import com.talredex.Mirivex.Utils.Utils;
import com.talredex.ui.R;

import java.util.ArrayList;
import java.util.List;

/**
 * The slide style: the cover flow with a drawer on the left that lists the
 * modules in list order. The list icon of the top bar opens and closes the
 * drawer; the drawer opens again on return when a module was opened from it.
 */
public class CoverflowSlideMainScreen extends CoverflowMainScreen {

	/**
	 * Created in initSlideList, so it is null until setView runs.
	 */
	private SlidingMenu menu;
	/**
	 * The modules both the drawer's list fragment and its adapter display; filled in setView
	 * before the drawer is built.
	 */
	private ArrayList<Module> listitems;

	public CoverflowSlideMainScreen() {
		// Captures the listener the field holds once the superclass has finished initializing,
		// before the field is replaced, so other clicks still reach the cover flow.
		final View.OnClickListener coverflowListener = ButtonListener;
		ButtonListener = new View.OnClickListener() {
			public void onClick(View v) {
				if (v.getId() == R.id.coverflow_top_listmode) {
					// Needs setView to have built the menu already.
					menu.toggle();
				} else {
					coverflowListener.onClick(v);
				}
			}
		};
	}

	@Override
	public void setView() {
		super.setView();
		// Must run before initSlideList, which hands this list to ListUI and the row adapter.
		listitems = getSortedListModules();
		initSlideList();
		// The flag is set outside this class; here it decides whether the new drawer starts
		// toggled.
		if (ApplicationController.isInSlideUI()) {
			menu.toggle();
		}
	}

	private void initSlideList() {
		menu = new SlidingMenu(this);
		menu.setTouchModeAbove(SlidingMenu.TOUCHMODE_MARGIN);
		menu.setMode(SlidingMenu.LEFT);
		menu.setShadowWidthRes(R.dimen.shadow_width);
		menu.setShadowDrawable(R.drawable.shadowright);
		menu.setBehindOffsetRes(R.dimen.slidingmenu_offset);
		menu.setFadeDegree(0.75f);
		menu.attachToActivity(this, SlidingMenu.SLIDING_CONTENT);
		menu.setMenu(R.layout.slide_list_mainlayout);
		// A tap on the drawer's top strip toggles the drawer.
		menu.getMenu().findViewById(R.id.slide_list_toplayout).setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				menu.toggle();
			}
		});
		menu.setOnCloseListener(new SlidingMenu.OnCloseListener() {
			@Override
			public void onClose() {
				// Clearing the flag keeps the next setView from reopening the drawer.
				ApplicationController.setInSlideUI(false);
			}
		});

		// The list fragment and its adapter share listitems, so both show the same modules in the
		// same order.
		ListUI listUI = new ListUI(this, listitems, new ListRowAdapter(context, R.layout.slide_list_row, listitems));
		// commitAllowingStateLoss does not throw if the activity has already saved its state; the
		// change is then lost if the state is restored.
		getSupportFragmentManager().beginTransaction().replace(R.id.slide_list_listlayout, listUI)
				.commitAllowingStateLoss();

		ImageView slideLogo = (ImageView) menu.getMenu().findViewById(R.id.slide_list_rowicon);
		Drawable logo = Utils.getCustomDrawable(context, R.drawable.slideui_logo);
		// On extra-extra-high-density screens the logo is first resized with resizeToXXhdpi.
		slideLogo.setBackgroundDrawable(ApplicationController.isXXHighResolution ? Utils.resizeToXXhdpi(context, logo) : logo);
	}

	@Override
	public void onBackPressed() {
		// Back first closes the drawer; the activity's own back handling runs only when no drawer
		// is showing.
		if (menu != null && menu.isMenuShowing()) {
			menu.showContent();
		} else {
			super.onBackPressed();
		}
	}

	/** A row of the drawer: the module's icon and name */
	public class ListRowAdapter extends ArrayAdapter<Module> {
		/**
		 * The row layout to inflate when no recycled row is given.
		 */
		private final int layoutId;

		public ListRowAdapter(Context context, int layoutId, List<Module> modules) {
			super(context, layoutId, modules);
			this.layoutId = layoutId;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			View row = convertView;
			if (row == null) {
				row = LayoutInflater.from(context).inflate(layoutId, parent, false);
			}
			Module module = getItem(position);
			// Uses the primary icon when primaryUI is "slide" (any case) and the secondary icon
			// otherwise; if that custom drawable is null, it falls back to the built-in menu icon
			// for the module id.
			Drawable icon = Utils.getCustomDrawable(context,
					ApplicationController.primaryUI.equalsIgnoreCase("slide") ? module.getPrimaryicon() : module.getSecondaryicon());
			if (icon == null) {
				icon = getResources().getDrawable(getMenuIconDrawable(module.getId()));
			}
			// The group-chat badge appears only while isBadgeIndicatorOn is set; the notifications
			// row is always drawn with a badge and the extra true argument.
			if (module.getId() == ActivityPicker.GROUP_CHAT && isBadgeIndicatorOn) {
				icon = Utils.addBadgeCountInBitmap(context, icon, 6, R.color.badge_color);
			}
			if (module.getId() == ActivityPicker.NOTIFICATIONS) {
				icon = Utils.addBadgeCountInBitmap(context, icon, 6, R.color.badge_color, true);
			}
			((ImageView) row.findViewById(R.id.slide_list_rowicon)).setBackgroundDrawable(icon);
			((TextView) row.findViewById(R.id.slide_list_rowtext)).setText(module.getDisplayName());
			return row;
		}
	}
}
