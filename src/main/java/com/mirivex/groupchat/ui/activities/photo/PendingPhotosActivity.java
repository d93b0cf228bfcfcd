/*
 * Lists the photos a group is waiting to have reviewed and lets the user approve or reject them
 * one at a time or in a batch. Each resume calls retrieveFeed, whose result arrives in
 * onGsonReceived; that stores photosResponse and calls setView, which builds one row per photo and
 * registers the row's checkbox in chkList under the numeric photo id. Tapping images or the
 * select-all label toggles checkboxes and the running count, which decides whether the batch
 * approve/reject bar is shown. Every approve or reject path first fills the shared action and
 * photoIds fields, then starts UpdatePhotoTask, which sends them through submitRequest and
 * refetches the list on success.
 */
package com.mirivex.groupchat.ui.activities.photo;

import android.content.Context;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.SparseArray;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup.LayoutParams;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.google.gson.Gson;
import com.mirivex.groupchat.dependency.FeedDownloader.DownloadOrRetreiveTask;
import com.mirivex.groupchat.dependency.FeedDownloader.OnGsonRetreivedListener;
import com.mirivex.groupchat.mvp.data.Group;
import com.mirivex.groupchat.mvp.data.GroupMember;
import com.mirivex.groupchat.mvp.data.Photos;
import com.mirivex.groupchat.mvp.data.PhotosResponse;
import com.mirivex.groupchat.utilities.Constants;
import com.mirivex.groupchat.utilities.ImageUtils;
import com.mirivex.groupchat.utilities.NetworkUtils;
import com.mirivex.groupchat.utilities.Utils;
import com.talredex.Mirivex.ApplicationController.ApplicationController;
import com.talredex.Mirivex.Common.Activity.BaseFrameActivity;
import com.talredex.Mirivex.FeedDownloader.BasicNameValuePair;
import com.talredex.Mirivex.FeedDownloader.NameValuePair;
import com.talredex.Mirivex.R;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Acts as the feed listener for the photo list and as the click listener for the select-all label
 * and the two batch buttons, telling them apart by view id in onClick.
 */
public class PendingPhotosActivity extends BaseFrameActivity implements OnGsonRetreivedListener, OnClickListener {

    private LinearLayout layoutButtons, layoutApprove, layoutReject;

