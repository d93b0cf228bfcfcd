/*
 * Builds a tappable list of distinct search values from the SearchData list passed in the intent,
 * and from each tap works out which counselors match. onResume calls setList once while isListSet
 * is false. setList removes duplicate values, renders each row through CurvedListAdapter and adds
 * it to a LinearLayout. A tap collects counselors from CounselorListHolder whose id matches a
 * SearchData entry carrying the tapped value. Several matches open CounselorSearchList, one match
 * opens CounselorDetails, and none shows a toast.
 */
package com.talredex.Mirivex.Admissions.Counselor.Activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.talredex.Mirivex.Admissions.Counselor.CounselorListHolder;
import com.talredex.Mirivex.Admissions.Counselor.Model.Counselor;
import com.talredex.Mirivex.Admissions.Counselor.Model.SearchData;
import com.talredex.Mirivex.Common.Activity.BaseFrameActivity;
import com.talredex.Mirivex.R;
import com.talredex.Mirivex.UI.CurvedList.CurvedListAdapter;
import com.talredex.Mirivex.UI.CurvedList.CurvedListItem;
import com.talredex.Mirivex.Utils.Utils;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.Set;

public class CounselorCustomSearch extends BaseFrameActivity {

    /**
     * Each entry pairs a display value with a counselor id, and several entries may share one
     * value.
     */
    private ArrayList<SearchData> searchDatas;
    /**
     * Reloaded from CounselorListHolder on every tap, so it reflects the holder's list at click
     * time.
     */
    private ArrayList<Counselor> counselors;
    private CurvedListAdapter listAdapter;
    private LinearLayout listLayout;
    /**
     * ModuleID from the launching intent, forwarded only to CounselorDetails.
     */
    private int mID;
    /**
     * Guards against adding the rows a second time when onResume runs again after returning from a
     * started screen.
     */
    private boolean isListSet = false;

    private int[] resources = new int[]{
            R.drawable.toprow,
            R.drawable.middlerow,
            R.drawable.bottomrow,
            R.color.admissionslist,
            R.color.black
    };
    private ArrayList<CurvedListItem> items = new ArrayList<>();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentPane(R.layout.admissions_counselor_customsearch_list);

        // The caller must supply this extra, because setList calls isEmpty on it without a null
        // check.
        searchDatas = getIntent()
                .getParcelableArrayListExtra("searchdatas");

        listLayout = (LinearLayout) findViewById(R.id.admissions_counselorsearch_list_listLayout);

        setActivityTitle("Custom Search");
        Bundle bundle = getIntent().getExtras();
        // getExtras must be non-null here. If the ModuleID key is absent, Bundle.getInt returns 0.
        mID = bundle.getInt("ModuleID");
    }

    @Override
    protected void onResume() {
        super.onResume();

        // The progress bar is shown while rows are built, and setList hides it again at its end.
        if (!isListSet) {
            progressBar.setVisibility(View.VISIBLE);
            setList();
        }
    }

    private void setList() {
        // With an empty list no rows are added and isListSet stays false, so each later resume
        // runs setList again.
        if (!searchDatas.isEmpty()) {
            Set<String> searchString = new HashSet<>();
            for (SearchData searchData : searchDatas) {
                // HashSet.add returns false for a value already seen, so each distinct value gets
                // one row. For example, "Ohio", "Ohio", "Texas" give two rows. This check is
                // case-sensitive, while matching on tap ignores case.
                if (searchString.add(searchData.getValue())) {
                    CurvedListItem item = new CurvedListItem();
                    item.setTitle(searchData.getValue());
                    items.add(item);
                }
            }
            // The adapter only produces views here; rows are placed straight into the LinearLayout
            // instead of being bound to a list view.
            listAdapter = new CurvedListAdapter(this, items, resources);

            for (int i = 0; i < listAdapter.getCount(); i++) {
                // A null convertView and parent make the adapter build a fresh view for each
                // index.
                View listItem = listAdapter.getView(i, null, null);
                // The tap handler reads the row's value back from this tag.
                listItem.setTag(items.get(i).getTitle());
                TextView textView = (TextView) listItem.findViewById(R.id.ui_curvedlist_title);
                // Adds 10dp of left padding, converted to pixels by Utils.dipConverter.
                textView.setPadding(Utils.dipConverter(context, 10.0F), 0, 0, 0);
                listItem.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        // Each SearchData whose value equals the tag, ignoring case, adds every
                        // counselor whose string id equals that entry's id. For example, id 42
                        // becomes "42". A counselor can appear twice if two entries with the
                        // tapped value carry the same id.
                        ArrayList<Counselor> counselors2 = new ArrayList<>();
                        counselors = CounselorListHolder.getInstance()
                                .getCounselors();
                        for (SearchData data : searchDatas) {

                            if (data.getValue().equalsIgnoreCase(
                                    view.getTag().toString())) {
                                for (Counselor counselor : counselors) {
                                    if (counselor.getId().equals(
                                            "" + data.getId())) {
                                        counselors2.add(counselor);
                                    }
                                }
                            }
                        }
                        // With more than one match, the whole list goes to CounselorSearchList as
                        // an ArrayList extra, flagged as coming from custom search.
                        if (counselors2.size() > 1) {
                            Intent intent = new Intent(CounselorCustomSearch.this,
                                    CounselorSearchList.class);
                            intent.putExtra("counselors", counselors2);
                            intent.putExtra("fromCustomSearch", true);
                            intent.putExtra("Title", view.getTag()
                                    .toString());
                            CounselorCustomSearch.this.startActivityForResult(intent, 0);
                        } else {
                            if (counselors2.size() == 0) {
                                // The empty-result message depends on whether the counselorheading
                                // string resource reads exactly "Counselor".
                                if (getResources().getString(
                                        R.string.counselorheading).equals(
                                        "Counselor")) {
                                    Toast.makeText(CounselorCustomSearch.this,
                                            "No counselors found",
                                            Toast.LENGTH_LONG).show();
                                } else {
                                    Toast.makeText(CounselorCustomSearch.this,
                                            "No results found",
                                            Toast.LENGTH_LONG).show();
                                }
                                // Returning here keeps get(0) below from running on an empty list.
                                return;
                            }
                            // Exactly one match opens its details by GUID, with the tapped value
                            // as the title.
                            Intent intent = new Intent(CounselorCustomSearch.this,
                                    CounselorDetails.class);
                            String counselorGUID = counselors2.get(0)
                                    .getIServGUID();
                            intent.putExtra("Title", view.getTag()
                                    .toString());
                            intent.putExtra("ModuleID", mID);
                            intent.putExtra("counselorGuid",
                                    counselorGUID);
                            intent.putExtra("fromGrid", false);
                            CounselorCustomSearch.this.startActivityForResult(intent, 0);
                        }
                    }
                });
                listLayout.addView(listItem);
                // Set after the first row is added, so a list that produced rows is not rebuilt on
                // resume.
                isListSet = true;
            }
        }
        // Runs whether or not any rows were added, which also covers the empty case.
        progressBar.setVisibility(View.GONE);
    }

    @Override
    protected void onBackButtonPressed(View view) {
        // finish only schedules closing the screen, so the following line still runs.
        finish();
        isListSet = false;
    }
}
