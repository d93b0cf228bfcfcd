/*
 * Builds a home screen of app modules: a WheelUI wheel of module icons over a drawn curve, a
 * bottom bar, and a left sliding menu that lists modules as rows. setView loads two sorted module
 * lists, sizes the wheel from the screen width, wires the arrows, buttons and logo taps, and then
 * calls initCurveList. initCurveList depends on listmode and listitems already being set.
 * ImageAdapter feeds the wheel from items and ListRowAdapter feeds the menu list from listitems;
 * each falls back through icon maps filled by insertMenuIcon. coverflowSelectedPos is shared state
 * that ties the wheel selection, the title text and item clicks together, while the
 * ApplicationController slide flag records whether the menu was left open.
 */
package com.talredex.Mirivex.UI.CurveSlide.CurveSlide;

import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.mirivex.groupchat.mvp.DataManager;
import com.mirivex.groupchat.ui.activities.group.GroupListActivity;
import com.mirivex.groupchat.ui.activities.group.GroupWelcome;
import com.talredex.Mirivex.ActivityPicker;
import com.talredex.Mirivex.ApplicationController.ApplicationController;
import com.talredex.Mirivex.Config.Model.Module;
import com.talredex.Mirivex.UI.BottomBar;
import com.talredex.Mirivex.UI.CurveSlide.Curve.CurveView;
import com.talredex.Mirivex.UI.UIActivity;
import com.talredex.Mirivex.UI.WheelUI;
import com.talredex.Mirivex.UI.jeremyfeinstein.slidingmenu.lib.SlidingMenu;
import com.talredex.Mirivex.Utils.Utils;
import com.talredex.ui.R;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.List;

import timber.log.Timber;

/**
 * Passes 1 to the UIActivity constructor. The fields and helpers used below without a declaration
 * here (context, density, mPrefs, isBadgeIndicatorOn, time, renewTime, stopTime) are inherited
 * from UIActivity.
 */
public class CurveSlideUiMainScreen extends UIActivity{

    private static final String TAG = "CurveSlideUiMainScreen";

    Handler handler = new Handler();
    /**
     * Counts taps on the curve logo. It is reset to 0 by a delayed runnable three seconds after
     * the first tap, or right after the fifth tap starts an activity.
     */
    int tapCount = 0;

    private SlidingMenu menu;
    public BottomBar bb;
    private RelativeLayout ll; 
    private ArrayList<Module> items;
    private ArrayList<Module> listitems;
    private TextView coverFlowName;
    private ImageAdapter coverImageAdapter;
    private ListUI listUI;
    private ListRowAdapter listRowAdapter;
    /**
     * Set to -1 until setView first fills it from getDefaultPos(). After that it keeps the last
     * wheel selection, so a later setView call restores that position.
     */
    private int coverflowSelectedPos = -1;
    public WheelUI wheelUi;
    private ImageView listmode;
    public ImageView curvelogo;
    
    /**
     * Maps a module id to a drawable resource id for the sliding-list rows. It is filled by
     * insertMenuIconSlide and read by getSlideIconDrawable.
     */
    private HashMap<Integer, Integer> slideIcons = new HashMap<Integer, Integer>();

