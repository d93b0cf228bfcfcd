/*
 * Shows the app's modules as a vertical list with a bottom bar, a header showing the weekday and a
 * clock, and buttons that open an info screen or toggle the UI. setView builds the layout, loads
 * the sorted modules into items and attaches CustomAdapter, which draws each row from items and
 * marks modules updated in the last seven days with an indicator. Tapping a row passes the module
 * at that position to onItemClick. insertMenuIcon supplies a built-in icon for each module id,
 * used when a row has no custom icon. The clock started by renewTime at the end of setView is
 * stopped again in onStop and onDestroy.
 */
package com.talredex.Mirivex.UI.ListMode2;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.graphics.PorterDuff;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.talredex.Mirivex.ActivityPicker;
import com.talredex.Mirivex.ApplicationController.ApplicationController;
import com.talredex.Mirivex.Config.Model.Module;
import com.talredex.Mirivex.UI.BottomBar;
import com.talredex.Mirivex.UI.UIActivity;
import com.talredex.Mirivex.Utils.Utils;
import com.talredex.ui.R;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;

import timber.log.Timber;

/**
 * List-style menu screen built on UIActivity; the time, context, density, mPrefs and
 * isBadgeIndicatorOn members used here are not declared in this class.
 */
public class ListMode2 extends UIActivity {

    /**
     * Root layout created in setView; it holds the menu view above the bottom bar and is also
     * registered as the context-menu view.
     */
    private RelativeLayout ll;
    /**
     * Sorted modules backing the list; row positions from the adapter and from onListItemClick
     * index into it, so it must be set before the adapter is attached.
     */
    private ArrayList<Module> items;
    /**
     * Bottom bar built in setView; it is public and is handed to the shared custom listener on
     * every resume.
     */
    public BottomBar bb;
    private static final String TAG = "ListMode2";
    /**
     * Snapshot of the accessibility setting, taken when setView runs.
     */
    private boolean isAccessibilityEnabled = false;
    public boolean isListtwo = false;

    public ListMode2() {
        super(0);
    }

