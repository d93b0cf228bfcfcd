/*
 * Shows a group's photos tab. If the local database already holds photos for the group, it opens
 * the photo grid for a result; otherwise it downloads the photo list feed when a network is
 * available. onGsonReceived handles the feed: it updates the tab badges, stores the server
 * timestamp for incremental fetches, then saves the photos and opens the grid, or opens the
 * pending-photos screen when unapproved photos exist. A camera photo is written to a file whose
 * path is kept in mCurrentPhotoPath. It is uploaded when request 2 returns OK, and onPhotoUpload
 * reads the reply, raises the unread count and deletes the file. Coming back from the grid
 * recreates the activity.
 */
package com.mirivex.groupchat.ui.fragments;

import android.Manifest;
import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.provider.MediaStore;
import android.support.v4.app.ActivityCompat;
import android.support.v4.app.Fragment;
import android.support.v7.app.AlertDialog;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import com.google.gson.Gson;
import com.mirivex.groupchat.dependency.FeedDownloader.DownloadOrRetreiveTask;
import com.mirivex.groupchat.dependency.FeedDownloader.OnGsonRetreivedListener;
import com.mirivex.groupchat.fileupload.PhotoUploader;
import com.mirivex.groupchat.listeners.OnPhotoUploadListener;
import com.mirivex.groupchat.mvp.DataManager;
import com.mirivex.groupchat.mvp.data.Group;
import com.mirivex.groupchat.mvp.data.GroupMember;
import com.mirivex.groupchat.mvp.data.PhotosResponse;
import com.mirivex.groupchat.mvp.database.GroupDB;
import com.mirivex.groupchat.security.FeedSecurity;
import com.mirivex.groupchat.ui.activities.TabActivity;
import com.mirivex.groupchat.ui.activities.photo.MultipleImagePickerActivity;
import com.mirivex.groupchat.ui.activities.photo.PendingPhotosActivity;
import com.mirivex.groupchat.ui.activities.photo.PhotoGridActivity;
import com.mirivex.groupchat.utilities.Constants;
import com.mirivex.groupchat.utilities.FileUtils;
import com.talredex.Mirivex.ApplicationController.ApplicationController;
import com.talredex.Mirivex.FeedDownloader.BasicNameValuePair;
import com.talredex.Mirivex.FeedDownloader.NameValuePair;
import com.talredex.Mirivex.R;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

public class PhotosFragment extends Fragment implements AdapterView.OnItemClickListener, OnGsonRetreivedListener, OnPhotoUploadListener {

