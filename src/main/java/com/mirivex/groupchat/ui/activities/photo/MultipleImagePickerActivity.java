/*
 * Reads the paths of the device's images from MediaStore into a four-column grid, then acts on a
 * selection made either with Done (multi-select) or by tapping one cell. In upload mode the
 * selected photos are sent one at a time, and each upload's response starts the next. uploadIndex
 * and approvedCount are shared between uploadNext and onPhotoUpload. The first failed response
 * stops the chain and re-enables Done. When every upload succeeds, two flags in Constants are set,
 * and the toast tells whether all photos were approved at once.
 */
package com.mirivex.groupchat.ui.activities.photo;

import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.Toast;

import com.google.gson.Gson;
import com.mirivex.groupchat.fileupload.PhotoUploader;
import com.mirivex.groupchat.listeners.OnPhotoUploadListener;
import com.mirivex.groupchat.mvp.data.Group;
import com.mirivex.groupchat.mvp.data.GroupMember;
import com.mirivex.groupchat.mvp.data.MultipleImagePickerData;
import com.mirivex.groupchat.security.FeedSecurity;
import com.mirivex.groupchat.ui.adapters.MultipleImagePickerAdapter;
import com.mirivex.groupchat.ui.custom.RecycleViewItemClickListener;
import com.mirivex.groupchat.utilities.Constants;
import com.talredex.Mirivex.Common.Activity.BaseFrameActivity;
import com.talredex.Mirivex.R;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Gallery of the device's photos. With Constants.KEY_UPLOAD the chosen photos are added to the group's photos;
 * otherwise they are returned: "images" (file paths) and "images_path" (Uris), as lists when several may be
 * chosen (Constants.KEY_MULTI_SELECT, the default) and as single strings when only one may be.
 */
public class MultipleImagePickerActivity extends BaseFrameActivity implements OnPhotoUploadListener {

    /**
     * Every photo found, filled once by loadImages before the adapter is built. Grid positions
     * index straight into this list.
     */
    private final List<MultipleImagePickerData> images = new ArrayList<>();
    private GroupMember groupMember;
    private boolean isUpload;
    private boolean isMultiSelect;
    /**
     * The selection being uploaded. It is kept so that each response can start the next entry.
     */
    private List<MultipleImagePickerData> uploads;
    /**
     * Index into uploads of the photo whose upload is in flight.
     */
    private int uploadIndex;
    /**
     * How many responses so far reported the photo as approved right away.
     */
    private int approvedCount;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentPane(R.layout.layout_recycler_view);
        setActivityTitle("Photos");

        Intent intent = getIntent();
        isUpload = intent.getBooleanExtra(Constants.KEY_UPLOAD, false);
        isMultiSelect = intent.getBooleanExtra(Constants.KEY_MULTI_SELECT, true);
        groupMember = intent.getParcelableExtra("key_group_members");

        // Must run before the adapter is created, because the adapter is handed this list.
        loadImages();
        final MultipleImagePickerAdapter adapter = new MultipleImagePickerAdapter(images, isMultiSelect);
        RecyclerView recyclerView = (RecyclerView) findViewById(R.id.recycler_view);
        recyclerView.setLayoutManager(new GridLayoutManager(this, 4));
        recyclerView.setAdapter(adapter);

