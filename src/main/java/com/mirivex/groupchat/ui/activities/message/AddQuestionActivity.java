/*
 * Lets the user compose one poll question and hands it back to the calling screen as a Questions
 * object in the result Intent under "question". onCreate reads the optional group member and wires
 * the views. Tapping the question-type label opens SelectQuestionTypeActivity, and
 * onActivityResult shows or hides the option rows to match the chosen type. Tapping the top-bar
 * "Done" checks the input for the current type, then sets RESULT_OK and finishes.
 */
package com.mirivex.groupchat.ui.activities.message;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.mirivex.groupchat.mvp.data.GroupMember;
import com.mirivex.groupchat.mvp.data.Questions;
import com.mirivex.groupchat.utilities.Validation;
import com.talredex.Mirivex.Common.Activity.BaseFrameActivity;
import com.talredex.Mirivex.R;

public class AddQuestionActivity extends BaseFrameActivity implements View.OnClickListener {

private LinearLayout layoutOptionOne;
private LinearLayout layoutOptionTwo;
private LinearLayout layoutOptionThree;
private LinearLayout layoutOptionFour;
private LinearLayout layoutChkComments;
private TextView      tvQuestionType;
private EditText      etQuestion;
private EditText      etOptionOne;
private EditText      etOptionTwo;
private EditText      etOptionThree;
private EditText      etOptionFour;
private CheckBox      chkComments;

private String question;
private String     optionOne;
private String     optionTwo;
private String     optionThree;
private String     optionFour;
/**
 * Optional; when null, the allow-comments checkbox stays hidden and unchecked.
 */
private GroupMember groupMember;
private String      questionType;

@Override public void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    setContentPane(R.layout.groupchat_add_question);
    setActivityTitle("Add Question");
    groupMember = (GroupMember) getIntent().getParcelableExtra("key_group_members");
    initView();
}

/**
 * Treats whitespace-only input as empty by trimming before the length check, so "   " counts as no
 * text.
 */
public static boolean hasText(EditText editText) {
    String text = editText.getText().toString().trim();
    // Clears any error marker on the field on every check, whatever the result.
    editText.setError(null);

    return text.length() != 0;
}

public void initView() {
    forwardTextView.setVisibility(View.VISIBLE);
    forwardTextView.setText("Done");

    layoutOptionOne = (LinearLayout)findViewById(R.id.layout_option_one);
    layoutOptionTwo = (LinearLayout)findViewById(R.id.layout_option_two);
    layoutOptionThree = (LinearLayout)findViewById(R.id.layout_option_three);
    layoutOptionFour = (LinearLayout)findViewById(R.id.layout_option_four);
    layoutChkComments = (LinearLayout)findViewById(R.id.layout_chk_comments);

    tvQuestionType = (TextView)findViewById(R.id.tv_question_type);

    etQuestion = (EditText)findViewById(R.id.et_question);
    etOptionOne = (EditText)findViewById(R.id.et_option_one);
    etOptionTwo = (EditText)findViewById(R.id.et_option_two);
    etOptionThree = (EditText)findViewById(R.id.et_option_three);
    etOptionFour = (EditText)findViewById(R.id.et_option_four);
    chkComments = (CheckBox)findViewById(R.id.chk_comments);

    ImageView questionTypeArrowImageView = (ImageView)findViewById(R.id.iv_question_type_arrow);
    questionTypeArrowImageView.setColorFilter(getResources().getColor(R.color.group_textview_gray));

    forwardTextView.setOnClickListener(this);
    tvQuestionType.setOnClickListener(this);

    if(groupMember != null) {
        // A direct-replies value of "3" or "4" (case-insensitive) hides the checkbox and forces it
        // off, so chkComments.isChecked() is false on submit; any other value shows it
        // pre-checked.
        if(groupMember.getIsDirectRepliesOn().equalsIgnoreCase("3") || groupMember.getIsDirectRepliesOn().equalsIgnoreCase("4")){
            layoutChkComments.setVisibility(View.GONE);
            chkComments.setChecked(false);
        }else{
            layoutChkComments.setVisibility(View.VISIBLE);
            chkComments.setChecked(true);
        }
    }else{
        layoutChkComments.setVisibility(View.GONE);
        chkComments.setChecked(false);
    }
}