    /**
     * Replaced by a new empty instance before each download and by the parsed object in
     * onGsonReceived.
     */
    private PhotosResponse photosResponse;
    private LinearLayout layoutMediaContent;
    /**
     * Cached in onCreate and used for toasts, intents and calls into the database and TabActivity.
     */
    private Activity activity;
    private GroupMember groupMember;
    /**
     * Set in initCamera before the camera starts, read when request 2 returns, and cleared at the
     * end of onPhotoUpload.
     */
    private String mCurrentPhotoPath;
    private TextView tvAddPhoto;
    private ProgressBar progressBar;
    /**
     * Set the first time the full refetch runs, so an empty list can trigger that refetch at most
     * once per fragment instance.
     */
    private boolean isCountMismatch = false;
    /**
     * Request code that tells a return from PhotoGridActivity apart from the camera (2) and
     * group-code (200) results.
     */
    final int REQUEST_GRID_ACTIVITY = 132;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.groupchat_photo, null);
        layoutMediaContent = (LinearLayout) rootView.findViewById(R.id.layout_photo_content);
        tvAddPhoto = (TextView) rootView.findViewById(R.id.tv_add_photo);
        progressBar = (ProgressBar) rootView.findViewById(R.id.common_baseframe_Progress);
        // Stays hidden until retrieveFeed starts a download.
        progressBar.setVisibility(View.GONE);
        tvAddPhoto.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                selectImage();
            }
        });
        if (savedInstanceState == null) // a restored fragment doesn't reopen the grid it came back from
            loadData();
        return rootView;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        activity = getActivity();
        // The GroupMember under "key_group_members" is dereferenced by loadData, the upload and
        // the feed handling.
        groupMember = getArguments().getParcelable("key_group_members");
        // The analytics screen name is sent only when the member, its group id and its name are
        // all non-empty; it is formatted from the id and the name.
        if (groupMember!=null&&!TextUtils.isEmpty(groupMember.getGroupId())
                &&!TextUtils.isEmpty(groupMember.getName()))
            ApplicationController.sendTrackerAppScreen(getActivity(), String.format(Constants.GA_GROUP_HOME_SCREEN_PHOTOS, groupMember.getGroupId(), groupMember.getName()));
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    /**
     * There are three outcomes: cached photos open the grid for a result, no cache with a network
     * fetches the feed, and no cache without a network shows a toast.
     */
    private void loadData(){
        if (GroupDB.getInstance().isPhotosAvailable(groupMember.getGroupId())) {
            Intent intent = new Intent(activity, PhotoGridActivity.class);
            intent.putExtra("key_group_members", groupMember);
            startActivityForResult(intent, REQUEST_GRID_ACTIVITY);
        } else if (Constants.isInternetAvailable()) {
            retrieveFeed();
        } else {
            Toast.makeText(activity, "No network connection.", Toast.LENGTH_SHORT).show();
        }
    }

    @Override
    public void onItemClick(AdapterView<?> arg0, View v, int position, long arg3) {
        // Only shows the position that was tapped; for the third item that is "Item Clicked: 2".
        Toast.makeText(activity, "Item Clicked: " + position, Toast.LENGTH_SHORT).show();
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // This is checked before the result code, so the activity is recreated whatever the grid
        // returns, cancel included.
        if (requestCode == REQUEST_GRID_ACTIVITY) {
            // Refresh the activity when returning from the photo grid
            activity.recreate();
            return;
        } else if (resultCode != Activity.RESULT_OK) {
            return;
        }
        // Request 2 is the camera capture started by initCamera; the upload runs only if that call
        // stored a file path.
        if (requestCode == 2
                && resultCode == Activity.RESULT_OK) {

            if (mCurrentPhotoPath != null) {
                try {
                    // The form carries the instance name, user id, group id, the "Photo" field and
                    // a fresh FeedSecurity token. PhotoUploader reports back to this fragment
                    // through onPhotoUpload.
                    String feedUrl = Constants.buildFeedUrl(activity, R.string.group_photos_create_feed);
                    Map<String, String> params = new HashMap<>();
                    params.put("i", getResources().getString(R.string.instanceName));
                    params.put("uid", Constants.GroupUID);
                    params.put("gid", groupMember.getGroupId());
                    params.put("Photo", "image");
                    params.put("token", FeedSecurity.getToken());
                    new PhotoUploader(activity, this,
                            1, feedUrl, params, mCurrentPhotoPath, null, "0")
                            .execute();

                } catch (Exception e) {
                    Log.e("Error", e.getMessage());
                }
            }
        } else if (requestCode == 200 // get Group key
                && resultCode == Activity.RESULT_OK) {
            // The new group code is kept only on the in-memory member.
            String key = data.getStringExtra("group_code");
            if (key != null && !key.isEmpty()) {
                groupMember.setGroupIdentifier(key);
            }
        }
    }

    @Override
    public void onPhotoUpload(String string) {
        Gson gson = new Gson();
        // The upload reply is parsed as a Group; rc 0 means success, and any other rc shows the
        // server's rm message.
        Group group = gson.fromJson(string, Group.class);
        if (group != null) {
            if (group.getRc() == 0) {
                Constants.isMessageUpdate = true;
                Constants.isPhotoUpload = true;

                // The stored unread count for the group goes up by one and is written to both the
                // member and the database, so a stored 4 becomes 5.
                int totalUnreadCount = GroupDB.getUnreadCount(groupMember.getGroupId(), 0, false) + 1;
                groupMember.setUnreadCount(totalUnreadCount);
                GroupDB.setUnreadCount(groupMember.getGroupId(), totalUnreadCount, false);
                // An approved photo triggers retrieveFeed so the new photo is pulled with the
                // stored timestamp. An unapproved one only shows the approval message.
                if (group.getIsPhotoApproved() == 1) {
                    Toast.makeText(activity, "Photo added successfully.", Toast.LENGTH_SHORT).show();
                    retrieveFeed();
                } else {
                    Toast.makeText(activity, "Thanks! Your photo has been submitted for approval.", Toast.LENGTH_SHORT).show();
                }
            } else {
                Toast.makeText(activity, group.getRm(), Toast.LENGTH_SHORT).show();
            }
        } else {
            Toast.makeText(activity, "Unable to add photo.", Toast.LENGTH_SHORT).show();
        }
        // The captured file is deleted whatever the outcome, and the path is cleared so a later
        // request 2 result cannot upload it again.
        File imgFile = new File(mCurrentPhotoPath);
        if (imgFile.exists())
            imgFile.delete();
        mCurrentPhotoPath = null;
    }

    /**
     * The "ts" parameter sends the last stored photo timestamp, so the feed returns only changes
     * since the previous fetch. The task calls onGsonReceived on this fragment when it finishes.
     */
    private void retrieveFeed() {
        progressBar.setVisibility(View.VISIBLE);
        ArrayList<NameValuePair> params = new ArrayList<NameValuePair>();
        params.add(new BasicNameValuePair("i", activity.getResources().getString(R.string.instanceName)));
        params.add(new BasicNameValuePair("uid", Constants.GroupUID));
        params.add(new BasicNameValuePair("gid", groupMember.getGroupId()));
        params.add(new BasicNameValuePair("ts", GroupDB.getInstance().getPhotoTimestamp(groupMember.getGroupId())));

        String feedURL = Constants.buildFeedUrl(getActivity(), R.string.group_photos_list_feed, params);
        photosResponse = new PhotosResponse();
        new DownloadOrRetreiveTask(getActivity(), "photos_list", null, "photos_list", feedURL, photosResponse, PhotosResponse.class, true, this).execute();
    }

    @Override
    public void onGsonReceived(Object object, int statusCode) {
        // The add-photo link is shown after every feed callback, whatever the status.
        tvAddPhoto.setVisibility(View.VISIBLE);
        // Only status 200 with a parsed object is handled; any other result just hides the
        // progress bar at the end.
        if (statusCode == 200 && object != null) {
            photosResponse = (PhotosResponse) object;

            // The response counts for events, messages, photos and members refresh the tab badges,
            // using the photos badge view id.
            TabActivity.BadgeCount badgeCount = new TabActivity.BadgeCount();
            badgeCount.eventCount = photosResponse.getEventsCount();
            badgeCount.messageCount = photosResponse.getMessagesCount();
            badgeCount.photosCount = photosResponse.getPhotosCount();
            badgeCount.membersCount = photosResponse.getMembersCount();
            TabActivity.updateBadgeCounts(activity, badgeCount, R.id.tv_photos_badge_count);

            if (photosResponse != null) {
                // The timestamp is saved before rc is checked, so the next retrieveFeed asks only
                // for newer photos even when this reply is an error.
                GroupDB.getInstance().addPhotoTimestamp(groupMember.getGroupId(), String.valueOf(photosResponse.getServer_timestamp()));
                if (photosResponse.getRc() == 0) {
                    // For an empty list, the count stored under "<gid>_pCount" is compared with
                    // what arrived. For example, stored 7 against 0 received, online and not yet
                    // retried, triggers one full fetch with "ts" set to "0". Its reply comes back
                    // into this method, and if it is still empty, isCountMismatch stops a further
                    // request.
                    if(photosResponse.getPhotos() == null || photosResponse.getPhotos().isEmpty()) {
                        layoutMediaContent.setVisibility(View.VISIBLE);
                        int photoCount = DataManager.getInstance().getInt(groupMember.getGroupId() + "_pCount", 0);
                        int receivedCount = photosResponse.getPhotos() == null ? 0 : photosResponse.getPhotos().size();
                        if(photoCount > receivedCount && !isCountMismatch
                                && Constants.isInternetAvailable()) {
                            isCountMismatch = true;
                            progressBar.setVisibility(View.VISIBLE);
                            ArrayList<NameValuePair> params = new ArrayList<NameValuePair>();
                            params.add(new BasicNameValuePair("i", getResources().getString(R.string.instanceName)));
                            params.add(new BasicNameValuePair("uid", Constants.GroupUID));
                            params.add(new BasicNameValuePair("gid", groupMember.getGroupId()));
                            params.add(new BasicNameValuePair("ts", "0"));
                            String feedURL = Constants.buildFeedUrl(getActivity(), R.string.group_photos_list_feed, params);
                            photosResponse = new PhotosResponse();
                            new DownloadOrRetreiveTask(getActivity(), "photos_list", null, "photos_list", feedURL, photosResponse, PhotosResponse.class, true, this).execute();
                        }
                    } else {
                        // After the photos are saved, the database is checked again, and the grid
                        // opens only if it now reports photos. isAdded guards the launch because
                        // the callback can arrive after the fragment has been detached.
                        GroupDB.getInstance().addPhotos(photosResponse.getPhotos());
                        if(isAdded()) {
                            if (GroupDB.getInstance().isPhotosAvailable(groupMember.getGroupId())) {
                                Intent intent = new Intent(activity, PhotoGridActivity.class);
                                intent.putExtra("key_group_members", groupMember);
                                startActivityForResult(intent, REQUEST_GRID_ACTIVITY);
                            } else {
                                layoutMediaContent.setVisibility(View.VISIBLE);
                            }
                        }
                    }
                } else {
                    // When rc is non-zero, an unapproved count of "0" shows the empty layout.
                    // Otherwise the pending-photos screen opens, unless Constants.isPhotoVisited
                    // is already set or the fragment is detached.
                    if (photosResponse.getUnApprovedPhotoCount().equalsIgnoreCase("0")) {
                        layoutMediaContent.setVisibility(View.VISIBLE);
                    } else {
                        if (isAdded() && !Constants.isPhotoVisited) {
                            Intent intent = new Intent(activity, PendingPhotosActivity.class);
                            intent.putExtra("key_group_members", groupMember);
                            startActivity(intent);
                        } else {
                            layoutMediaContent.setVisibility(View.VISIBLE);
                        }
                    }
                }
            }
        }
        // Runs at the end of every callback, so the progress bar is hidden as soon as this handler
        // returns.
        progressBar.setVisibility(View.GONE);
    }

    // UPLOAD PART

    public void selectImage() {
        // Choices are matched by their label text, so each label here must stay identical to the
        // string it is compared with below. The library picker is started without a request code,
        // so its return never reaches onActivityResult.
        final CharSequence[] items = {"Take Photo", "Choose from Library",
                "Cancel"};
        android.support.v7.app.AlertDialog.Builder builder = new AlertDialog.Builder(activity);
        builder.setTitle("Add Photo");
        builder.setItems(items, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int item) {
                if (items[item].equals("Take Photo")) {
                    initCamera();
                } else if (items[item].equals("Choose from Library")) {
                    Intent takePictureIntent = new Intent(activity, MultipleImagePickerActivity.class);
                    takePictureIntent.putExtra(Constants.KEY_UPLOAD, true);
                    takePictureIntent.putExtra("key_group_members", groupMember);
                    startActivity(takePictureIntent);
                } else if (items[item].equals("Cancel")) {
                    dialog.dismiss();
                }
            }
        });
        builder.show();
    }

    private void initCamera() {
        // If no app can handle image capture, nothing happens and no message is shown.
        Intent takePictureIntent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
        // Ensure that there's a camera activity to handle the intent
        if (takePictureIntent.resolveActivity(getActivity().getPackageManager()) != null) {
            // Create the File where the photo should go
            File photoFile = null;
            try {
                // The path is saved before the camera starts because the camera writes to the
                // EXTRA_OUTPUT URI and returns no path; request code 2 then leads to the upload in
                // onActivityResult.
                photoFile = Constants.createImageFile(getActivity());
                if (photoFile != null)
                    mCurrentPhotoPath = photoFile.getAbsolutePath();
            } catch (IOException ex) {
                // Error occurred while creating the File
                Log.e("selectImage", ex.getMessage());
            }
            // Continue only if the File was successfully created
            if (photoFile != null) {
                takePictureIntent.putExtra(MediaStore.EXTRA_OUTPUT, FileUtils.getFileUri(getActivity(), photoFile));
                startActivityForResult(takePictureIntent, 2);
            }
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String permissions[], int[] grantResults) {
        switch (requestCode) {
            // Only request 1006 is handled. The camera opens only when the first result is granted
            // and the CAMERA permission is also granted; any other request code is ignored.
            case 1006: {
                // If request is cancelled, the result arrays are empty.
                if (grantResults.length > 0
                        && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    // Open the camera once it is permitted as well
                    if (ActivityCompat.checkSelfPermission(getActivity(), Manifest.permission.CAMERA) == PackageManager.PERMISSION_GRANTED)
                        initCamera();
                }
                break;
            }
        }
    }

}
