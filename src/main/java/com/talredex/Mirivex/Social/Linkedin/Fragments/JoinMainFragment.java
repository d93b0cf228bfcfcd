/*
 * Loads the groups the signed-in user belongs to and shows them in a list, where tapping a row
 * opens a JoinFragment for that group. On resume, a list that already holds groups is just redrawn
 * through the handler, while an empty one triggers processConnect, which starts RetrieveGroupsTask
 * in the background. That task fills groupList, a field shared with the handler and the click
 * listener. Its onPostExecute posts a message whose handler hides the progress indicator, attaches
 * a GroupAdapter and restores any saved scroll position. onDestroy clears the list and cancels a
 * fetch that is still running.
 */
package com.talredex.Mirivex.Social.Linkedin.Fragments;

import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.os.Parcelable;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;

import com.google.code.linkedinapi.client.enumeration.GroupField;
import com.google.code.linkedinapi.schema.Group;
import com.google.code.linkedinapi.schema.GroupMembership;
import com.google.code.linkedinapi.schema.GroupMemberships;
import com.talredex.Mirivex.R;
import com.talredex.Mirivex.Social.Linkedin.Adapter.GroupAdapter;
import com.talredex.Mirivex.Utils.Utils;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

public class JoinMainFragment extends BaseFragment {

    /**
     * Filled by the background task and read by the adapter and click listener, so a row's list
     * position is also its index here.
     */
    private List<Group> groupList = new ArrayList<Group>();
    private GroupMemberships memberships;
    private Group group;
    private RetrieveGroupsTask retrieveGroupsTask;
    private ListView listView;
    private GroupAdapter adapter;
    /**
     * Scroll state captured when a row is tapped, so that the list can be put back at the same
     * place the next time the handler draws it.
     */
    private Parcelable listState;
    Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {

            // Runs after each fetch, and on resume when groups are already held.
            showProgress(false);

            Log.d("Groups", "Groups found: "+groupList.size());
            if (!groupList.isEmpty()) {
                // The fragment may have been detached by the time the message arrives, and then no
                // adapter is built.
                if (getActivity() != null) {
                    adapter = new GroupAdapter(getActivity(), R.layout.linkedin_group_row, R.id.linkedin_group_row_groupTitle, R.id.linkedin_group_row_groupMembers, R.id.linkedin_group_cover_image, groupList);
                    listView.setAdapter(adapter);

                }

            }

            // Set even when no groups were found; position indexes groupList, the same list the
            // adapter was built from.
            listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                @Override
                public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                    Bundle bundle = new Bundle();
                    bundle.putString("GroupID", groupList.get(position).getId());
                    JoinFragment fragment = new JoinFragment();
                    fragment.setArguments(bundle);
                    replaceFragment(fragment, getClass().getSimpleName());
                    // Saved after the replacement is requested and applied just below the next
                    // time the handler runs.
                    listState = listView.onSaveInstanceState();
                }
            });

            if (listState != null) {
                listView.onRestoreInstanceState(listState);
            }
        }
    };

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        super.onCreateView(inflater, container, savedInstanceState);

        View view = inflater.inflate(R.layout.join_main_list_fragment, container, false);
        listView = (ListView) view.findViewById(R.id.linkedin_join_list);
        Utils.enableFocusToList(getActivity(), listView);
        // An unexecuted instance, so processConnect and onDestroy have a task to query;
        // processConnect replaces it instead of executing it.
        retrieveGroupsTask = new RetrieveGroupsTask();

        return view;
    }

    private class RetrieveGroupsTask extends AsyncTask<Void, Void, Void> {

    	@Override
        protected Void doInBackground(Void... params) {
    		// Only ID, name and large logo URL are requested for each group.
    		Set<GroupField> fields = new HashSet<GroupField>();
            Collections.addAll(fields, GroupField.ID, 
            						   GroupField.NAME, 
            						   GroupField.LARGE_LOGO_URL);
            
            memberships = client.getGroupMemberships();
            
            // With no memberships the list is left as it was, which processConnect has already
            // emptied, so the handler shows no rows.
            if (memberships.getGroupMembershipList().size() != 0) {
                groupList.clear();
                for (GroupMembership membership : memberships.getGroupMembershipList()) {
                    // One extra request per membership, so five memberships mean six calls in
                    // total.
                    group = client.getGroupById(membership.getGroup().getId(), fields);
                    groupList.add(group);

                }
            }
            return null;
        	
        }

        @Override
        protected void onPostExecute(Void result) {
            handler.sendEmptyMessage(0);
        }

        /**
         * RUNNING spans from execute until completion, so both a PENDING and a FINISHED task
         * report false.
         */
        public boolean isRunning(){
            return this.getStatus().equals(Status.RUNNING);
        }
    }

    protected void processConnect() {
        groupList.clear();
        memberships = null;
        showProgress(true);
        // Starts a new task when the current one is not running, has finished, or has been
        // cancelled while its background work still runs.
        if (!retrieveGroupsTask.isRunning() || retrieveGroupsTask.getStatus().equals(AsyncTask.Status.FINISHED) || retrieveGroupsTask.isCancelled()) {
            retrieveGroupsTask = new RetrieveGroupsTask();
            retrieveGroupsTask.execute();
        }

    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        groupList.clear();
        // Only a running task needs cancelling; a cancelled task skips onPostExecute, so the
        // handler is not triggered afterwards.
        if (retrieveGroupsTask.isRunning())
        {
            retrieveGroupsTask.cancel(true);
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        if (client != null) {
            // groupList is initialised at declaration, so a non-empty list skips the network round
            // trip and is simply redrawn.
            if (groupList != null && groupList.size() > 0) {
                handler.sendEmptyMessage(0);
            } else {
                processConnect();
            }
        }
    }
}