@Override public void onClick(View view) {
    // The top-bar right text view (forwardTextView, labelled "Done") acts as the submit button.
    if(view.getId() == R.id.common_topbar_righttext) {
        // Only the exact label "Multiple Choice" (any case) takes the options path; any other
        // label, including the layout's initial text, is validated as a comments question.
        if(tvQuestionType.getText().toString().equalsIgnoreCase("Multiple Choice")) {
            if(checkValidation()) {
                questionType = tvQuestionType.getText().toString();
                question = etQuestion.getText().toString();
                // Option texts are sent untrimmed, and unfilled ones go through as empty strings,
                // so empty slots can sit between filled ones.
                optionOne = etOptionOne.getText().toString();
                optionTwo = etOptionTwo.getText().toString();
                optionThree = etOptionThree.getText().toString();
                optionFour = etOptionFour.getText().toString();

                Questions questions = new Questions(questionType, question, optionOne, optionTwo, optionThree, optionFour, chkComments.isChecked());

                Intent intent = new Intent();
                intent.putExtra("question", questions);
                setResult(RESULT_OK, intent);
                finish();
            }
        }else {
            if(checkCommentsValidation()) {
                questionType = tvQuestionType.getText().toString();
                question = etQuestion.getText().toString();
                // Comments questions carry four empty option strings and a false comments flag,
                // whatever the checkbox state.
                Questions questions = new Questions(questionType, question, "", "", "", "", false);
                Intent intent = new Intent();
                intent.putExtra("question", questions);
                setResult(RESULT_OK, intent);
                finish();
            }
        }
    }else if(view.getId() == R.id.tv_question_type) {
        Intent intent = new Intent(AddQuestionActivity.this, SelectQuestionTypeActivity.class);
        // Request code 4 must match the check in onActivityResult.
        startActivityForResult(intent, 4);
    }
}

@Override public void onActivityResult(int requestCode, int resultCode, Intent intent) {
    super.onActivityResult(requestCode, resultCode, intent);
    // A cancelled picker leaves the current type and visibility unchanged.
    if(requestCode == 4 && resultCode == RESULT_OK) {
        String questionType = intent.getStringExtra("question_type");
        tvQuestionType.setText(questionType);

        if(questionType.equalsIgnoreCase("comments")) {
            layoutOptionOne.setVisibility(View.GONE);
            layoutOptionTwo.setVisibility(View.GONE);
            layoutOptionThree.setVisibility(View.GONE);
            layoutOptionFour.setVisibility(View.GONE);
            layoutChkComments.setVisibility(View.GONE);
        }else {
            layoutOptionOne.setVisibility(View.VISIBLE);
            layoutOptionTwo.setVisibility(View.VISIBLE);
            layoutOptionThree.setVisibility(View.VISIBLE);
            layoutOptionFour.setVisibility(View.VISIBLE);
            // Repeats the rule from initView, so switching back from "comments" does not re-show
            // the checkbox when the member is absent or the value is "3" or "4".
            boolean commentsAllowed = groupMember != null && !(groupMember.getIsDirectRepliesOn().equalsIgnoreCase("3") || groupMember.getIsDirectRepliesOn().equalsIgnoreCase("4"));
            layoutChkComments.setVisibility(commentsAllowed ? View.VISIBLE : View.GONE);
        }

    }
}

/**
 * Counts non-blank options in any slots, so one and three filled gives count 2 and passes. A
 * missing question is reported first, even when options are also short; with the question set and
 * one option filled, it shows the two-options message and returns false.
 */
private boolean checkValidation() {
    int count = 0;
    boolean result = false;

    if(hasText(etOptionOne)) {
        count++;
    }
    if(hasText(etOptionTwo)) {
        count++;
    }
    if(hasText(etOptionThree)) {
        count++;
    }
    if(hasText(etOptionFour)) {
        count++;
    }

    if(!hasText(etQuestion)) {
        Toast.makeText(getApplicationContext(), "Please add question.", Toast.LENGTH_SHORT).show();
    }else if(count >= 2) {
        result = true;
    }else {
        Toast.makeText(getApplicationContext(), "Please add at least two options.", Toast.LENGTH_SHORT).show();
    }
    return result;
}

/**
 * Used for any type other than multiple choice; only the question text is checked, and any message
 * shown comes from Validation.
 */
private boolean checkCommentsValidation() {
    return (Validation.hasText(etQuestion));

}
}
