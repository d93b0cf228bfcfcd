/*
 * Builds a contact form from a layout feed fetched for one module id, shows the header lines and
 * input rows grouped into bordered blocks, and posts the entered values as a URL-encoded form.
 * onCreate picks the header and window artwork, then retriveFeedData starts a
 * DownloadOrRetreiveTask whose callback, onFeedRetrevied, has setContactFormData lay out the rows
 * through createRow and createGroupRow. Those builders register text inputs in values and
 * drop-downs in spinners. submitForm, run off the UI thread by SubmitFormTask, reads both maps,
 * and onPostExecute reports its numeric result in a dialog. Pickers and the camera share callerId,
 * which HandleClickEvents sets before launch and onActivityResult reads; a chosen image is kept in
 * imgProfile64String for the next submit, and a location listener fills currLocation for location
 * fields.
 */
package com.talredex.Mirivex.Contact.Activity;

import android.Manifest;
import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.app.DatePickerDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.PorterDuff;
import android.graphics.Typeface;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.GradientDrawable;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.media.ExifInterface;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.provider.MediaStore;
import android.support.v4.app.ActivityCompat;
import android.text.Html;
import android.text.InputType;
import android.text.TextUtils;
import android.text.method.LinkMovementMethod;
import android.text.util.Linkify;
import android.util.Base64;
import android.util.Log;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import com.mirivex.groupchat.utilities.FileUtils;
import com.mirivex.groupchat.utilities.ImageUtils;
import com.talredex.Mirivex.ActivityPicker;
import com.talredex.Mirivex.ApplicationController.ApplicationController;
import com.talredex.Mirivex.Common.Activity.BaseFrameActivity;
import com.talredex.Mirivex.Contact.Model.ContactLayout;
import com.talredex.Mirivex.Contact.Parser.ContactLayoutParser;
import com.talredex.Mirivex.FeedDownloader.BasicNameValuePair;
import com.talredex.Mirivex.FeedDownloader.DownloadOrRetreiveTask;
import com.talredex.Mirivex.FeedDownloader.NameValuePair;
import com.talredex.Mirivex.FeedDownloader.OnFeedRetreivedListener;
import com.talredex.Mirivex.R;
import com.talredex.Mirivex.ThemeManager.ThemeManager;
import com.talredex.Mirivex.Utils.DeviceUuidFactory;
import com.talredex.Mirivex.Utils.Utils;

import java.io.BufferedWriter;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.OutputStreamWriter;
import java.io.UnsupportedEncodingException;
import java.lang.ref.WeakReference;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;

/**
 * Implements OnFeedRetreivedListener so the download task started in retriveFeedData reports back
 * through onFeedRetrevied, which is also called directly when the parser already holds data.
 */
public class ContactFormActivity extends BaseFrameActivity implements OnFeedRetreivedListener {
    /**
     * Maps each field to the EditText that holds its value; submitForm walks these keys, so a
     * field removed from this map, as type 11 fields are in createRow, sends no text value.
     * HashMap order decides the order of the posted pairs, not the on-screen order.
     */
    protected HashMap<ContactLayout.Field, EditText> values = new HashMap();
    /**
     * Drop-down inputs for type 5 fields; submitForm posts them after all text values, using each
     * spinner's selected item text.
     */
    protected HashMap<ContactLayout.Field, Spinner> spinners = new HashMap();
    protected LinearLayout contactHeader;
    protected ImageView headerLogo;
    protected View submitButton;
    protected LinearLayout contactBlock;
    /**
     * Titles that share one horizontal row; setContactFormData adds City, State and Zip on each
     * build, and isGroupItem only tests membership, so repeated entries do not change the result.
     */
    protected ArrayList<String> groupItems = new ArrayList();
    /**
     * Consecutive grouped fields collected while laying out; they are written out as one row when
     * the next non-group field arrives.
     */
    protected ArrayList<ContactLayout.Field> groupFields = new ArrayList();
    /**
     * The four dialog ids use the same numbers as submitForm's return codes and DialogHandler's
     * message codes: 1 missing field, 2 success, 3 failure, 4 bad email.
     */
    protected static final int DIALOG_POST_SUCCESS = 2;
    protected static final int DIALOG_MISSING_FIELD = 1;
    protected static final int DIALOG_POST_FAIL = 3;
    protected static final int DIALOG_INVALID_EMAIL = 4;
    /**
     * Module id as text. It is sent as "mid", becomes part of the cache key and of the drawable
     * names, and onCreate parses it with Integer.parseInt whenever it is non-null.
     */
    protected String mID;
    protected String title;
    protected ContactLayoutParser contactParser;
    protected DownloadOrRetreiveTask downloadTask;
    /**
     * Id of the row view whose tap launched the item picker, gallery or camera; onActivityResult
     * finds that row again with findViewById. 0 means no row has been tapped yet.
     */
    int callerId;
    /**
     * Request codes for startActivityForResult; onActivityResult uses them to tell a gallery pick
     * from a camera capture.
     */
    public static final int GALLERY = 1;
    public static final int CAMERA = 2;
    /**
     * Sub-module id from the intent; it is added as "smid" to both the layout request and the
     * submit only when greater than 0.
     */
    private int smid;
    /**
     * Pixel size of 10dp, computed once in onCreate and reused for row padding.
     */
    int UNIT_10DP;
    /**
     * Path of the temp file that the camera writes into; set by createImageFile before launch,
     * read in onActivityResult, then cleared after the file is deleted.
     */
    private String mCurrentPhotoPath = null;
    /**
     * Base64 JPEG of the image picked for a type 11 field; empty means none, and submitForm then
     * leaves out the "image" parameter.
     */
    private String imgProfile64String = "";
    private LocationManager mlocationManager;
    /**
     * Latest position text written by mLocationListener; it stays empty until the first update
     * arrives.
     */
    private String currLocation = "";

    /**
     * Built during construction so it exists before any submit; onDestroy drops its queued
     * messages.
     */
    private final DialogHandler dialogHandler = new DialogHandler(this);


    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentPane(R.layout.contact_contactform_layout);
        // Computed before any row is built, because createRow reads UNIT_10DP for every label and
        // input.
        this.UNIT_10DP = Utils.dipConverter(this.context, 10.0F);
        // Title precedence is the "customtitle" extra, then "Title", then the contacttopheading
        // string resource.
        this.title = this.getIntent().getStringExtra("customtitle");
        this.smid = this.getIntent().getIntExtra("SubModuleID", 0);
        if (this.title == null) {
            this.title = this.getIntent().getStringExtra("Title");
        }

        // getIntExtra returns -1 when no int extra is stored under "ModuleID"; in that case, or
        // when the int equals ActivityPicker.CONTACT, the id is read as a String extra instead,
        // and otherwise the int is turned into text.
        int mID = this.getIntent().getIntExtra("ModuleID", -1);
        if (mID == -1 || mID == ActivityPicker.CONTACT) {
            this.mID = this.getIntent().getExtras().getString("ModuleID");
        } else {
            this.mID = String.valueOf(mID);
        }

        if (this.title == null) {
            this.title = this.getResources().getString(R.string.contacttopheading);
        }

