/*
 * Shows the district's schools in two sections: the saved schools first, then the remaining feed
 * schools under a second header. Tapping an unsaved row adds that school to the saved set. Each
 * resume fetches the school feed once, reusing it after that; getListData splits it against the
 * rows read by SchoolDataReader, and setList rebuilds the adapter. sectionIndex, set in setList,
 * is the list position of the second header, and the click handler and the adapter both use it to
 * tell saved rows from unsaved ones. Subclasses can react through featchCategory and
 * onListClicked.
 */
package com.talredex.Mirivex.District.Activity;

import android.app.AlertDialog;
import android.content.ContentValues;
import android.content.Context;
import android.content.DialogInterface;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.Color;
import android.graphics.Typeface;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Parcelable;
import android.text.TextUtils;
import android.util.Log;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.talredex.Mirivex.ApplicationController.ApplicationController;
import com.talredex.Mirivex.Common.Activity.BaseRetrieveListActivity;
import com.talredex.Mirivex.District.Model.School;
import com.talredex.Mirivex.District.Parser.SchoolFeedParser;
import com.talredex.Mirivex.FeedDownloader.BasicNameValuePair;
import com.talredex.Mirivex.FeedDownloader.DownloadOrRetreiveTask;
import com.talredex.Mirivex.FeedDownloader.NameValuePair;
import com.talredex.Mirivex.R;
import com.talredex.Mirivex.Utils.DatabaseHelper;
import com.talredex.Mirivex.Utils.Utils;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.LinkedHashMap;
import java.util.List;

public class SchoolListActivity extends BaseRetrieveListActivity {

  protected SavedSchoolListAdapter adapter;
  protected boolean isOneschoolpresent = false;
  /**
   * Saved schools followed by unsaved ones, without headers; the adapter reaches it after
   * subtracting header positions.
   */
  List<School> adapterList;
  protected SchoolFeedParser schoolFeed = new SchoolFeedParser();
  private int moduleID;
  private List<School> savedSchools;
  private List<School> unSavedSchools;
  /**
   * List position of the "add more" header: saved rows sit between 0 and this value, unsaved rows
   * after it.
   */
  private int sectionIndex = 0;
  /**
   * Scroll state captured before a click rebuilds the adapter, so setList can restore it.
   */
  Parcelable state;
  int UNIT_2;
  private static String TAG = "SchoolListActivity";

  @Override
  protected void onCreate(Bundle savedInstanceState) {

    super.onCreate(savedInstanceState);
    UNIT_2 = Utils.dipConverter(context, 2);
    // Defaults to 8 when the intent has no ModuleID.
    moduleID = getIntent().getIntExtra("ModuleID", 8);

    setActivityTitle(getResources().getString(R.string.schools));
  }

  @Override
  protected void onResume() {

    super.onResume();

    retreiveFeed();
  }

  @Override
  protected void retreiveFeed() {

    progressBar.setVisibility(View.VISIBLE);
    // Downloads only while the parser holds no schools; otherwise reports 200 at once and rebuilds
    // the list from the parsed data.
    if (schoolFeed.getSchools().isEmpty()) {
      String baseUrl = context.getResources().getString(R.string.districtSchoolFeed);
      baseUrl += "?";

      List<NameValuePair> list = new ArrayList<NameValuePair>();
      list.add(new BasicNameValuePair("i", context.getResources().getString(R.string.instanceName)));

      String url = Utils.buildFeedUrl(baseUrl, list);

      DownloadOrRetreiveTask task = new DownloadOrRetreiveTask(context, "Schools", null, url, schoolFeed, true, this);
      task.execute();

    } else {
      onFeedRetrevied(200);
    }
  }

  @Override
  public void onFeedRetrevied(int statusCode) {

    progressBar.setVisibility(View.GONE);
    if (statusCode == 200) {
      // The split must run before setList, which reads savedSchools and unSavedSchools.
      if (!schoolFeed.getSchools().isEmpty()) {
        getListData();
        setList();

      } else {
        showDialog(0);
      }
    } else {
      showDialog(0);
    }
  }

  /**
   * Positions above sectionIndex are unsaved schools, and sectionIndex itself is a disabled
   * header. With 3 saved schools, sectionIndex is 4, so positions 1–3 are saved and 5 onward
   * unsaved.
   */
  @Override
  protected void onListItemClick(ListView l, View v, int index, long id) {
    School school = (School) v.getTag();
    
    if (index > (sectionIndex)) {
      // Removed from the unsaved list before being appended to savedSchools, so setList shows it
      // once, at the end of the saved section rather than in sorted order.
      unSavedSchools.remove(school);
    }

    if (index > (sectionIndex)) {
      if (school.isActive() == 1) {
        school.setActive(0);
      } else {
        school.setActive(1);
      }
    }
    // Saved rows are written too, but with their flag unchanged.
    AddNewSchool(school);
    if (index > (sectionIndex)) {
      // The subclass hook runs before the school joins savedSchools.
      featchCategory(school.getSchoolID());
      savedSchools.add(school);

      new AlertDialog.Builder(this).setTitle(school.getDisplayName()).setMessage("Has been added to My Schools.").setPositiveButton("OK",
          new DialogInterface.OnClickListener() {

            @Override
            public void onClick(DialogInterface dialog, int which) {
              dialog.dismiss();
            }

          }).create().show();

    } else {
      // Taps on saved rows go to the subclass hook only.
      onListClicked(index, v);
    }
    // State is saved before setList replaces the adapter, which would otherwise reset the scroll
    // position.
    state = l.onSaveInstanceState();
    setList();
    
  }

