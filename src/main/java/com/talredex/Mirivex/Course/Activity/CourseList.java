/*
 * Lists the courses and subfolders of one folder and opens whichever row is tapped. The folder
 * either arrives as a parcelable extra or is downloaded. retreiveFeed builds form parameters and
 * starts a DownloadOrRetreiveTask with the shared CourseHandler, and onFeedRetrevied takes the
 * parsed folder and calls setList, which binds a CustomAdapter. onListClicked routes a course by
 * its link, link type and type code to the dialer, a map, a details screen, a web view or an
 * outside viewer. It opens a subfolder by starting this same activity class again. onResume reruns
 * retreiveFeed on every return, so the list is rebuilt after each child screen closes.
 */
package com.talredex.Mirivex.Course.Activity;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.bumptech.glide.Glide;
import com.talredex.Mirivex.ActivityPicker;
import com.talredex.Mirivex.ApplicationController.ApplicationController;
import com.talredex.Mirivex.Common.Activity.BaseActivity;
import com.talredex.Mirivex.Common.Activity.BaseRetrieveListActivity;
import com.talredex.Mirivex.Course.Model.Course;
import com.talredex.Mirivex.Course.Model.Folder;
import com.talredex.Mirivex.Course.Parser.CourseHandler;
import com.talredex.Mirivex.District.Activity.SchoolCategoryListActivity;
import com.talredex.Mirivex.District.Activity.SchoolDataReader;
import com.talredex.Mirivex.FeedDownloader.BasicNameValuePair;
import com.talredex.Mirivex.FeedDownloader.DownloadOrRetreiveTask;
import com.talredex.Mirivex.R;
import com.talredex.Mirivex.Utils.Utils;
import com.talredex.Mirivex.WebView.Activity.URLWebView;
import com.talredex.Mirivex.XCampusMap.Activity.CampusMap;
import com.talredex.Mirivex.pkard.PkardWebViewActivity;

import java.util.ArrayList;
import java.util.HashMap;

/**
 * Represents the list activity.
 */
public class CourseList extends BaseRetrieveListActivity {
    private static final String TAG = "CourseList";
    /**
     * Static, so shared by every CourseList instance. While it is false, a district list downloads
     * again even when it already holds a folder; onForwardButtonPressed resets it to false.
     */
    private static boolean fromDetails = false;

    /**
     * The URL.
     */
    protected String strURL = null;

    /**
     * Same object as this; used where an Activity is needed inside the adapter and the dialog
     * listener.
     */
    private Activity context;
    /**
     * The header.
     */
    protected String header = null;
    /**
     * The feed resource.
     */
    protected int feedResource = 0;
    /**
     * The header resource.
     */
    protected int headerResource = 0;

    /**
     * The module ID.
     */
    protected int moduleID;
    /**
     * The submodule ID.
     */
    protected int submoduleID;
    /**
     * The title.
     */
    protected String title;
    /**
     * The param.
     */
    protected String param;

    /**
     * Folder currently shown; set from the "folder" extra or from a download, and cleared before
     * each new download.
     */
    private Folder folder = null;
    /**
     * Sent trimmed as the "iservguid" form parameter when a subfolder of a partial folder is
     * opened.
     */
    private String iservguid = null;

    private boolean isDistrict;
    /**
     * One parser per activity; onFeedRetrevied reads its folder after the download finishes.
     */
    private CourseHandler parser = new CourseHandler();

    /**
     * Whether a list with a single item opens that item directly.
     */
    private boolean showSingleItem = false;