    /**
     * Builds the left sliding menu and puts a ListUI fragment into it. Its listeners write to
     * listmode, so setView must assign listmode before calling this method.
     */
    protected void initCurveList() {
        menu = new SlidingMenu(this);
        menu.setTouchModeAbove(SlidingMenu.TOUCHMODE_MARGIN);
        menu.setMode(SlidingMenu.LEFT);
        menu.setShadowWidthRes(R.dimen.shadow_width);
        menu.setShadowDrawable(R.drawable.shadowright);
        menu.setBehindOffsetRes(R.dimen.slidingmenu_offset);
        menu.setFadeDegree(0.75f);
        menu.attachToActivity(this, SlidingMenu.SLIDING_CONTENT);
        menu.setMenu(R.layout.slide_list_mainlayout);
        // Tapping the top strip of the menu layout opens or closes the menu.
        menu.getMenu().findViewById(R.id.slide_list_toplayout).setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                menu.toggle();
            }
        });
        
        menu.setOnCloseListener(new SlidingMenu.OnCloseListener() {
            
            @Override
            public void onClose() {
                // Clears the slide flag so the next setView does not open the menu again. It also
                // swaps the list-mode button back to its list icon.
                ApplicationController.setInSlideUI(false);
                listmode.setBackgroundDrawable(getResources().getDrawable(R.drawable.list));
            }
        });
        
        menu.setOnOpenListener(new SlidingMenu.OnOpenListener() {
            
            @Override
            public void onOpen() {
                // While the menu is open, the list-mode button shows the wheel icon, which signals
                // that tapping it returns to the wheel.
                listmode.setBackgroundDrawable(getResources().getDrawable(R.drawable.wheelview));
            }
        });
        // listitems must already be loaded by setView. The adapter and the ListUI fragment are
        // both given this same list.
        listRowAdapter = new ListRowAdapter(context, R.layout.slide_list_row, listitems);
        listUI = new ListUI();
        listUI.setItems(listitems);
        listUI.setRowAdapter(listRowAdapter);
        listUI.setMainFragment(this);
        // commitAllowingStateLoss does not throw if the activity state was already saved, but the
        // transaction can be lost if the activity is then restored.
        getSupportFragmentManager().beginTransaction().replace(R.id.slide_list_listlayout, listUI).commitAllowingStateLoss();
        ImageView slideLogo = (ImageView) menu.getMenu().findViewById(R.id.slide_list_rowicon);
        slideLogo.setBackgroundDrawable(Utils.getCustomDrawable(context, R.drawable.slideui_logo));
        // On extra-high-resolution screens, a resized copy of the same logo replaces the one set
        // just above.
        if (ApplicationController.isXXHighResolution) {
            slideLogo.setBackgroundDrawable(Utils.resizeToXXhdpi(context, Utils.getCustomDrawable(context, R.drawable.slideui_logo)));
        }
    }

    @Override
    public void onBackPressed() {
    	// Back closes an open menu first. The activity only handles back normally once the content
    	// is showing.
    	if(menu.isMenuShowing()) {
    		menu.showContent();
    	} else {
    		super.onBackPressed();
    	}
    }

    /**
     * Registers wheel icons by module id through the inherited putMenuIconDrawable. It then fills
     * the separate slide-row map, so both maps are ready once this method returns.
     */
    @Override
    public void insertMenuIcon() {
        putMenuIconDrawable(1, R.drawable.news_wheel);
        putMenuIconDrawable(2, R.drawable.athletics_wheel);
        putMenuIconDrawable(3, R.drawable.events_wheel);
        putMenuIconDrawable(4, R.drawable.discuss_wheel);
        putMenuIconDrawable(5, R.drawable.groups_wheel);
        putMenuIconDrawable(6, R.drawable.check_wheel);
        putMenuIconDrawable(7, R.drawable.maps_wheel);
        putMenuIconDrawable(8, R.drawable.twitter_wheel);
        putMenuIconDrawable(9, R.drawable.polls_wheel);
        putMenuIconDrawable(10, R.drawable.multi_wheel);
        putMenuIconDrawable(11, R.drawable.courses_wheel);
        putMenuIconDrawable(12, R.drawable.bulletin_wheel);
        putMenuIconDrawable(13, R.drawable.chat_wheel);
        putMenuIconDrawable(14, R.drawable.weather_wheel);
        putMenuIconDrawable(15, R.drawable.directory_wheel);
        putMenuIconDrawable(16, R.drawable.links_wheel);
        putMenuIconDrawable(17, R.drawable.reference_wheel);
        putMenuIconDrawable(18, R.drawable.settings_wheel);
        putMenuIconDrawable(19, R.drawable.campustour_wheel);
        putMenuIconDrawable(20, R.drawable.alumni_wheel);
        putMenuIconDrawable(21, R.drawable.radio_wheel);
        putMenuIconDrawable(22, R.drawable.admissions_wheel);
        putMenuIconDrawable(23, R.drawable.library_wheel);
        putMenuIconDrawable(55, R.drawable.handbook_wheel);
        putMenuIconDrawable(54, R.drawable.d2l_wheel);
        putMenuIconDrawable(24, R.drawable.custommodule_wheel);
        putMenuIconDrawable(26, R.drawable.emergency_wheel);
        putMenuIconDrawable(30, R.drawable.blog_wheel);
        putMenuIconDrawable(35, R.drawable.faithservice_wheel);
        putMenuIconDrawable(39, R.drawable.custommodule2_wheel);
        putMenuIconDrawable(36, R.drawable.customlogo);
        putMenuIconDrawable(57, R.drawable.facebook_wheel);
        putMenuIconDrawable(59, R.drawable.campusaccess_wheel);
        putMenuIconDrawable(58, R.drawable.linkedin_wheel);
        insertMenuIconSlide();
    }

    /**
     * Some ids appear in only one of the two maps: 54 is only in the wheel map and 47 only in the
     * slide map. A slide lookup for an id missing here falls back to key 16.
     */
    public void insertMenuIconSlide() {
        putSlideIconDrawable(1, R.drawable.curvenews_slide);
        putSlideIconDrawable(2, R.drawable.curveathletics_slide);
        putSlideIconDrawable(3, R.drawable.curveevents_slide);
        putSlideIconDrawable(4, R.drawable.curvediscuss_slide);
        putSlideIconDrawable(5, R.drawable.curvelinks_slide);
        putSlideIconDrawable(6, R.drawable.curvechecklist_slide);
        putSlideIconDrawable(7, R.drawable.curvemap_slide);
        putSlideIconDrawable(8, R.drawable.curvetwitter_slide);
        putSlideIconDrawable(9, R.drawable.curvepolls_slide);
        putSlideIconDrawable(10, R.drawable.curvemulti_slide);
        putSlideIconDrawable(11, R.drawable.curvecourses_slide);
        putSlideIconDrawable(12, R.drawable.curvebulletins_slide);
        putSlideIconDrawable(13, R.drawable.curvechat_slide);
        putSlideIconDrawable(14, R.drawable.curveweather_slide);
        putSlideIconDrawable(15, R.drawable.curvedirectory_slide);
        putSlideIconDrawable(16, R.drawable.curvelinks_slide);
        putSlideIconDrawable(17, R.drawable.curvereferences_slide);
        putSlideIconDrawable(18, R.drawable.curvesettings_slide);
        putSlideIconDrawable(19, R.drawable.curvetour_slide);
        putSlideIconDrawable(20, R.drawable.curvealumni_slide);
        putSlideIconDrawable(21, R.drawable.curveradio_slide);
        putSlideIconDrawable(22, R.drawable.curveadmissions_slide);
        putSlideIconDrawable(23, R.drawable.curvelibrary_slide);
        putSlideIconDrawable(24, R.drawable.curvecustom_slide);
        putSlideIconDrawable(26, R.drawable.curveemergency_slide);
        putSlideIconDrawable(30, R.drawable.curveblog_slide);
        putSlideIconDrawable(35, R.drawable.curvefaith_slide);
        putSlideIconDrawable(47, R.drawable.curvelinks_slide);
        putSlideIconDrawable(39, R.drawable.curvecustom2_slide);
        putSlideIconDrawable(36, R.drawable.curvesubmodule2_slide);
        putSlideIconDrawable(55, R.drawable.curvehandbook_slide);
        putSlideIconDrawable(57, R.drawable.curvefacebook_slide);
        putSlideIconDrawable(59, R.drawable.curvecampusaccess_slide);
        putSlideIconDrawable(58, R.drawable.curvelinkedin_slide);
    }

    private void putSlideIconDrawable(int key, int Drawable) {
        slideIcons.put(key, Drawable);
    }

    /**
     * A missing key makes get return null, and unboxing that null into int throws a
     * NullPointerException. The catch then returns the icon stored under key 16. For example, id
     * 54 has no slide entry, so it gets the key-16 image.
     */
    private int getSlideIconDrawable(int key) {
        try {
            return slideIcons.get(key);
        } catch (Exception ex) {
            Log.d(TAG, "Icon missing at " + key + " setting links icon");
            return slideIcons.get(16);
        }
    }
    
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    public CurveSlideUiMainScreen() {
        super(1);
    }
    
	/**
	 * Shared by the info and list-mode buttons: info calls switchToInfo and list mode toggles the
	 * sliding menu.
	 */
	private View.OnClickListener ButtonListener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			if(v.getId() == R.id.curve_ui_infocurve) {
				switchToInfo();
			} else if (v.getId() == R.id.curve_ui_listmodecurve) {
				menu.toggle();
			}
		}
	};
	
	/**
	 * Moves the wheel selection by one step and stops at both ends. For example, with 5 items at
	 * position 4, the right arrow does nothing, and at position 0 the left arrow does nothing.
	 */
	private View.OnClickListener ArrowListener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			int previousPosition = wheelUi.getSelectedItemPosition();
			int adapterCount = wheelUi.getCount();

			if(v.getId() == R.id.curve_ui_leftarrowcurve) {
				// left
				Log.e("ArrowListener", "left arrow click");
				if (previousPosition > 0 && adapterCount > 0) {
					wheelUi.setSelection(--previousPosition);
				}

			} else if(v.getId() == R.id.curve_ui_rightarrowcurve) {
				// right
				if (previousPosition < adapterCount - 1 && adapterCount > 0) {
					wheelUi.setSelection(++previousPosition);
				}
			}
		}
	};

	/**
	 * Supplies one view per entry in the activity's items list to the wheel. getItem returns the
	 * position itself, not the Module.
	 */
	public class ImageAdapter extends BaseAdapter {

		/**
		 * Captured when the adapter is created, so "now" in getView is the adapter's creation time
		 * and not the time each view is drawn.
		 */
		private Calendar cal = Calendar.getInstance();
		private long millisecondsIn7Days;

		{
			// Getting 7 days in milliseconds
			Calendar today = Calendar.getInstance();
			today.add(Calendar.DATE, -7);
			// Uses calendar arithmetic rather than a fixed constant, so the span is exactly the
			// distance back to the same clock time seven days earlier.
			millisecondsIn7Days = cal.getTimeInMillis()
					- today.getTimeInMillis();
		}

		public int getCount() {
			return items.size();
		}

		public Object getItem(int position) {
			return position;
		}

		public long getItemId(int position) {
			return position;
		}

		/**
		 * Picks the icon in order: the module's custom primary icon, then the inherited wheel-icon
		 * map, then the links wheel image. It then decides whether to show an update dot or a
		 * badge.
		 */
		public View getView(int position, View convertView, ViewGroup parent) {
			if (convertView == null)
				convertView = LayoutInflater.from(context).inflate(R.layout.item_arc, parent, false);

			ImageView imageView = (ImageView) convertView.findViewById(R.id.iv_grid_icon);
			ImageView notification = (ImageView) convertView.findViewById(R.id.iv_grid_notification);

			Drawable drawable = Utils.getCustomDrawable(context, items.get(position).getPrimaryicon());
			if (drawable == null) {
				// Reached only when no custom drawable exists for the module's primary icon.
				drawable = getResources().getDrawable(getMenuIconDrawable(items.get(position).getId()));
				if (drawable == null) {
					drawable = context.getResources().getDrawable(R.drawable.links_wheel);
				}
			}

			Calendar objCalendar = Calendar.getInstance();
			// lastUpdated is in seconds, so it is multiplied by 1000 to get milliseconds.
			objCalendar.setTimeInMillis(items.get(position).getLastUpdated() * 1000);

			Timber.d(" Today : " + cal.getTimeInMillis() + " LastUpdated: "
					+ objCalendar.getTimeInMillis() + " sevenDays: "
					+ millisecondsIn7Days
					+ " diff : " + (cal.getTimeInMillis() - objCalendar.getTimeInMillis()));

			// Recycled rows may still have a visible dot from an earlier item, so the dot is
			// hidden first and shown again only if needed.
			notification.setVisibility(View.GONE);
			if (cal.getTimeInMillis() - objCalendar.getTimeInMillis() <= millisecondsIn7Days) {
				// Compares the update time with the timestamp stored under "mid_" plus the module
				// id, which defaults to 0. For example, a module updated three days ago with
				// nothing stored gets a difference above 0, so its dot shows. The dot stays hidden
				// once the stored value reaches the update time.
				long timestamp = mPrefs.getLong("mid_" + items.get(position).getId(), 0);
				long updateCount = objCalendar.getTimeInMillis() - timestamp;
				if (updateCount > 0) {
					notification.setVisibility(View.VISIBLE);
				}
			} else {
				// Badges are added only in this branch, that is, when the module's last update is
				// older than the seven-day window.
				if(items.get(position).getId() == ActivityPicker.GROUP_CHAT && isBadgeIndicatorOn){
					drawable = Utils.addBadgeCountInBitmap(context, drawable, 15, R.color.badge_color);
				}
				if (items.get(position).getId() == ActivityPicker.NOTIFICATIONS) {
					drawable = Utils.addBadgeCountInBitmap(context, drawable, 15, R.color.badge_color, true);
				}
			}

			imageView.setImageDrawable(drawable);
			
			return convertView;
		}
	}

    /**
     * Builds the rows of the sliding menu list. It reads listitems directly by position, which is
     * the same list passed to the constructor in initCurveList.
     */
    public class ListRowAdapter extends ArrayAdapter<Module> {
        private LayoutInflater inflater;
        private int layoutId;

        public ListRowAdapter(Context context, int layoutID, List<Module> objlist) {
            super(context, layoutID, objlist);
            layoutId = layoutID;
            inflater = (LayoutInflater)context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            View row = convertView;
            if (row == null) {
                // Inflated without a parent, so layout params from the row's root element are not
                // applied.
                row = inflater.inflate(layoutId, null);
            }
            ImageView imageView = (ImageView)row.findViewById(R.id.slide_list_rowicon);
            Module module = listitems.get(position);
            Drawable backgroundActive = Utils.getCustomDrawable(context,
                    ApplicationController.primaryUI.equalsIgnoreCase("slide") ? module.getPrimaryicon() : module.getSecondaryicon());
            if (backgroundActive == null) {
                backgroundActive = context.getResources().getDrawable(getSlideIconDrawable(module.getId()));
            }
            if (backgroundActive == null) {
                backgroundActive = context.getResources().getDrawable(R.drawable.curvelinks_slide);
            }
            
            // Uses badge size 6 in list rows, compared with 15 on the wheel. Rows are badged
            // whatever the module's update time.
            if(module.getId() == ActivityPicker.GROUP_CHAT && isBadgeIndicatorOn){
            	backgroundActive = Utils.addBadgeCountInBitmap(context, backgroundActive, 6, R.color.badge_color);
            }

            if (module.getId() == ActivityPicker.NOTIFICATIONS) {
				backgroundActive = Utils.addBadgeCountInBitmap(context, backgroundActive, 6, R.color.badge_color, true);
			}

            imageView.setBackgroundDrawable(backgroundActive);

            TextView t2 = (TextView)row.findViewById(R.id.slide_list_rowtext);
            t2.setText(module.getDisplayName());
            return row;
        }
    }

    @Override
    protected void onStop() {
        super.onStop();
        // Stops the inherited clock updates that setView starts with renewTime.
        stopTime();
    }
    
    @Override
    protected void onResume() {
    	super.onResume();
    	// A shared listener is pointed at this activity's bottom bar and context each time the
    	// screen returns to the front.
    	if (ApplicationController.customListener != null) {
			ApplicationController.customListener.setBB(bb);
			ApplicationController.customListener.setContext(this);
    	}
    }    

    /**
     * Rebuilds the whole screen from freshly sorted module lists. The wheel uses items and the
     * sliding menu uses listitems.
     */
    @Override
    public void setView() {
        items = getSortedModules();
        listitems = getSortedListModules();
        if (items.isEmpty()) {
            // With no wheel modules, only the dialog with id 0 is shown, and none of the views
            // below are built.
            showDialog(0);
        } else {

            ll = new RelativeLayout(this);
            RelativeLayout curveUiLL = (RelativeLayout)LayoutInflater.from(this).inflate(R.layout.curveui, null);

            RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(
                    RelativeLayout.LayoutParams.MATCH_PARENT,
                    RelativeLayout.LayoutParams.MATCH_PARENT);

            params.addRule(RelativeLayout.ALIGN_PARENT_TOP);
            // Leaves 40 dp at the bottom of the curve layout for the bottom bar, which is added to
            // the same root layout further down.
            params.bottomMargin = (int)(40 * density);
            ll.addView(curveUiLL, params);
            ll.setId(R.id.curve_relative_layout);
            coverFlowName = (TextView)curveUiLL.findViewById(R.id.curve_ui_curvename);
            // This placeholder text is replaced a few lines down by the selected module's name.
            coverFlowName.setText("Check");
            wheelUi = new WheelUI(context);
            ImageView trailImageView = (ImageView)curveUiLL.findViewById(R.id.curve_ui_curveLogo);
            RelativeLayout.LayoutParams logoLayoutParams = (RelativeLayout.LayoutParams)trailImageView.getLayoutParams();
            coverImageAdapter = new ImageAdapter();
            wheelUi.setAdapter(coverImageAdapter);
            // The default position is used only on the first build. Later builds keep the user's
            // last wheel position.
            if (coverflowSelectedPos == -1) {
                coverflowSelectedPos = getDefaultPos();
            }
            wheelUi.setSelection(coverflowSelectedPos, true);
            coverFlowName.setText(items.get(coverflowSelectedPos).getDisplayName().trim());

            wheelUi.setAnimationDuration(1000);
            wheelUi.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {

                public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                    coverflowSelectedPos = position;
                    // Keeps coverflowSelectedPos and the title in step with the wheel, which the
                    // click handler below relies on.
                    coverFlowName.setText(items.get(coverflowSelectedPos).getDisplayName().trim());
                }

                public void onNothingSelected(AdapterView<?> parent) {
                }
            });

            wheelUi.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                public void onItemClick(AdapterView<?> parent, View v, int position, long id) {
                    // Opens the module at coverflowSelectedPos, the position last reported by the
                    // selection listener, rather than the clicked position. It then clears the
                    // slide flag.
                    coverFlowName.setText(items.get(coverflowSelectedPos).getDisplayName().trim());
                    CurveSlideUiMainScreen.this.onItemClick(items.get(coverflowSelectedPos));
                    ApplicationController.setInSlideUI(false);
                }
            });

            // Wheel height depends on the screen width in pixels
            int curveHeight;

            // Known pixel widths get fixed heights; any other width uses 73.76% of the width. For
            // example, 720 gives 530, while 1440 falls to the default and gives (int)(1440 ×
            // 0.7376) = 1062.
            switch ((int)ApplicationController.screenWidth) {
                case 1080:
                    curveHeight = 800;
                    break;
                case 720:
                    curveHeight = 530;
                    break;
                case 600:
                    curveHeight = 440;
                    break;
                case 800:
                    curveHeight = 580;
                    break;
                case 480:
                    curveHeight = 350;
                    break;
                case 320:
                    curveHeight = 220;
                    break;
                case 540:
                    curveHeight = 400;
                    break;
                case 640:
                    curveHeight = 480;
                    break;
                case 360:
                    curveHeight = 250;
                    break;
                case 768:
                    curveHeight = 570;
                    break;
                case 240:
                    curveHeight = 165;
                    // On 240-pixel screens, the logo's top margin is also removed.
                    logoLayoutParams.topMargin = 0;
                    break;
                default:
                    Log.d(TAG, "NO WIDTH DEFAULT CASE");
                    curveHeight = (int) (ApplicationController.screenWidth * 0.7376f);
                    break;
            }
            
            Log.d(TAG, "Screen: " + ApplicationController.screenHeight + "x" + ApplicationController.screenWidth);
            Log.d(TAG, "Curve Height: " + curveHeight);
            RelativeLayout.LayoutParams wheelParams = new RelativeLayout.LayoutParams(
                    RelativeLayout.LayoutParams.MATCH_PARENT, curveHeight);
            // The wheel and the curve image below share the same height and bottom alignment, so
            // the icons sit on the drawn curve.
            wheelParams.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
            curveUiLL.addView(wheelUi, wheelParams);

            bb = new BottomBar(this, true, true);
            bb.setupBottomBarResources();
            bb.setBottomBarListener(ApplicationController.customListener);
            RelativeLayout.LayoutParams bottomLayoutParams = new RelativeLayout.LayoutParams(
                    RelativeLayout.LayoutParams.MATCH_PARENT,
                    RelativeLayout.LayoutParams.WRAP_CONTENT);
            bottomLayoutParams.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
            ll.addView(bb, bottomLayoutParams);

            ImageView bg = (ImageView)curveUiLL.findViewById(R.id.curve_ui_curvebg);
            bg.getDrawable().setDither(true);

            ImageView wheelCurve = (ImageView) curveUiLL.findViewById(R.id.curve_ui_curve_dynamic);
            RelativeLayout.LayoutParams curveParams = new RelativeLayout.LayoutParams(
                    RelativeLayout.LayoutParams.MATCH_PARENT, curveHeight);
            curveParams.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
            wheelCurve.setLayoutParams(curveParams);
            CurveView curveView = new CurveView(context);
            // The curve drawable's height is 64 dp taller than the wheel area.
            curveView.setScreenHeight((int) (curveHeight + 64 * density));

            wheelCurve.setImageDrawable(curveView);

            // The same root layout becomes both the content view and the inherited context-menu
            // view.
            setContentView(ll);
            super.setContextMenuView(ll);

            time = (TextView)curveUiLL.findViewById(R.id.curve_ui_timecurve);

            TextView day = (TextView)curveUiLL.findViewById(R.id.curve_ui_daycurve);
            listmode = (ImageView)curveUiLL.findViewById(R.id.curve_ui_listmodecurve);
            ImageView info = (ImageView)curveUiLL.findViewById(R.id.curve_ui_infocurve);
            ImageView leftArrow = (ImageView)curveUiLL.findViewById(R.id.curve_ui_leftarrowcurve);
            ImageView rightArrow = (ImageView)curveUiLL.findViewById(R.id.curve_ui_rightarrowcurve);
            curvelogo = (ImageView)curveUiLL.findViewById(R.id.curve_ui_curveLogo);
            leftArrow.setColorFilter(context.getResources().getColor(R.color.curve_arrow_color));
            rightArrow.setColorFilter(context.getResources().getColor(R.color.curve_arrow_color));
            
            
            // On extra-high-resolution screens the resized logo goes on curvelogo's background.
            // Otherwise the logo image is set directly on trailImageView, and its background is
            // cleared.
            if(ApplicationController.isXXHighResolution){
				curvelogo.setBackgroundDrawable(Utils.resizeToXXhdpi(context, Utils.getCustomDrawable(context, R.drawable.wheellogo)));
			}else{
				trailImageView.setBackgroundDrawable(null);
				trailImageView.setImageDrawable(Utils.getCustomDrawable(context, R.drawable.wheellogo));
			}


			// Five taps on the logo within three seconds open group chat
			curvelogo.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    tapCount++;
                    // The first tap starts a three-second window; when it ends, the count goes
                    // back to 0 whether or not five taps were reached. Taps two to four only add
                    // to the count.
                    if(tapCount == 1) {
                        handler.postDelayed(new Runnable() {
                            @Override
                            public void run() {
                                tapCount = 0;
                            }
                        }, 3000);
                    } else if(tapCount >= 5) {
                        handler.removeCallbacks(null);
                        Intent nextIntent = null;
                        // A non-empty "key_uid" string from DataManager opens GroupListActivity;
                        // otherwise GroupWelcome opens.
                        final String uid = DataManager.getInstance().getString("key_uid", null);
                        if(!TextUtils.isEmpty(uid)) {
                            nextIntent = new Intent(context, GroupListActivity.class);
                        } else {
                            nextIntent = new Intent(context, GroupWelcome.class);
                        }
                        startActivity(nextIntent);
                        tapCount = 0;
                    }
                }
            });

			// The wheel was added to the inflated layout after its other views, so the arrows are
			// raised within their parents' drawing order.
			leftArrow.bringToFront();
			rightArrow.bringToFront();
			renewTime();
			
			Date today = new Date();
			// The "EEEE" pattern gives the full weekday name in the default locale.
			SimpleDateFormat dateFormat = new SimpleDateFormat("EEEE");
			String stringtoday = dateFormat.format(today);
			day.setText(stringtoday);

			listmode.setOnClickListener(ButtonListener);
			info.setOnClickListener(ButtonListener);
			leftArrow.setOnClickListener(ArrowListener);
			rightArrow.setOnClickListener(ArrowListener);
			
			// Called only after listmode, listitems and the bottom bar exist, because the menu's
			// listeners and list fragment use them.
			initCurveList();
			// Reopens the sliding menu if the app was last left in the slide view. The close
			// listener clears this flag again.
			if (ApplicationController.isInSlideUI()) {
				menu.toggle();
			}

			// A resource flag lets a build hide the title shine bar; INVISIBLE keeps its space in
			// the layout.
			if (context.getResources().getBoolean(R.bool.hideTitleShine)) {
				curveUiLL.findViewById(R.id.curve_ui_barimage)
						.setVisibility(View.INVISIBLE);
			}
		}
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        Log.e(TAG, ": creation of  CoverFlow object ");
        // Stops the clock updates again in case onStop did not run before the activity is
        // destroyed.
        stopTime();
    }
    
    @Override
    protected String getActivityName() {
    	// The name is the app name from resources followed by " - Curve UI".
    	return getResources().getString(R.string.app_name)+" - Curve UI";
    }

    @Override
    public boolean isCoverflowSort() {
        return true;
    }
}