  // Hook for subclasses to load categories of a newly added school.
  protected void featchCategory(int schoolID) {
  }

  // Hook for subclasses to handle clicks on saved schools.
  protected void onListClicked(int index, View v) {

  }

  /**
   * Writes one school to school_campus with CONFLICT_REPLACE, so a row conflicting under the
   * table's constraints is replaced, then reruns Utils.isSchoolConfigured before closing the
   * database.
   */
  private void AddNewSchool(School school) {
    DatabaseHelper dbHelper = new DatabaseHelper(context);
    SQLiteDatabase db = dbHelper.getWritableDatabase();
    ContentValues contentValue = new ContentValues();
    contentValue.put("schoolId", school.getSchoolID());
    contentValue.put("displayName", school.getDisplayName());
    contentValue.put("shortName", school.getshortName());
    contentValue.put("active", school.isActive());
    long rVal = db.insertWithOnConflict("school_campus", null, contentValue, SQLiteDatabase.CONFLICT_REPLACE);
    Log.i(TAG, "saved school:" + school.getDisplayName() + " :" + rVal);
    Utils.isSchoolConfigured(context);
    db.close();

  }

  protected void getListData() {
    // Keyed by school ID, so duplicate IDs from the reader collapse to the last one read.
    LinkedHashMap<Integer, School> savedSchoolMap = getSavedSchoolsByModule();
    savedSchools = new ArrayList<School>(savedSchoolMap.values());

    LinkedHashMap<Integer, School> schoolMap = new LinkedHashMap<Integer, School>();
    // The feed map is copied, so removing saved IDs below leaves the parser's map unchanged.
    schoolMap.putAll(SchoolFeedParser.getSchoolMap());
    for (School savedSchool : savedSchools) {
      if (schoolMap.containsKey(savedSchool.getSchoolID())) {
        schoolMap.remove(savedSchool.getSchoolID());
      }
    }
    unSavedSchools = new ArrayList<School>(schoolMap.values());

    synchronized (unSavedSchools) {
      // Unsaved schools are sorted by display name; saved ones keep the reader's order.
      Collections.sort(unSavedSchools, new Comparator<School>() {

        @Override
        public int compare(School first, School second) {
          return first.getDisplayName().compareTo(second.getDisplayName());
        }
      });

    }

  }

  private LinkedHashMap<Integer, School> getSavedSchoolsByModule() {
    LinkedHashMap<Integer, School> savedSchoolHashMap = new LinkedHashMap<Integer, School>();
    List<School> schoolList = new SchoolDataReader(context).getSchoolList();
    for (School school : schoolList) {
      savedSchoolHashMap.put(school.getSchoolID(), school);
    }
    return savedSchoolHashMap;
  }

  @Override
  protected void setList() {
    adapterList = new ArrayList<School>();
    adapterList.addAll(savedSchools);
    adapterList.addAll(unSavedSchools);
    // Plus one for the header at position 0. With 3 saved schools the second header sits at 4;
    // with none it sits at 1, right after the first.
    sectionIndex = savedSchools.size() + 1;
    adapter = new SavedSchoolListAdapter();
    listView.setAdapter(adapter);
    listView.setVisibility(View.VISIBLE);
    adapter.notifyDataSetChanged();
     
    if (state != null) {
      listView.onRestoreInstanceState(state);

    }

    isOneschoolpresent = false;
  }

  /**
   * Interleaves two header strings with adapterList. Headers are disabled and use their own view
   * type, so the ListView recycles each row only into a view of the same type.
   */
  public class SavedSchoolListAdapter extends BaseAdapter {

    @Override
    public boolean areAllItemsEnabled() {

      return false;
    }

    @Override
    public int getViewTypeCount() {
      return 2;
    }

    public static final int TYPE_SECTION = 0;

    public static final int TYPE_TEXT = 1;
    /**
     * Maps list position to header text; it is fixed from sectionIndex at construction, which is
     * why setList creates a new adapter each time.
     */
    LinkedHashMap<Integer, String> headerInsertionPoints = new LinkedHashMap<Integer, String>();

