/*
 * Builds a checklist from every role in Constants.userRoles, pre-checking those found in the
 * "roles" extra, and on Done splits the checked roles into one main role and the rest. The current
 * main role keeps its place if it is still checked; otherwise the first checked role takes over.
 */
package com.mirivex.groupchat.ui.activities.user;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.View;
import android.widget.Toast;

import com.mirivex.groupchat.mvp.data.Roles;
import com.mirivex.groupchat.ui.adapters.SelectRolesAdapter;
import com.mirivex.groupchat.utilities.Constants;
import com.talredex.Mirivex.Common.Activity.BaseFrameActivity;
import com.talredex.Mirivex.R;

import java.util.ArrayList;
import java.util.List;

/**
 * Picks one or more roles of the user. In: "roles", the current main role first. Out: "user_role" (the main role,
 * else the first role checked) and "multi_roles" (the other checked roles, comma separated; empty when none).
 */
public class SelectUserRolesActivity extends BaseFrameActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentPane(R.layout.layout_recycler_view);
        setActivityTitle(R.string.user_role);

        List<String> currentRoles = getIntent().getStringArrayListExtra("roles");
        List<Roles> roles = new ArrayList<>();
        for (String role : Constants.userRoles) {
            // A role in the extra that is not in Constants.userRoles never appears in the list.
            roles.add(new Roles(role, currentRoles.contains(role) ? 1 : 0));
        }
        final SelectRolesAdapter adapter = new SelectRolesAdapter(this, roles);
        RecyclerView recyclerView = (RecyclerView) findViewById(R.id.recycler_view);
        recyclerView.setLayoutManager(new LinearLayoutManager(this));
        recyclerView.setAdapter(adapter);

        forwardTextView.setVisibility(View.VISIBLE);
        forwardTextView.setText("Done");
        forwardTextView.setOnClickListener(v -> {
            List<Roles> selected = adapter.getSelectedRoles();
            // An empty selection keeps the screen open with a message and sets no result.
            if (selected.isEmpty()) {
                Toast.makeText(this, "Please select a role.", Toast.LENGTH_SHORT).show();
                return;
            }
            // the main role stays the same while it is still checked
            String mainRole = selected.get(0).getRole();
            // Example: current roles [B, A], and getSelectedRoles returns A then B; mainRole
            // starts as A, the loop matches B against currentRoles.get(0) and picks B, so
            // multi_roles becomes "A".
            for (Roles role : selected) {
                if (role.getRole().equals(currentRoles.get(0))) {
                    mainRole = role.getRole();
                }
            }
            List<String> otherRoles = new ArrayList<>();
            for (Roles role : selected) {
                if (!role.getRole().equals(mainRole)) {
                    otherRoles.add(role.getRole());
                }
            }
            Intent intent = new Intent();
            intent.putExtra("user_role", mainRole);
            // TextUtils.join gives "" for an empty list, so a single checked role sends an empty
            // multi_roles.
            intent.putExtra("multi_roles", TextUtils.join(",", otherRoles));
            setResult(RESULT_OK, intent);
            finish();
        });
    }
}
