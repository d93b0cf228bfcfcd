/*
 * Confirms a newly created group, using the Group passed as "key_group". It clears the stored
 * "cg-" flag for that group's id and puts the group name in the title bar. Continue and back both
 * open GroupListActivity with FLAG_ACTIVITY_CLEAR_TOP and finish this screen.
 */
package com.mirivex.groupchat.ui.activities.group;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.content.ContextCompat;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.mirivex.groupchat.mvp.DataManager;
import com.mirivex.groupchat.mvp.data.Group;
import com.talredex.Mirivex.Common.Activity.BaseFrameActivity;
import com.talredex.Mirivex.R;

public class GroupWelcomeActivity extends BaseFrameActivity {

    private Group group;
    private TextView btnContinue;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // In the is_teamreach setup, the top bar background is removed and the background image
        // uses a different drawable.
        if (getResources().getBoolean(R.bool.is_teamreach)) {

            setContentView(R.layout.activity_group_welcome);

            findViewById(R.id.common_topbar_layout).setBackgroundDrawable(null);

            findViewById(R.id.iv_background).setBackgroundDrawable(ContextCompat.getDrawable(this, R.drawable.teamreach_groups_background));

        } else {

            setContentPane(R.layout.activity_group_welcome);

            findViewById(R.id.header_layout).setVisibility(View.GONE);
            findViewById(R.id.iv_background).setBackgroundDrawable(ContextCompat.getDrawable(this,
                    R.drawable.groups_background));

        }

        findViewById(R.id.common_topbar_leftarrow).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

        // Callers must supply "key_group"; its gid is read at once to build the key, e.g. gid 42
        // gives "cg-42".
        group = (Group) getIntent().getParcelableExtra("key_group");
        DataManager.getInstance().setBoolean("cg-" + group.getGid(), false);

        btnContinue = (TextView) findViewById(R.id.btn_continue);
        btnContinue.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (v.getId() == R.id.btn_continue) {
                    Intent intent = new Intent(GroupWelcomeActivity.this, GroupListActivity.class);
                    // CLEAR_TOP drops the activities above an existing GroupListActivity in the
                    // task, so the create screens are not returned to.
                    intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);

                    startActivity(intent);
                    finish();
                }
            }
        });

        // The title is replaced only by a non-empty group name.
        if (group != null && group.getGroupdetails() != null) {
            String title = group.getGroupdetails().getName();
            if (title != null && !title.isEmpty())
                ((TextView) findViewById(R.id.common_topbar_title)).setText(title);
        }

        if (getResources().getBoolean(R.bool.is_teamreach)) {

            ((ImageView) findViewById(R.id.iv_group_welcome)).setImageResource(R.drawable.group_icon);

        } else {

            ((ImageView) findViewById(R.id.iv_group_welcome)).setImageResource(R.drawable.denali_groupchat_header);

        }

    }

    @Override
    public void onBackPressed() {
        // super finishes this activity; the group list is then started anyway, so back leads to
        // the list just as Continue does.
        super.onBackPressed();

        Intent intent = new Intent(GroupWelcomeActivity.this, GroupListActivity.class);
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);

        startActivity(intent);
        finish();
    }
}