    /**
     * Represents the class for displaying details.
     */
    protected Class<?> detailsActivityClass = CourseDetails.class;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        context = this;
        isDistrict = getIntent().getExtras().getBoolean("isDistrict", false);
        // The defaults give a plain course list: the coursesFeed resource, the course header and
        // COURSES as both module and submodule.
        feedResource = getIntent().getIntExtra("feed", R.string.coursesFeed);
        headerResource = getIntent().getIntExtra("header", R.string.course);
        moduleID = getIntent().getIntExtra("ModuleID", ActivityPicker.COURSES);
        submoduleID = getIntent().getIntExtra("SubModuleID", ActivityPicker.COURSES);
        title = getIntent().getStringExtra("Title");
        param = getIntent().getStringExtra("Param");
        // A resource flag decides whether a one-row list is skipped and that row opened directly
        // (see setList).
        showSingleItem = getResources().getBoolean(R.bool.showSingleCourses);

        if (title == null) {
            header = getString(headerResource);
        } else {
            header = title;
        }

        // A missing extras bundle surfaces as a NullPointerException and is only logged. folder
        // and iservguid then stay null, so retreiveFeed downloads without a GUID.
        try {
            Bundle data = getIntent().getExtras();

            if (data.containsKey("iservguid")) {
                iservguid = data.getString("iservguid");
                Log.d(TAG, "Found GUID");
            }

            if (data.containsKey("folder")) {
                folder = data.getParcelable("folder");
                Log.d(TAG, "Found Folder");
            }
        } catch (NullPointerException e) {
            Log.d(TAG, "No bundle found");
        }

        setText(header);
        titleTextView.setContentDescription(header);

        // The forward button, which leads to the school category list, is shown only for district
        // lists once schools are saved.
        if (isDistrict && ApplicationController.isSchoolsSaved) {
            forwardButton.setVisibility(View.VISIBLE);
            forwardTextView.setText(getResources().getString(R.string.schools));
            forwardTextView.setVisibility(View.VISIBLE);
        }

        ImageView bannerImageView = findViewById(R.id.common_baseretreivelistactivity_placeHolder);
        Drawable drawable;
        // For modules other than REFERENCES, the banner name carries the submodule ID; submodule
        // 7, for example, looks up "referenceheader_7". When no drawable is found, the banner is
        // removed from the layout.
        if (moduleID != ActivityPicker.REFERENCES) {
            drawable = Utils.getCustomDrawable(context, "referenceheader_" + submoduleID);
        } else {
            drawable = Utils.getCustomDrawable(context, "referenceheader");
        }

