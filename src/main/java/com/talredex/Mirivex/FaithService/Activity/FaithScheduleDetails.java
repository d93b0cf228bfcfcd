/*
 * Shows the details of one schedule entry. The entry comes either as a Schedule.Places passed in
 * the "place" extra or as plain contact extras (name, phone, email, image URL). onCreate reads the
 * extras and picks the screen title. onResume calls setDetails, which fills the address, phone,
 * email and website rows and wires their map, dial, email and web intents. For a place, setDetails
 * also builds the timetable through processTimeTable and, when accessibility is on, sets a focus
 * order over the rows it filled.
 */
package com.talredex.Mirivex.FaithService.Activity;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TableLayout;
import android.widget.TextView;

import com.squareup.picasso.Picasso;
import com.mirivex.groupchat.ui.custom.CircleTransform;
import com.talredex.Mirivex.ApplicationController.ApplicationController;
import com.talredex.Mirivex.Common.Activity.BaseFrameActivity;
import com.talredex.Mirivex.FaithService.Model.Schedule;
import com.talredex.Mirivex.R;
import com.talredex.Mirivex.ThemeManager.ThemeManager;
import com.talredex.Mirivex.Utils.Utils;
import com.talredex.Mirivex.WebView.Activity.URLWebView;

import java.util.ArrayList;

/**
 * Reads its inputs only from the launching intent's extras, and rebuilds its views in setDetails
 * every time the activity resumes.
 */
public class FaithScheduleDetails extends BaseFrameActivity {

    /**
     * When non-null this selects setDetails' place branch; when null the string fields below are
     * used instead.
     */
    private Schedule.Places place;