    @Override
    public boolean hasStableIds() {
      return false;
    }

    protected List<School> schools;

    public SavedSchoolListAdapter() {

      schools = adapterList;

      headerInsertionPoints.put(0, getResources().getString(R.string.district_section_my_schools));

      headerInsertionPoints.put(sectionIndex, getResources().getString(R.string.district_section_add_more));

    }

    @Override
    public int getCount() {

      int count = 0;
      // Always adapterList plus the two headers.
      count = schools.size() + headerInsertionPoints.size();
      return count;
    }

    @Override
    public boolean isEnabled(int position) {

      if (headerInsertionPoints != null && headerInsertionPoints.containsKey(position)) {
        return false;
      }
      return true;
    }

    @Override
    public Object getItem(int index) {

      // Header positions return their text. Other positions subtract the headers before them: with
      // sectionIndex 4, position 6 has two headers before it and maps to adapterList[4], the
      // second unsaved school. Positions past the end return null.
      if (headerInsertionPoints != null && headerInsertionPoints.containsKey(index)) {
        return headerInsertionPoints.get(index).toString();
      }

      int headerPosition = 0;

      for (int i = 0; i < index; i++) {
        if (headerInsertionPoints != null && headerInsertionPoints.containsKey(i)) {
          headerPosition++;

        }

      }
      index = index - headerPosition;
      if (index < schools.size()) {
        return schools.get(index);

      }
      return null;
    }

    @Override
    public long getItemId(int index) {

      // The position doubles as the ID, which getView compares against sectionIndex.
      return index;
    }

    @Override
    public int getItemViewType(int position) {
      if (headerInsertionPoints != null && headerInsertionPoints.containsKey(position)) {
        return TYPE_SECTION;
      }
      return TYPE_TEXT;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
      int type = getItemViewType(position);
      switch (type) {
      case TYPE_TEXT:
        if (convertView == null) {
          LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);

          convertView = inflater.inflate(R.layout.ui_curvedlist_row, null);

        }
        School tag = (School) getItem(position);
        ImageView checkBox = (ImageView) convertView.findViewById(R.id.ui_curvedlist_icon); 
         Drawable radioButton = context.getResources().getDrawable(R.drawable.dis_checkbox);
        // The checkbox image is resized on XX-high-resolution screens.
        checkBox.setBackgroundDrawable(ApplicationController.isXXHighResolution ? Utils.resizeToXXhdpi(context, radioButton): radioButton);
        checkBox.setPadding(UNIT_2, UNIT_2, UNIT_2, UNIT_2);
        checkBox.setImageDrawable(null);
        if (tag.isActive() == 1) {
          Drawable tickMark= context.getResources().getDrawable(R.drawable.checkmark);
          checkBox.setImageDrawable(ApplicationController.isXXHighResolution ? Utils.resizeToXXhdpi(context,tickMark):tickMark);
        }

        TextView title = (TextView) convertView.findViewById(R.id.ui_curvedlist_title);
        title.setText(tag.getDisplayName());
        title.setTextColor(Color.BLACK);
        title.setSingleLine(true);
        title.setEllipsize(TextUtils.TruncateAt.END);
        title.setPadding(Utils.dipConverter(context, 8.0f), 0, 0, 0);
        ImageView arrowImage = (ImageView) convertView.findViewById(R.id.ui_curvedlist_arrowimage);
        arrowImage.setVisibility(View.INVISIBLE);

        // setting the tag object to the view so that it can be used in
        // listener
        convertView.setTag(tag);

        convertView.setBackgroundDrawable(null);
        // Rows before sectionIndex are saved schools and show the arrow instead of the checkbox;
        // later rows show the checkbox.
        if (getItemId(position) < sectionIndex) {

          arrowImage.setColorFilter(context.getResources().getColor(R.color.black));

          arrowImage.setVisibility(View.VISIBLE);
          checkBox.setVisibility(View.GONE);
        } else {
          arrowImage.setVisibility(View.GONE);
          checkBox.setVisibility(View.VISIBLE);
        }
        break;

      case TYPE_SECTION:
        if (convertView == null) {
          LayoutInflater inflater = (LayoutInflater) getApplicationContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);

          convertView = inflater.inflate(R.layout.directory_common_listheader, null);
        }
        TextView textView = (TextView) convertView.findViewById(R.id.directory_listheader_header);
        if (null != textView) {
          textView.setText((String) getItem(position));
          // Header text gets 3dp of padding above and below, drawn bold at 17sp.
          int px = Utils.dipConverter(context, 3);
          int lpx = Utils.dipConverter(context, 5);
          textView.setPadding(0, px, 0, px);
          textView.setTypeface(null, Typeface.BOLD);
          textView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 17);
        }
        convertView.setBackgroundDrawable(getResources().getDrawable(R.drawable.school_list_divider));
        break;
      }
      return convertView;
    }

  }

}
