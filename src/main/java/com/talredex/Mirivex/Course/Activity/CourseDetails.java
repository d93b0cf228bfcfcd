/*
 * Shows one course passed in the "course" Parcelable extra: its name as the heading, and an HTML
 * body built from its subtext and sections in which links can be clicked. The bar title comes from
 * the "Title" extra, or otherwise from a string resource id in the "header" extra. When
 * accessibility is on, both text views are made focusable and setFocusFlowRightToBB is applied to
 * the body.
 */
package com.talredex.Mirivex.Course.Activity;

import android.os.Bundle;
import android.text.Html;
import android.text.TextUtils;
import android.text.method.LinkMovementMethod;
import android.widget.TextView;

import com.talredex.Mirivex.ApplicationController.ApplicationController;
import com.talredex.Mirivex.Common.Activity.BaseFrameActivity;
import com.talredex.Mirivex.Course.Model.Course;
import com.talredex.Mirivex.Course.Model.Section;
import com.talredex.Mirivex.R;
import com.talredex.Mirivex.Utils.Utils;

import java.util.Map;

/**
 * Represents the activity to display the details of a course: its text and its sections.
 */
public class CourseDetails extends BaseFrameActivity {

    private Course course;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentPane(R.layout.content_details_main);

        // Callers must supply this extra, because course.getName below is called on it without a
        // null check.
        course = getIntent().getParcelableExtra("course");
        String title = getIntent().getStringExtra("Title");

        if (title == null) {
            // The "header" id itself defaults to R.string.course.
            setActivityTitle(getIntent().getIntExtra("header", R.string.course));
        } else {
            setActivityTitle(title);
        }

        TextView detailsTitleTextView = findViewById(R.id.content_details_title);
        detailsTitleTextView.setText(course.getName());

        TextView detailsTextView = findViewById(R.id.content_details_desc);
        detailsTextView.setText(Html.fromHtml(getDetailsHtml()));
        detailsTextView.setMovementMethod(LinkMovementMethod.getInstance());

        if (ApplicationController.isAccessibilityEnabled()) {
            Utils.enableFocus(context, detailsTitleTextView);
            Utils.enableFocus(context, detailsTextView);
            setFocusFlowRightToBB(detailsTextView, R.id.content_details_desc);
        }
    }

    /**
     * Builds the details text: the subtext, then each section with its fields and text.
     */
    private String getDetailsHtml() {
        StringBuilder sb = new StringBuilder();
        if (!TextUtils.isEmpty(course.getSubtext())) {
            sb.append(course.getSubtext()).append("<br/><br/>");
        }
        for (Section section : course.getSections()) {
            if (!TextUtils.isEmpty(section.getTitle())) {
                sb.append("<b>").append(section.getTitle()).append("</b><br/>");
            }
            for (Map.Entry<String, String> field : section.getValues().entrySet()) {
                // One line per field in the map's insertion order, as "key: value", with the value
                // trimmed; keys and values go into the HTML unescaped, so any markup in them is
                // rendered.
                sb.append(field.getKey()).append(": ").append(field.getValue().trim()).append("<br/>");
            }
            // Content that is blank after trimming adds no line.
            if (!TextUtils.isEmpty(section.getContent().trim())) {
                sb.append(section.getContent().trim()).append("<br/>");
            }
            // Ends each section with a blank line: a section titled Hours with field Mon=9-5 and
            // no content gives "<b>Hours</b><br/>Mon: 9-5<br/><br/>".
            sb.append("<br/>");
        }
        return sb.toString();
    }
}
