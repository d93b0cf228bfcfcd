/*
 * Lets the user pick one of three group type codes, "0", "1" or "2", tied to the public, private
 * and protected rows. It marks the current code with a checkmark and returns the picked code to
 * the caller as the "group_type" extra with RESULT_OK.
 */
package com.mirivex.groupchat.ui.activities.setting;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.talredex.Mirivex.Common.Activity.BaseFrameActivity;
import com.talredex.Mirivex.R;

public class GroupTypeActivity extends BaseFrameActivity implements View.OnClickListener {
    String type;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentPane(R.layout.activity_group_type);
        setActivityTitle("Group Type");
        // The caller must pass extras; a missing "group_type" defaults to "0", and any value other
        // than the three codes marks no row.
        type = getIntent().getExtras().getString("group_type", "0");
        findViewById(R.id.tv_group_type_public).setOnClickListener(this);
        findViewById(R.id.tv_group_type_private).setOnClickListener(this);
        findViewById(R.id.tv_group_type_protected).setOnClickListener(this);
        if (type.equals("0")) {
            ((TextView) findViewById(R.id.tv_group_type_public)).setCompoundDrawablesWithIntrinsicBounds(null, null,
                    getResources().getDrawable(R.drawable.groupchat_checkmark), null);
        } else if (type.equals("1")) {
            ((TextView) findViewById(R.id.tv_group_type_private)).setCompoundDrawablesWithIntrinsicBounds(null, null,
                    getResources().getDrawable(R.drawable.groupchat_checkmark), null);
        } else if (type.equals("2")) {
            ((TextView) findViewById(R.id.tv_group_type_protected)).setCompoundDrawablesWithIntrinsicBounds(null, null,
                    getResources().getDrawable(R.drawable.groupchat_checkmark), null);
        }
    }

    /**
     * Every click finishes the screen with RESULT_OK, even a click on the row that is already
     * checked.
     */
    @Override
    public void onClick(View view) {
        Intent intent = new Intent();
        if (view.getId() == R.id.tv_group_type_public) {
            intent.putExtra("group_type", "0");
        } else if (view.getId() == R.id.tv_group_type_private) {
            intent.putExtra("group_type", "1");
        } else if (view.getId() == R.id.tv_group_type_protected) {
            intent.putExtra("group_type", "2");
        }
        setResult(RESULT_OK, intent);
        finish();
    }
}
