/*
 * Runs the cover-flow home screen: setView builds the whole layout in code, with a gallery of
 * module icons in the middle, a top strip showing time, weekday and current weather, a name-and-go
 * strip and the bottom bar. The selected gallery position lives in coverflowPos. The selection
 * listener updates it, and GoListener reads it to open that module through onItemClick. Weather is
 * downloaded by retreiveFeed into currentWeatherParser, which is reused while it holds data.
 * onWeatherDataReceived then shows the icon and temperature or hides them. ImageAdapter draws each
 * module icon with badges, a recent-update marker and, for custom icons, a faded reflection.
 */
package com.talredex.Mirivex.UI.CoverFlow.CoverFlow;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.LinearGradient;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.Shader;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.talredex.Mirivex.ActivityPicker;
import com.talredex.Mirivex.ApplicationController.ApplicationController;
import com.talredex.Mirivex.Config.Model.Module;
import com.talredex.Mirivex.FeedDownloader.DownloadOrRetreiveTask;
import com.talredex.Mirivex.FeedDownloader.OnFeedRetreivedListener;
import com.talredex.Mirivex.UI.BottomBar;
import com.talredex.Mirivex.UI.CoverFlowGallery;
import com.talredex.Mirivex.UI.UIActivity;
import com.talredex.Mirivex.Utils.Utils;
import com.talredex.Mirivex.Weather.Model.Station;
import com.talredex.Mirivex.Weather.Parser.CurrentWeatherParser;
import com.talredex.ui.R;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;

import timber.log.Timber;

public class CoverflowMainScreen extends UIActivity {
    private static final String TAG = CoverflowMainScreen.class.getSimpleName();

    /**
     * Modules in display order from getSortedModules, filled in setView. Adapter positions and
     * coverflowPos are indexes into this list.
     */
    private ArrayList<Module> items;
    private RelativeLayout ll;

    private ProgressBar progressBar;
    private TextView CoverFlowName;
    public BottomBar bb;
    public CoverFlowGallery coverFlow;
    private ImageAdapter coverImageAdapter;

    private ImageView imgWeather;
    private TextView temperatureTextView;

    /**
     * Shared by the weather icon, temperature text, info image and list-mode button; it picks the
     * action by the clicked view's id, and any other id does nothing.
     */
    protected View.OnClickListener ButtonListener = new View.OnClickListener() {
        public void onClick(View v) {
            if (v.getId() == R.id.coverflow_top_sun_icon
                    || v.getId() == R.id.coverflow_top_temperature) {
                // Tapping either the sun icon or the temperature opens the screen chosen by
                // ActivityPicker for the WEATHER constant, with no further arguments.
                startActivity(ActivityPicker.pickActivity(CoverflowMainScreen.this,
                        ActivityPicker.WEATHER, ActivityPicker.NOT_VALID, null, null, null));
            } else if (v.getId() == R.id.coverflow_bottom_infoimage) {
                switchToInfo();
            } else if (v.getId() == R.id.coverflow_top_listmode) {
                toggleUI();
            }
        }
    };

    private DownloadOrRetreiveTask downloadTask;
    /**
     * Holds the parsed current-weather stations for this activity instance; retreiveFeed checks it
     * before downloading again.
     */
    CurrentWeatherParser currentWeatherParser = new CurrentWeatherParser();
    /**
     * -1 means no position chosen yet; setView then replaces it with getDefaultPos, and later
     * setView calls on the same instance keep the last selected position.
     */
    private int coverflowPos = -1;

    private View.OnClickListener GoListener = new View.OnClickListener() {
        public void onClick(View v) {
            // Opens whichever module the gallery last reported as selected, so it relies on
            // coverflowPos having been set in setView before the go button can be clicked.
            onItemClick(items.get(coverflowPos));
        }
    };

    public CoverflowMainScreen() {
        super(1);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }


    @Override
    protected void onResume() {
        super.onResume();
        // Each resume hands this screen's bottom bar and context to the shared listener, so the
        // static listener points at the screen now in front rather than at one created earlier.
        if (ApplicationController.customListener != null) {
            ApplicationController.customListener.setBB(bb);
            ApplicationController.customListener.setContext(this);
        }
    }