    private GroupMember groupMember;
    /**
     * Keys come from Integer.parseInt on each photo id, so ids must be numeric strings or building
     * rows and every lookup throws NumberFormatException. Entries are never cleared; a rebuild
     * replaces entries with the same key.
     */
    private SparseArray<CheckBox> chkList = new SparseArray<>();
    /**
     * Written by whichever button was pressed just before UpdatePhotoTask starts and read by
     * submitRequest on the background thread; photoIds is a comma-joined id list and action is
     * "approve" or "delete".
     */
    private String action, photoIds;
    private List<String> photoIdList;
    private PhotosResponse photosResponse;
    private TextView tvSelectAll;
    private boolean isSelectAll =false;
    /**
     * Number of checked boxes, kept by hand rather than read from the checkboxes; it drives the
     * button bar's visibility and the switch into select-all mode.
     */
    private int count = 0;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // If the extra is missing, groupMember is null and retrieveFeed fails when it reads the
        // group id.
        groupMember = getIntent().getExtras().getParcelable("key_group_members");
        setContentPane(R.layout.groupchat_pending_photos);
        setActivityTitle("Pending Photos");
        tvSelectAll = (TextView) findViewById(R.id.tv_select_all);
        layoutButtons = (LinearLayout) findViewById(R.id.layout_buttons);
        layoutApprove = (LinearLayout) findViewById(R.id.layout_approve);
        layoutReject = (LinearLayout) findViewById(R.id.layout_reject);
        // Both stay hidden until the feed has loaded and, for the buttons, until at least one
        // photo is selected.
        tvSelectAll.setVisibility(View.GONE);
        layoutButtons.setVisibility(View.GONE);
        layoutApprove.setOnClickListener(this);
        layoutReject.setOnClickListener(this);
        Constants.isPhotoVisited = true;
    }

    @Override
    public void onResume() {
        super.onResume();
        // Refetches on every resume, not only on creation, so returning to this screen reloads the
        // list and rebuilds every row.
        retrieveFeed();
    }

    @Override
    public void onClick(View v) {
        Bundle bundle = new Bundle();
        bundle.putParcelable("key_group_members", groupMember);
        // The select-all label only gets this listener after a successful feed, so photosResponse
        // and its rows exist by the time this branch runs.
        if(v.getId() == R.id.tv_select_all){
            if(isSelectAll){
                // Leaving select-all mode unchecks and hides every box and resets count to zero,
                // so the batch bar disappears.
                count = 0;
                isSelectAll = false;
                tvSelectAll.setText("Select All");
                tvSelectAll.setBackgroundColor(getResources().getColor(R.color.pending_photos_back));
                tvSelectAll.setTextColor(getResources().getColor(R.color.white));
                layoutButtons.setVisibility(View.GONE);
                for(int i=0;i<photosResponse.getPhotos().size();i++) {
                    CheckBox chkBox = chkList.get(Integer.parseInt(photosResponse.getPhotos().get(i).getPhotoId()));
                    chkBox.setVisibility(View.GONE);
                    chkBox.setChecked(false);
                }
            }else{
                // Entering select-all mode sets count to the number of photos, e.g. 4 photos give
                // count 4, matching the four boxes checked below.
                count = photosResponse.getPhotos().size();
                isSelectAll = true;
                tvSelectAll.setText("Unselect All");
                tvSelectAll.setBackgroundColor(getResources().getColor(R.color.blue));
                tvSelectAll.setTextColor(getResources().getColor(R.color.white));
                layoutButtons.setVisibility(View.VISIBLE);
                for(int i=0;i<photosResponse.getPhotos().size();i++) {
                    CheckBox chkBox = chkList.get(Integer.parseInt(photosResponse.getPhotos().get(i).getPhotoId()));
                    chkBox.setVisibility(View.VISIBLE);
                    chkBox.setChecked(true);
                }
            }
        }else if(v.getId() == R.id.layout_approve){
            // Collects checked ids in response order and joins them with commas, e.g. boxes for
            // ids 12 and 15 checked give "12,15".
            photoIdList = null;
            photoIdList = new ArrayList<>();
            for(int i=0;i<photosResponse.getPhotos().size();i++){
                if(chkList.get(Integer.parseInt(photosResponse.getPhotos().get(i).getPhotoId())).isChecked()){
                    photoIdList.add(photosResponse.getPhotos().get(i).getPhotoId());
                }
            }
            photoIds = TextUtils.join(",",photoIdList);
            action = "approve";
            new UpdatePhotoTask().execute();
        }else if(v.getId() == R.id.layout_reject){
            photoIdList = null;
            photoIdList = new ArrayList<>();
            for(int i=0;i<photosResponse.getPhotos().size();i++){
                if(chkList.get(Integer.parseInt(photosResponse.getPhotos().get(i).getPhotoId())).isChecked()){
                    photoIdList.add(photosResponse.getPhotos().get(i).getPhotoId());
                }
            }
            photoIds = TextUtils.join(",",photoIdList);
            // Rejection is sent to the server as the action "delete".
            action = "delete";
            new UpdatePhotoTask().execute();
        }
    }

    private void retrieveFeed() {
        progressBar.setVisibility(View.VISIBLE);
        // The feed is keyed by instance name, the current user id and this group's id.
        ArrayList<NameValuePair> params = new ArrayList< NameValuePair>();
        params.add(new BasicNameValuePair("i", context.getResources().getString(R.string.instanceName)));
        params.add(new BasicNameValuePair("uid", Constants.GroupUID));
        params.add(new BasicNameValuePair("gid", groupMember.getGroupId()));
        String url = Constants.buildFeedUrl(context, R.string.group_unapproved_photos_list_feed ,params);
        // A fresh PhotosResponse and its class go to DownloadOrRetreiveTask with this activity as
        // the listener.
        photosResponse = new PhotosResponse();
        DownloadOrRetreiveTask task;
        task = new DownloadOrRetreiveTask(context, "photos_list", null,
                "photos_list", url, photosResponse, PhotosResponse.class,
                true, this);
        task.execute();
    }

    @Override
    public void onGsonReceived(Object feedObject, int response_code) {
        progressBar.setVisibility(View.GONE);
        // Any status other than 200 only hides the progress bar, leaving the rows from the
        // previous load on screen.
        if(response_code == 200) {
            photosResponse = null;
            photosResponse = (PhotosResponse) feedObject;
            // A missing body or a non-zero rc closes the screen after setting the shared
            // isPhotoUpdate flag.
            if (photosResponse == null || photosResponse.getRc() != 0) {
                Constants.isPhotoUpdate = true;
                finish();
            }else{
                tvSelectAll.setVisibility(View.VISIBLE);
                tvSelectAll.setOnClickListener(this);
                // Both branches call setView; with no photos it clears the old rows and returns
                // without adding any.
                if(photosResponse.getPhotos() == null || photosResponse.getPhotos().isEmpty()) {
                    setView();
                    return;
                }
                setView();
            }
        }
    }

    /**
     * The argument is the high-resolution image address passed from a row's preview link, shown in
     * a full-screen popup.
     */
    void openPreviewWindow(String message) {
        LayoutInflater layoutInflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        View layout = layoutInflater.inflate(R.layout.groupchat_image_preview_dialog, null);
        final PopupWindow pw = new PopupWindow(layout, LayoutParams.FILL_PARENT, LayoutParams.FILL_PARENT);
        // Padding is 25dp top and bottom and 15dp at the sides; the background alpha of 165 out of
        // 255 lets the list show through faintly.
        int padding = Utils.dipConverter(context, 25);
        int paddingNew = Utils.dipConverter(context, 15);
        ((RelativeLayout) layout).setPadding(paddingNew, padding, paddingNew, padding);
        layout.getBackground().setAlpha(165);
        // tvSelectAll only serves as an anchor giving the popup a window to attach to; the popup
        // is centred regardless.
        pw.showAtLocation(tvSelectAll, Gravity.CENTER, 0, 0);
        ImageView imageView = (ImageView) layout.findViewById(R.id.iv_image);
        ImageView ivClose = (ImageView) layout.findViewById(R.id.iv_close);
        ImageUtils.displayImage(imageView, message, (int)ApplicationController.screenWidth, (int)ApplicationController.screenHeight, R.drawable.default_image_landscape);
        // A tap on the dimmed background or on the close icon dismisses the popup.
        layout.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
                pw.dismiss();
            }
        });

        ivClose.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
                pw.dismiss();
            }
        });
    }

    private void setView(){
        LayoutInflater inflater = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        LinearLayout layout = (LinearLayout) findViewById(R.id.layout_photos_list);
        // Old rows are removed first so a refetch after an update does not duplicate them.
        layout.removeAllViews();
        if(photosResponse.getPhotos()== null || photosResponse.getPhotos().isEmpty())
            return;
        for(final Photos photo : photosResponse.getPhotos()){
            View view = inflater.inflate(R.layout.groupchat_pending_photos_row, null);
            ImageView iv_image = (ImageView)  view.findViewById(R.id.iv_image);
            TextView tv_submitted_by = (TextView)  view.findViewById(R.id.tv_submitted_by);
            TextView tv_preview = (TextView)  view.findViewById(R.id.tv_preview);
            tv_preview.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    openPreviewWindow(photo.getImage2x());
                }
            });
            CheckBox chk_image = (CheckBox)  view.findViewById(R.id.chk_image);
            chk_image.setButtonDrawable(Utils.resizeToXXhdpi(context, R.drawable.ic_groupchat_photos_checked));
            // Visibility doubles as the selection marker: a checked box is shown, an unchecked one
            // is hidden.
            chk_image.setVisibility(View.GONE);
            // Registering the box under the parsed id is what later lets onClick and the image
            // handler find each row's box from the photo list.
            chkList.append(Integer.parseInt(photo.getPhotoId()), chk_image);
            tv_submitted_by.setText(photo.getFirstName() + " " + photo.getLastName());
            ImageUtils.displayImage(iv_image, photo.getImage(), 200, 200, R.drawable.default_image_landscape);
            ImageView iv_approve = (ImageView)  view.findViewById(R.id.iv_approve);
            ImageView iv_reject = (ImageView)  view.findViewById(R.id.iv_reject);
            iv_approve.setImageDrawable(Utils.resizeToXXhdpi(context, R.drawable.ic_groupchat_photos_round_approve));
            iv_reject.setImageDrawable(Utils.resizeToXXhdpi(context, R.drawable.ic_groupchat_photos_round_reject));
            // Tapping the thumbnail toggles that photo's selection instead of opening it; the
            // preview link opens it.
            iv_image.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    if(chkList.get(Integer.parseInt(photo.getPhotoId())).isChecked()){
                        chkList.get(Integer.parseInt(photo.getPhotoId())).setChecked(false);
                        chkList.get(Integer.parseInt(photo.getPhotoId())).setVisibility(View.GONE);
                        // Unchecking any single photo always leaves select-all mode and restores
                        // the label's unselected look.
                        isSelectAll = false;
                        count--;
                        tvSelectAll.setText("Select All");
                        tvSelectAll.setBackgroundColor(getResources().getColor(R.color.pending_photos_back));
                        tvSelectAll.setTextColor(getResources().getColor(R.color.white));
                    }else{
                        chkList.get(Integer.parseInt(photo.getPhotoId())).setChecked(true);
                        chkList.get(Integer.parseInt(photo.getPhotoId())).setVisibility(View.VISIBLE);
                        count++;
                        // When the count reaches the number of registered boxes, e.g. the third
                        // tap on three photos, the screen switches to select-all mode and
                        // re-checks every box.
                        if(count == chkList.size()) {
                            isSelectAll = true;
                            tvSelectAll.setText("Unselect All");
                            tvSelectAll.setBackgroundColor(getResources().getColor(R.color.blue));
                            tvSelectAll.setTextColor(getResources().getColor(R.color.white));
                            layoutButtons.setVisibility(View.VISIBLE);
                            for(int i=0;i<photosResponse.getPhotos().size();i++) {
                                CheckBox chkBox = chkList.get(Integer.parseInt(photosResponse.getPhotos().get(i).getPhotoId()));
                                chkBox.setVisibility(View.VISIBLE);
                                chkBox.setChecked(true);
                            }
                        }
                    }
                    // Runs after either branch so the batch bar is shown exactly while count is
                    // positive.
                    if(count > 0)
                        layoutButtons.setVisibility(View.VISIBLE);
                    else
                        layoutButtons.setVisibility(View.GONE);
                }
            });
            iv_approve.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Per-row approve and reject send only this photo's id and ignore any checkbox
                    // selection.
                    photoIdList = null;
                    photoIdList = new ArrayList<>();
                    photoIdList.add(photo.getPhotoId());
                    photoIds = TextUtils.join(",",photoIdList);
                    action = "approve";
                    new UpdatePhotoTask().execute();
                }
            });
            iv_reject.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    photoIdList = null;
                    photoIdList = new ArrayList<>();
                    photoIdList.add(photo.getPhotoId());
                    photoIds = TextUtils.join(",",photoIdList);
                    action = "delete";
                    new UpdatePhotoTask().execute();
                }
            });
            layout.addView(view);
        }
        layout.setVisibility(View.VISIBLE);
    }

    /**
     * Runs the update off the main thread and reports the outcome in a snackbar.
     */
    class UpdatePhotoTask extends AsyncTask<Void, Void, String> {

        @Override
        protected void onPreExecute() {
            progressBar.setVisibility(View.VISIBLE);
            super.onPreExecute();
        }

        @Override
        protected String doInBackground(Void... params) {
            // Reads the action and photoIds fields as they stand when the background work runs.
            return submitRequest();
        }

        @Override
        protected void onPostExecute(String result) {
            super.onPostExecute(result);
            progressBar.setVisibility(View.GONE);
            try {
                // The reply is parsed as a Group only to read its rc code and rm message.
                Group response = new Gson().fromJson(result, Group.class);
                if (response != null) {
                    // On success the message is chosen from action, the shared isMessageUpdate
                    // flag is set, and retrieveFeed reloads the list without the handled photos.
                    if (response.getRc() == 0) {
                        if(action.equalsIgnoreCase("approve"))
                            showSnackBar("Photo has been approved.");
                        else
                            showSnackBar("Photo has been rejected.");
                        Constants.isMessageUpdate = true;
                        retrieveFeed();
                    } else {
                        showSnackBar(response.getRm());
                    }
                } else {
                    showSnackBar("Unable to update photo.");
                }
            } catch (Exception e) {
                showSnackBar("Something went wrong, try later.");
            }
        }
    }

    /**
     * Posts the acting user id, group id, comma-joined photo ids and action as form parameters,
     * returning the raw reply string for onPostExecute to parse.
     */
    private String submitRequest(){
        Map<String, String> params = new HashMap<>();
        params.put("auid", Constants.GroupUID);
        params.put("gid", groupMember.getGroupId());
        params.put("pid", photoIds);
        params.put("action", action);
        return NetworkUtils.getNetworkResponse(Constants.buildFeedUrl(context, R.string.group_photos_update_feed), NetworkUtils.getEntity(params));
    }

}
