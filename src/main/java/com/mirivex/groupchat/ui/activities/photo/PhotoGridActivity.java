/*
 * Shows one group's photos in a two-column staggered grid, always drawn from the local GroupDB
 * photo store, which network fetches fill. retrieveFeed asks the server only for changes since a
 * per-group stored server timestamp, and onGsonReceived saves the new timestamp and stores the
 * photos. It then calls setView, which reads the whole list back from the database. A background
 * service reports the unapproved count and a server photo count through a ResultReceiver; if that
 * count exceeds the local rows, setView refetches once from timestamp zero. The plus button takes
 * or picks photos, and camera shots are uploaded from here. Leaders also see a banner leading to
 * pending-photo review.
 */
package com.mirivex.groupchat.ui.activities.photo;

import android.Manifest;
import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageManager;
import android.media.Ringtone;
import android.media.RingtoneManager;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.ResultReceiver;
import android.provider.MediaStore;
import android.support.v4.app.ActivityCompat;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.StaggeredGridLayoutManager;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageButton;
import android.widget.LinearLayout;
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
import com.mirivex.groupchat.mvp.data.Photos;
import com.mirivex.groupchat.mvp.data.PhotosResponse;
import com.mirivex.groupchat.mvp.database.GroupDB;
import com.mirivex.groupchat.security.FeedSecurity;
import com.mirivex.groupchat.services.BackgroundUpdateIntentService;
import com.mirivex.groupchat.ui.activities.TabActivity;
import com.mirivex.groupchat.ui.adapters.PhotosAdapter;
import com.mirivex.groupchat.ui.custom.RecycleViewItemClickListener;
import com.mirivex.groupchat.utilities.Constants;
import com.mirivex.groupchat.utilities.FileUtils;
import com.talredex.Mirivex.ApplicationController.ApplicationController;
import com.talredex.Mirivex.Common.Activity.BaseFrameActivity;
import com.talredex.Mirivex.FeedDownloader.BasicNameValuePair;
import com.talredex.Mirivex.FeedDownloader.NameValuePair;
import com.talredex.Mirivex.R;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