    private void retreiveFeed() {
        String mFeedUrl = Utils.buildFeedUrl(CoverflowMainScreen.this, R.string.weatherCurrentFeed);
        // Downloads only when the parser has no stations; otherwise the cached data is shown at
        // once by faking a 200 status.
        if (currentWeatherParser.getParsedData() == null || currentWeatherParser.getParsedData().size() == 0) {
            downloadTask = new DownloadOrRetreiveTask(CoverflowMainScreen.this, "WeatherCurrent", null, mFeedUrl, currentWeatherParser, true, new OnFeedRetreivedListener() {
                @Override
                public void onFeedRetrevied(int statusCode) {
                    // The task reports its HTTP-style status code, and only 200 counts as success
                    // in onWeatherDataReceived.
                    onWeatherDataReceived(statusCode);
                }
            });
            downloadTask.execute();
        } else {
            onWeatherDataReceived(200);
        }
    }

    private void onWeatherDataReceived(int statusCode) {
        // The progress bar is hidden on every path. The icon and temperature stay visible only for
        // status 200 with non-null parsed data; a failed status or null data hides both.
        if (statusCode == 200) {
            if (currentWeatherParser.getParsedData() != null) {
                setWeatherData();
                progressBar.setVisibility(View.INVISIBLE);
            } else {
                progressBar.setVisibility(View.INVISIBLE);
                imgWeather.setVisibility(View.INVISIBLE);
                temperatureTextView.setVisibility(View.INVISIBLE);
            }
        } else {
            progressBar.setVisibility(View.INVISIBLE);
            imgWeather.setVisibility(View.INVISIBLE);
            temperatureTextView.setVisibility(View.INVISIBLE);
        }
    }

    private void setWeatherData() {
        // An empty station list skips the update but the views are still made visible below,
        // showing whatever they held before.
        if (!currentWeatherParser.getParsedData().isEmpty()) {
            Station currentDay = currentWeatherParser.getParsedData().get(0);
            // The sky image value is read as a decimal string and truncated, so "70.0" becomes 70.
            int skyImageNumber = (int) Double.parseDouble(currentDay.getSkyImage());
            // Sky codes are offset by 65 to index weatherImageIds: code 70 gives index 5, while a
            // code such as 12 gives -53 and, like any index past the end of the array, falls back
            // to index 0.
            int skyIndex = skyImageNumber - 65;
            if (skyIndex < 0 || skyIndex >= weatherImageIds.length)
                skyIndex = 0;
            int imageId = weatherImageIds[skyIndex];
            imgWeather.setBackgroundResource(imageId);
            temperatureTextView.setText(currentDay.getTemperature() + "\u00b0");
        }

        imgWeather.setVisibility(View.VISIBLE);
        temperatureTextView.setVisibility(View.VISIBLE);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Both onStop and onDestroy stop the clock updates started by renewTime, so the clock
        // stops once the screen is no longer visible.
        stopTime();
    }

    @Override
    protected void onStop() {
        super.onStop();
        stopTime();
    }

    @Override
    public void insertMenuIcon() {
        // Maps module ids to the built-in icon resources that the adapter looks up through
        // getMenuIconDrawable; ids 36 and 39 share the custom logo, and ids without an entry here
        // get no mapping from this method.
        putMenuIconDrawable(1, R.drawable.news);
        putMenuIconDrawable(2, R.drawable.athletics);
        putMenuIconDrawable(3, R.drawable.events);
        putMenuIconDrawable(4, R.drawable.discuss);
        putMenuIconDrawable(5, R.drawable.groups);
        putMenuIconDrawable(6, R.drawable.check);
        putMenuIconDrawable(7, R.drawable.maps);
        putMenuIconDrawable(8, R.drawable.twitter_coverflow);
        putMenuIconDrawable(9, R.drawable.polls);
        putMenuIconDrawable(10, R.drawable.multi);
        putMenuIconDrawable(11, R.drawable.courses);
        putMenuIconDrawable(12, R.drawable.bulletin);
        putMenuIconDrawable(13, R.drawable.chat);
        putMenuIconDrawable(14, R.drawable.weather);
        putMenuIconDrawable(15, R.drawable.directory);
        putMenuIconDrawable(16, R.drawable.links);
        putMenuIconDrawable(17, R.drawable.reference);
        putMenuIconDrawable(18, R.drawable.settings);
        putMenuIconDrawable(19, R.drawable.campustour);
        putMenuIconDrawable(20, R.drawable.alumni);
        putMenuIconDrawable(21, R.drawable.radio);
        putMenuIconDrawable(22, R.drawable.admissions);
        putMenuIconDrawable(23, R.drawable.library);
        putMenuIconDrawable(24, R.drawable.custommodule);

        putMenuIconDrawable(26, R.drawable.emergency);
        putMenuIconDrawable(30, R.drawable.blog);
        putMenuIconDrawable(55, R.drawable.handbook);
        putMenuIconDrawable(54, R.drawable.d2l);
        putMenuIconDrawable(35, R.drawable.faithservice);

        putMenuIconDrawable(57, R.drawable.facebook_coverflow);

        putMenuIconDrawable(59, R.drawable.campusaccess);

        putMenuIconDrawable(47, R.drawable.debate);

        putMenuIconDrawable(39, R.drawable.customlogo);

        putMenuIconDrawable(36, R.drawable.customlogo);
    }