        if (drawable != null) {
            bannerImageView.setVisibility(View.VISIBLE);
            bannerImageView.setBackgroundDrawable(drawable);
        } else {
            bannerImageView.setVisibility(View.GONE);
        }

    }

    @Override
    protected void onResume() {
        super.onResume();
        // Runs on every resume, not only after creation, so the list is rebuilt each time the
        // activity returns to the foreground.
        retreiveFeed();
    }

    /**
     * Retrieves the feed.
     */
    @Override
    protected void retreiveFeed() {
        progressBar.setVisibility(View.VISIBLE);

        // A folder already held is shown without a request. The exception is a district list while
        // fromDetails is false: there the folder is dropped and fetched again, so district
        // parameters chosen in the meantime apply.
        if (folder != null && (!isDistrict || fromDetails)) {
            setList();
        } else {
            folder = null;
            ArrayList<BasicNameValuePair> formParams = new ArrayList<BasicNameValuePair>();
            // "mid" is always sent. "smid" is sent only when the submodule differs from COURSES,
            // and "iservguid" only when a GUID came in the extras.
            formParams.add(new BasicNameValuePair("mid", moduleID + ""));

            if (iservguid != null) {
                formParams.add(new BasicNameValuePair("iservguid", iservguid.trim()));
            }

            if (submoduleID != ActivityPicker.COURSES) {
                formParams.add(new BasicNameValuePair("smid", submoduleID + ""));
            }

            // District lists also need a school parameter from SchoolDataReader. Without one, no
            // request is made and the empty view shows the empty text followed by the title.
            if (isDistrict) {
                BasicNameValuePair districtValuePair = SchoolDataReader.getSchoolFeedParms(context,
                        String.valueOf(moduleID));
                if (districtValuePair == null) {
                    progressBar.setVisibility(View.GONE);

                    // Empty View
                    TextView empty = findViewById(R.id.empty);
                    empty.setText(context.getResources().getString(R.string.empty_text) + " " + title);
                    listView.setEmptyView(empty);
                    listView.setAdapter(null);

                    return;
                }

                formParams.add(districtValuePair);
            }

            // Besides the URL and the parser, the task gets a key made from the header resource
            // and the module ID, for example header 2131 and module 4 give "2131_4". It also gets
            // this activity, whose onFeedRetrevied handles the resulting status.
            strURL = Utils.buildFeedUrl(this, feedResource, formParams);
            downloadTask = new DownloadOrRetreiveTask(this, headerResource + "_" + moduleID, null, strURL, parser, true,
                    this);
            downloadTask.execute();
        }
    }

    /**
     * Sets the list.
     */
    @Override
    protected void setList() {
        // The adapter lists the folder's courses first and its subfolders after them; a null
        // folder gives zero rows.
        listView.setAdapter(new CustomAdapter(context, folder, R.layout.course_courselist_referencesrow));

        // With no rows, the adapter is removed and the empty view shows the no-results text.
        if (listView.getCount() == 0) {// Empty View
            TextView empty = findViewById(R.id.empty);
            empty.setText(getString(R.string.noresults));
            listView.setEmptyView(empty);
            listView.setAdapter(null);
        } else if (showSingleItem && listView.getCount() < 2) {// if district
            // school app then
            // default
            // listview
            // visibility
            if (isDistrict && ApplicationController.isSchoolsSaved) {
                // District lists with saved schools keep showing the single row instead of opening
                // it.
                listView.setVisibility(View.VISIBLE);

                listView.requestFocus();
                setListPositon();
            } else {
                listView.setVisibility(View.GONE);
                // Builds a fresh row view for position 0 so that onListClicked can read the tag
                // map set in getView. The screen then finishes with no transition animation, so
                // going back skips this list.
                View singleView = listView.getAdapter().getView(0, null, null);
                overridePendingTransition(0, 0);
                onListClicked(0, singleView);
                finish();
            }
        } else {
            listView.setVisibility(View.VISIBLE);

            listView.requestFocus();
            setListPositon();
        }

        // Runs after every branch above, including the one that finishes the activity.
        progressBar.setVisibility(View.INVISIBLE);
    }

    @Override
    public void onFeedRetrevied(int status) {
        // Only status 200 counts as success. A success whose parser holds no folder shows the
        // no-results view; any other status hides the progress bar and shows the error dialog.
        if (status == 200) {
            Folder parserFolder = parser.getFolder();

            if (parserFolder == null) {
                progressBar.setVisibility(View.INVISIBLE);
                // Empty View
                TextView empty = findViewById(R.id.empty);
                empty.setText(getResources().getString(R.string.noresults));
                listView.setEmptyView(empty);
                listView.setAdapter(null);
            } else {
                folder = parserFolder;
                setList();
            }
        } else {
            progressBar.setVisibility(View.INVISIBLE);
            show();
        }
    }

    /**
     * Shows the error dialog when the feed could not be retrieved.
     */
    private void show() {
        showDialog(1);
    }

    @Override
    protected void onForwardButtonPressed(View view) {
        super.onForwardButtonPressed(view);

        // Acts only in a district app on a district list. Clearing fromDetails makes retreiveFeed
        // download again with the district parameters when this screen resumes.
        if (ApplicationController.isDistrictApp && isDistrict) {
            CourseList.fromDetails = false;
            Intent intent = new Intent(this, SchoolCategoryListActivity.class);
            intent.putExtra("ModuleID", moduleID);
            intent.putExtra("Param", param);
            startActivityForResult(intent, 0);
        }
    }

    @Override
    protected boolean onLongItemClick(ListView parent, View view, int position, long id) {
        // Long press is handled only when the usePdfShare flag is on and the row's course has a
        // non-empty attachment whose content type is PDF. Returning true consumes the press; false
        // leaves it to the default handling.
        if (getResources().getBoolean(R.bool.usePdfShare)) {
            HashMap<String, Object> map = (HashMap<String, Object>) view.getTag();

            if (map.containsKey("course")) {
                final String url = ((Course) map.get("course")).getAttachment();
                final String name = ((Course) map.get("course")).getName();

                if (url.length() > 0 && Utils.getContentType(url) == Utils.FileType.PDF) {
                    AlertDialog.Builder builder = new AlertDialog.Builder(context);

                    final String items[] = new String[] {"Email", "Print"};

                    builder.setItems(items, new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int item) {
                            // "Email" shares a message built from the course name, the app name
                            // and the attachment URL. "Print" opens the attachment in URLWebView.
                            if (items[item].equals("Email")) {
                                String email = "I think you might like " + name + " from "
                                        + context.getResources().getString(R.string.app_name) + "\n\n " + url
                                        + " \n Thanks";

                                Utils.showEmailShareDialog(context, name, email);

                            } else if (items[item].equals("Print")) {
                                Intent intent = new Intent(context, URLWebView.class);
                                intent.putExtra("Link", url);
                                intent.putExtra("Callingfrom", "CourseList");
                                intent.putExtra("Title", name);
                                startActivityForResult(intent, 0);
                            }
                        }
                    });

                    AlertDialog alert = builder.create();
                    alert.show();

                    return true;
                }
            }
        }
        return false;
    }

    @Override
    protected void onListItemClick(ListView parent, View view, int position, long id) {
        onListClicked(position, view);
    }

    /**
     * The tag map comes from CustomAdapter.getView and holds a "course", a "folder" or a
     * "DontShow" key; a "DontShow" row only gets the toast at the end.
     */
    private void onListClicked(int position, View view) {
        HashMap<String, Object> map = (HashMap<String, Object>) view.getTag();

        if (map.containsKey("course")) {
            Intent intent;

            Course course = (Course) map.get("course");
            Log.d(TAG, "Selected Course " + course.getName());

            String link = null;
            ApplicationController.sendTrackerEvent(" Selected " + course.getName(), getActivityTitle().toString());

            // A link containing "tel:" is dialed from that point on; for example, "Call tel:123"
            // dials "tel:123". Nothing else is done for such a course.
            if (course.getLink() != null && course.getLink().contains("tel:")) {
                String url = course.getLink();
                String number = url.substring(url.indexOf("tel:"));
                if (!TextUtils.isEmpty(number)) {
                    intent = new Intent(Intent.ACTION_DIAL);
                    intent.setData(Uri.parse(!number.contains("tel:") ? "tel:" + number : number));
                    startActivity(intent);
                }
                return;
            }

            else if (course.getLinkType() != null && course.getLinkType().equalsIgnoreCase("map")) {
                intent = new Intent(this, CampusMap.class);
                intent.putExtra("Url", course.getLink());
                intent.putExtra("ModuleID", moduleID);
                intent.putExtra("Callingfrom", "CourseList");
                intent.putExtra("Title", course.getName());
                startActivity(intent);
                return;
            }

            // Type 1 uses the course link and type 2 its attachment. Every other type leaves link
            // null before the extension is taken.
            if (course.getType() == 1) {
                link = course.getLink();
            } else if (course.getType() == 2) {
                link = course.getAttachment();
            }

            String extension = Utils.getFileExtension(link);

            // Type 0 opens detailsActivityClass, CourseDetails unless a subclass sets another
            // class, but only when the course has subtext or sections. A type 0 course without
            // them, or any type above 3, starts nothing.
            if (course.getType() == 0 && (course.getSubtext().length() > 0 || course.getSectionCount() != 0)) {
                intent = new Intent(this, detailsActivityClass);
                intent.putExtra("ModuleID", moduleID);
                intent.putExtra("Title", "Details");
                intent.putExtra("course", course);
                intent.putExtra("header", headerResource);
                startActivityForResult(intent, 0);
            } else if (course.getType() == 3) {
                intent = new Intent(this, ContentDetails.class);
                intent.putExtra("Title", "Details");
                intent.putExtra("name", course.getName());
                intent.putExtra("content", course.getContent());
                startActivityForResult(intent, 0);
            } else if (course.getType() == 2) {
                // Courses flagged for Pkard security open in PkardWebViewActivity; all others open
                // in URLWebView.
                if (course.isPkardSecurity()) {
                    intent = new Intent(this, PkardWebViewActivity.class);
                } else {
                    intent = new Intent(this, URLWebView.class);
                }
                intent.putExtra("Link", link);
                intent.putExtra("Callingfrom", "CourseList");
                intent.putExtra("Title", course.getName());
                startActivityForResult(intent, 0);
            } else if (course.getType() == 1) {
                // A type 1 link counts as a PDF by its extension or by Utils.isUrlFile, and then
                // opens in the same web views as an attachment.
                if (extension.equalsIgnoreCase("pdf") || Utils.isUrlFile(link, Utils.FileType.PDF, true)) {
                    if (course.isPkardSecurity()) {
                        intent = new Intent(this, PkardWebViewActivity.class);
                    } else {
                        intent = new Intent(this, URLWebView.class);
                    }

                    intent.putExtra("Link", link);
                    intent.putExtra("Callingfrom", "CourseList");
                    intent.putExtra("Title", course.getName());
                    startActivityForResult(intent, 0);
                } else {
                    // Audio and video files are handed to other apps.
                    if (extension.equalsIgnoreCase("mp4") || extension.equalsIgnoreCase("mp3")
                            || extension.equalsIgnoreCase("m4a")) {
                        intent = new Intent(Intent.ACTION_VIEW, Uri.parse(link));
                        startActivity(intent);
                    } else {
                        // The progress bar shown here is hidden again by setList when this screen
                        // resumes and reloads.
                        progressBar.setVisibility(View.VISIBLE);

                        if (course.isPkardSecurity()) {
                            intent = new Intent(this, PkardWebViewActivity.class);
                        } else {
                            intent = new Intent(this, URLWebView.class);
                        }
                        intent.putExtra("Link", link);
                        intent.putExtra("Callingfrom", "CourseList");
                        intent.putExtra("Title", course.getName());

                        // "useBrowser" is true only for the link type "external", in any case; it
                        // is left unset when the course has no link type.
                        if (course.getLinkType() != null) {
                            intent.putExtra("useBrowser", course.getLinkType().equalsIgnoreCase("external"));
                        }

                        startActivityForResult(intent, 0);
                    }
                }
            }

        } else if (map.containsKey("folder")) {
            Folder selectedFolder = (Folder) map.get("folder");
            Log.d(TAG, "Selected Folder " + selectedFolder.getName());

            // Whether to pass the GUID or the whole folder depends on the current folder being
            // partial, not on the selected subfolder. A partial folder sends only the GUID, so the
            // child downloads its contents; a full folder passes the parcelable, so the child
            // shows it without a request, except in the district case in retreiveFeed.
            String guid = selectedFolder.getId();

            // Uses this.getClass(), so a subclass reopens its own class for the subfolder.
            Intent intent = new Intent(this, this.getClass());
            intent.putExtra("ModuleID", moduleID);
            intent.putExtra("Title", selectedFolder.getName());
            intent.putExtra("feed", feedResource);
            intent.putExtra("header", headerResource);

            if (folder.isPartial()) {
                intent.putExtra("iservguid", guid);
                Log.d(TAG, "Partial folder");
            } else {
                intent.putExtra("folder", selectedFolder);
                Log.d(TAG, "Full folder");
            }

            startActivityForResult(intent, 0);
            ApplicationController.sendTrackerEvent("Folder Selected ", getActivityTitle().toString(),
                    selectedFolder.getName(), 0);
        } else {
            Toast.makeText(context, "No Details Found", Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * Maps positions onto the folder: the first courseCount positions are courses, and the rest
     * are subfolders. With 3 courses and 2 subfolders, for example, position 4 is subfolder index
     * 1. Both counts stay 0 for a null folder.
     */
    class CustomAdapter extends BaseAdapter {
        int courseCount = 0;
        int subfolderCount = 0;
        Activity context;
        int resource;
        Folder folder;

        CustomAdapter(Activity context, Folder folder, int resource) {
            this.context = context;
            this.folder = folder;
            this.resource = resource;

            if (folder != null) {
                courseCount = folder.getCourseCount();
                subfolderCount = folder.getSubfolderCount();
            }
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {

            // Recycled row views are reused; a new one is inflated only when none is given.
            if (convertView == null) {
                LayoutInflater inflater = context.getLayoutInflater();
                convertView = inflater.inflate(resource, null);
            }

            // Rows are filled in only for the references row layout; any other resource returns
            // the inflated view unfilled.
            if (resource == R.layout.course_courselist_referencesrow) {
                TextView label = (TextView) convertView.findViewById(R.id.courses_references_label);
                HashMap<String, Object> map = new HashMap<String, Object>();
                String label_text = "";
                String image = null;
                boolean hasDetails = true;

                if (position < courseCount) {
                    Course course = folder.getCourses().get(position);
                    label_text = course.getName();
                    image = course.getImage();

                    // A course row shows the arrow only if it has subtext, sections, a link, an
                    // attachment or content. Subfolder rows keep hasDetails true and always show
                    // it.
                    hasDetails = false;

                    if (course.getSubtext().length() > 0 || course.getSectionCount() != 0
                            || course.getLink().length() > 0 || course.getAttachment().length() > 0
                            || course.getContent().length() > 0) {
                        hasDetails = true;
                    }

                    map.put("course", course);

                } else if (position < (courseCount + subfolderCount)) {
                    Folder f = folder.getSubfolders().get(position - courseCount);
                    label_text = f.getName();
                    map.put("folder", f);
                } else {
                    label_text = "DontShow";
                    map.put("DontShow", "");
                }

                // The tag map is read back by onListClicked and onLongItemClick to find which
                // course or folder the row stands for.
                convertView.setTag(map);

                ImageView imageView = (ImageView) convertView.findViewById(R.id.course_row_icon);

                if (label_text.equalsIgnoreCase("DontShow")) {
                    label.setText(" ");
                } else {
                    label.setText(label_text);
                    // Only rows with a non-empty image URL load it through Glide with a
                    // placeholder, and the stripe view is shown or hidden together with the image.
                    if (image != null && !image.isEmpty()) {
                        imageView.setVisibility(View.VISIBLE);
                        Glide.with(context).load(image).placeholder(R.drawable.imageprogress).into(imageView);
                        convertView.findViewById(R.id.course_row_stripe).setVisibility(View.VISIBLE);
                    } else {
                        imageView.setVisibility(View.GONE);
                        convertView.findViewById(R.id.course_row_stripe).setVisibility(View.GONE);
                    }
                }

                ImageView arrow = (ImageView) convertView.findViewById(R.id.courses_references_arrow);

                if (label_text.equalsIgnoreCase("DontShow") || !hasDetails) {
                    arrow.setVisibility(View.GONE);
                } else {
                    arrow.setVisibility(View.VISIBLE);
                }
            }

            convertView.setPadding(0, 0, 0, 0);

            // Each row is passed through the activity's getCustomRow, so the context here must be
            // a BaseActivity.
            return ((BaseActivity) context).getCustomRow(context, convertView);
        }

        @Override
        public int getCount() {
            return courseCount + subfolderCount;
        }

        @Override
        public Object getItem(int position) {
            // Uses the same course-then-subfolder split as getView, returning an empty string past
            // the end.
            if (position < courseCount) {
                return folder.getCourses().get(position);
            } else if (position < (courseCount + subfolderCount)) {
                return folder.getSubfolders().get(position - courseCount);
            } else {
                return "";
            }
        }

        @Override
        public long getItemId(int position) {
            return position;
        }
    }
}
