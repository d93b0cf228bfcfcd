/*
 * Builds a home screen whose modules sit on a curved, scrollable WheelUI wheel. The wheel shows
 * the selected module's name, and tapping it or using the arrow buttons opens or moves between
 * modules. setView sorts the modules, builds the layout in code around an inflated curve layout,
 * sizes the wheel from the screen width, and wires the clock, info, list-mode and arrow controls
 * plus a bottom bar. ImageAdapter draws each wheel slot and decides from update timestamps whether
 * to show a "new" marker or a badge. coverflowSelectedPos is shared by the adapter listeners and
 * setView, so it is the single source for which module a click opens.
 */
package com.talredex.Mirivex.UI.CurveSlide.Curve;

import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.view.MotionEventCompat;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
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
import com.talredex.Mirivex.ThemeManager.ThemeManager;
import com.talredex.Mirivex.UI.BottomBar;
import com.talredex.Mirivex.UI.UIActivity;
import com.talredex.Mirivex.UI.WheelUI;
import com.talredex.Mirivex.Utils.Utils;
import com.talredex.ui.R;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;

import timber.log.Timber;

public class CurveUiMainScreen extends UIActivity {
    private static final String TAG = "CurveUiMainScreen";

    private ArrayList<Module> items;
    public WheelUI wheelUi;
    private ImageAdapter coverImageAdapter;
    private RelativeLayout ll;
    public BottomBar bb;
    public ImageView curvelogo;
    /**
     * Uses -1 as a "not chosen yet" marker. setView swaps it for getDefaultPos() only on the first
     * build, so a rebuild on the same instance keeps the current selection.
     */
    private int coverflowSelectedPos = -1;

    private ArrayList<Drawable> curveImages;
    private TextView coverFlowName;

    /**
     * Read from a boolean resource in setView. When it is false, the logo gets the multi-tap touch
     * listener.
     */
    private Boolean easterClick = false;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    public CurveUiMainScreen() {
        super(1);
    }

    /*navigation calls*/
    @Override
    public void onDestroy() {
        super.onDestroy();
        Log.e(TAG, ": creation of  CoverFlow object ");
        // The drawable list is released on destroy. It is rebuilt on each setView by
        // loadCurveImages.
        if (curveImages != null) {
            curveImages.clear();
            curveImages = null;
        }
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
        // Each time the screen resumes, the shared listener is pointed at this activity and its
        // bottom bar, so bottom-bar events go to whichever screen is in front. bb stays null if
        // setView found no modules.
        if (ApplicationController.customListener != null) {
            ApplicationController.customListener.setBB(bb);
            ApplicationController.customListener.setContext(this);
        }
    }

    @Override
    public boolean isCoverflowSort() {
        return true;
    }

    @Override
    public void insertMenuIcon() {
        // Maps module ids to wheel drawables. These are the fallbacks used when a module has no
        // usable custom icon. The ids are not contiguous, and ids 36 and 39 share the same
        // drawable.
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
        putMenuIconDrawable(58, R.drawable.linkedin_wheel);
        putMenuIconDrawable(57, R.drawable.facebook_wheel);
        putMenuIconDrawable(59, R.drawable.campusaccess_wheel);
        putMenuIconDrawable(39, R.drawable.custommodule2_wheel);
        putMenuIconDrawable(36, R.drawable.custommodule2_wheel);

    }