        if (isMultiSelect) {
            forwardTextView.setVisibility(View.VISIBLE);
            forwardTextView.setText("Done");
            forwardTextView.setOnClickListener(v -> onImagesChosen(adapter.getSelectedImages()));
        } else {
            // In single mode a tap chooses that photo at once, and no Done button is shown.
            recyclerView.addOnItemTouchListener(new RecycleViewItemClickListener(this,
                    (view, position) -> onImagesChosen(Collections.singletonList(images.get(position)))));
        }
        // An empty gallery still shows the empty grid, with a toast on top.
        if (images.isEmpty()) {
            Toast.makeText(this, "No photos found.", Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * The photos on the device, newest first.
     */
    private void loadImages() {
        // Only the DATA column is requested, so column 0 of each row is the file path. A null
        // cursor leaves the list empty.
        Cursor cursor = getContentResolver().query(MediaStore.Images.Media.EXTERNAL_CONTENT_URI,
                new String[]{MediaStore.Images.Media.DATA}, null, null,
                MediaStore.Images.Media.DATE_ADDED + " DESC");
        if (cursor != null) {
            while (cursor.moveToNext()) {
                MultipleImagePickerData data = new MultipleImagePickerData();
                data.sdcardPath = cursor.getString(0);
                images.add(data);
            }
            cursor.close();
        }
    }

    private void onImagesChosen(List<MultipleImagePickerData> selected) {
        // A tap always passes exactly one photo, so an empty selection comes only from Done with
        // nothing ticked.
        if (selected.isEmpty()) {
            Toast.makeText(this, "Please select a photo.", Toast.LENGTH_SHORT).show();
        } else if (isUpload) {
            uploads = selected;
            uploadIndex = 0;
            approvedCount = 0;
            // Done is disabled while the chain runs, so a second tap cannot start another chain
            // over the same counters.
            forwardTextView.setEnabled(false);
            progressBar.setVisibility(View.VISIBLE);
            uploadNext();
        } else {
            ArrayList<String> paths = new ArrayList<>();
            ArrayList<String> uris = new ArrayList<>();
            for (MultipleImagePickerData data : selected) {
                paths.add(data.sdcardPath);
                uris.add(Uri.fromFile(new File(data.sdcardPath)).toString());
            }
            Intent result = new Intent();
            if (isMultiSelect) {
                result.putStringArrayListExtra("images", paths);
                result.putStringArrayListExtra("images_path", uris);
            } else {
                // In single mode the selection holds one photo, so it is returned as plain strings
                // rather than lists.
                result.putExtra("images", paths.get(0));
                result.putExtra("images_path", uris.get(0));
            }
            setResult(RESULT_OK, result);
            finish();
        }
    }

    /**
     * Uploads the photo at uploadIndex; the response comes back to onPhotoUpload because this
     * activity is passed as the listener. The group id comes from the "key_group_members" extra,
     * which must be present in upload mode.
     */
    private void uploadNext() {
        Map<String, String> params = new HashMap<>();
        params.put("i", getResources().getString(R.string.instanceName));
        params.put("uid", Constants.GroupUID);
        params.put("gid", groupMember.getGroupId());
        params.put("Photo", "image");
        params.put("token", FeedSecurity.getToken());
        new PhotoUploader(this, this, 1, Constants.buildFeedUrl(this, R.string.group_photos_create_feed), params,
                uploads.get(uploadIndex).sdcardPath, null, "0").execute();
    }

    @Override
    public void onPhotoUpload(String response) {
        // A null or empty response gives a null Group, which is reported with the generic message.
        Group group = new Gson().fromJson(response, Group.class);
        if (group == null || group.getRc() != 0) {
            progressBar.setVisibility(View.GONE);
            forwardTextView.setEnabled(true);
            Toast.makeText(this, group != null ? group.getRm() : "Unable to add photo.", Toast.LENGTH_SHORT).show();
            return;
        }
        if (group.getIsPhotoApproved() == 1) {
            approvedCount++;
        }
        // Pre-increment moves to the next photo before the check. For example, with three photos
        // the responses raise the index to 1, 2 and then 3, and only the third response reaches
        // the finish below.
        if (++uploadIndex < uploads.size()) {
            uploadNext();
            return;
        }
        Constants.isMessageUpdate = true;
        Constants.isPhotoUpload = true;
        // For example, if three photos are uploaded and two are approved, the counts differ and
        // the approval message is shown.
        Toast.makeText(this, approvedCount == uploads.size() ? "Photos added successfully."
                : "Thanks! Your photos have been submitted for approval.", Toast.LENGTH_SHORT).show();
        setResult(RESULT_OK);
        finish();
    }
}