    @Override
    public void setView() {
        // Everything below indexes into this list, so it must be loaded before the adapter and the
        // default position are set up.
        items = getSortedModules();

        // The screen is a single RelativeLayout built in code. Children added later draw on top of
        // earlier ones, which is why the full-screen gallery is added first and the top strip,
        // name strip and bottom bar follow.
        ll = new RelativeLayout(this);
        ll.setId(R.id.coverflow_main_layout);
        ll.setBackgroundColor(Color.BLACK);

        LayoutInflater mLayoutInflater = LayoutInflater.from(this);

        View v = mLayoutInflater.inflate(R.layout.coverflowbottom, null);

        RelativeLayout.LayoutParams btmParams;

        // BOTTOM BAR

        bb = new BottomBar(this, true, true);
        // The bottom bar forwards its events to the same shared listener that onResume refreshes.
        bb.setupBottomBarResources();
        bb.setBottomBarListener(ApplicationController.customListener);
        btmParams =
                new RelativeLayout.LayoutParams(
                        RelativeLayout.LayoutParams.MATCH_PARENT,
                        RelativeLayout.LayoutParams.WRAP_CONTENT);
        // Pins the bottom bar to the bottom edge. The name-and-go strip uses the same rule plus a
        // bottom margin, so it sits above the bar.
        btmParams.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);

        // COVERFLOW

        CoverFlowName = (TextView) v.findViewById(R.id.coverflow_bottom_name);
        // Placeholder text; it is replaced a few lines below with the selected module's name and
        // again on every selection change.
        CoverFlowName.setText("Check");// this initial, changed through event listener
        final ImageView b = (ImageView) v.findViewById(R.id.coverflow_bottom_gobutton);

        // Extra bottom padding on the go button for the two highest screen density classes,
        // checked from highest down so only one branch applies.
        if (ApplicationController.isXXHighResolution) {
            b.setPadding(0, 0, 0, Utils.dipConverter(context, 70.0F));
        } else if (ApplicationController.isXHighResolution) {
            b.setPadding(0, 0, 0, Utils.dipConverter(context, 50.0F));
        }

        b.setClickable(true);
        b.setOnClickListener(GoListener);

        ImageView b1 = (ImageView) v
                .findViewById(R.id.coverflow_bottom_infoimage);
        if (ApplicationController.isXXHighResolution) {
            b1.setImageDrawable(Utils.resizeToXXhdpi(context, b1.getDrawable()));
        }
        b1.setClickable(true);
        b1.setOnClickListener(ButtonListener);

        View top = mLayoutInflater.inflate(R.layout.coverflowtop, null);

        coverFlow = new CoverFlowGallery(context);

        coverImageAdapter = new ImageAdapter();
        coverFlow.setAdapter(coverImageAdapter);
        // All three spacing values are negative, so neighbouring icons overlap. High-resolution
        // screens get the most overlap (-70) and low-resolution screens almost none (-1).
        if (isHighResolution) {
            coverFlow.setSpacing(-70);
        } else if (isLowResolution) {
            coverFlow.setSpacing(-1);
        } else {
            coverFlow.setSpacing(-30);
        }

        // Reached only on the first build of the layout; see coverflowPos.
        if (coverflowPos == -1) {
            coverflowPos = getDefaultPos();
        }
        CoverFlowName.setText(items.get(coverflowPos).getDisplayName().trim());
        coverFlow.setSelection(coverflowPos, true);
        // Sets the gallery's animation duration to 5000 milliseconds.
        coverFlow.setAnimationDuration(5000);