    /**
     * Called when the activity is first created.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Set only after super.onCreate returns, so any code run inside the base onCreate still
        // sees the default false.
        isListtwo = getResources().getBoolean(R.bool.isListtwo);

    }

     @Override
    protected void onListItemClick(ListView l, View v, int position, long id) {

        // The position maps straight into items because the adapter draws rows in items order.
        onItemClick(items.get(position));
    }

    @Override
    public void onDestroy() {
        super.onDestroy();

        // Stops the clock that renewTime started in setView; onStop makes the same call.
        stopTime();
    }

    @Override
    protected void onStop() {
        super.onStop();

        stopTime();
    }

    @Override
    protected void onResume() {
        super.onResume();

        // The listener is static and shared, so each resume points it back at this activity's
        // bottom bar and context; nothing happens when no listener is set.
        if (ApplicationController.customListener != null) {
            ApplicationController.customListener.setBB(bb);
            ApplicationController.customListener.setContext(this);

        }

    }

    @Override
    public void insertMenuIcon() {
        // Maps module ids to built-in list icons, which getView falls back on when a module has no
        // custom icon. The ids are not contiguous (25 has no entry), and ids 36 and 39 share the
        // same logo.
        putMenuIconDrawable(1, R.drawable.news_list);
        putMenuIconDrawable(2, R.drawable.athletics_list);
        putMenuIconDrawable(3, R.drawable.events_list);
        putMenuIconDrawable(4, R.drawable.discuss_list);
        putMenuIconDrawable(5, R.drawable.groups_list);
        putMenuIconDrawable(6, R.drawable.check_list);
        putMenuIconDrawable(7, R.drawable.maps_list);
        putMenuIconDrawable(8, R.drawable.twitter_list);
        putMenuIconDrawable(9, R.drawable.polls_list);
        putMenuIconDrawable(10, R.drawable.multi_list);
        putMenuIconDrawable(11, R.drawable.courses_list);
        putMenuIconDrawable(12, R.drawable.bulletin_list);
        putMenuIconDrawable(13, R.drawable.chat_list);
        putMenuIconDrawable(14, R.drawable.weather_list);
        putMenuIconDrawable(15, R.drawable.directory_list);
        putMenuIconDrawable(16, R.drawable.links_list);
        putMenuIconDrawable(17, R.drawable.reference_list);
        putMenuIconDrawable(18, R.drawable.settings_list);
        putMenuIconDrawable(19, R.drawable.campustour_list);
        putMenuIconDrawable(20, R.drawable.alumni_list);
        putMenuIconDrawable(21, R.drawable.radio_list);
        putMenuIconDrawable(22, R.drawable.admissions_list);
        putMenuIconDrawable(23, R.drawable.library_list);
        putMenuIconDrawable(24, R.drawable.custommodule_list);
        putMenuIconDrawable(26, R.drawable.emergency_list);
        putMenuIconDrawable(30, R.drawable.blog_list);
        putMenuIconDrawable(55, R.drawable.handbook_list);
        putMenuIconDrawable(54, R.drawable.d2l_list);
        putMenuIconDrawable(6222, R.drawable.songwheel);
        putMenuIconDrawable(35, R.drawable.faithservice_list);
        putMenuIconDrawable(58, R.drawable.linkedin_list);
        putMenuIconDrawable(57, R.drawable.facebook_list);
        putMenuIconDrawable(59, R.drawable.campusaccess_list);
        putMenuIconDrawable(39, R.drawable.customlogo);
        putMenuIconDrawable(36, R.drawable.customlogo);
    }

	/**
	 * One handler for both header styles: the wheel-header buttons and the vertical_curve buttons
	 * lead to the same two actions, chosen by view id; clicks from any other view are ignored.
	 */
	private View.OnClickListener ButtonListener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			if (v.getId() == R.id.list2_menu_infowheel
					|| v.getId() == R.id.vertical_curve_infoButton) {
				switchToInfo();
			} else if (v.getId() == R.id.list2_menu_toggleui
					|| v.getId() == R.id.vertical_toggle_Button) {
				toggleUI();
			}
		}
	};

    @SuppressLint("NewApi")
    @Override
    public void setView() {
        // Built in code so the inflated menu and the bottom bar can be stacked using
        // RelativeLayout rules.
        ll = new RelativeLayout(this);

        ll.setId(R.id.list2_relative_layout);
        isAccessibilityEnabled = ApplicationController
                .isAccessibilityEnabled();
        LayoutInflater inflater = LayoutInflater.from(this);
        View v = inflater.inflate(R.layout.menu2, null);
        
        Utils.enableFocus(this, v);

        ImageView lhs = (ImageView) v.findViewById(R.id.list2_menu_logo);
        ImageView lhsLayout = (ImageView) v.findViewById(R.id.list2_background);
        
        lhsLayout.setBackgroundDrawable(Utils.getCustomDrawable(context, R.drawable.listviewbg));
        ListView menu = (ListView) v.findViewById(R.id.ui_list);
        RelativeLayout.LayoutParams lp = new RelativeLayout.LayoutParams(
                RelativeLayout.LayoutParams.MATCH_PARENT,
                RelativeLayout.LayoutParams.MATCH_PARENT);
        lp.addRule(RelativeLayout.ALIGN_PARENT_TOP);
        // Leaves a 40 dp strip at the bottom for the bottom bar; density turns dp into pixels, so
        // at a density of 2.0 the margin is 80 px.
        lp.bottomMargin = (int) (40.0f * density);
        ll.addView(v, lp);
        // The bottom bar sends its events to the static custom listener, which onResume also
        // updates.
        bb = new BottomBar(this, true, true);
        bb.setupBottomBarResources();
        bb.setBottomBarListener(ApplicationController.customListener);
        Utils.enableFocusToBB(this, bb);
        RelativeLayout.LayoutParams blp = new RelativeLayout.LayoutParams(
                RelativeLayout.LayoutParams.MATCH_PARENT,
                RelativeLayout.LayoutParams.WRAP_CONTENT);

        blp.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
        ll.addView(bb, blp);
        // The view tree is attached only here, so the findViewById calls on the activity further
        // down must come after this line.
        setContentView(ll);

        if (ApplicationController.isXXHighResolution) {
            lhs.setImageDrawable(Utils.resizeToXXhdpi(context, lhs.getDrawable()));

            lhsLayout.setImageDrawable(Utils.resizeToXXhdpi(context, lhsLayout
                    .getDrawable()));
        }

        super.setContextMenuView(ll);

        // Must be loaded before the adapter is attached, because getCount and getView both read
        // it.
        items = getSortedModules();

        if (isAccessibilityEnabled) {
            View view = v.findViewById(R.id.list2_menu_infowheel);
            if (view != null) {
                view.setVisibility(View.GONE);
            }
        }

        ImageView imgIcon = (ImageView) bb
                .findViewById(R.id.bottombar_mainapp_icon);
        // Links D-pad focus between the list and the bottom bar's main icon in both directions.
        imgIcon.setNextFocusUpId(R.id.ui_list);
        imgIcon.setNextFocusLeftId(R.id.ui_list);
        menu.setNextFocusDownId(R.id.bottombar_mainapp_icon);
        setListAdapter(new CustomAdapter(this));

        // Assigned before renewTime is called at the end of this method.
        time = (TextView) this.findViewById(R.id.list2_menu_timewheel);
        TextView daywheel = (TextView) this
                .findViewById(R.id.list2_menu_daywheel);
        ImageView infowheel = (ImageView) v
                .findViewById(R.id.list2_menu_infowheel);
        ImageView toggleui = (ImageView) this
                .findViewById(R.id.list2_menu_toggleui);

        // With accessibility on, the toggle is hidden and the info wheel is shown.
        if (isAccessibilityEnabled) {
            toggleui.setVisibility(View.GONE);
            infowheel.setVisibility(View.VISIBLE);
        }
        // The list2 resource flag hides the toggle whether or not accessibility is on.
        if(isListtwo)
        	toggleui.setVisibility(View.GONE);
		infowheel.setOnClickListener(ButtonListener);
		toggleui.setOnClickListener(ButtonListener);
		
		// primaryUI is dereferenced directly, so it must be non-null here, while the literal-first
		// comparison lets secondaryUI be null. A match on either swaps the wheel header for the
		// vertical header and wires that header's two buttons to the same listener.
		if (ApplicationController.primaryUI.equalsIgnoreCase("vertical_curve") 
				|| "vertical_curve".equalsIgnoreCase(ApplicationController.secondaryUI) ) {
			findViewById(R.id.list2_menu_top_wheel).setVisibility(View.GONE);
			findViewById(R.id.list2_menu_image1).setVisibility(View.GONE);
			findViewById(R.id.vertical_curve_topHeader).setVisibility(View.VISIBLE);
			
			findViewById(R.id.vertical_toggle_Button).setOnClickListener(ButtonListener);
			findViewById(R.id.vertical_curve_infoButton).setOnClickListener(ButtonListener);
		}
		
		// The pattern EEEE gives the full weekday name in the device's default locale, such as
		// Tuesday; it is set once here and not refreshed.
		SimpleDateFormat sdf = new SimpleDateFormat("EEEE");
		Date resultdate = new Date();
		daywheel.setText(sdf.format(resultdate));
		if (ApplicationController.isXXHighResolution) {
			infowheel
					.setBackgroundDrawable(Utils.resizeToXXhdpi(context,
							Utils.getCustomDrawable(context,
									R.drawable.info2)));
			toggleui.setBackgroundDrawable(Utils.resizeToXXhdpi(context,
					Utils.getCustomDrawable(context, R.drawable.wheelview)));
		}

		// Hides the header shine only when themes are enabled and the resource asks for it.
		if (ApplicationController.isThemesEnabled
				&& context.getResources().getBoolean(
						R.bool.hideTitleShine)) {
			v.findViewById(R.id.list2_menu_barimage).setVisibility(View.INVISIBLE);
		}
		renewTime();
    }


    @Override
    protected String getActivityName() {
        return getResources().getString(R.string.app_name) + " - ListMode UI";
    }

    @Override
    public boolean isCoverflowSort() {
        return false;
    }

    /**
     * Row adapter driven by items rather than by ArrayAdapter's own list, which is never filled;
     * getCount and getView both read items directly.
     */
    class CustomAdapter extends ArrayAdapter<String> {

        private long sevenDays;
        /**
         * Captured when the adapter is created and used as "now" for every row, so the seven-day
         * window stays fixed for as long as this adapter lives.
         */
        private Calendar calendar = Calendar.getInstance();

        CustomAdapter(Activity context) {

            super(context, R.layout.menurow2);

            Calendar cal = Calendar.getInstance();
            cal.add(Calendar.DAY_OF_MONTH, -7);

            // Length of the last seven days in milliseconds, about 604,800,000. It is found by
            // stepping a calendar back seven days, so a daylight-saving change during that week
            // shifts it by the size of the clock change.
            sevenDays = calendar.getTimeInMillis() - cal.getTimeInMillis();
        }

        @Override
        public int getCount() {
            return items.size();
        }

        @SuppressLint("NewApi")
		@Override
        public View getView(final int position, View convertView,
                ViewGroup parent) {
            View item = convertView;
            // Reuses a recycled row when one is given; because of that, the indicator visibility
            // is reset further down.
            if (item == null) {
                item = LayoutInflater.from(context).inflate(
                        R.layout.menurow2, parent, false);
            }

            TextView tv = (TextView) item.findViewById(R.id.list2_menu_row_label);
            ImageView lhs = (ImageView) item.findViewById(R.id.list2_menu_row_icon);
            ImageView rhs = (ImageView) item.findViewById(R.id.list2_menu_row_arrow);

            ImageView lhsLayout = (ImageView) item.findViewById(R.id.list2_menu_row_blackbar);
            
            
            ImageView ivNotificationIndicator = (ImageView) item.findViewById(R.id.iv_grid_notification);

            if (ApplicationController.isXXHighResolution) {
                rhs
                        .setBackgroundDrawable(Utils.resizeToXXhdpi(
                                context, rhs.getDrawable()));


            }

            // SRC_IN tints the bar background with the row color while keeping the drawable's
            // shape.
            lhsLayout.getBackground().setColorFilter(
                    context.getResources().getColor(R.color.list2_menu_row_color),
                    PorterDuff.Mode.SRC_IN);

            rhs.setColorFilter(getResources().getColor(
                    R.color.list_row_arrowcolor));

            if (context.getResources().getBoolean(R.bool.hideListViewShine)) {
                item.findViewById(R.id.list2_menu_row_hilite).setVisibility(View.INVISIBLE);
            }

            tv.setText(items.get(position).getDisplayName().trim());
            tv.setTextColor(context.getResources().getColor(
                    R.color.list2_text_color));

            // Uses the primary icon when the primary UI is List2, and the secondary icon
            // otherwise.
            String iconName = ApplicationController.primaryUI.equalsIgnoreCase("List2") ? items.get(position).getPrimaryicon() : items.get(position).getSecondaryicon();

            Drawable d = Utils.getCustomDrawable(context, iconName);

			// Falls back to the built-in icon registered for this module id in insertMenuIcon.
			if (d == null) {
				d = getResources().getDrawable(
						getMenuIconDrawable(items.get(position).getId()));
			}
			// this code is for showing notification icon for the list items.
			Calendar calendarLastUpdated = Calendar.getInstance();
			// lastUpdated is scaled by 1000 to milliseconds; the long literal keeps the
			// multiplication in long arithmetic.
			calendarLastUpdated.setTimeInMillis(items.get(position)
					.getLastUpdated() * 1000L);

			Timber.d(" Today : " + calendar.getTimeInMillis() + " LastUpdated: "
					+ calendarLastUpdated.getTimeInMillis() + " sevenDays: "
					+ sevenDays + " diff : "
							+ (calendar.getTimeInMillis() - calendarLastUpdated
							.getTimeInMillis()));

			// Hidden first because a recycled row may still show the indicator from another
			// module.
			ivNotificationIndicator.setVisibility(View.GONE);
			// Recent branch: the module was updated no more than seven days before the adapter's
			// time. A timestamp in the future gives a negative difference and also lands here.
			if ((calendar.getTimeInMillis() - calendarLastUpdated
					.getTimeInMillis()) <= sevenDays) {
				long lastTimeOpenedStamp = mPrefs.getLong(
						"mid_" + items.get(position).getId(), 0L);
				// Shows the indicator when the update is newer than the stamp stored under mid_
				// plus the module id. With no stored stamp the default is 0, so any positive
				// update time shows it; for example, module 3 updated two days ago with no mid_3
				// key gets the indicator.
				if ((calendarLastUpdated.getTimeInMillis() - lastTimeOpenedStamp) > 0) {
					ivNotificationIndicator.setVisibility(View.VISIBLE);
				}
			} else {
 
				// Count badges are drawn only for modules outside the seven-day window. Group chat
				// gets one only when isBadgeIndicatorOn is set; notifications always gets one,
				// drawn with an extra true argument.
				if (items.get(position).getId() == ActivityPicker.GROUP_CHAT
						&& isBadgeIndicatorOn)
					d = Utils.addBadgeCountInBitmap(context, d, 6,
							R.color.badge_color);
				if (items.get(position).getId() == ActivityPicker.NOTIFICATIONS)
					d = Utils.addBadgeCountInBitmap(context, d, 6,
							R.color.badge_color, true);
			}

            lhs.setBackgroundDrawable(d);
            return (item);
        }

    }

}
