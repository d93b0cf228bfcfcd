/*
 * Lets the user write or edit one comment and hands it back to the calling screen. The layout is
 * built in code: a label and a ten-line text field, prefilled from the "comment" extra. The Done
 * button in the top bar returns the text with RESULT_OK and closes the screen.
 */
package com.mirivex.groupchat.ui.activities.event;

import android.content.Intent;
import android.os.Bundle;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.mirivex.groupchat.utilities.Utils;
import com.talredex.Mirivex.Common.Activity.BaseFrameActivity;
import com.talredex.Mirivex.R;

public class EventAddCommentActivity extends BaseFrameActivity {

    EditText editComment;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// This resource layout is set first and later replaced by the layout built in code below.
		setContentPane(R.layout.groupchat_direct_messages);
		setActivityTitle("Add Comment");

		LinearLayout layout = new LinearLayout(context);
		layout.setOrientation(LinearLayout.VERTICAL);
		// One params object is shared by the label and the field: full width, height wrapping the
		// content.
		ViewGroup.LayoutParams params = new ViewGroup.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
		layout.setLayoutParams(params);

		TextView textView = new TextView(context);
		textView.setText(getResources().getText(R.string.comments));
		textView.setTextColor(getResources().getColor(R.color.group_textview_gray));
		textView.setLayoutParams(params);
		textView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 16);
		// 10 dp is converted to pixels for the current screen; the bottom padding is 0 so the
		// label sits right above the field.
		int padding = Utils.dipConverter(context, 10);
		textView.setPadding(padding, padding, padding, 0);

		layout.addView(textView);

		editComment = new EditText(context);
		editComment.setHint(getResources().getString(R.string.group_chat_event_type_comments_hint));

		editComment.setLayoutParams(params);
		editComment.setTextSize(TypedValue.COMPLEX_UNIT_SP, 16);
		// Fixes the field's height at ten text lines.
		editComment.setLines(10);
		editComment.setBackgroundDrawable(getResources().getDrawable(R.color.transparent));
		// Top gravity makes typing start at the top of the box instead of its vertical center.
		editComment.setGravity(Gravity.TOP);

		layout.addView(editComment);

		setContentPane(layout);

		Bundle bundle = getIntent().getExtras();
		if(bundle != null) {
			// Prefills the field with the comment the caller passed in.
			editComment.setText(bundle.getString("comment"));
		}

		forwardTextView.setVisibility(View.VISIBLE);
		forwardTextView.setText("Done");

		forwardTextView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				Intent intent = new Intent();
				// Uses the same "comment" key as the input, so the caller can pass the returned
				// text straight back in on the next edit.
				intent.putExtra("comment", editComment.getText().toString());
				setResult(RESULT_OK, intent);
				finish();
			}
		});
	}
}