        coverFlow.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            public void onItemSelected(AdapterView<?> parent, View v, int position, long id) {
                // Keeps coverflowPos in step with the gallery so the go button opens the module
                // whose name is shown.
                coverflowPos = position;
                CoverFlowName.setText(items.get(coverflowPos).getDisplayName().trim());
            }

            public void onNothingSelected(AdapterView<?> parent) {
            }
        });

        coverFlow.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            public void onItemClick(AdapterView<?> arg0, View pArg1, int pos,
                                    long arg3) {
                // A tap on an icon opens that item directly by its tapped position, without
                // waiting for a selection event.
                CoverFlowName.setText(items.get(pos).getDisplayName().trim());
                CoverflowMainScreen.this.onItemClick(items.get(pos));
            }
        });
        RelativeLayout.LayoutParams rlprm1 = new RelativeLayout.LayoutParams(
                RelativeLayout.LayoutParams.MATCH_PARENT,
                RelativeLayout.LayoutParams.MATCH_PARENT);
        rlprm1.addRule(RelativeLayout.CENTER_IN_PARENT);
        ll.addView(coverFlow, rlprm1);

        RelativeLayout.LayoutParams rlprm = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                (int) getResources().getDimension(R.dimen.coverflow_top_dots_h));
        rlprm.addRule(RelativeLayout.ALIGN_PARENT_TOP);
        ll.addView(
                top,
                rlprm);

        RelativeLayout.LayoutParams rlparam = new RelativeLayout.LayoutParams(
                RelativeLayout.LayoutParams.MATCH_PARENT,
                RelativeLayout.LayoutParams.WRAP_CONTENT);
        rlparam.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
        // Raw pixel margins of 120 or 80, not converted from dp, lifting the name-and-go strip
        // above the bottom bar.
        if (isHighResolution)
            rlparam.bottomMargin = 120;
        else
            rlparam.bottomMargin = 80;
        ll.addView(v, rlparam);

        ll.addView(bb, btmParams);

        // The content view must be set before the activity-level findViewById calls for the
        // temperature text and progress bar further down, since those search the installed view
        // tree rather than the top view.
        setContentView(ll);
        super.setContextMenuView(ll);

        // The inherited time field is pointed at the top strip's clock before renewTime runs.
        time = (TextView) top.findViewById(R.id.coverflow_top_time);
        ImageView cb = (ImageView) top.findViewById(R.id.coverflow_top_listmode);
        TextView tv = (TextView) top.findViewById(R.id.coverflow_top_day);

        renewTime();

        if (ApplicationController.isXXHighResolution) {
            b.setImageDrawable(Utils.resizeToXXhdpi(context, b.getDrawable()));
        }

        Date currentDate = new Date(); //get today's date
        // "EEEE" prints the full weekday name in the default locale. It is set once here and not
        // refreshed while the screen stays open.
        SimpleDateFormat currentDateFormat = new SimpleDateFormat("EEEE");
        String strDayOfWeek = currentDateFormat.format(currentDate);
        tv.setText(strDayOfWeek);

        cb.setOnClickListener(ButtonListener);

        // Looked up through the activity rather than through top; this works only because top is
        // already part of the content view set above.
        temperatureTextView = (TextView) findViewById(R.id.coverflow_top_temperature);
        imgWeather = (ImageView) top.findViewById(R.id.coverflow_top_sun_icon);
        temperatureTextView.setOnClickListener(ButtonListener);
        imgWeather.setOnClickListener(ButtonListener);

        progressBar = (ProgressBar) findViewById(R.id.coverflow_top_Progress);
        renewTime();
        // The spinner shows until onWeatherDataReceived hides it, which happens on every outcome
        // of retreiveFeed.
        progressBar.setVisibility(View.VISIBLE);
        retreiveFeed();

    }

    @Override
    protected String getActivityName() {
        return getResources().getString(R.string.app_name) + " - CoverFlow UI";
    }

    @Override
    public boolean isCoverflowSort() {
        return true;
    }

    //handle refresh of revised notification
    public class ImageAdapter extends BaseAdapter {
        /**
         * Captured once when the adapter is built, so every "is this recent" test in getView
         * measures against that moment rather than the time the row is drawn.
         */
        private Calendar cal = Calendar.getInstance();
        private long sevenDays;
        private int imageSize = Utils.dipConverter(context, 112.0F);
        int dp30 = Utils.dipConverter(context, 30.0F);

        public ImageAdapter() {
            // span of the last seven days in milliseconds
            Calendar last7days = Calendar.getInstance();
            last7days.add(Calendar.DATE, -7);
            // Subtracting a calendar moved back seven days gives the span in milliseconds:
            // normally 7 × 86,400,000 = 604,800,000. A daylight-saving change inside the week
            // makes it an hour longer or shorter.
            sevenDays = cal.getTimeInMillis() - last7days.getTimeInMillis();
        }

        public int getCount() {
            return items.size();
        }

        public Object getItem(int position) {
            // Both getItem and getItemId return the position itself; click handlers use the
            // position to index items rather than these values.
            return position;
        }

        public long getItemId(int position) {
            return position;
        }

        public View getView(int index, View view, ViewGroup gr) {
            // A new row is inflated only when there is no view to reuse. The 30dp notification
            // size is set just then, because reused rows already carry it.
            if (view == null) {
                view = LayoutInflater.from(context).inflate(R.layout.item_arc, gr, false);
                ImageView notificationIcon = (ImageView) view.findViewById(R.id.iv_grid_notification);
                RelativeLayout.LayoutParams rlprm = (RelativeLayout.LayoutParams) notificationIcon.getLayoutParams();
                rlprm.height = rlprm.width = dp30;
                notificationIcon.setLayoutParams(rlprm);
            }
            ImageView i = (ImageView) view.findViewById(R.id.iv_grid_icon);
            ImageView notificationIcon = (ImageView) view.findViewById(R.id.iv_grid_notification);
            Calendar myCal = Calendar.getInstance();
            // lastUpdated is in seconds and is multiplied by 1000 to get milliseconds. For
            // example, 1,000,000 s becomes 1,000,000,000 ms.
            myCal.setTimeInMillis(items.get(index).getLastUpdated() * 1000L);
            Timber.d(" Today : " + cal.getTimeInMillis() + " LastUpdated: " + myCal.getTimeInMillis()
                    + " sevenDays: " + sevenDays + " diff : " + (cal.getTimeInMillis() - myCal.getTimeInMillis()));
            // The marker is hidden first because the row may be a reused view that showed it for a
            // different module.
            notificationIcon.setVisibility(View.GONE);

            //determine if notification to be displayed
            if (cal.getTimeInMillis() - myCal.getTimeInMillis() <= sevenDays) {
                // The marker appears when the module changed within seven days of the adapter's
                // creation time and after the last view time stored under "mid_" plus the module
                // id. The default 0 means never viewed, so any recent update counts; a lastUpdated
                // in the future also passes the seven-day test.
                long lastViewDate = mPrefs.getLong("mid_" + items.get(index).getId(), 0);
                if (myCal.getTimeInMillis() - lastViewDate > 0) {
                    notificationIcon.setVisibility(View.VISIBLE);
                }
            }

            Drawable resulDrawable;
            Log.d(TAG, "creating image");

            // check in the configuration file and set the custom icon
            Drawable customDrawable = Utils.getCustomDrawable(context,
                    ApplicationController.primaryUI.equalsIgnoreCase("coverflow") ?
                            items.get(index).getPrimaryicon() : items.get(index).getSecondaryicon());

            // The custom icon comes from the primary icon when the primary UI is "coverflow" and
            // from the secondary icon otherwise. With no custom icon, the built-in resource mapped
            // in insertMenuIcon is used and is not given a reflection.
            if (customDrawable == null) {
                resulDrawable = getResources().getDrawable(getMenuIconDrawable(items.get(index).getId()));

                // Group chat gets a count badge only while the badge indicator is on, whereas the
                // notifications module is always badged, with the extra true argument.
                if (items.get(index).getId() == ActivityPicker.GROUP_CHAT && UIActivity.isBadgeIndicatorOn) {
                    resulDrawable = Utils.addBadgeCountInBitmap(context, resulDrawable, 42,
                            R.color.badge_color, 42);
                }

                if (items.get(index).getId() == ActivityPicker.NOTIFICATIONS) {
                    resulDrawable = Utils.addBadgeCountInBitmap(context, resulDrawable, 42,
                            R.color.badge_color, 42, true);
                }
            } else {

                if (items.get(index).getId() == ActivityPicker.GROUP_CHAT && UIActivity.isBadgeIndicatorOn) {
                    customDrawable = Utils.addBadgeCountInBitmap(context, customDrawable,
                            42, R.color.badge_color, 42);
                }

                if (items.get(index).getId() == ActivityPicker.NOTIFICATIONS) {
                    customDrawable = Utils.addBadgeCountInBitmap(context, customDrawable, 42,
                            R.color.badge_color, 42, true);
                }
                // The cast needs the custom icon, after any badge was added, to be a
                // BitmapDrawable; any other Drawable type throws ClassCastException here.
                resulDrawable = new BitmapDrawable(getResources(), createReflectedImage(((BitmapDrawable) customDrawable).getBitmap()));
            }
            i.setImageDrawable(resulDrawable);
            // The view is twice as tall as it is wide, to make room for the reflection drawn under
            // custom icons.
            i.setLayoutParams(new RelativeLayout.LayoutParams(imageSize, imageSize * 2));
            i.setScaleType(ImageView.ScaleType.CENTER_INSIDE);
            i.buildDrawingCache();
            i.setDrawingCacheEnabled(true);
            i.buildDrawingCache();
            i.setDrawingCacheEnabled(false);

            return view;
        }

        public Bitmap createReflectedImage(Bitmap originalImage) {
            // getResizedBitmap always returns a bitmap separate from originalImage, so recycling
            // it below leaves the caller's drawable bitmap intact.
            Bitmap resizedImage = getResizedBitmap(originalImage, imageSize, imageSize);
            final int reflectionGap = 1;

            // The output is one icon tall on top and one reflection tall below. With imageSize 300
            // it is 300 by 600, and the flipped copy starts at row 301, one row below the icon.
            Bitmap reflectedImage = Bitmap.createBitmap(imageSize, imageSize * 2, Bitmap.Config.ARGB_8888);
            Canvas canvas = new Canvas(reflectedImage);

            canvas.drawBitmap(resizedImage, 0, 0, null);

            Matrix matrix = new Matrix();
            // Scaling y by -1 mirrors the icon top to bottom.
            matrix.preScale(1, -1);
            Bitmap flippedImage = Bitmap.createBitmap(resizedImage, 0, 0, imageSize,
                    imageSize, matrix, false);

            // The intermediate bitmaps are recycled as soon as they have been drawn onto the
            // canvas, because only reflectedImage is returned.
            resizedImage.recycle();

            canvas.drawBitmap(flippedImage, 0, imageSize + reflectionGap, null);

            flippedImage.recycle();

            Paint paint = new Paint();
            // The gradient runs from alpha 0x70 (112 of 255, about 44%) at the top of the
            // reflection down to fully transparent, with colour bits that DST_IN ignores.
            LinearGradient shader = new LinearGradient(0, imageSize,
                    0, reflectedImage.getHeight() + reflectionGap, 0x70ffffff,
                    0x00ffffff, Shader.TileMode.CLAMP);

            paint.setShader(shader);
            // DST_IN keeps the pixels already drawn but multiplies their alpha by the gradient's
            // alpha, so the mirror image fades out downward while the upper half, outside the
            // rectangle, is untouched.
            paint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.DST_IN));

            canvas.drawRect(0, imageSize, imageSize,
                    reflectedImage.getHeight() + reflectionGap, paint);

            return reflectedImage;
        }

        public Bitmap getResizedBitmap(Bitmap bm, int newHeight, int newWidth) {
            int width = bm.getWidth();
            int height = bm.getHeight();
            // The width scale is taken from newHeight and the height scale from newWidth. The one
            // shown caller passes imageSize for both, so the result is square. For example, a 224
            // by 224 source with a target of 112 scales by 0.5 on each axis.
            float scaleWidth = ((float) newHeight) / width;
            float scaleHeight = ((float) newWidth) / height;
            // CREATE A MATRIX FOR THE MANIPULATION
            Matrix matrix = new Matrix();
            // RESIZE THE BIT MAP
            matrix.postScale(scaleWidth, scaleHeight);

            // "RECREATE" THE NEW BITMAP
            Bitmap resizedBitmap = Bitmap.createBitmap(bm, 0, 0, width, height, matrix, false);
            // Bitmap.createBitmap may hand back the source itself when nothing changes, for
            // instance when it is already the target size. Copying in that case keeps the "always
            // a separate bitmap" rule that createReflectedImage relies on before recycling.
            if (resizedBitmap == bm) {
                resizedBitmap = bm.copy(Bitmap.Config.ARGB_8888, false);
            }
            return resizedBitmap;
        }
    }


}