        this.setActivityTitle(this.title);
        this.headerLogo = (ImageView) this.findViewById(R.id.contact_form_contactlogo);
        View mainLayout = this.findViewById(R.id.contact_form_mainlayout);
        // Artwork is chosen only for a known module id; a non-numeric mID makes parseInt throw
        // here.
        if (this.mID != null) {
            this.headerLogo.setImageDrawable(null);
            this.headerLogo.setBackgroundDrawable(null);
            Drawable contactLayout = null;
            Drawable backgndDrawable = null;
            // Known modules get their own logo and a named background. The default case sets the
            // generic logo and no background, which sends it into the suffixed-name lookup below.
            switch (Integer.parseInt(this.mID)) {
                case ActivityPicker.ATHLETICS:
                    contactLayout = Utils.getCustomDrawable(this.context, R.drawable.athleticscontactlogo);
                    backgndDrawable = Utils.getCustomDrawable(this.context, "AthleticscontactBckgrd");
                    break;
                case ActivityPicker.ALUMNI:
                    contactLayout = Utils.getCustomDrawable(this.context, R.drawable.alumnicontactlogo);
                    backgndDrawable = Utils.getCustomDrawable(this.context, "AlumnicontactBckgrd");
                    break;
                case ActivityPicker.ADMISSIONS:
                    contactLayout = Utils.getCustomDrawable(this.context, R.drawable.admissionscontactlogo);
                    backgndDrawable = Utils.getCustomDrawable(this.context, "AdmissionscontactBckgrd");
                    break;
                case ActivityPicker.LIBRARY:
                    contactLayout = Utils.getCustomDrawable(this.context, R.drawable.librarycontactlogo);
                    backgndDrawable = Utils.getCustomDrawable(this.context, "LibrarycontactBckgrd");
                    break;
                case ActivityPicker.FAITHSERVICE:
                    contactLayout = Utils.getCustomDrawable(this.context, R.drawable.faithservicecontactlogo);
                    backgndDrawable = Utils.getCustomDrawable(this.context, "faithcontactbackground");
                    break;
                default:
                    contactLayout = this.getResources().getDrawable(R.drawable.contactlogo);
                    this.headerLogo.setImageDrawable(Utils.getCustomDrawable(this.context, R.drawable.contactlogo));
            }

            // A logo narrower than 5 px is replaced by the generic contactlogo.
            if (contactLayout.getIntrinsicWidth() < 5) {
                contactLayout = Utils.getCustomDrawable(this.context, R.drawable.contactlogo);
            }

            // With no background yet, suffixed names are tried family by family, and each step
            // also replaces the logo, so the logo comes from the same family as the first
            // background found. For mID "57" the order is AdmissionscontactBckgrd_57,
            // AlumnicontactBckgrd_57, LibrarycontactBckgrd_57, AthleticscontactBckgrd_57,
            // FaithcontactBckgrd_57, then contactbackground_57.
            if (backgndDrawable == null) {
                backgndDrawable = Utils.getCustomDrawable(this.context, "AdmissionscontactBckgrd_" + this.mID);
                contactLayout = Utils.getCustomDrawable(this.context, "admissionscontactlogo_" + this.mID);
                if (backgndDrawable == null) {
                    backgndDrawable = Utils.getCustomDrawable(this.context, "AlumnicontactBckgrd_" + this.mID);
                    contactLayout = Utils.getCustomDrawable(this.context, "alumnicontactlogo_" + this.mID);
                    if (backgndDrawable == null) {
                        backgndDrawable = Utils.getCustomDrawable(this.context, "LibrarycontactBckgrd_" + this.mID);
                        contactLayout = Utils.getCustomDrawable(this.context, "librarycontactlogo_" + this.mID);
                        if (backgndDrawable == null) {
                            backgndDrawable = Utils.getCustomDrawable(this.context, "AthleticscontactBckgrd_" + this.mID);
                            contactLayout = Utils.getCustomDrawable(this.context, "athleticscontactlogo_" + this.mID);
                            if (backgndDrawable == null) {
                                backgndDrawable = Utils.getCustomDrawable(this.context, "FaithcontactBckgrd_" + this.mID);
                                contactLayout = Utils.getCustomDrawable(this.context, "faithservicecontactlogo_" + this.mID);
                                if (backgndDrawable == null) {
                                    backgndDrawable = Utils.getCustomDrawable(this.context, "contactbackground_" + this.mID);
                                    contactLayout = Utils.getCustomDrawable(this.context, "contactlogo_" + this.mID);
                                }
                            }
                        }
                    }
                }
            }

            // The suffixed lookups can leave the logo null; the plain contactlogo name is the last
            // fallback.
            if (contactLayout == null) {
                contactLayout = Utils.getCustomDrawable(this.context, "contactlogo");
            }

            this.headerLogo.setImageDrawable(contactLayout);
            // Falls back to the layout's own background; it is cleared from the layout next, so it
            // is drawn only through the window.
            if (backgndDrawable == null) {
                backgndDrawable = mainLayout.getBackground();
            }

            mainLayout.setBackgroundDrawable(null);
            // The cast binds to density before the multiply, so the density is truncated first: at
            // density 2.75, (int) 2.75 is 2 and the padding is 76 px, with 38 px at the bottom.
            int padding = 38 * (int) ApplicationController.density;
            // The background must be a BitmapDrawable here, or the cast throws; the padded copy
            // keeps the artwork clear of the top and bottom bars.
            Bitmap updatedBitmap = ImageUtils.addPadadingToBitmap(((BitmapDrawable) backgndDrawable).getBitmap(), 0, padding, 0, padding / 2);
            // The window draws the artwork, and the base frame is made transparent so that it
            // shows through.
            this.getWindow().setBackgroundDrawable(new BitmapDrawable(updatedBitmap));
            this.findViewById(R.id.common_baseframe_mainlayout).setBackgroundColor(this.getResources().getColor(R.color.transparent));
        }

        this.contactHeader = (LinearLayout) this.findViewById(R.id.contact_form_header);
        this.contactBlock = (LinearLayout) this.findViewById(R.id.contact_form_layout_block);
        this.submitButton = this.inflatedView.findViewById(R.id.contact_form_submitButton);
        // Both gradient stops use the same theme color, so the button gets a solid fill with a 2
        // px white border and 3 px rounded corners.
        GradientDrawable gd = new GradientDrawable(GradientDrawable.Orientation.TOP_BOTTOM, new int[]{ThemeManager.getCustomColor("mirivex_blue"), ThemeManager.getCustomColor("mirivex_blue")});
        gd.setStroke(2, Color.WHITE);