public class PhotoGridActivity extends BaseFrameActivity implements AdapterView.OnItemClickListener,
        OnGsonRetreivedListener, View.OnClickListener, OnPhotoUploadListener {

    private RecyclerView recyclerView;
    /**
     * Rebuilt from scratch each time the grid is shown; the swipe refresh nulls it so the grid
     * empties until the next setView.
     */
    private PhotosAdapter adapter = null;
    /**
     * Absolute path of the file the camera app writes into. Set in initCamera, read when request
     * code 2 returns, and reset to null once onPhotoUpload has handled the file.
     */
    private String mCurrentPhotoPath = null;
    private PhotosResponse photosResponse;
    /**
     * Last list shown. Taps hand this list and the tapped index to the pager, so it must match
     * what the adapter displays.
     */
    private ArrayList<Photos> photoList;

    private ImageButton commonTopbarLeftarrow;
    private SwipeRefreshLayout mSwipeRefreshLayout;
    /**
     * 0 shows the base progress bar, 1 shows the swipe spinner. hideProgress puts it back to 0, so
     * only the fetch started by a swipe uses the spinner.
     */
    private int progressType = 0;
    public static final String SAVED_DATA_KEY = "SAVED_DATA";
    /**
     * Filled by the feed response or the background service. The banner shows it only for Leaders
     * and only when above zero.
     */
    private int unApprovedCount = 0;
    private LinearLayout layoutPhotoApproval, layoutPhotoListContent;
    private TextView tvUnApprovedCount, tvReview;
    private BackgroundUpdateResultReceiver mResultReceiver;
    private GroupMember groupMember;

    /**
     * Registered in onResume and unregistered in onPause, so it acts only while this screen is in
     * front. Messages for other groups are ignored; the gid match is case-insensitive.
     */
    BroadcastReceiver receiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            String gId = intent.getStringExtra("gid");
            if (groupMember != null && gId != null && gId.equalsIgnoreCase(groupMember.getGroupIdentifier())) {
                // A ringtone failure is caught here so that the refetch below still runs.
                try {
                    Uri notification = RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION);
                    Ringtone r = RingtoneManager.getRingtone(PhotoGridActivity.this, notification);
                    r.play();
                } catch (Exception e) {
                    e.printStackTrace();
                }
                retrieveFeed();
            }
        }
    };


    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentPane(R.layout.groupchat_photo_list);
        mResultReceiver = new BackgroundUpdateResultReceiver(new Handler());
        groupMember = getIntent().getExtras().getParcelable("key_group_members");
        layoutPhotoListContent = (LinearLayout) findViewById(R.id.layout_photo_list_content);
        layoutPhotoApproval = (LinearLayout) findViewById(R.id.layout_photo_approval);
        tvUnApprovedCount = (TextView) findViewById(R.id.tv_unapproved_count);
        tvReview = (TextView) findViewById(R.id.tv_review);
        recyclerView = (RecyclerView) findViewById(R.id.recycler_view);
        recyclerView.setHasFixedSize(true);

        commonTopbarLeftarrow = (ImageButton) findViewById(R.id.common_topbar_leftarrow);
        commonTopbarLeftarrow.setOnClickListener(this);

        // The position is used as an index into photoList, which is passed whole to the pager
        // together with that index.
        recyclerView.addOnItemTouchListener(new RecycleViewItemClickListener(this, new RecycleViewItemClickListener.OnItemClickListener() {
            @Override
            public void onItemClick(View childView, int position) {
                Intent atIntent = new Intent(context, PhotoViewPagerActivity.class);
                atIntent.putExtra("isDeleteEnabled",true);
                atIntent.putExtra("key_group_members", groupMember);
                atIntent.putExtra("id", groupMember.getGroupId().toString());
                atIntent.putExtra("position", position);
                atIntent.putParcelableArrayListExtra("key_photo_list", photoList);
                startActivity(atIntent);
            }
        }));



        // forwardButton, shareButton and progressBar come from the base activity; the forward
        // button becomes the add-photo button here.
        forwardButton.setImageDrawable(getResources().getDrawable(R.drawable.plussymbol));
        forwardButton.setVisibility(View.VISIBLE);
        shareButton.setVisibility(View.GONE);

        mSwipeRefreshLayout = (SwipeRefreshLayout) findViewById(R.id.layout_swipe_refresh);
        mSwipeRefreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                //start refreshing
                progressType = 1;
                adapter = null;
                recyclerView.setAdapter(null);
                retrieveFeed();
            }
        });



        // A pending state of 1 is moved on to 2 upon entering this screen.
        if (ApplicationController.rateDialogStatus == 1) {
            ApplicationController.rateDialogStatus = 2;
        }
        ApplicationController.sendTrackerAppScreen(PhotoGridActivity.this,"Image Grid");

        // When online, a fetch starts here. If photos are already cached they are also drawn at
        // once, and the background service starts with update type 5, the only type
        // onReceiveResult acts on. Without cached photos the grid waits for onGsonReceived.
        loadData();

        if(GroupDB.getInstance().isPhotosAvailable(groupMember.getGroupId())) {
            hideProgress();
            setView();
            startBackgroundUpdateService(5);
        }

    }

    private void loadData() {
        // Offline this does nothing, unlike retrieveFeed, which then falls back to cached photos
        // or exits.
        if (Constants.isInternetAvailable()){
            retrieveFeed();
        }
    }

    @Override
    protected void onForwardButtonPressed(View view) {
        super.onForwardButtonPressed(view);
        selectImage();
    }

    @Override
    public void onResume() {
        super.onResume();

        setActivityTitle("Photos");

        // A per-group counter that starts from -1 and stops at 1. With no value it stores 0; the
        // next visit stores 1; after that count becomes 2 and is no longer written.
        int count = DataManager.getInstance().getInt(groupMember.getGroupId(), -1);
        count++;
        if(count < 2){
            DataManager.getInstance().setInt(groupMember.getGroupId(), count);
        }


        IntentFilter filter = new IntentFilter();
        filter.addAction("message_received");
        registerReceiver(receiver, filter);
        // Records which group's screen is open, keyed by the same identifier the receiver matches.
        ApplicationController.messageListGroupId = groupMember.getGroupIdentifier();

        // The flag requests a reload on return. onGsonReceived clears it only after photos have
        // been stored.
        if (Constants.isPhotoUpdate){
            loadData();
        }


    }

    @Override
    protected void onPause() {
        super.onPause();
        // Pairs with the registerReceiver call in onResume.
        unregisterReceiver(receiver);

        if(mSwipeRefreshLayout != null) {
            mSwipeRefreshLayout.setRefreshing(false);
            mSwipeRefreshLayout.destroyDrawingCache();
            mSwipeRefreshLayout.clearAnimation();
        }
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        GroupDB.getInstance().updateAllPhotos();
        exitActivity();
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.tv_review) {
            Intent intent = new Intent(context, PendingPhotosActivity.class);
            intent.putExtra("key_group_members", groupMember);
            startActivity(intent);

        } else if (v.getId() == R.id.common_topbar_leftarrow) {
            GroupDB.getInstance().updateAllPhotos();
            exitActivity();
        }
    }


    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position,
                            long id) {
        Toast.makeText(context, "Item Clicked: " + position, Toast.LENGTH_SHORT).show();
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        if (resultCode != Activity.RESULT_OK)
            return;

        if (requestCode == 2) {
            // Capture Image from camera

            if (mCurrentPhotoPath != null) {
                try {
                    String url = Constants.buildFeedUrl((Context) context,
                            R.string.group_photos_create_feed);

                    // Form fields for the create request; the token comes from FeedSecurity at
                    // call time.
                    Map<String, String> params = new HashMap<>();
                    params.put("i", getResources().getString(R.string.instanceName));
                    params.put("uid", Constants.GroupUID);
                    params.put("gid", groupMember.getGroupId());
                    params.put("Photo", "image");
                    params.put("token", FeedSecurity.getToken());


                    // This activity is passed as the listener, so the server's raw reply arrives
                    // in onPhotoUpload.
                    PhotoUploader photoUploader = new PhotoUploader(this, this, 1,
                            url, params, mCurrentPhotoPath, null, "0");

                    photoUploader.execute();
                } catch (Exception e) {
                    Log.e("Error", e.getMessage());
                }
            }

        } else {

            loadData();

        }

    }

    @Override
    public void onPhotoUpload(String result) {

        Group createdPhoto = new Gson().fromJson(result, Group.class);

        if (createdPhoto != null) {
            if (createdPhoto.getRc() == 0) {
                Constants.isMessageUpdate = true;
                Constants.isPhotoUpload = true;
                int unReadReceipts = GroupDB.getUnreadCount(groupMember.getGroupId(), 0, false) + 1;
                groupMember.setUnreadCount(unReadReceipts);
                GroupDB.setUnreadCount(groupMember.getGroupId(), unReadReceipts, false);

                if(createdPhoto.getIsPhotoApproved() == 1) {
                    Toast.makeText(context, "Photo added successfully.", Toast.LENGTH_SHORT).show();
                }else{
                    Toast.makeText(context, "Thanks! Your photo has been submitted for approval.", Toast.LENGTH_SHORT).show();
                }

                // Reloads so the new photo, if approved, reaches the local store and the grid.
                loadData();

            } else {
                Toast.makeText(context, createdPhoto.getRm(),
                        Toast.LENGTH_SHORT).show();
            }
        } else {
            Toast.makeText(context, "Unable to add photo.",
                    Toast.LENGTH_SHORT).show();
        }
        // The captured file is removed whatever the upload result was, and the path is cleared so
        // a later camera shot starts fresh.
        File photoFile = new File(mCurrentPhotoPath);
        if (photoFile.exists()) {
            photoFile.delete();
        }
        mCurrentPhotoPath = null;

    }

    /**
     * Online, requests photos newer than the stored "ts" for this group, which is "0" until a
     * fetch has succeeded. The reply is delivered to onGsonReceived. Offline, it shows cached
     * photos the same way setView does but without the count check; with none cached it toasts and
     * exits through exitActivity.
     */
    private void retrieveFeed() {
        if (Constants.isInternetAvailable()) {
            showProgress();

            ArrayList<NameValuePair> params = new ArrayList<NameValuePair>();
            params.add(new BasicNameValuePair("i", getResources().getString(
                    R.string.instanceName)));
            params.add(new BasicNameValuePair("uid", Constants.GroupUID));
            params.add(new BasicNameValuePair("gid", groupMember.getGroupId()));


            params.add(new BasicNameValuePair("ts", DataManager.getInstance().getString("key_photos_server_timestamp-" + groupMember.getGroupId(),"0")));

            String url = Constants.buildFeedUrl((Context) context,
                    R.string.group_photos_list_feed, params);

            // A fresh response object is passed to the task as its parse target each time.
            photosResponse = new PhotosResponse();
            new DownloadOrRetreiveTask(context, "photos_list", null,
                    "photos_list", url, photosResponse,
                    PhotosResponse.class, true, this)
                    .execute();
        } else {

            Toast.makeText(this, "No network connection.", Toast.LENGTH_SHORT).show();

            if(GroupDB.getInstance().isPhotosAvailable(groupMember.getGroupId())){
                photoList = GroupDB.getInstance().getPhotos(groupMember.getGroupId());
                if(photoList !=null && !photoList.isEmpty()){
                    Constants.isPhotoUpdate = false;
                    layoutPhotoListContent.setVisibility(View.VISIBLE);
                    recyclerView.setLayoutManager(new StaggeredGridLayoutManager(
                            2, StaggeredGridLayoutManager.VERTICAL));

                    adapter = new PhotosAdapter(photoList);
                    recyclerView.setAdapter(adapter);
                    adapter.notifyDataSetChanged();

                    // With an empty role label, the banner's visibility is left as it was.
                    if (!TextUtils.isEmpty(groupMember.getRoleLabel())) {
                        if (groupMember.getRoleLabel().equalsIgnoreCase("Leader")) {
                            if (unApprovedCount > 0) {
                                tvUnApprovedCount.setText(String.valueOf(unApprovedCount));
                                layoutPhotoApproval.setVisibility(View.VISIBLE);
                                tvReview.setOnClickListener(this);
                            } else {
                                layoutPhotoApproval.setVisibility(View.GONE);
                            }
                        } else {
                            layoutPhotoApproval.setVisibility(View.GONE);
                        }
                    }

                }else{
                    Toast.makeText(this, "No photos found.", Toast.LENGTH_SHORT).show();
                    exitActivity();
                }
            }else{
                Toast.makeText(this, "No photos found.", Toast.LENGTH_SHORT).show();
                exitActivity();
            }


        }
    }

    /**
     * Sends the group back with fragment index 0 as the result, then closes this screen.
     */
    private void exitActivity(){
        Intent i = new Intent();
        i.putExtra("key_group_members", groupMember);
        i.putExtra("key_fragment", 0);
        i.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        setResult(Activity.RESULT_OK, i);
        finish();
    }

    @Override
    public void onGsonReceived(Object gsonObj, int statusCode) {

        hideProgress();

        if (statusCode == 200) {

            photosResponse = (PhotosResponse) gsonObj;

            if (photosResponse != null && photosResponse.getRc() == 0) {

               // The timestamp is saved as soon as rc is 0, even when the reply has no photos, so
               // the next fetch starts from this point.
               DataManager.getInstance().setString("key_photos_server_timestamp-" + groupMember.getGroupId(),
                        String.valueOf(photosResponse.getServer_timestamp()));

                if (!TextUtils.isEmpty(photosResponse.getUnApprovedPhotoCount()))
                    unApprovedCount = Integer.parseInt(photosResponse.getUnApprovedPhotoCount());

                // Only a non-empty list is stored; an empty reply leaves the database and the
                // isPhotoUpdate flag as they were.
                if(photosResponse.getPhotos() !=null && !photosResponse.getPhotos().isEmpty()){
                    photoList = photosResponse.getPhotos();

                    if(photoList != null && !photoList.isEmpty()) {
                        GroupDB.getInstance().addPhotos(photoList);
                        Constants.isPhotoUpdate = false;
                    }

                }

            }
        }

        setView();
    }


    private void setView() {
       // Reads the merged list from the database, not from the last response, so incremental
       // fetches add up to the full set.
       photoList = GroupDB.getInstance().getPhotos(groupMember.getGroupId());

        if(photoList !=null && !photoList.isEmpty()){

            layoutPhotoListContent.setVisibility(View.VISIBLE);
            recyclerView.setLayoutManager(new StaggeredGridLayoutManager(
                    2, StaggeredGridLayoutManager.VERTICAL));

            adapter = new PhotosAdapter(photoList);
            recyclerView.setAdapter(adapter);
            adapter.notifyDataSetChanged();

            // Same banner rule as in retrieveFeed: only a Leader with a positive unapproved count
            // sees the review entry.
            if (!TextUtils.isEmpty(groupMember.getRoleLabel())) {
                if (groupMember.getRoleLabel().equalsIgnoreCase("Leader")) {
                    if (unApprovedCount > 0) {
                        tvUnApprovedCount.setText(String.valueOf(unApprovedCount));
                        layoutPhotoApproval.setVisibility(View.VISIBLE);
                        tvReview.setOnClickListener(this);
                    } else {
                        layoutPhotoApproval.setVisibility(View.GONE);
                    }
                } else {
                    layoutPhotoApproval.setVisibility(View.GONE);
                }
            }


            // The server reports more photos than are stored locally: reload the full list once
            if (DataManager.getInstance().getInt(groupMember.getGroupId() + "_pCount", 0) > photoList.size() && !isCountMismatch) {
                // Example: the service stored 30 for "_pCount" but 25 rows are local. The full
                // list is then requested once. isCountMismatch is set first, so setView running
                // again after that reply cannot start another reload during this activity's life.
                if (Constants.isInternetAvailable()) {
                    isCountMismatch = true;
                    showProgress();

                    ArrayList<NameValuePair> params = new ArrayList<NameValuePair>();
                    params.add(new BasicNameValuePair("i", getResources().getString(
                            R.string.instanceName)));
                    params.add(new BasicNameValuePair("uid", Constants.GroupUID));
                    params.add(new BasicNameValuePair("gid", groupMember.getGroupId()));


                    // Timestamp "0" replaces the stored one to ask for the whole list.
                    // onGsonReceived then overwrites the stored timestamp as usual.
                    params.add(new BasicNameValuePair("ts", "0"));

                    String url = Constants.buildFeedUrl((Context) context,
                            R.string.group_photos_list_feed, params);

                    photosResponse = new PhotosResponse();
                    new DownloadOrRetreiveTask(context, "photos_list", null,
                            "photos_list", url, photosResponse,
                            PhotosResponse.class, true, this)
                            .execute();

                }
            }



        }else{
            // With nothing to show, the user is sent to TabActivity, with earlier copies cleared
            // from the stack, and this screen closes.
            Toast.makeText(this, "No photos found.", Toast.LENGTH_SHORT).show();


            Intent i = new Intent(context, TabActivity.class);
            i.putExtra("key_group_members", groupMember);
            i.putExtra("key_fragment", 0);
            i.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
            startActivity(i);
            finish();
        }
    }

    /**
     * Items are matched by their label text, so a change to a label in the array must also be made
     * in the comparisons below.
     */
    public void selectImage() {
        try {
            final CharSequence[] items = {"Take Photo",
                    "Choose from Library", "Cancel"};

            android.support.v7.app.AlertDialog.Builder builder = new android.support.v7.app.AlertDialog.Builder(
                    this);
            builder.setTitle("Add Photo");
            builder.setItems(items, new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int item) {

                    if (items[item].equals("Take Photo")) {
                        initCamera();

                    } else if (items[item].equals("Choose from Library")) {

                        Intent intent = new Intent(PhotoGridActivity.this,
                                MultipleImagePickerActivity.class);
                        intent.putExtra(Constants.KEY_UPLOAD, true);
                        intent.putExtra("key_group_members",
                                groupMember);
                        intent.putExtra("fromPhotoGrid", true);

                        // Request code 0 makes onActivityResult reload the feed when the picker
                        // returns OK.
                        startActivityForResult(intent, 0);

                    } else if (items[item].equals("Cancel")) {
                        dialog.dismiss();
                    }
                }
            });
            builder.show();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Runs only if some app can handle the capture intent. The target file is created and its path
     * stored before launch, and the URI from FileUtils is passed as EXTRA_OUTPUT. If the file
     * cannot be created, the camera is not started. Code 2 routes the result to the upload branch.
     */
    private void initCamera() {
        Intent takePictureIntent = new Intent(
                MediaStore.ACTION_IMAGE_CAPTURE);
        if (takePictureIntent.resolveActivity(getPackageManager()) != null) {
            // Create the File where the photo should go
            File photoFile = null;
            try {
                photoFile = Constants.createImageFile(this);
                if (photoFile != null)
                    mCurrentPhotoPath = photoFile.getAbsolutePath();

            } catch (IOException ex) {
                // Error occurred while creating the File
                Log.e("selectImage", ex.getMessage());
            }
            // Continue only if the File was successfully created
            if (photoFile != null) {
                takePictureIntent.putExtra(MediaStore.EXTRA_OUTPUT,
                        FileUtils.getFileUri(this, photoFile));
                startActivityForResult(takePictureIntent, 2);
            }
        }
    }

	@Override
	public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
		if(requestCode != 1006)
			return;

		if(grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED
				&& ActivityCompat.checkSelfPermission(this, Manifest.permission.CAMERA) == PackageManager.PERMISSION_GRANTED) {
			initCamera();
		}
	}

    /**
     * Set on the first full reload in setView and never reset here, so that reload runs at most
     * once per activity instance.
     */
    private boolean isCountMismatch = false;

    private void showProgress(){
        if(progressType == 0) {
            progressBar.setVisibility(View.VISIBLE);
        }else{
            mSwipeRefreshLayout.setRefreshing(true);
        }
    }

    /**
     * Resetting progressType here means the next fetch shows the bar unless another swipe sets it
     * again.
     */
    private void hideProgress(){
        if(progressType == 0) {
            progressBar.setVisibility(View.GONE);
        }else{
            progressType = 0;
            mSwipeRefreshLayout.setRefreshing(false);
        }
    }

    /**
     * Passes the ResultReceiver so the service can report back; update type 5 is the value
     * onReceiveResult checks for.
     */
    private void startBackgroundUpdateService(int updateType){
        try {
            Intent intent = new Intent(this, BackgroundUpdateIntentService.class);
            intent.putExtra("key_update_type", updateType);
            intent.putExtra("com.talredex.Mirivex.RECEIVER", mResultReceiver);
            intent.putExtra("key_group_members", groupMember);
            startService(intent);
        }catch (Exception e){
            e.printStackTrace();
        }
    }

    /**
     * Built in onCreate with a Handler on the main thread, so onReceiveResult runs there and can
     * update views directly.
     */
    class BackgroundUpdateResultReceiver extends ResultReceiver {

        public BackgroundUpdateResultReceiver(Handler handler) {
            super(handler);
        }

        @Override
        protected void onReceiveResult(int resultCode, Bundle resultData) {
            // Result code 0 with update type 5 is the only case handled. A missing
            // unapproved_count becomes 0, which hides the banner. "pCount" is stored only when
            // present, and setView then uses it for the mismatch check.
            if (resultCode == 0) {

                int updateType = resultData.getInt("key_update_type", -1);

                if(updateType == 5){
                    unApprovedCount = resultData.getInt("unapproved_count", 0);

                    if(resultData.containsKey("pCount")) {
                        DataManager.getInstance().setInt(groupMember.getGroupId() + "_pCount", resultData.getInt("pCount"));
                    }

                    setView();
                }


            }
        }

    }

}