    /* (non-Javadoc)
     * @see com.talredex.Mirivex.UI.UIActivity#setView()
     */
    @Override
    public void setView() {
        easterClick = getResources().getBoolean(R.bool.easterClick);
        items = getSortedModules();
        // With no modules, only dialog 0 is shown and no layout is built. In that case bb, wheelUi
        // and the clock fields all stay null.
        if (items.isEmpty()) {
            showDialog(0);
        } else {
            loadCurveImages();
            ll = new RelativeLayout(this);
            RelativeLayout curveUiRelative = (RelativeLayout) LayoutInflater.from(this).inflate(R.layout.curveui, null);
            RelativeLayout.LayoutParams curveUiParam = new RelativeLayout.LayoutParams(
                    RelativeLayout.LayoutParams.FILL_PARENT,
                    RelativeLayout.LayoutParams.FILL_PARENT);
            curveUiParam.addRule(RelativeLayout.ALIGN_PARENT_TOP);
            // Leaves a strip at the bottom of the outer layout for the bottom bar, which is
            // aligned to the parent bottom. For example, at density 2 this is an 80 px margin.
            curveUiParam.bottomMargin = (int) (40 * density);
            ll.addView(curveUiRelative, curveUiParam);
            ll.setId(R.id.curve_relative_layout);
            coverFlowName = (TextView) curveUiRelative.findViewById(R.id.curve_ui_curvename);
            coverFlowName.setText("Check");
            wheelUi = new WheelUI(context);
            ImageView curveLogo = (ImageView) curveUiRelative.findViewById(R.id.curve_ui_curveLogo);
            RelativeLayout.LayoutParams param = (RelativeLayout.LayoutParams) curveLogo.getLayoutParams();
            coverImageAdapter = new ImageAdapter();
            wheelUi.setAdapter(coverImageAdapter);
            if (coverflowSelectedPos == -1) {
                coverflowSelectedPos = getDefaultPos();
            }
            wheelUi.setSelection(coverflowSelectedPos, true);
            // Requires coverflowSelectedPos to be a valid index into items, including the value
            // returned by getDefaultPos.
            coverFlowName.setText(items.get(coverflowSelectedPos).getDisplayName().trim());
            wheelUi.setAnimationDuration(1000);
            wheelUi.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
                @Override
                public void onItemSelected(AdapterView<?> parent, View view,
                        int position, long id) {
                    // The selection callback keeps coverflowSelectedPos and the name label in step
                    // with the wheel. The click handler below relies on this value.
                    coverflowSelectedPos = position;
                    coverFlowName.setText(items.get(coverflowSelectedPos).getDisplayName().trim());
                }

                @Override
                public void onNothingSelected(AdapterView<?> parent) {

                }
            });
            wheelUi.setOnItemClickListener(new AdapterView.OnItemClickListener() {

                @Override
                public void onItemClick(AdapterView<?> parent, View view,
                        int position, long id) {

                    coverFlowName.setText(items.get(coverflowSelectedPos).getDisplayName().trim());
                    // Opens the module at coverflowSelectedPos, which is the position last
                    // reported by the selection listener, not the position argument passed to this
                    // callback.
                    CurveUiMainScreen.this.onItemClick(items.get(coverflowSelectedPos));
                }
            });
            // wheel height picked per known screen width, proportional otherwise
            int curveWheelHeight;
            // The pixel width is truncated to an int before matching. Widths in the table get
            // fixed heights, and any other width uses 0.7376 of the width. For example, a width of
            // 412 gives 412 × 0.7376 = 303.89, which truncates to 303.
            switch ((int) ApplicationController.screenWidth) {
                case 240:
                    // Only at width 240 does the logo's top margin get cleared.
                    param.topMargin = 0;
                    curveWheelHeight = 165;
                    break;
                case 320:
                    curveWheelHeight = 220;
                    break;
                case 360:
                    curveWheelHeight = 250;
                    break;
                case 480:
                    curveWheelHeight = 350;
                    break;
                case 540:
                    curveWheelHeight = 400;
                    break;
                case 600:
                    curveWheelHeight = 440;
                    break;
                case 640:
                    curveWheelHeight = 480;
                    break;
                case 720:
                    curveWheelHeight = 530;
                    break;
                case 768:
                    curveWheelHeight = 570;
                    break;
                case 800:
                    curveWheelHeight = 580;
                    break;
                case 1080:
                    curveWheelHeight = 800;
                    break;
                default:
                    Log.d(TAG, "NO WIDTH DEFAULT CASE");
                    curveWheelHeight = (int) (ApplicationController.screenWidth * 0.7376F);
                    break;
            }
            Log.d(TAG, "Screen: " + ApplicationController.screenHeight + "x" + ApplicationController.screenWidth);
            Log.d(TAG, "Density: " + density);
            Log.d(TAG, "Curve Height: " + curveWheelHeight);
            RelativeLayout.LayoutParams curveParams = new RelativeLayout.LayoutParams(
                    RelativeLayout.LayoutParams.FILL_PARENT, curveWheelHeight);
            curveParams.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
            curveUiRelative.addView(wheelUi, curveParams);
            // The bottom bar is created after the curve layout is added, so in the RelativeLayout
            // it is drawn on top of the curve area's bottom margin.
            bb = new BottomBar(this, true, true);
            bb.setupBottomBarResources();
            bb.setBottomBarListener(ApplicationController.customListener);
            RelativeLayout.LayoutParams bottomParams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.FILL_PARENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
            bottomParams.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
            ll.addView(bb, bottomParams);
            ImageView curvebg = (ImageView) curveUiRelative.findViewById(R.id.curve_ui_curvebg);
            Drawable d = curvebg.getDrawable();
            // Dithering is turned on for the static curve background drawable.
            d.setDither(true);
            ImageView dynamic = (ImageView) curveUiRelative.findViewById(R.id.curve_ui_curve_dynamic);
            RelativeLayout.LayoutParams paramDynamic = new RelativeLayout.LayoutParams(
                    RelativeLayout.LayoutParams.FILL_PARENT, curveWheelHeight);
            paramDynamic.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
            dynamic.setLayoutParams(paramDynamic);
            CurveView curve = new CurveView(context);
            // The curve drawable is made taller than the wheel by 64 density-scaled pixels. For
            // example, a 350 px wheel at density 1.5 gives 350 + 96 = 446.
            int curveViewHeight = (int) (curveWheelHeight + (64 * density));
            curve.setScreenHeight(curveViewHeight);
            dynamic.setImageDrawable(curve);
            setContentView(ll);
            super.setContextMenuView(ll);
            // The time field is assigned here, before renewTime is called further down.
            time = (TextView) curveUiRelative.findViewById(R.id.curve_ui_timecurve);
            TextView dayoftheweek = (TextView) curveUiRelative.findViewById(R.id.curve_ui_daycurve);
            ImageView listmodeCurve = (ImageView) curveUiRelative.findViewById(R.id.curve_ui_listmodecurve);
            ImageView infocurve = (ImageView) curveUiRelative.findViewById(R.id.curve_ui_infocurve);
            ImageView leftArrow = (ImageView) curveUiRelative.findViewById(R.id.curve_ui_leftarrowcurve);
            ImageView rightArrow = (ImageView) curveUiRelative.findViewById(R.id.curve_ui_rightarrowcurve);
            curvelogo = (ImageView) curveUiRelative.findViewById(R.id.curve_ui_curveLogo);
            // The five-tap gesture is attached only when the easterClick resource is false.
            if(!easterClick) {
                curvelogo.setOnTouchListener(gestureListener);
            }
            leftArrow.setColorFilter(ThemeManager.getCustomColor("curve_arrow_color"));
            rightArrow.setColorFilter(ThemeManager.getCustomColor("curve_arrow_color"));
            // On extra-extra-high-resolution screens, the logo, info and list-mode icons are set
            // as resized backgrounds. Otherwise only the logo changes: its background is cleared
            // and the icon is set as its image.
            if (ApplicationController.isXXHighResolution) {
                curvelogo.setBackgroundDrawable(Utils.resizeToXXhdpi(context, Utils.getCustomDrawable(context, R.drawable.wheellogo)));
                infocurve.setBackgroundDrawable(Utils.resizeToXXhdpi(context, Utils.getCustomDrawable(context, R.drawable.info2)));
                listmodeCurve.setBackgroundDrawable(Utils.resizeToXXhdpi(context, Utils.getCustomDrawable(context, R.drawable.list)));
            } else {
                curveLogo.setBackgroundDrawable(null);
                curveLogo.setImageDrawable(Utils.getCustomDrawable(context, R.drawable.wheellogo));
            }
            leftArrow.bringToFront();
            rightArrow.bringToFront();
            renewTime();
            // "EEEE" gives the full weekday name in the default locale.
            SimpleDateFormat smp1 = new SimpleDateFormat("EEEE");
            dayoftheweek.setText(smp1.format(new Date()));
            listmodeCurve.setOnClickListener(ButtonListener);
            infocurve.setOnClickListener(ButtonListener);
            leftArrow.setOnClickListener(ArrowListener);
            rightArrow.setOnClickListener(ArrowListener);
            // The bar image is hidden only when themes are enabled and the hideTitleShine resource
            // is also true.
            if (ApplicationController.isThemesEnabled && context.getResources().getBoolean(R.bool.hideTitleShine))
                curveUiRelative.findViewById(R.id.curve_ui_barimage).setVisibility(View.INVISIBLE);
        }

    }

    /*Buttons*/
    private View.OnClickListener ButtonListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            // One listener serves both icons and dispatches on view id. The info icon calls
            // switchToInfo, and the list-mode icon calls toggleUI.
            if (v.getId() == R.id.curve_ui_infocurve)
                switchToInfo();
            else if (v.getId() == R.id.curve_ui_listmodecurve)
                toggleUI();
        }
    };

    private View.OnClickListener ArrowListener = new View.OnClickListener() {

        @Override
        public void onClick(View v) {
            // The arrows step the wheel by one slot and never wrap around. For example, with count
            // 5 and position 4 selected, the right arrow does nothing, and at position 0 the left
            // arrow does nothing.
            int seletedPosition = wheelUi.getSelectedItemPosition();
            int count = wheelUi.getCount();
            if (v.getId() == R.id.curve_ui_leftarrowcurve) {
                Log.e("ArrowListener", "left arrow click");
                if ((seletedPosition > 0) && count > 0) {
                    wheelUi.setSelection(seletedPosition - 1);
                }
            } else if (v.getId() == R.id.curve_ui_rightarrowcurve) {
                Log.e("ArrowListener", "right arrow click");
                if ((seletedPosition < count - 1) && count > 0) {
                    wheelUi.setSelection(seletedPosition + 1);
                }
            }
        }
    };

    //GET IMAGES
    private void loadCurveImages() {
        // Resolves one drawable per module, in the same order as items. A custom icon URI comes
        // first, then the id's wheel drawable, then the links_wheel drawable. The URI is the
        // primary icon when the configured primary UI is "curve" (compared case-insensitively),
        // and the secondary icon otherwise.
        curveImages = new ArrayList<Drawable>();
        for (Module item : items) {
            String iconUri = ApplicationController.primaryUI.equalsIgnoreCase("curve") ?
                    item.getPrimaryicon() : item.getSecondaryicon();

            Drawable d = Utils.getCustomDrawable(context, iconUri);

            if (d == null) {
                d = getResources().getDrawable(getMenuIconDrawable(item.getId()));
            }

            if (d == null){
                d = context.getResources().getDrawable(R.drawable.links_wheel);
            }

            // Group chat gets a badge of size 18 only while isBadgeIndicatorOn is true. The
            // notifications module always gets one, drawn with the extra true argument.
            if (item.getId() == ActivityPicker.GROUP_CHAT &&
                    isBadgeIndicatorOn == true) {
                d = Utils.addBadgeCountInBitmap(
                        context, d, 18, R.color.badge_color);
            }

            if (item.getId() == ActivityPicker.NOTIFICATIONS) {
                d = Utils.addBadgeCountInBitmap(
                        context, d, 18, R.color.badge_color, true);
            }
            curveImages.add(d);
        }
    }

    /**
     * Supplies the wheel's slots from items. getItem and getItemId both return the position
     * itself. Each view resolves its icon from the primary icon URI, with the same fallbacks as
     * loadCurveImages.
     */
    public class ImageAdapter extends BaseAdapter {

        /**
         * Captured once when the adapter is built, so every "recently updated" check measures
         * against the moment this adapter was created, not the moment a view is drawn.
         */
        private Calendar today = Calendar.getInstance();
        private long sevenDays;

        public ImageAdapter() {
            Calendar tempDay = Calendar.getInstance();
            // Subtracting seven calendar days keeps the same wall-clock time. The window is
            // therefore usually 604,800,000 ms, but it is one hour longer or shorter when a
            // daylight-saving change falls inside it.
            tempDay.add(Calendar.DAY_OF_MONTH, -7);

            sevenDays = today.getTimeInMillis()
                    - tempDay.getTimeInMillis();
        }

        @Override
        public int getCount() {
            return items.size();
        }

        @Override
        public Object getItem(int position) {
            return position;
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            if (convertView == null) {
                // Recycles convertView when one is given, and inflates item_arc only when it is
                // null.
                convertView = LayoutInflater.from(context).inflate(R.layout.item_arc, parent, false);
            }
            ImageView ivIcon = (ImageView) convertView.findViewById(R.id.iv_grid_icon);
            ImageView ivNotification = (ImageView) convertView.findViewById(R.id.iv_grid_notification);
            Drawable icon = Utils.getCustomDrawable(context, items.get(position).getPrimaryicon());
            if (icon == null) {
                icon = getResources().getDrawable(getMenuIconDrawable(items.get(position).getId()));
                if (icon == null) {
                    icon = context.getResources().getDrawable(R.drawable.links_wheel);
                }
            }
            Calendar lastCalendar = Calendar.getInstance();
            // getLastUpdated is treated as seconds and scaled to milliseconds.
            lastCalendar.setTimeInMillis(items.get(position).getLastUpdated() * 1000L);
            Timber.d(" Today : " + today.getTimeInMillis() + " LastUpdated: " + lastCalendar.getTimeInMillis() + " sevenDays: " + sevenDays + " diff : " + (today.getTimeInMillis() - lastCalendar.getTimeInMillis()));
            // The marker is hidden by default, so a recycled view never keeps a marker from an
            // earlier position.
            ivNotification.setVisibility(View.GONE);
            if (today.getTimeInMillis() - lastCalendar.getTimeInMillis() <= sevenDays) {
                // Within the seven-day window, the marker shows only if the last update is later
                // than the time stored under "mid_" plus the module id. A missing key counts as 0,
                // so a recent module with no stored time always shows the marker.
                long diff = lastCalendar.getTimeInMillis() - mPrefs.getLong("mid_" + items.get(position).getId(), 0);
                if (diff > 0) {
                    ivNotification.setVisibility(View.VISIBLE);
                }
            } else {
                // Badges of size 15 are drawn only on the older-than-seven-days branch. The rules
                // match loadCurveImages: group chat needs isBadgeIndicatorOn, and notifications
                // are always badged.
                if (items.get(position).getId() == ActivityPicker.GROUP_CHAT &&
                        isBadgeIndicatorOn == true) {
                    icon = Utils.addBadgeCountInBitmap(
                            context, icon, 15, R.color.badge_color);
                }
                if (items.get(position).getId() == ActivityPicker.NOTIFICATIONS) {
                    icon = Utils.addBadgeCountInBitmap(
                            context, icon, 15, R.color.badge_color, true);
                }
            }
            ivIcon.setImageDrawable(icon);
            return convertView;
        }
    }

    private View.OnTouchListener gestureListener =
            new View.OnTouchListener() {
                @Override
                public boolean onTouch(View v, MotionEvent event) {
                    // Counts finger lifts and cancels on the logo. The first one starts a 3-second
                    // reset timer. Reaching five before the reset removes the timer, zeroes the
                    // count, and opens the group list if DataManager holds a non-empty "key_uid",
                    // or the group welcome screen if it does not.
                    switch (MotionEventCompat.getActionMasked(event)) {
                        case MotionEvent.ACTION_UP:
                        case MotionEvent.ACTION_CANCEL:
                            if (mCounter == 0) {
                                mHandler.postDelayed(mResetCounter, 3000);
                            }

                            mCounter++;

                            if (mCounter == 5) {
                                mHandler.removeCallbacks(mResetCounter);
                                mCounter = 0;

                                Intent intent;
                                if (!TextUtils.isEmpty(DataManager.getInstance().getString("key_uid", null))) {
                                    intent = new Intent(CurveUiMainScreen.this, GroupListActivity.class);
                                } else {
                                    intent = new Intent(CurveUiMainScreen.this, GroupWelcome.class);
                                }
                                startActivity(intent);
                            }
                            break;

                        default:
                            break;
                    }

                    // Returning true consumes every event, which is what lets this listener
                    // receive the later up and cancel actions of the gesture.
                    return true;
                }
            };

    private int mCounter = 0;
    /**
     * The handler is created on the thread that builds the activity, so the reset runnable runs
     * there and changes mCounter on the same thread as the touch callbacks.
     */
    private Handler mHandler = new Handler();
    private Runnable mResetCounter = new Runnable() {
        @Override
        public void run() {
            mCounter = 0;
        }
    };

    @Override
    protected String getActivityName() {
        return getResources().getString(R.string.app_name) + " - Curve UI";
    }
}
