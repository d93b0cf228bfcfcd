/*
 * Extends FindCounselor, keeping its main layout invisible until the feed callback arrives. It
 * then either opens CounselorCustomSearch with the parser's search data and module id, or reveals
 * the layout.
 */
package com.talredex.Mirivex.Admissions.Counselor.Activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import com.talredex.Mirivex.R;

/* Counselor screen that opens the custom search when the feed enables it
 * 
 */
public class CustomListCounselor extends FindCounselor {
    private int mID; 
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mID = getIntent().getExtras().getInt("ModuleID");
        findViewById(R.id.admissions_findcounselor_main_layout).setVisibility(View.INVISIBLE);
    }

    @Override
    public void onFeedRetrevied(int isNetConnected) {
        super.onFeedRetrevied(isNetConnected);
        if(counselorParser.isCustomSearchEnabled()){
            Intent customSearch = new Intent(this,CounselorCustomSearch.class);
            customSearch.putExtra("searchdatas", counselorParser.getCustomSearchData());
            customSearch.putExtra("ModuleID", mID);
            startActivityForResult(customSearch, 0);
            // Finishing right after the launch removes this screen from the back stack.
            finish();
        } else {
            findViewById(R.id.admissions_findcounselor_main_layout).setVisibility(View.VISIBLE);
        }
    }
}
