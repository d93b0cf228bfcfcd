/*
 * Shows a name and an HTML-formatted body taken from intent extras, under a title that falls back
 * to "Details" when no "Title" extra is given. onCreate only stores the extras and sets the title.
 * setDetails fills the views each time the window gains focus, so the text is applied again
 * whenever the screen comes back into focus.
 */
package com.talredex.Mirivex.Course.Activity;

import android.os.Bundle;
import android.text.Html;
import android.widget.TextView;

import com.talredex.Mirivex.ApplicationController.ApplicationController;
import com.talredex.Mirivex.Common.Activity.BaseFrameActivity;
import com.talredex.Mirivex.R;
import com.talredex.Mirivex.Utils.Utils;

/**
 * Represents the activity to display the details.
 */
public class ContentDetails extends BaseFrameActivity {

    private String name, content;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentPane(R.layout.content_details_main);

        name = getIntent().getStringExtra("name");
        content = getIntent().getStringExtra("content");

        String title = getIntent().getStringExtra("Title");

        if (title == null) {
            setActivityTitle("Details");
        } else {
            setActivityTitle(title);
        }

    }

    /**
     * Sets the name and content.
     */
    public void setDetails() {

        TextView detailsTitleTextView = findViewById(R.id.content_details_title);
        detailsTitleTextView.setText(name);

        TextView detailsTextView = findViewById(R.id.content_details_desc);
        // Html.fromHtml turns the markup in the "content" extra into styled text; the title view
        // gets the plain "name" extra.
        detailsTextView.setText(Html.fromHtml(content));

        // The focus helpers and the focus link from the description view run only while
        // accessibility is enabled.
        if (ApplicationController.isAccessibilityEnabled()) {
            Utils.enableFocus(context, detailsTitleTextView);
            Utils.enableFocus(context, detailsTextView);
            setFocusFlowRightToBB(detailsTextView, R.id.content_details_desc);
        }
    }

    @Override
    public void onWindowFocusChanged(boolean hasFocus) {
        super.onWindowFocusChanged(hasFocus);
        // The callback fires on both gaining and losing focus; only gaining focus refills the
        // views.
        if (hasFocus) {
            setDetails();
        }
    }

}