        gd.setCornerRadius(3.0F);
        this.submitButton.setBackgroundDrawable(gd);
        // Submission runs in an AsyncTask because submitForm opens a network connection, which
        // cannot run on the UI thread.
        this.submitButton.setOnClickListener(new View.OnClickListener() {
            public void onClick(View arg0) {
                (new SubmitFormTask()).execute();
            }
        });
        // Must come after the header, block and submit button views are looked up, since
        // setContactFormData can run synchronously from here when the parser already has data.
        retriveFeedData();
    }

    /**
     * Legacy showDialog factory used by DialogHandler and onFeedRetrevied. The success dialog
     * closes the activity on OK, the other known ids just cancel, and any other id, such as the 0
     * passed for an empty feed, yields null.
     */
    @Override
    protected Dialog onCreateDialog(int id) {
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        String message = null;
        switch (id) {
            case DIALOG_MISSING_FIELD:
                message = "Please fill out the required fields";
                break;
            case DIALOG_POST_SUCCESS:
                message = "Your request has been sent";
                // Success returns early with its own button so OK finishes the activity instead of
                // only dismissing the dialog.
                builder.setMessage(message).setPositiveButton("Ok", new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                        ContactFormActivity.this.finish();
                    }
                });
                return builder.create();
            case DIALOG_POST_FAIL:
                message = "Error sending your request";
                break;
            case DIALOG_INVALID_EMAIL:
                message = "Improper format for email address. Please correct and resend.";
        }

        if (message != null) {
            builder.setMessage(message).setPositiveButton("Ok", new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int which) {
                    dialog.cancel();
                }
            });
            return builder.create();
        } else {
            return null;
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Cancelling the download keeps its callback from building views on a destroyed activity.
        if (this.downloadTask != null) {
            this.downloadTask.cancel(true);
        }

        // mlocationManager is set only once location updates have been requested, so this stops
        // exactly those updates.
        if (this.mlocationManager != null) {
            mlocationManager.removeUpdates(mLocationListener);
        }

        // Drops queued dialog messages so none is shown after the activity is gone.
        if (this.dialogHandler != null) {
            this.dialogHandler.removeCallbacksAndMessages(null);
        }

    }

    /**
     * Reuses the parser across calls. When it already holds data, no request is made and the form
     * is rebuilt at once with status 200. The cache key "Contact_" plus mID keeps each module's
     * layout apart.
     */
    public void retriveFeedData() {
        if (this.contactParser == null) {
            this.contactParser = new ContactLayoutParser();
        }

        if (this.contactParser.getData().size() == 0) {
            this.progressBar.setVisibility(View.VISIBLE);
            BasicNameValuePair mid = new BasicNameValuePair("mid", this.mID);
            ArrayList arrayList = new ArrayList();
            // "mid" is sent only for a non-empty id and "smid" only for a positive one, so the
            // feed URL carries zero, one or two query pairs.
            if (this.mID != null && this.mID.length() > 0) {
                arrayList.add(mid);
            }
            if (this.smid > 0) {
                arrayList.add(new BasicNameValuePair("smid", String.valueOf(this.smid)));
            }

            this.downloadTask = new DownloadOrRetreiveTask(this, "Contact_" + this.mID, (String) null, Utils.buildFeedUrl(this, R.string.contactlayoutFeed, arrayList), this.contactParser, false, this);
            this.downloadTask.execute();
        } else {
            this.onFeedRetrevied(200);
        }

    }

    /**
     * A 200 with data builds the form, a 200 with no data asks for dialog 0, and any other status
     * asks for dialog 1; the progress bar is hidden on every path.
     */
    public void onFeedRetrevied(int statusCode) {
        if (statusCode == 200) {
            if (this.contactParser.getData().size() != 0) {
                this.setContactFormData();
            } else {
                this.showDialog(0);
            }
        } else {
            this.showDialog(1);
        }

        this.progressBar.setVisibility(View.INVISIBLE);
    }

    private void setContactFormData() {
        if (this.contactParser != null) {
            // Clearing the maps and header first lets a rebuild replace the form instead of adding
            // stale inputs that submitForm would still post.
            this.values.clear();
            this.spinners.clear();
            this.contactHeader.removeAllViews();
            Iterator i = this.contactParser.getLayoutData().getLines().iterator();

            while (i.hasNext()) {
                ContactLayout.Line line = (ContactLayout.Line) i.next();
                TextView tvLine = new TextView(this);
                tvLine.setMovementMethod(LinkMovementMethod.getInstance());
                // Link type "1" is rendered as an HTML anchor to the line's link; other types get
                // plain HTML text, and setLineType styles them.
                if (line.getLinkType().equals("1")) {
                    String tv1 = "<a href=\"" + line.getLink() + "\">" + line.getDisplay() + "</a>";
                    Linkify.addLinks(tvLine, 0);
                    tvLine.setText(Html.fromHtml(tv1));
                    tvLine.setMovementMethod(LinkMovementMethod.getInstance());
                } else {
                    tvLine.setText(Html.fromHtml(line.getDisplay()));
                    this.setLineType(line.getLinkType(), tvLine);
                }

                tvLine.setGravity(Gravity.CENTER_HORIZONTAL);
                tvLine.setPadding(7, 2, 7, Utils.dipConverter(this.context, 4.0F));
                tvLine.setTextSize(TypedValue.COMPLEX_UNIT_SP, this.context.getResources().getInteger(R.integer.contact_text_tsize));
                // The feed's text color goes through Color.parseColor, which throws
                // IllegalArgumentException on a format it does not accept, such as an empty
                // string.
                tvLine.setTextColor(Color.parseColor(this.contactParser.getLayoutData().getTextColor()));
                tvLine.setLinkTextColor(Color.parseColor(this.contactParser.getLayoutData().getTextColor()));
                this.contactHeader.addView(tvLine);
            }

            TextView footer = new TextView(this);
            footer.setText(this.contactParser.getLayoutData().getReqNote());
            footer.setGravity(Gravity.LEFT);
            footer.setPadding(Utils.dipConverter(this.context, 10.0F), 0, Utils.dipConverter(this.context, 8.0F), 0);
            footer.setTextSize(TypedValue.COMPLEX_UNIT_SP, this.context.getResources().getInteger(R.integer.contact_text_tsize));
            footer.setTextColor(Color.parseColor(this.contactParser.getLayoutData().getTextColor()));
            // The required-fields note sits in the bottom spacer when showContactFooterNote is
            // true, otherwise at the end of the header.
            if (this.getResources().getBoolean(R.bool.showContactFooterNote)) {
                ((RelativeLayout) this.findViewById(R.id.contact_form_bottomspacer)).addView(footer);
            } else {
                this.contactHeader.addView(footer);
            }

            // Fields whose title exactly matches one of these are placed side by side in a single
            // row.
            this.groupItems.add("City");
            this.groupItems.add("State");
            this.groupItems.add("Zip");
            LinearLayout contactLayoutHolder = null;
            this.contactBlock.removeAllViews();
            // Outer container that collects, for each group, a heading row followed by that
            // group's bordered content holder.
            LinearLayout disclaimerLayoutHolder = new LinearLayout(this.context);
            disclaimerLayoutHolder.setOrientation(LinearLayout.VERTICAL);
            disclaimerLayoutHolder.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
            disclaimerLayoutHolder.setPadding(Utils.dipConverter(this.context, 1.0F), 0, Utils.dipConverter(this.context, 1.0F), 0);
            disclaimerLayoutHolder.removeAllViews();
            // Sentinel that differs from the group names assigned below, so the first field opens
            // the first block.
            String viewGroupName = "empty";
            int totalElementCount = this.contactParser.getLayoutData().getFields().size();
            int elementIndex = 0;
            LinearLayout currLine = null;
            Iterator lineIndex = this.contactParser.getLayoutData().getFields().iterator();

            while (lineIndex.hasNext()) {
                ContactLayout.Field field = (ContactLayout.Field) lineIndex.next();
                processField:
                {
                    // One-based count that lets the last field skip its trailing divider.
                    ++elementIndex;
                    ContactLayout.Field field2;
                    // Ungrouped fields get a group name: comments (type 4) fall under the comments
                    // string, the rest get "", which hides the heading, so consecutive ungrouped
                    // fields share one unlabeled block.
                    if (TextUtils.isEmpty(field.getGroupName())) {
                        field2 = field;
                        String viewGroupNameElement;

                        if (field.getType() == 4) {
                            viewGroupNameElement = this.getResources().getString(R.string.comments);
                        } else {
                            viewGroupNameElement = "";
                        }

                        // setGroupName writes into the parsed Field objects, so the assigned names
                        // stay in contactParser's data for later rebuilds.
                        field2.setGroupName(viewGroupNameElement);
                    } else if (field.getType() == 4 || field.getType() == 9) {
                        field2 = field;
                        String viewElement = "";

                        String preRequsitie;
                        if (field.getRequired() == 1) {
                            preRequsitie = this.contactParser.getLayoutData().getReqPrefix();
                        } else {
                            preRequsitie = "";
                        }

                        if (field.getType() == 4 || field.getType() == 9) {
                            viewElement = preRequsitie + field.getTitle() + ":";
                        }

                        field2.setGroupName(viewElement);
                    }

                    // A change of group name closes the current block and starts a new one; a
                    // heading with an empty name stays in the layout but is hidden.
                    if (!viewGroupName.equals(field.getGroupName())) {
                        viewGroupName = field.getGroupName();
                        TextView disclaimerLayoutElement = new TextView(this);
                        disclaimerLayoutElement.setText(field.getGroupName());
                        disclaimerLayoutElement.setGravity(Gravity.LEFT);
                        disclaimerLayoutElement.setTypeface(Typeface.DEFAULT_BOLD);
                        disclaimerLayoutElement.setPadding(Utils.dipConverter(this.context, 10.0F), Utils.dipConverter(this.context, 5.0F), 0, Utils.dipConverter(this.context, 5.0F));
                        disclaimerLayoutElement.setTextColor(Color.parseColor(this.contactParser.getLayoutData().getTextColor()));
                        disclaimerLayoutElement.setTextSize(TypedValue.COMPLEX_UNIT_SP, this.context.getResources().getInteger(R.integer.contact_text_tsize));
                        if (viewGroupName.length() == 0) {
                            disclaimerLayoutElement.setVisibility(View.GONE);
                        }

                        LinearLayout headerLayout = new LinearLayout(this.context);
                        headerLayout.setOrientation(LinearLayout.HORIZONTAL);
                        headerLayout.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
                        headerLayout.addView(disclaimerLayoutElement);
                        // The previous block is appended only now, and its last field divider is
                        // hidden so the block does not end with a line.
                        if (contactLayoutHolder != null) {
                            disclaimerLayoutHolder.addView(contactLayoutHolder);
                            if (currLine != null) {
                                currLine.setVisibility(View.GONE);
                            }
                        }

                        disclaimerLayoutHolder.addView(headerLayout);
                        contactLayoutHolder = this.getGroupContentHolder();
                    }

                    // A non-group field first flushes any pending grouped fields as one row plus a
                    // divider, into whichever holder is current at that moment.
                    if (!this.isGroupItem(field)) {
                        if (!this.groupFields.isEmpty()) {
                            contactLayoutHolder.addView(this.createGroupRow(this.groupFields));
                            this.addLineToField(1, contactLayoutHolder);
                        }

                        this.groupFields.clear();
                        contactLayoutHolder.addView(this.createRow(field, false));
                        // No divider follows the last field in the list.
                        if (elementIndex != totalElementCount) {
                            currLine = this.addLineToField(1, contactLayoutHolder);
                        }
                        // Leaving the labeled block skips the grouped-field collection below,
                        // which acts like a continue.
                        break processField;
                    }

                    // Guards against adding the same field twice, as judged by Field's equals.
                    if (!this.groupFields.contains(field)) {
                        this.groupFields.add(field);
                    }
                }
            }

            // The loop appends a block only when the next group starts, so the final block is
            // appended here.
            if (contactLayoutHolder != null) {
                disclaimerLayoutHolder.addView(contactLayoutHolder);
            }

            this.contactBlock.addView(disclaimerLayoutHolder);
            // The submit button and form are made visible only after all rows exist.
            this.submitButton.setVisibility(View.VISIBLE);
            this.findViewById(R.id.contact_form_layout).setVisibility(View.VISIBLE);
        }
    }

    /**
     * Vertical container for one group; the addressdetails_table drawable gives the block its
     * border, inside 1dp side padding.
     */
    protected LinearLayout getGroupContentHolder() {
        LinearLayout contactLayoutHolder = new LinearLayout(this.context);
        contactLayoutHolder.setOrientation(LinearLayout.VERTICAL);
        contactLayoutHolder.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        contactLayoutHolder.setPadding(Utils.dipConverter(this.context, 1.0F), 0, Utils.dipConverter(this.context, 1.0F), 0);
        contactLayoutHolder.setBackgroundDrawable(this.getResources().getDrawable(R.drawable.addressdetails_table));
        return contactLayoutHolder;
    }

    /**
     * Matches the field's title, case-sensitively, against groupItems; the fieldname plays no
     * part.
     */
    protected boolean isGroupItem(ContactLayout.Field field) {
        return this.groupItems.contains(field.getTitle());
    }

    /**
     * Builds one row: a bold label plus an input chosen by field type, with the input registered
     * in values or spinners. With isGroup set, widths wrap so several rows fit in one horizontal
     * line. The lint suppression covers the requestLocationUpdates call for type 12.
     */
    @SuppressLint({"MissingPermission"})
    public RelativeLayout createRow(ContactLayout.Field field, boolean isGroup) {
        RelativeLayout item = new RelativeLayout(this.context);
        item.setLayoutParams(new RelativeLayout.LayoutParams(isGroup ? RelativeLayout.LayoutParams.WRAP_CONTENT : RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.WRAP_CONTENT));
        item.setGravity(Gravity.CENTER_VERTICAL);
        TextView tvtitle = new TextView(this.context);
        // Required fields get the feed's required prefix; for example, a required field titled
        // Email with prefix "*" shows "*Email:".
        tvtitle.setText((field.getRequired() == 1 ? this.contactParser.getLayoutData().getReqPrefix() : "") + field.getTitle() + ":");
        tvtitle.setPadding(this.UNIT_10DP, this.UNIT_10DP, 0, this.UNIT_10DP);
        tvtitle.setTypeface(Typeface.DEFAULT_BOLD);
        // Every row gives its label the same id; lookups such as the one in onActivityResult are
        // scoped to a single row view, so the shared id does not clash.
        tvtitle.setId(R.id.contact_form_label_id);
        tvtitle.setTextSize(TypedValue.COMPLEX_UNIT_SP, this.context.getResources().getInteger(R.integer.contact_text_tsize));
        tvtitle.setTextColor(this.getResources().getColor(R.color.dark_gray));
        RelativeLayout.LayoutParams lpCaptValue;
        if (isGroup) {
            lpCaptValue = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
        } else {
            lpCaptValue = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
        }

        // Both names refer to one LayoutParams object, so rules added through lpCaptValuet also
        // apply where lpCaptValue is used later.
        RelativeLayout.LayoutParams lpCaptValuet = lpCaptValue;
        // With showTextinBottom set, fields named field1 to field7 (any case) put the value below
        // the label (rule 3, BELOW) with a smaller label bottom padding; all others place it to
        // the right of the label (rule 1, RIGHT_OF).
        if (this.getResources().getBoolean(R.bool.showTextinBottom)) {
            if (!field.getFieldname().equalsIgnoreCase("field7") && !field.getFieldname().equalsIgnoreCase("field1") && !field.getFieldname().equalsIgnoreCase("field2") && !field.getFieldname().equalsIgnoreCase("field3") && !field.getFieldname().equalsIgnoreCase("field4") && !field.getFieldname().equalsIgnoreCase("field5") && !field.getFieldname().equalsIgnoreCase("field6")) {
                lpCaptValuet.addRule(1, tvtitle.getId());
            } else {
                lpCaptValuet.addRule(3, tvtitle.getId());
                tvtitle.setPadding(this.UNIT_10DP, this.UNIT_10DP, 0, 3);
            }
        } else {
            lpCaptValuet.addRule(1, tvtitle.getId());
        }

        item.addView(tvtitle);
        if (field.getType() == 9) {
            // This code snippet is to set the date time for the date picker in the contcat form
            final EditText tvDateTime = new EditText(this.context);
            item.addView(tvDateTime, lpCaptValuet);
            // The initial text uses MM/dd/yyyy, and the picker always opens at today rather than
            // at the date already shown.
            SimpleDateFormat dateFormat = new SimpleDateFormat("MM/dd/yyyy");
            String currentDateTime = dateFormat.format(new Date());
            tvDateTime.setText(currentDateTime);
            tvDateTime.setPadding(this.UNIT_10DP, this.UNIT_10DP, 0, this.UNIT_10DP);
            tvDateTime.setTextColor(Color.BLACK);
            tvDateTime.setFocusable(false); // disable keyboard
            tvDateTime.setBackgroundColor(Color.TRANSPARENT); // disable underline
            tvDateTime.setFocusableInTouchMode(false);
            tvDateTime.setTextSize(TypedValue.COMPLEX_UNIT_SP, this.context.getResources().getInteger(R.integer.contact_text_tsize));
            // This code snippet opens the date picker dialog
            tvDateTime.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    final Calendar c = Calendar.getInstance();
                    int year = c.get(Calendar.YEAR);
                    int month = c.get(Calendar.MONTH);
                    int day = c.get(Calendar.DAY_OF_MONTH);

                    DatePickerDialog datePickerDialog = new DatePickerDialog(
                            ContactFormActivity.this.context,
                            new DatePickerDialog.OnDateSetListener() {
                                @Override
                                public void onDateSet(DatePicker view, int year, int monthOfYear, int dayOfMonth) {
                                    // Set the selected date to the EditText
                                    String selectedDate = (monthOfYear + 1) + "/" + dayOfMonth + "/" + year;
                                    tvDateTime.setText(selectedDate);
                                }
                            },
                            year, month, day
                    );
                    datePickerDialog.show();
                }
            });
            // Registered like a text field, so the shown date is posted under the field's name.
            this.values.put(field, tvDateTime);
        } else if (field.getType() != 5) {
            // Fixed id so onActivityResult can find and fill or hide this input inside its row;
            // the placeholder doubles as the accessibility description.
            EditText evalue = new EditText(this.context);
            evalue.setBackgroundColor(this.getResources().getColor(R.color.transparent));
            evalue.setId(R.id.contact_form_edittext_id);
            evalue.setContentDescription(field.getPlaceHolder());
            evalue.setPadding(this.UNIT_10DP, this.UNIT_10DP, 0, this.UNIT_10DP);
            this.values.put(field, evalue);
            // Field type codes: 1 and 6 text with a resource width, 2 phone, 3 email, 4 multi-line
            // comments, 7 state width, 8 numeric, and 11, 12 and 14 tap-driven inputs filled by a
            // picker, the camera or location.
            switch (field.getType()) {
                case 1:
                case 6:
                    evalue.setInputType(InputType.TYPE_CLASS_TEXT);
                    evalue.setWidth(Utils.dipConverter(this.context, this.context.getResources().getInteger(R.integer.contact_cityedit_width)));
                    break;
                case 2:
                    evalue.setInputType(InputType.TYPE_CLASS_PHONE);
                    break;
                case 3:
                    evalue.setInputType(InputType.TYPE_TEXT_VARIATION_EMAIL_ADDRESS);
                    break;
                case 4:
                    tvtitle.setTextColor(Color.parseColor(this.contactParser.getLayoutData().getTextColor()));
                    evalue.setGravity(Gravity.TOP);
                    evalue.setInputType(InputType.TYPE_CLASS_TEXT);
                    evalue.setLayoutParams(new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT));
                    evalue.setPadding(this.UNIT_10DP, this.UNIT_10DP, this.UNIT_10DP, this.UNIT_10DP);
                    evalue.setSingleLine(false);
                    // Comments get a four-line box anchored at the top; they skip the single-line
                    // setup below.
                    evalue.setLines(4);
                    break;
                case 7:
                    evalue.setWidth(Utils.dipConverter(this.context, this.context.getResources().getInteger(R.integer.contact_stateedit_width)));
                    evalue.setInputType(InputType.TYPE_CLASS_TEXT);
                    break;
                case 8:
                    if (field.getFieldname().equalsIgnoreCase("zip") && field.getFieldname().equalsIgnoreCase("city") && field.getFieldname().equalsIgnoreCase("state")) {
                        evalue.setWidth(Utils.dipConverter(this.context, this.context.getResources().getInteger(R.integer.contact_zipedit_width)));
                        evalue.setInputType(InputType.TYPE_CLASS_NUMBER);
                    } else {
                        evalue.setInputType(InputType.TYPE_CLASS_NUMBER);
                    }
                    break;
                case 11:
                case 12:
                case 14:
                    // The row id identifies this row when a result comes back
                    item.setId(Math.abs(field.getFieldname().hashCode()));
                    evalue.setLayoutParams(new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT));
                    evalue.setPadding(this.UNIT_10DP, this.UNIT_10DP / 2, this.UNIT_10DP, this.UNIT_10DP);
                    evalue.setTypeface(Typeface.DEFAULT);
                    evalue.setHint(field.getPlaceHolder());
                    Drawable drawable = null;
                    // When checkPermissions is true, location updates from the network provider
                    // start at once if either location permission is held (at most every 1000 ms
                    // or 10 m); otherwise permission is requested with code 1004. When it is
                    // false, no updates are requested here.
                    if (field.getType() == 12) {
                        // Request location updates:
                        if (getResources().getBoolean(R.bool.checkPermissions))
                            if (ActivityCompat.checkSelfPermission(this, Manifest.permission.ACCESS_FINE_LOCATION) == PackageManager.PERMISSION_GRANTED
                                    || ActivityCompat.checkSelfPermission(this, Manifest.permission.ACCESS_COARSE_LOCATION) == PackageManager.PERMISSION_GRANTED) {
                                mlocationManager = (LocationManager) getSystemService(LOCATION_SERVICE);
                                mlocationManager.requestLocationUpdates("network", 1000, 10, mLocationListener);
                            } else
                                ActivityCompat.requestPermissions(this, new String[]{Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION}, 1004);

                        drawable = getResources().getDrawable(R.drawable.loaction_icon);
                        drawable.setColorFilter(context.getResources().getColor(R.color.black), PorterDuff.Mode.SRC_IN);
                        // Tapping copies the latest position into the field; before the first
                        // update, currLocation is empty and a toast is shown instead.
                        evalue.setOnClickListener(view -> {
                            if (currLocation == null || currLocation.isEmpty())
                                Toast.makeText(context, "Unable to fetch location", Toast.LENGTH_SHORT).show();
                            else ((EditText) view).setText(currLocation);
                        });
                    } else if (field.getType() == 14) {
                        drawable = Utils.resizeToXXhdpi(context, getResources().getDrawable(R.drawable.arrow));
                        // Opens ItemSelectionActivity with the field's items; the choice comes
                        // back through onActivityResult under this row's id.
                        evalue.setOnClickListener(new HandleClickEvents(field.getItems(), item.getId(),
                                field.getTitle(), false));
                        drawable.setColorFilter(context.getResources().getColor(R.color.gray), PorterDuff.Mode.SRC_IN);
                    } else if (field.getType() == 11) {
                        drawable = getResources().getDrawable(R.drawable.camera_icon);
                        evalue.setOnClickListener(new HandleClickEvents(field.getItems(), item.getId(),
                                field.getTitle(), true));
                        item.setGravity(Gravity.CENTER_HORIZONTAL);
                        // Image fields post no text value; the picked image is sent as the "image"
                        // parameter instead.
                        this.values.remove(field);
                    }

                    evalue.setCompoundDrawablesWithIntrinsicBounds(null, null, drawable, null);
                    // Non-focusable so a tap reaches the click listener instead of opening the
                    // keyboard.
                    evalue.setFocusable(false);
                    break;
                default:
                    break;
            }

            // Non-comment inputs take the shared LayoutParams, which carry the RIGHT_OF or BELOW
            // rule. Comments blank their label because the block heading already shows the title.
            if (field.getType() != 4) {
                evalue.setSingleLine(true);
                evalue.setGravity(Gravity.CENTER_VERTICAL);
                evalue.setLayoutParams(lpCaptValue);
            } else {
                tvtitle.setText(" ");
            }

            evalue.setCursorVisible(true);
            evalue.setTextSize(TypedValue.COMPLEX_UNIT_SP, this.context.getResources().getInteger(R.integer.contact_text_tsize));
            evalue.setHint(field.getPlaceHolder());
            item.addView(evalue);
        } else if (field.getType() == 5) {
            Spinner dropDown = new Spinner(this.context);
            this.spinners.put(field, dropDown);
            dropDown.setId(R.id.contact_form_spinner_id);
            ArrayAdapter dataAdapter = new ArrayAdapter(this, 17367048, field.getItems());
            dataAdapter.setDropDownViewResource(17367049);
            lpCaptValue.addRule(4, tvtitle.getId());
            lpCaptValue.bottomMargin = Utils.dipConverter(this.context, 10.0F);
            lpCaptValue.rightMargin = Utils.dipConverter(this.context, 5.0F);
            lpCaptValue.leftMargin = Utils.dipConverter(this.context, 10.0F);
            dropDown.setAdapter(dataAdapter);
            dropDown.setPrompt(field.getTitle());
            dropDown.setLayoutParams(lpCaptValue);
            item.addView(dropDown);
        }

        return item;
    }

    /**
     * Lays the given fields out left to right; each goes through createRow with isGroup set, so it
     * is still registered in values and posted on submit.
     */
    public LinearLayout createGroupRow(ArrayList<ContactLayout.Field> fields) {
        LinearLayout item = new LinearLayout(this.context);
        item.setOrientation(LinearLayout.HORIZONTAL);
        item.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        Iterator i = fields.iterator();

        while (i.hasNext()) {
            ContactLayout.Field field = (ContactLayout.Field) i.next();
            item.addView(this.createRow(field, true));
        }

        return item;
    }

    /**
     * Adds a gray divider that is thickness dp tall and returns it, so setContactFormData can hide
     * the last one in a block.
     */
    public LinearLayout addLineToField(int thinkness, LinearLayout holder) {
        LinearLayout line = new LinearLayout(this.context);
        line.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, Utils.dipConverter(this.context, thinkness)));
        line.setBackgroundColor(this.getResources().getColor(R.color.gray));
        holder.addView(line);
        return line;
    }

    /**
     * Styles a header line by link type: "0" bold, "2" tap to dial when the device can place
     * calls, and "3" Linkify with mask 2, which turns email addresses into links.
     */
    protected void setLineType(String type, final TextView tvLine) {
        if (type.equals("0")) {
            tvLine.setTypeface(Typeface.DEFAULT_BOLD);
        } else if (type.equals("2")) {
            if (Utils.isPhoneEnabled(this.context)) {
                tvLine.setOnClickListener(new View.OnClickListener() {
                    public void onClick(View arg0) {
                        Object phoneNumber = tvLine.getText().toString();
                        Iterator i = ContactFormActivity.this.contactParser.getLayoutData().getLines().iterator();

                        // The number to dial is the link of the tapped line, or its text if it has no link
                        while (i.hasNext()) {
                            ContactLayout.Line line = (ContactLayout.Line) i.next();
                            Object phone = line.getLink();
                            // The first line with link type "2" whose rendered display text equals
                            // the tapped text supplies the number, so two lines with the same text
                            // both dial the first one's link.
                            if (phone != null && "2".equals(line.getLinkType()) && Html.fromHtml(line.getDisplay()).toString().equals(tvLine.getText().toString())) {
                                phoneNumber = phone.toString();
                                break;
                            }
                        }

                        // Strips formatting, e.g. "(555) 010-0199" becomes "5550100199", which at
                        // 10 characters is short enough to get the ISD prefix below.
                        phoneNumber = ((String) phoneNumber).replace("-", "").replace(" ", "").replace("(", "").replace(")", "");

                        String isd = ContactFormActivity.configFeedParser.getParsedData().getIsd();
                        // A configured ISD prefix is added only to numbers shorter than 11
                        // characters, so numbers that already carry a country code are left as
                        // they are.
                        if (!TextUtils.isEmpty(isd) && ((String) phoneNumber).length() < 11) {
                            phoneNumber = isd + (String) phoneNumber;
                        }

                        Intent i2 = new Intent("android.intent.action.DIAL");
                        // A link that already carries "tel:" is used unchanged, so the scheme is
                        // not doubled.
                        String uriRef = ((String) phoneNumber).contains("tel:") ? (String) phoneNumber : "tel:" + (String) phoneNumber;
                        i2.setData(Uri.parse(uriRef));
                        ContactFormActivity.this.startActivity(i2);
                    }
                });
            }
        } else if (type.equals("3")) {
            Linkify.addLinks(tvLine, 2);
        }

    }

    /**
     * Runs on SubmitFormTask's worker thread and returns 1 for a blank required field, 2 for
     * success, 3 for failure and 4 for a rejected email. The posted pairs go in this order:
     * instance, deviceId, smid, image, text fields, spinner fields, then mid.
     */
    protected Integer submitForm() {
        Message msg = Message.obtain();
        ArrayList params = new ArrayList();
        params.add(new BasicNameValuePair("instance", this.getResources().getString(R.string.instanceName)));
        params.add(new BasicNameValuePair("deviceId", this.getDeviceID()));


        BasicNameValuePair param;
        if (this.smid > 0) {
            param = new BasicNameValuePair("smid", String.valueOf(this.smid));
            params.add(param);
        }

        if (this.imgProfile64String != null && !this.imgProfile64String.isEmpty()) {
            param = new BasicNameValuePair("image", this.imgProfile64String);
            params.add(param);
        }

        String sURL;
        Iterator string = this.values.keySet().iterator();

        // The loop is only a frame; every path out of it returns. The inner do-while adds each
        // text value and then stops with 1 at the first required field left blank; once the
        // iterator is empty, the spinners are checked and the request is sent.
        while (true) {
            String val;
            ContactLayout.Field field;
            do {
                if (!string.hasNext()) {
                    string = this.spinners.keySet().iterator();

                    while (string.hasNext()) {
                        field = (ContactLayout.Field) string.next();
                        val = this.spinners.get(field).getSelectedItem().toString();
                        // A required spinner whose selection is blank after trimming stops the
                        // submit; this path also posts what=1 to dialogHandler, which shows
                        // DIALOG_MISSING_FIELD.
                        if (field.getRequired() == 1 && val.trim().equals("")) {
                            msg.what = 1;
                            this.dialogHandler.sendMessage(msg);
                            return 1;
                        }

                        param = new BasicNameValuePair(field.getFieldname(), val);
                        params.add(param);
                    }

                    if (this.mID != null && this.mID.length() > 0) {
                        param = new BasicNameValuePair("mid", this.mID);
                        params.add(param);
                    }
                    try {
                        // The submit URL carries no query pairs; every value travels in the POST
                        // body.
                        sURL = Utils.buildFeedUrl(this.context, R.string.contactSubmit);

                        HttpURLConnection conn;

                        URL url = new URL(sURL);

                        conn = (HttpURLConnection) url.openConnection();

                        conn.setRequestMethod("POST");
                        conn.setDoInput(true);
                        conn.setDoOutput(true);

                        conn.connect();

                        OutputStream os = conn.getOutputStream();

                        BufferedWriter writer = new BufferedWriter(new OutputStreamWriter(os, "UTF-8"));

                        // The body is a single UTF-8 string built by mergeParams, written before
                        // the response is read.
                        String postData = this.mergeParams(params);
                        writer.write(postData);

                        writer.flush();
                        writer.close();
                        os.close();

                        InputStream is = conn.getInputStream();

                        ByteArrayOutputStream byteArray = new ByteArrayOutputStream();

                        byte[] buffer = new byte[1024];

                        for (int len = 0; (len = is.read(buffer)) != -1; ) {
                            byteArray.write(buffer, 0, len);
                        }

                        // The response bytes are decoded with the platform's default charset.
                        String respString = new String(byteArray.toByteArray());
                        byteArray.close();
                        is.close();
                        Log.e("ContactForm", respString);

                        // The reply "SUCCESS" (any case) means success and logs a tracker event; a
                        // reply starting with "FAILED [42]" maps to the email dialog; any other
                        // reply, and any exception, returns 3.
                        if (respString.equalsIgnoreCase("SUCCESS")) {
                            ApplicationController.sendTrackerEvent("Contact", "Submitted Form", "SUCCESS", 0);
                            return 2;
                        }

                        if (respString.startsWith("FAILED [42]")) {
                            return 4;
                        }

                        return 3;
                    } catch (Exception e) {
                        e.printStackTrace();
                        return 3;
                    }
                }

                // The value is added to params before the required check, so the pair is recorded
                // even when the check then stops the submit.
                field = (ContactLayout.Field) string.next();
                val = this.values.get(field).getText().toString();
                params.add(new BasicNameValuePair(field.getFieldname(), val));
            } while (field.getRequired() != 1 || !val.trim().equals(""));

            return 1;
        }
    }

    /**
     * Joins the pairs as name=value separated by "&", each side URL-encoded as UTF-8. For example,
     * ("mid","57") and ("field1","a b") give "mid=57&field1=a+b".
     */
    private String mergeParams(List<NameValuePair> params) throws UnsupportedEncodingException {
        StringBuilder result = new StringBuilder();

        boolean first = true;
        for (NameValuePair pair : params) {
            if (first) first = false;
            else result.append("&");

            result.append(URLEncoder.encode(pair.getName(), "UTF-8"));
            result.append("=");
            result.append(URLEncoder.encode(pair.getValue(), "UTF-8"));
        }

        return result.toString();

    }

    protected String getDeviceID() {
        // Uses the application context, so the id does not depend on this activity instance.
        DeviceUuidFactory factory = new DeviceUuidFactory(ApplicationController.getContext());
        return factory.getDeviceUuid();
    }

    protected void onNoDataDialogOKClicked() {
        // After an empty or failed fetch the parser still has no data, so this starts a new
        // download.
        this.retriveFeedData();
    }

    protected void onBackButtonPressed(View view) {
        this.finish();
    }

    protected void onForwardButtonPressed(View view) {
    }


    /**
     * This method is used to present options to capture image /select from gallery
     */
    public void selectImage() {
        // The listener compares the tapped label against these strings, so a renamed option must
        // be renamed in both places.
        final CharSequence[] items = {
                "Capture from Camera", "Upload from Library", "Cancel"
        };

        AlertDialog.Builder builder = new AlertDialog.Builder(ContactFormActivity.this);
        builder.setTitle("Upload Image Options");

        builder.setItems(items, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int item) {
                if (items[item].equals("Capture from Camera")) {
                    // Without CAMERA permission, the request uses code 1006, and
                    // onRequestPermissionsResult calls initCamera once it is granted.
                    if (ActivityCompat.checkSelfPermission(ContactFormActivity.this, Manifest.permission.CAMERA) != PackageManager.PERMISSION_GRANTED) {
                        ActivityCompat.requestPermissions(ContactFormActivity.this, new String[]{Manifest.permission.CAMERA}, 1006);
                    } else initCamera();
                } else if (items[item].equals("Upload from Library")) {
                    Intent intent = new Intent(Intent.ACTION_PICK,
                            MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
                    intent.setType("image/*");
                    startActivityForResult(
                            Intent.createChooser(intent, "Select File"),
                            GALLERY);
                } else if (items[item].equals("Cancel")) {
                    dialog.dismiss();
                }
            }
        });
        builder.show();

    }

    private void initCamera() {
        Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
        // The capture is launched only if some app handles ACTION_IMAGE_CAPTURE and the target
        // file could be created; an IOException leaves photoFile null and nothing is launched.
        if (intent.resolveActivity(getPackageManager()) != null) {
            File photoFile = null;
            try {
                photoFile = createImageFile();
            } catch (IOException ex) {
                // Error occurred while creating the File

            }
            if (photoFile != null) {
                Uri photoURI = FileUtils.getFileUri(this, photoFile);
                // The camera writes the full-size photo to this URI, and onActivityResult reads it
                // back through mCurrentPhotoPath.
                intent.putExtra(MediaStore.EXTRA_OUTPUT, photoURI);
                startActivityForResult(intent, CAMERA);
            }
        }
    }

    @Override
    @SuppressLint("MissingPermission")
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        // Only the first grant result is checked. Code 1004 then needs both location permissions
        // before it starts updates, 1006 opens the camera, and 1007 runs the submit again once
        // both location permissions are held.
        switch (requestCode) {
            case 1004:
                if (grantResults.length > 0) {
                    if (grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                        if (ActivityCompat.checkSelfPermission(this, Manifest.permission.ACCESS_FINE_LOCATION) != PackageManager.PERMISSION_GRANTED || ActivityCompat.checkSelfPermission(this, Manifest.permission.ACCESS_COARSE_LOCATION) != PackageManager.PERMISSION_GRANTED) {
                            return;
                        }

                        mlocationManager = (LocationManager) getSystemService(LOCATION_SERVICE);
                        mlocationManager.requestLocationUpdates("network", 1000, 10, mLocationListener);
                    }
                }
                break;
            case 1006:
                if (grantResults.length > 0) {
                    if (grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                        if (ActivityCompat.checkSelfPermission(this, Manifest.permission.CAMERA) == PackageManager.PERMISSION_GRANTED) {
                            initCamera();
                        }
                    }
                }
                break;
            case 1007:
                if (grantResults.length > 0) {
                    if (grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                        if (ActivityCompat.checkSelfPermission(this, Manifest.permission.ACCESS_FINE_LOCATION) == PackageManager.PERMISSION_GRANTED && ActivityCompat.checkSelfPermission(this, Manifest.permission.ACCESS_COARSE_LOCATION) == PackageManager.PERMISSION_GRANTED) {
                            (new SubmitFormTask()).execute();
                        }
                    }
                }
        }
    }

    private File createImageFile() throws IOException {
        // Create an image file name
        String timeStamp = new SimpleDateFormat("yyyyMMdd_HHmmss").format(new Date());
        String imageFileName = "JPEG_" + timeStamp + "_";
        File storageDir = Environment.getExternalStoragePublicDirectory(
                Environment.DIRECTORY_PICTURES);
        File image = File.createTempFile(
                imageFileName,  /* prefix */
                ".jpg",         /* suffix */
                storageDir      /* directory */
        );

        // Stored so onActivityResult can load and later delete this file, since the camera reports
        // the result without a path.
        mCurrentPhotoPath = image.getAbsolutePath();
        Log.i(getClass().getSimpleName(), "captured image path is :" + mCurrentPhotoPath);
        return image;
    }

    /**
     * This method is used to set the image in respective views
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Cancelled or failed results change nothing, so an earlier image or choice stays in
        // place.
        if (resultCode != RESULT_OK)
            return;

        // Results other than CAMERA go to the item-picker branch, except a GALLERY result with a
        // tapped row; for example, request code 0 from ItemSelectionActivity writes
        // "selected_item" into the tapped row's input.
        if ((callerId == 0 || requestCode != GALLERY) && requestCode != CAMERA) {
            if (callerId != 0 && data != null) {
                View view = findViewById(callerId);
                if (view != null) {
                    TextView editText1 = (TextView) view.findViewById(R.id.contact_form_edittext_id);
                    editText1.setText(data.getStringExtra("selected_item"));
                }
            }

        } else {
            // We need to update the bitmap into layout
            RelativeLayout view = (RelativeLayout) findViewById(callerId);
            // With no matching row, such as callerId still 0, the image result is dropped.
            if (view == null)
                return;

            View Imagelayout = getLayoutInflater().inflate(R.layout.captuer_image_preview, null);
            // The image row hides its text input and shows a preview instead; the cancel button
            // below restores it.
            view.findViewById(R.id.contact_form_edittext_id).setVisibility(View.GONE);
            ((TextView) view.findViewById(R.id.contact_form_label_id))
                    .setTextColor(getResources().getColor(R.color.dark_gray));
            Bitmap bitmap = null;
            view.setGravity(Gravity.LEFT);
            Bitmap bmp;
            if (requestCode == GALLERY && data != null) {
                final Uri imgUri = data.getData();
                try {
                    bmp = decodeSampledBitmap(context, imgUri);
                    if (bmp != null) {
                        // The encoded copy is what submitForm sends; the bitmap itself is only
                        // shown in the preview.
                        imgProfile64String = getBase64Image(bmp);
                        bitmap = bmp;
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                    // Any decode failure shows a toast and leaves bitmap null, so no preview is
                    // added.
                    Toast.makeText(context, "Faild to load image", Toast.LENGTH_SHORT).show();
                }

            } else if (requestCode == CAMERA && resultCode == RESULT_OK) {

                if (mCurrentPhotoPath == null)
                    return;
                final File fImage = new File(mCurrentPhotoPath);
                try {
                    Uri fileImageLocation = FileUtils.getFileUri(this, fImage);
                    bmp = decodeSampledBitmap(context, fileImageLocation);
                    if (bmp != null) {
                        imgProfile64String = getBase64Image(bmp);
                        bitmap = bmp;
                    }
                } catch (Exception e) {
                    Log.e("Error", e.getMessage());
                }


                // The temp capture file is deleted 2 s later on the main thread, after decoding
                // has finished, and the path is cleared.
                new Handler().postDelayed(
                        new Runnable() {

                            @Override
                            public void run() {
                                if (fImage.exists()) {
                                    fImage.delete();
                                }
                                mCurrentPhotoPath = null;
                            }
                        }, 2000);
            }


            if (bitmap != null) {
                ImageView imageView = (ImageView) Imagelayout.findViewById(R.id.iv_image);
                imageView.setImageBitmap(bitmap);
                Button cancelBtn = (Button) Imagelayout.findViewById(R.id.iv_cancel);
                cancelBtn.setBackgroundDrawable(Utils.resizeToXXhdpi(context, R.drawable.ic_close));
                cancelBtn.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view1) {
                        // Removing the preview also clears the encoded image, so the next submit
                        // sends no "image" parameter.
                        imgProfile64String = "";
                        view.removeView(Imagelayout);
                        view.findViewById(R.id.contact_form_edittext_id).setVisibility(View.VISIBLE);
                        view.invalidate();
                    }
                });
                view.addView(Imagelayout);
            }


        }


    }

    /**
     * Compresses to JPEG at quality 80; Base64.DEFAULT wraps its output with line breaks, which
     * mergeParams then URL-encodes with the rest.
     */
    public static String getBase64Image(Bitmap bm) {
        ByteArrayOutputStream baos = new ByteArrayOutputStream();
        bm.compress(Bitmap.CompressFormat.JPEG, 80, baos);
        byte[] byteArrayImage = baos.toByteArray();

        return Base64.encodeToString(byteArrayImage, Base64.DEFAULT);
    }

    /**
     * Two-pass decode: a bounds-only read gives the source size, EXIF orientation gives a
     * rotation, and the full decode is downsampled against the screen size and then rotated. Below
     * Android N the EXIF data is read from the URI's path, so a failure there is caught and the
     * image is left unrotated.
     */
    public static Bitmap decodeSampledBitmap(Context context,
                                             Uri imageUri) {
        // First decode with inJustDecodeBounds=true to check dimensions
        int reqHeight = (int) ApplicationController.screenHeight;
        int reqWidth = (int) ApplicationController.screenWidth;

        final BitmapFactory.Options options = new BitmapFactory.Options();
        // With inJustDecodeBounds set, only outWidth and outHeight are filled and no pixels are
        // allocated.
        options.inJustDecodeBounds = true;

        InputStream imageStream;
        try {
            imageStream = context.getContentResolver().openInputStream(
                    imageUri);
            BitmapFactory.decodeStream(imageStream, null,
                    options);
        } catch (FileNotFoundException e) {

            e.printStackTrace();
        }

        // Rotate image if required
        Matrix rotatorMatrix = new Matrix();

        try {
            ExifInterface ei = Build.VERSION.SDK_INT >= Build.VERSION_CODES.N
                    ? new ExifInterface(context.getContentResolver().openInputStream(imageUri))
                    : new ExifInterface(imageUri.getPath());
            int orientation = ei.getAttributeInt(ExifInterface.TAG_ORIENTATION,
                    ExifInterface.ORIENTATION_UNDEFINED);

            // Only 90, 180 and 270 degree tags add a rotation; other orientations, including
            // mirrored ones, leave the identity matrix.
            switch (orientation) {
                case ExifInterface.ORIENTATION_ROTATE_90:
                    rotatorMatrix.postRotate(90);
                    break;

                case ExifInterface.ORIENTATION_ROTATE_180:
                    rotatorMatrix.postRotate(180);
                    break;

                case ExifInterface.ORIENTATION_ROTATE_270:
                    rotatorMatrix.postRotate(270);
                    break;
            }

        } catch (IOException e) {
            e.printStackTrace();
        }

        // Calculate inSampleSize to reduce the size of the image
        options.inSampleSize = calculateInSampleSize(options, reqWidth,
                reqHeight);

        // Decode and rotate bitmap according to inSampleSize
        options.inJustDecodeBounds = false;
        Bitmap bitmap = null;
        try {
            imageStream = context.getContentResolver().openInputStream(
                    imageUri);
            // After this decode, outWidth and outHeight hold the sampled size, which createBitmap
            // uses to rotate the whole bitmap.
            bitmap = BitmapFactory.decodeStream(imageStream, null, options);
            bitmap = Bitmap.createBitmap(bitmap, 0, 0, options.outWidth,
                    options.outHeight, rotatorMatrix, true);

        } catch (FileNotFoundException e) {
            e.printStackTrace();
        }

        return bitmap;
    }

    // Calculate inSampleSize
    public static int calculateInSampleSize(BitmapFactory.Options options,
                                            int reqWidth, int reqHeight) {
        // Raw height and width of image
        final int height = options.outHeight;
        final int width = options.outWidth;
        // Stays at 1 for images smaller than the target in both dimensions.
        int inSampleSize = 1;

        if (height >= reqHeight || width >= reqWidth) {

            final int halfHeight = height / 2;
            final int halfWidth = width / 2;

            // Calculate the largest inSampleSize value that is a power of 2
            // and keeps both
            // height and width larger than the requested height and width.
            while ((halfHeight / inSampleSize) > reqHeight
                    && (halfWidth / inSampleSize) > reqWidth) {
                // Doubling stops once either half-dimension divided by the factor no longer
                // exceeds its target. For example, a 4000 by 6000 image on a 1080 by 1920 screen
                // has halves 2000 and 3000: at 1 both exceed, giving 2; at 2, 1500 is not above
                // 1920, so 2 is returned.
                inSampleSize *= 2;
            }
        }
        return inSampleSize;
    }

    /**
     * Runs submitForm off the UI thread, then maps its code to an AlertDialog on the UI thread.
     */
    class SubmitFormTask extends AsyncTask<Void, Void, Integer> {
        SubmitFormTask() {
        }

        protected Integer doInBackground(Void... voids) {
            return ContactFormActivity.this.submitForm();
        }

        protected void onPostExecute(Integer msgId) {
            super.onPostExecute(msgId);

            try {

                // A dialog cannot be shown on a finishing activity, so the result is dropped once
                // the activity is closing.
                if (ContactFormActivity.this.isFinishing()) {
                    return;
                }

                AlertDialog.Builder builder = new AlertDialog.Builder(ContactFormActivity.this);
                String message = null;
                switch (msgId.intValue()) {
                    case 1:
                        message = "Please fill out the required fields";
                        break;
                    case 2:
                        message = "Your request has been sent";
                        // On success, OK closes the form; the other messages only dismiss the
                        // dialog.
                        builder.setMessage(message).setPositiveButton("Ok", (dialog, which) -> ContactFormActivity.this.finish());
                        builder.create().show();
                        return;
                    case 3:
                        message = "Error sending your request";
                        break;
                    case 4:
                        message = "Improper format for email address. Please correct and resend.";
                }

                if (message != null) {
                    builder.setMessage(message).setPositiveButton("Ok", (dialog, which) -> dialog.cancel());
                    builder.create().show();
                }
            } catch (Exception e) {
                e.printStackTrace();
            }

        }
    }


    /**
     * Click handler for picker, location-free tap fields and image fields, carrying the row id to
     * report back on.
     */
    class HandleClickEvents implements View.OnClickListener {
        ArrayList<String> items;
        String title;
        boolean launchCam = false;
        int vCallerId;

        public HandleClickEvents(ArrayList<String> items, int callerId, String title, boolean launchCam) {
            this.items = items;
            this.title = title;
            this.launchCam = launchCam;
            vCallerId = callerId;
        }

        @Override
        public void onClick(View view) {
            // Copies this row's id into the activity before launching, since onActivityResult only
            // receives the request code and must find the row through callerId.
            callerId = vCallerId;
            if (launchCam) {
                selectImage();
            } else {

                Intent intent = new Intent(context, ItemSelectionActivity.class);
                intent.putStringArrayListExtra("items", items);
                intent.putExtra("Title", title);

                // Request code 0 sends the result to onActivityResult's item-picker branch, which
                // reads the "selected_item" extra.
                startActivityForResult(intent, 0);
            }
        }
    }

    /**
     * Static and holding only a weak reference, so a queued message does not keep a destroyed
     * activity alive; it maps message codes 1 to 4 to the matching dialog ids.
     */
    private static class DialogHandler extends Handler {

        private final WeakReference<ContactFormActivity> mActivity;

        private DialogHandler(ContactFormActivity activty) {
            mActivity = new WeakReference<>(activty);
        }

        @Override
        public void handleMessage(Message msg) {
            ContactFormActivity activty = mActivity.get();
            // The activity may already have been collected; the message is then ignored.
            if (activty == null)
                return;

            switch (msg.what) {
                case 1:
                    activty.showDialog(DIALOG_MISSING_FIELD);
                    break;
                case 2:
                    activty.showDialog(DIALOG_POST_SUCCESS);
                    break;
                case 3:
                    activty.showDialog(DIALOG_POST_FAIL);
                    break;
                case 4:
                    activty.showDialog(DIALOG_INVALID_EMAIL);
                    break;

            }

        }
    }

    /**
     * Initialized during construction, before onCreate, so createRow and
     * onRequestPermissionsResult register a non-null listener and onDestroy can remove that same
     * instance.
     */
    private final LocationListener mLocationListener = new LocationListener() {
        @Override
        public void onLocationChanged(final Location location) {
            // Stores the position as "Lat:<latitude>,Lon:<longitude>", the exact text a type 12
            // field receives on tap.
            if (location != null)
                currLocation = "Lat:" + location.getLatitude() + ",Lon:" + location.getLongitude();
        }

        @Override
        public void onStatusChanged(String provider, int status, Bundle extras) {
        }

        @Override
        public void onProviderEnabled(String provider) {
        }

        @Override
        public void onProviderDisabled(String provider) {
        }
    };


}