    private String imageUrl;
    private String phone;
    private String email;
    private String name;
    private String title;
    private LinearLayout timeTable;
    /**
     * Number that is actually dialled in the non-place branch, kept apart from phone, which is
     * only the displayed text.
     */
    private String dialNumber;
    /**
     * Shared by the address row and the text views that setTextView wires when both coordinates
     * are non-null.
     */
    private View.OnClickListener mapListener = new View.OnClickListener() {

        @Override
        public void onClick(View view) {
            try {
                // Builds a geo URI such as "geo:40.1,-75.2?q=St Mary" from the trimmed latitude
                // and longitude and the place name; the listener is only attached when both
                // coordinates are non-null.
                Uri gmmIntentUri = Uri.parse("geo:" + place.getLatitude().trim() + "," + place.getLongitude().trim() + "?q=" + place.getPlaceName());
                Intent mapIntent = new Intent(Intent.ACTION_VIEW, gmmIntentUri);
                // Restricts the intent to the Google Maps app, so startActivity throws when that
                // app is absent, and the catch below absorbs it.
                mapIntent.setPackage("com.google.android.apps.maps");
                startActivity(mapIntent);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

    };

    /**
     * Called when the activity is first created.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Can be null when the caller sent only the plain contact extras, which routes setDetails
        // to its else branch.
        place = (Schedule.Places) getIntent().getExtras().get("place");

        Intent intent = getIntent();
        if (intent != null && intent.getExtras() != null) {
            Bundle bundle = intent.getExtras();
            title = bundle.getString("Title");
            name = bundle.getString("name");
            email = bundle.getString("email");
            phone = bundle.getString("phone");
            dialNumber = bundle.getString("dialnumber");
            imageUrl = bundle.getString("imageurl");
        }

        // Must come before any findViewById, because the views only exist once the layout is
        // inflated.
        setContentPane(R.layout.faithservice_schedule_details);
        timeTable = (LinearLayout) findViewById(R.id.faithservice_schedule_timetable);
        String Title = this.getIntent().getStringExtra("Title");

        // Title priority: with no "Title" extra the fixed heading is used; otherwise name, then
        // the place name, then the Title extra itself. For example, Title "Mass" with an empty
        // name and place name "Chapel" gives "Chapel".
        if (Title == null) {
            setActivityTitle(R.string.massschedule_heading);
        } else if (!TextUtils.isEmpty(name)) {
            setActivityTitle(name);
        } else if (place != null && !TextUtils.isEmpty(place.getPlaceName())) {
            setActivityTitle(place.getPlaceName());
        } else {
            setActivityTitle(Title);
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        // The whole screen is rebuilt on every resume, for example after returning from the web
        // view, so the progress bar shows until setDetails hides it at its end.
        progressBar.setVisibility(View.VISIBLE);
        setDetails();
    }

    private void setDetails() {
        if (place != null) {
            //Opens the map only when the place has coordinates
            Boolean addressAvailable = (place.getLatitude() != null && place.getLongitude() != null);
            setTextView(R.id.faithservice_schedule_placeName, place.getPlaceName(), addressAvailable);
            if (addressAvailable) {
                findViewById(R.id.rlAddress).setOnClickListener(mapListener);
            }
            // City, state and zip are joined with single spaces, and missing parts are skipped.
            // "Austin", "TX", "78701" gives "Austin TX 78701"; with only state "TX" it gives "TX";
            // with only a zip it gives " 78701".
            String citystatezip = (place.getCity() != null) ? place.getCity() : "";
            if (place.getCity() != null && place.getState() != null) {
                citystatezip += " ";
            }
            citystatezip += (place.getState() != null) ? place.getState() : "";

            if (place.getZip() != null) {
                citystatezip += " " + place.getZip();
            }
            ThemeManager.changeImageView((ImageView) findViewById(R.id.faithservice_schedule_cross_new), "faithservice_schedule_cross_new");
            String streetaddress1 = (!TextUtils.isEmpty(place.getStreet1())) ? place.getStreet1() : "";
            String streetaddress2 = (!TextUtils.isEmpty(place.getStreet2())) ? ", " + place.getStreet2() : "";
            // The ", " between the street part and the city/state/zip appears only when both are
            // non-empty. For example, "1 Main", "Apt 2" and "Austin TX" give "1 Main, Apt 2,
            // Austin TX".
            String streetSeparator = (!TextUtils.isEmpty(streetaddress1 + streetaddress2) && !TextUtils.isEmpty(citystatezip)) ? ", " : "";
            setTextView(R.id.faithservice_schedule_street1, (streetaddress1 + streetaddress2 + streetSeparator + citystatezip), addressAvailable);

            // The address row is hidden only when all five address parts are empty; the
            // coordinates play no part in this test.
            if (TextUtils.isEmpty(place.getCity()) && TextUtils.isEmpty(place.getState()) && TextUtils
                    .isEmpty(place.getZip()) && TextUtils.isEmpty(place.getStreet1()) && TextUtils
                    .isEmpty(place.getStreet2())) {
                findViewById(R.id.rlAddress).setVisibility(View.GONE);
            }

            // With no phone the whole phone row is hidden, though the dial listener below may
            // still be set on it.
            if (!TextUtils.isEmpty(place.getPhone())) {
                setTextView(R.id.faithservice_schedule_phone, place.getPhone());
                ((ImageView) findViewById(R.id.ivIconTypePhone)).setImageDrawable(getDrawable(R.drawable.phone_icon));
            } else {
                findViewById(R.id.rlPhone).setVisibility(View.GONE);
            }

            ((ImageView) findViewById(R.id.ivIconTypeAddress)).setImageResource(R.drawable.address_icon);
            // The dial action is attached only when Utils reports phone support on this device.
            if (Utils.isPhoneEnabled(context)) {
                findViewById(R.id.rlPhone).setOnClickListener(new View.OnClickListener() {

                    @Override
                    public void onClick(View view) {
                        try {
                            // Removes dashes, spaces and parentheses, so "(555) 123-4567" becomes
                            // "tel:5551234567"; a value already containing "tel:" is used as it
                            // is.
                            String phonefilter = place.getPhone().replace("-", "").replace(" ", "").replace("(", "").replace(")", "");
                            Intent intent = new Intent(Intent.ACTION_DIAL);
                            intent.setData(Uri.parse(phonefilter.contains("tel:") ? phonefilter : "tel:" + phonefilter));
                            startActivity(intent);
                        } catch (Exception e) {
                            e.printStackTrace();
                        }

                    }
                });
            }

            // The website row shows only when a URL exists, and it opens the in-app URLWebView
            // with the URL as the "Link" extra.
            if (!TextUtils.isEmpty(place.getUrl())) {
                RelativeLayout rlWebsite = (RelativeLayout) findViewById(R.id.rlWebsite);
                rlWebsite.setVisibility(View.VISIBLE);
                setTextView(R.id.faithservice_schedule_url, place.getUrl());
                rlWebsite.setOnClickListener(v -> {
                    Intent intent = new Intent(FaithScheduleDetails.this, URLWebView.class);
                    intent.putExtra("Link", place.getUrl());
                    startActivityForResult(intent, 0);
                });
            }

            // Sends the address as EXTRA_EMAIL with the message/rfc822 type through a chooser, so
            // only apps that handle that type are offered.
            if (!TextUtils.isEmpty(place.getEmail())) {
                RelativeLayout rlEmail = (RelativeLayout) findViewById(R.id.rlEmail);
                rlEmail.setVisibility(View.VISIBLE);
                setTextView(R.id.faithservice_schedule_email, place.getEmail());
                ((ImageView) findViewById(R.id.ivIconTypeEmail)).setImageDrawable(getDrawable(R.drawable.email_icon));
                rlEmail.setOnClickListener(v -> {
                    Intent emailIntent = new Intent(android.content.Intent.ACTION_SEND);
                    emailIntent.putExtra(Intent.EXTRA_EMAIL, new String[]{place.getEmail()});
                    emailIntent.setType("message/rfc822");
                    startActivity(Intent.createChooser(emailIntent, getResources().getString(R.string.sendemail)));
                });
            }

            // Runs after the contact rows, so the accessibility block below can read the first
            // timetable block.
            processTimeTable(place);

            // Collects view ids in reading order for getFocusFlowToContent: name, street, phone,
            // email, URL, then the first timetable block. The phone id is added only when street2,
            // at least one of city/state/zip, and the phone are all non-null.
            if (ApplicationController.isAccessibilityEnabled()) {
                ArrayList<Integer> list = new ArrayList<>();
                if (place.getPlaceName() != null) {
                    list.add(R.id.faithservice_schedule_placeName);
                }
                if (place.getStreet1() != null) {
                    list.add(R.id.faithservice_schedule_street1);
                }
                if (place.getStreet2() != null && (place.getCity() != null || place.getState() != null || place.getZip() != null)) {
                    if (place.getPhone() != null) {
                        list.add(R.id.faithservice_schedule_phone);
                    }
                }
                // The email and website rows are set visible again here whenever their values are
                // non-empty.
                if (place.getEmail() != null && !place.getEmail().equalsIgnoreCase("")) {
                    list.add(R.id.faithservice_schedule_email);
                    ((RelativeLayout) findViewById(R.id.rlEmail)).setVisibility(View.VISIBLE);
                }

                if (place.getUrl() != null && !place.getUrl().equalsIgnoreCase("")) {
                    list.add(R.id.faithservice_schedule_url);
                    ((RelativeLayout) findViewById(R.id.rlWebsite)).setVisibility(View.VISIBLE);
                }

                if (timeTable.getChildCount() > 0) {
                    // The first block's id is 0, because processTimeTable gives each block its
                    // index as its id.
                    list.add(timeTable.getChildAt(0).getId());
                }
                // Unboxes the ids into the int[] that getFocusFlowToContent takes, keeping the
                // list order.
                int[] elements = new int[list.size()];
                int i = 0;
                for (Integer element : list) {
                    elements[i] = element;
                    i++;
                }
                getFocusFlowToContent(elements);
            }

        } else {

            ((TextView) findViewById(R.id.faithservice_schedule_placeName)).setText(name);
            ((TextView) findViewById(R.id.tvTitle)).setText(title);

            // Non-place branch: name and title are set straight from the extras, the address row
            // is always hidden, and the header image is loaded from imageUrl.
            TextView tvPhone = (TextView) findViewById(R.id.faithservice_schedule_phone);
            if (!TextUtils.isEmpty(phone)) {
                tvPhone.setText(phone);
                ((ImageView) findViewById(R.id.ivIconTypePhone)).setImageDrawable(getDrawable(R.drawable.phone_icon));
                findViewById(R.id.rlPhone).setOnClickListener(v -> {
                    try {
                        // Dials dialNumber rather than the displayed phone, using the same
                        // character stripping and "tel:" prefixing as the place branch.
                        String phonefilter = dialNumber.replace("-", "").replace(" ", "").replace("(", "").replace(")", "");
                        Intent intent = new Intent(Intent.ACTION_DIAL);
                        intent.setData(Uri.parse(phonefilter.contains("tel:") ? phonefilter : "tel:" + phonefilter));
                        startActivity(intent);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                });
            }
            TextView textViewEmail = (TextView) findViewById(R.id.faithservice_schedule_email);
            if (!TextUtils.isEmpty(email)) {
                RelativeLayout rlEmail = (RelativeLayout) findViewById(R.id.rlEmail);
                rlEmail.setVisibility(View.VISIBLE);
                textViewEmail.setText(email);
                ((ImageView) findViewById(R.id.ivIconTypeEmail)).setImageDrawable(getDrawable(R.drawable.email_icon));
                rlEmail.setOnClickListener(v -> {
                    Intent emailIntent = new Intent(android.content.Intent.ACTION_SEND);
                    emailIntent.putExtra(Intent.EXTRA_EMAIL, new String[]{email});
                    emailIntent.setType("message/rfc822");
                    startActivity(Intent.createChooser(emailIntent, getResources().getString(R.string.sendemail)));
                });
            }
            findViewById(R.id.rlAddress).setVisibility(View.GONE);
            if (!TextUtils.isEmpty(imageUrl)) {
                ImageView schedule_cross_new = (ImageView) findViewById(R.id.faithservice_schedule_cross_new);
                // Picasso loads the image asynchronously, cropped to a circle by CircleTransform,
                // into the header image view.
                Picasso.with(getApplicationContext()).load(imageUrl).transform(new CircleTransform())
                        .into(schedule_cross_new);
            }

        }
        // Reached on both branches, so the spinner shown in onResume is hidden once the views are
        // filled.
        progressBar.setVisibility(View.GONE);
    }

    // If the text is null or empty, hide the view
    private void setTextView(int viewid, String data) {
        TextView tv = (TextView) findViewById(viewid);
        // A hidden view is never made visible again by this method, so a row hidden on one resume
        // stays hidden on later ones.
        if (data == null || data.equalsIgnoreCase("")) {
            tv.setVisibility(View.GONE);
        } else {
            tv.setText(data);
        }
    }

    // If the text is null or empty, hide the view
    private void setTextView(int viewid, String data, Boolean isMapAvailable) {
        TextView tv = (TextView) findViewById(viewid);
        if (data == null || data.equalsIgnoreCase("")) {
            tv.setVisibility(View.GONE);
        } else {
            tv.setText(data);
            // Also attaches the map listener to the text, so tapping the name or address opens the
            // map when coordinates exist.
            if (isMapAvailable) {
                tv.setOnClickListener(mapListener);
            }
        }
    }

    /**
     * Builds one inflated block per group, with the title upper-cased, and one table row per group
     * time. It gives each block its index as its view id, hands the last block to
     * setFocusFlowRightToBB, and ends with a blank spacer view.
     */
    private void processTimeTable(Schedule.Places mPlace) {
        // 40 density-independent units converted to pixels, so density 2.0 gives an 80 px spacer.
        int spaceBetweenCalendarBlocks = (int)(ApplicationController.density * 40);
        LayoutInflater inflater = LayoutInflater.from(FaithScheduleDetails.this);
        View blockView;
        // Clearing first keeps repeated onResume calls from stacking duplicate blocks.
        this.timeTable.removeAllViews();
        TableLayout tableLayout;

        for (Schedule.Groups group : mPlace.getGroups()) {
            blockView = inflater.inflate(R.layout.faithservice_schedule_block, null);
            TextView tvBlockTitle = (TextView) blockView.findViewById(R.id.faithservice_schedule_block_title);
            tvBlockTitle.setText(group.getTitle().toUpperCase());
            tableLayout = (TableLayout) blockView.findViewById(R.id.faithservice_schedule_block_tablelayout);
            for (Schedule.GroupTimes groupTime : group.getGroupTimes()) {
                View rowView = inflater.inflate(R.layout.faithservice_schedule_row, null);
                TextView tvDays = (TextView) rowView.findViewById(R.id.faithservice_schedule_row_dayCell);
                if (!TextUtils.isEmpty(groupTime.getNotes())) {
                    // Notes follow the days after a comma, so "Sunday" with notes "Vigil" shows
                    // "Sunday, Vigil".
                    tvDays.setText(groupTime.getDays() + ", " + groupTime.getNotes());
                } else {
                    tvDays.setText(groupTime.getDays());
                }

                // The day cell is hidden when the resulting text is empty.
                if (!tvDays.getText().equals("")) {
                    tvDays.setVisibility(View.VISIBLE);
                } else {
                    tvDays.setVisibility(View.GONE);
                }
                TextView tvTime = (TextView) rowView.findViewById(R.id.faithservice_schedule_row_timeCell);
                // The time text gets a leading ", " so it reads on from the day cell. For example,
                // times "9:00 AM" displays as ", 9:00 AM".
                tvTime.setText(", " + groupTime.getTimes());
                if (!tvTime.getText().equals("")) {
                    tvTime.setVisibility(View.VISIBLE);
                } else {
                    tvTime.setVisibility(View.GONE);
                }
                tableLayout.addView(rowView);
            }
            this.timeTable.addView(blockView);
            // The id equals the block's index (0, 1, 2 and so on); it is set right after addView,
            // so the count minus one is this block.
            this.timeTable.getChildAt(this.timeTable.getChildCount() - 1)
                    .setId(this.timeTable.getChildCount() - 1);
        }
        // Focus is enabled on the blocks before the focus flow is set on the last one.
        Utils.enableFocusToLayoutItems(this.timeTable);
        if (timeTable.getChildCount() > 0) {
            setFocusFlowRightToBB(timeTable.getChildAt(timeTable.getChildCount() - 1),
                    timeTable.getChildAt(timeTable.getChildCount() - 1).getId());
        }

        // The spacer is added after the focus setup, so it gets no id and is never the block
        // passed to setFocusFlowRightToBB.
        View view = new View(context);
        view.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, spaceBetweenCalendarBlocks));
        this.timeTable.addView(view);
    }


    @Override
    public void onBackButtonPressed(View view) {
        Intent intent = new Intent();
        // Returns RESULT_OK with an empty intent, whatever happened on the screen.
        setResult(RESULT_OK, intent);
        finish();
    }
}
