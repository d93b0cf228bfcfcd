/*
 * Shows a list of roles and returns the one the user picks. In plain mode, a tap hands the role
 * straight back to the caller as the "role" result extra. In member-update mode, a tap asks for
 * confirmation; UpdateRoleTask then posts the change to the role-update feed and returns the new
 * role only after the server reports rc 0. A preselected role from the intent is passed to the
 * list adapter when it is present.
 */
package com.mirivex.groupchat.ui.activities.member;

import android.content.DialogInterface;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v7.app.AlertDialog;
import android.text.TextUtils;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.Toast;

import com.google.gson.Gson;
import com.google.gson.JsonParseException;
import com.mirivex.groupchat.mvp.data.Group;
import com.mirivex.groupchat.mvp.data.GroupMember;
import com.mirivex.groupchat.mvp.data.Members;
import com.mirivex.groupchat.ui.adapters.CommonListAdapter;
import com.mirivex.groupchat.utilities.Constants;
import com.mirivex.groupchat.utilities.NetworkUtils;
import com.talredex.Mirivex.Common.Activity.BaseFrameActivity;
import com.talredex.Mirivex.R;

import java.util.HashMap;
import java.util.Map;

public class SelectRolesActivity extends BaseFrameActivity {

    private ListView listView;
    /**
     * Chooses both the list shown (rolesList or userRoles) and what a tap does.
     */
    private boolean isMemberUpdate = false;
    private String selectedRole;
    private GroupMember groupMember;
    /**
     * The member whose role changes, read only in update mode. Its user id is sent as uid.
     */
    private Members member;
    /**
     * Set by the tap handler before the dialog opens. submitRequest reads it later on the worker
     * thread, and onPostExecute returns it to the caller.
     */
    private String updatedRole;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentPane(R.layout.common_listview_main);
        setActivityTitle(R.string.user_role);

        Intent intent = getIntent();
        isMemberUpdate = intent.getBooleanExtra("isMemberUpdate", false);
        selectedRole = intent.getStringExtra("selected_role");

        listView = (ListView) findViewById(R.id.common_listview_listView);

        if (isMemberUpdate) {
            groupMember = intent.getParcelableExtra("key_group_members");
            member = intent.getParcelableExtra("key_member_info");
            // A null or empty selected role uses the two-argument adapter; otherwise the role is
            // passed as a third argument.
            if (TextUtils.isEmpty(selectedRole))
                listView.setAdapter(new CommonListAdapter(Constants.rolesList, SelectRolesActivity.this));
            else
                listView.setAdapter(new CommonListAdapter(Constants.rolesList, SelectRolesActivity.this, selectedRole));
        } else {
            if (TextUtils.isEmpty(selectedRole))
                listView.setAdapter(new CommonListAdapter(Constants.userRoles, SelectRolesActivity.this));
            else
                listView.setAdapter(new CommonListAdapter(Constants.userRoles, SelectRolesActivity.this, selectedRole));
        }
        listView.setVisibility(View.VISIBLE);
        // Nothing is loaded from the network here, so the base progress bar is hidden at once.
        progressBar.setVisibility(View.GONE);

        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {
                if (isMemberUpdate) {
                    updatedRole = adapterView.getItemAtPosition(i).toString();
                    // Only the text "leader", in any case, gets the Leader wording; every other
                    // role gets the Member confirmation.
                    if (updatedRole.equalsIgnoreCase("leader"))
                        changeRoleConfirmation(true);
                    else
                        changeRoleConfirmation(false);
                } else {
                    String role = adapterView.getItemAtPosition(i).toString();
                    // Plain mode makes no server call; the caller receives the tapped text as
                    // "role".
                    Intent intent = new Intent();
                    intent.putExtra("role", role);
                    setResult(RESULT_OK, intent);
                    finish();
                }
            }
        });
    }

    private String submitRequest() {
        Map<String, String> nameValuePairs = new HashMap<>();
        // uid is the member being changed, while glid is the current user taken from
        // Constants.GroupUID.
        nameValuePairs.put("uid", member.getUserId());
        nameValuePairs.put("gid", groupMember.getGroupId());
        // Maps the chosen role to the code sent as rt: "Leader" gives "l", and any other role,
        // including an empty one, gives "m".
        if (!TextUtils.isEmpty(updatedRole) && updatedRole.equalsIgnoreCase("leader"))
            nameValuePairs.put("rt", "l");
        else
            nameValuePairs.put("rt", "m");
        nameValuePairs.put("glid", Constants.GroupUID);
        String url = Constants.buildFeedUrl(this, R.string.group_member_role_update_feed);
        // Called only from UpdateRoleTask.doInBackground. It returns the raw response body.
        return NetworkUtils.getNetworkResponse(url, NetworkUtils.getEntity(nameValuePairs));
    }

    private void changeRoleConfirmation(boolean isLeader) {
        try {
            AlertDialog.Builder builder = new AlertDialog.Builder(SelectRolesActivity.this);
            String message;
            if (isLeader)
                message = "Are you sure you want to change the role to Leader?";
            else
                message = "Are you sure you want to change the role to Member?";
            builder.setMessage(message);
            builder.setPositiveButton("Yes", new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialogInterface, int i) {
                    dialogInterface.dismiss();
                    // The dialog is dismissed before the request starts; "No" only dismisses it.
                    new UpdateRoleTask().execute();
                }
            });
            builder.setNegativeButton("No", new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    dialog.dismiss();
                }
            });
            AlertDialog alert = builder.create();
            alert.show();
        } catch (Exception e) {
            // If building or showing the dialog fails, the error is logged and no request is sent.
            e.printStackTrace();
        }
    }

    class UpdateRoleTask extends AsyncTask<Void, Void, String> {
        @Override
        protected void onPreExecute() {
            progressBar.setVisibility(View.VISIBLE);
            super.onPreExecute();
        }

        @Override
        protected String doInBackground(Void... voids) {
            return submitRequest();
        }

        @Override
        protected void onPostExecute(String s) {
            super.onPostExecute(s);
            progressBar.setVisibility(View.GONE);
            Gson gson = new Gson();
            Group group = null;
            try {
                // A null body gives null, and invalid JSON is caught below; both leave group null
                // and lead to the generic failure toast.
                group = gson.fromJson(s, Group.class);
            } catch (JsonParseException e) {
                e.printStackTrace();
            }
            if (group != null) {
                // On rc 0, the role text as displayed (for example "Leader"), not the rt code, is
                // returned as the result.
                if (group.getRc() == 0) {
                    Toast.makeText(SelectRolesActivity.this, "User role changed.", Toast.LENGTH_SHORT).show();
                    Intent intent = new Intent();
                    intent.putExtra("role", updatedRole);
                    setResult(RESULT_OK, intent);
                    finish();
                } else {
                    // On a non-zero rc, the server's rm message is shown and the screen stays open
                    // for another choice.
                    Toast.makeText(SelectRolesActivity.this, group.getRm(), Toast.LENGTH_SHORT).show();
                }
            } else {
                Toast.makeText(SelectRolesActivity.this, "Unable to change user role.", Toast.LENGTH_SHORT).show();
            }
        }
    }
}
