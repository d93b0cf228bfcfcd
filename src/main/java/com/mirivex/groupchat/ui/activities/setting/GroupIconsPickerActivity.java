/*
 * Shows a grid of default images fetched from a feed and returns the chosen one to the caller,
 * with the mode taken from the "key_icon_picker" extra: 0 group icon, 1 profile icon, 2 wallpaper.
 * onCreate picks the feed and the wiring for each mode, retrieveFeed downloads the list, and
 * onGsonReceived stores it in groupImages and fills the grid. Grid taps in modes 0 and 1 finish at
 * once with the URL. Wallpaper taps and the gallery and camera buttons launch other activities,
 * whose results come back through onActivityResult. Camera captures go to a file whose path is
 * kept in mCurrentPhotoPath, so onActivityResult can crop that file and later delete it.
 */
package com.mirivex.groupchat.ui.activities.setting;

import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;
import android.support.v4.app.ActivityCompat;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.TextView;

import com.android.image.crop.Crop;
import com.mirivex.groupchat.dependency.FeedDownloader.DownloadOrRetreiveTask;
import com.mirivex.groupchat.dependency.FeedDownloader.OnGsonRetreivedListener;
import com.mirivex.groupchat.mvp.data.GroupImages;
import com.mirivex.groupchat.mvp.data.GroupMember;
import com.mirivex.groupchat.ui.activities.photo.CropActivity;
import com.mirivex.groupchat.ui.adapters.GridViewAdapter;
import com.mirivex.groupchat.utilities.Constants;
import com.mirivex.groupchat.utilities.FileUtils;
import com.talredex.Mirivex.ApplicationController.ApplicationController;
import com.talredex.Mirivex.Common.Activity.BaseFrameActivity;
import com.talredex.Mirivex.R;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

public class GroupIconsPickerActivity extends BaseFrameActivity implements
        OnGsonRetreivedListener, View.OnClickListener {
    /**
     * Request code for every CropActivity launch; its result is handled in the PICK_WALLPAPER case
     * of onActivityResult, which passes the returned intent back to the caller.
     */
    private final int PICK_WALLPAPER = 501;
    /**
     * Null until the first successful feed response, so grid taps and the wallpaper result either
     * check for it or catch the failure.
     */
    private GroupImages groupImages;
    private GroupMember groupMember;
    /**
     * Absolute path of the latest camera capture file; createImageFile sets it, and it is cleared
     * once the file is removed after cropping.
     */
    private String mCurrentPhotoPath;
    private GridView gridView;
    private GridViewAdapter gridAdapter;
    private TextView tvGallery;
    private TextView tvCamera;
    // 0 = group icon, 1 = profile icon, 2 = wallpaper
    private int imagePickerType = 0;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentPane(R.layout.groupchat_group_settings_icon_picker);
        // A missing extra falls back to 0, the group icon mode; a value outside 0 to 2 gets no
        // title, a four-column grid and the group icon feed.
        imagePickerType = getIntent()
                .getIntExtra("key_icon_picker", 0);
        groupMember = getIntent().getParcelableExtra("key_group_members");
        gridView = (GridView) findViewById(R.id.gridView);
        tvGallery = (TextView) findViewById(R.id.tv_gallery);
        tvCamera = (TextView) findViewById(R.id.tv_camera);
        // In modes 0 and 1 the tapped URL is returned directly. In mode 2 it goes through
        // CropActivity together with its grid position, so the wallpaper result can look the URL
        // up again.
        gridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            public void onItemClick(AdapterView<?> parent, View v,
                                    int position, long id) {
                Uri imageUri = null;
                try {
                    // Throws when the feed has not arrived yet, which leaves imageUri null so the
                    // tap is ignored.
                    imageUri = Uri.parse(groupImages.getResult().get(position));
                } catch (Exception e) {
                    e.printStackTrace();
                }
                if (imageUri != null) {
                    if (imagePickerType == 2) {
                        Intent intent = new Intent(context, CropActivity.class);
                        intent.putExtra("position", position);
                        intent.putExtra("camera", false);
                        intent.putExtra("image_uri", imageUri.toString());
                        startActivityForResult(intent, PICK_WALLPAPER);
                    } else {
                        Intent intent = new Intent();
                        intent.putExtra("url", groupImages.getResult().get(
                                position));
                        // In profile mode index 0 is the "USER_NAME" entry that onGsonReceived
                        // puts first, so tapping it reports deleted as true; every other tap
                        // reports false.
                        intent.putExtra(
                                "deleted",
                                position == 0
                                        && imagePickerType == 1);
                        intent.setData(imageUri);
                        setResult(RESULT_OK, intent);
                        finish();
                    }
                }
            }
        });
        // Runs before the setup for each mode below, but it only reads imagePickerType, which is
        // already set.
        retrieveFeed();
        ApplicationController.sendTrackerAppScreen(this, getClass().getSimpleName());
        if (imagePickerType == 0) {
            setActivityTitle("Group Settings");
        } else if (imagePickerType == 1) {
            setActivityTitle("Profile/Settings");
        } else if (imagePickerType == 2) {
            setActivityTitle("Wallpaper");
            gridView.setNumColumns(2);
            tvGallery.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Intent intent = new Intent(context, CropActivity.class);
                    intent.putExtra("camera", false);
                    startActivityForResult(intent, PICK_WALLPAPER);
                }
            });
            tvCamera.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Intent intent = new Intent(context, CropActivity.class);
                    intent.putExtra("camera", true);
                    startActivityForResult(intent, PICK_WALLPAPER);
                }
            });
            // Returning here keeps wallpaper mode on two columns with its own button listeners;
            // other modes fall through to four columns and onClick.
            return;
        }
        gridView.setNumColumns(4);
        tvGallery.setOnClickListener(this);
        tvCamera.setOnClickListener(this);
    }

    /**
     * Shows the progress bar and downloads the image list for the current mode; the default URL
     * keeps the group icon feed for unknown mode values. The result is delivered to
     * onGsonReceived, which hides the bar again.
     */
    private void retrieveFeed() {
        progressBar.setVisibility(View.VISIBLE);
        String FEED_GROUP_ICONS = Constants.buildFeedUrl(context,
                R.string.group_default_icons);
        if (imagePickerType == 0) {
            FEED_GROUP_ICONS = Constants.buildFeedUrl(context,
                    R.string.group_default_icons);
        } else if (imagePickerType == 1) {
            FEED_GROUP_ICONS = Constants.buildFeedUrl(context,
                    R.string.group_profile_default_icons);
        } else if (imagePickerType == 2) {
            FEED_GROUP_ICONS = Constants.buildFeedUrl(context,
                    R.string.group_wallpaper_default_images_feed);
        }
        // Passes this activity as the listener; groupImages is handed over as it stands, which is
        // null on the first load.
        new DownloadOrRetreiveTask(this, "group_icons_ist", null,
                "group_icons_ist", FEED_GROUP_ICONS, groupImages,
                GroupImages.class, true, this).execute();
    }

    @Override
    public void onGsonReceived(Object mObject, int responseCode) {
        progressBar.setVisibility(View.GONE);
        // A non-200 code or a null object leaves the grid empty and groupImages unchanged.
        if (responseCode == 200 && mObject != null) {
            // Profile mode builds a new list with "USER_NAME" first, so feed image i ends up at
            // grid position i + 1; for example, a feed of three URLs gives a grid of four entries.
            if (imagePickerType == 1) {
                groupImages = new GroupImages();
                List<String> resultList = new ArrayList<>();
                resultList.add("USER_NAME");
                resultList.addAll(((GroupImages) mObject).getResult());
                groupImages.setResult(resultList);
            } else {
                groupImages = (GroupImages) mObject;
            }
            // The adapter is only set for a non-empty list, so an empty feed leaves any earlier
            // adapter in place.
            if (groupImages != null && groupImages.getResult() != null
                    && !groupImages.getResult().isEmpty()) {
                if (imagePickerType == 2) {
                    gridAdapter = new GridViewAdapter(this,
                            groupImages.getResult(), true);
                } else {
                    gridAdapter = new GridViewAdapter(this, groupImages
                            .getResult());
                }
                gridView.setAdapter(gridAdapter);
            }

        }
    }

    /**
     * Handles the two buttons for every mode except wallpaper. Gallery opens the crop library's
     * picker (Crop.REQUEST_PICK) and camera goes through initCamera; both results arrive in
     * onActivityResult.
     */
    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.tv_gallery) {
            if (imagePickerType == 2) {
                Crop.pickImage(this);
            } else {
                Crop.pickImage(this);
            }
        } else if (v.getId() == R.id.tv_camera) {
            initCamera();
        }
    }

    /**
     * Starts the camera only when some activity can handle ACTION_IMAGE_CAPTURE and the output
     * file could be created. The camera writes into that file through EXTRA_OUTPUT, so the result
     * intent is not needed to find the photo.
     */
    private void initCamera() {
        Intent takePictureIntent = new Intent(
                MediaStore.ACTION_IMAGE_CAPTURE);
        if (takePictureIntent
                .resolveActivity(getPackageManager()) != null) {
            File photoFile = null;
            try {
                // The passed member's group id names the file when present, otherwise
                // Constants.GroupUID does; in group icon mode createImageFile replaces it with
                // Constants.GroupUID anyway.
                if (groupMember != null
                        && !TextUtils.isEmpty(groupMember
                        .getGroupId()))
                    photoFile = createImageFile(groupMember
                            .getGroupId());
                else {
                    photoFile = createImageFile(Constants.GroupUID);
                }
            } catch (IOException ex) {
            }
            // Continue only if the File was successfully created
            if (photoFile != null) {
                takePictureIntent.putExtra(
                        MediaStore.EXTRA_OUTPUT,
                        FileUtils.getFileUri(this, photoFile));
                // request code 2: camera capture
                startActivityForResult(takePictureIntent, 2);
            }
        }
    }

    /**
     * For request 1006, retries the camera only when the first permission in the result was
     * granted and the camera permission is now held.
     */
    @Override
    public void onRequestPermissionsResult(int requestCode, String permissions[], int[] grantResults) {
        switch (requestCode) {
            case 1006: {
                if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    if (ActivityCompat.checkSelfPermission(this, android.Manifest.permission.CAMERA) == PackageManager.PERMISSION_GRANTED) {
                        initCamera();
                    }
                }
            }
            default:
                break;

        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent result) {
        super.onActivityResult(requestCode, resultCode, result);
        // Cancelled or failed results are dropped for every request code, so none of the cleanup
        // below runs for them.
        if (resultCode != RESULT_OK)
            return;
        Uri source = null;
        switch (requestCode) {
            case 2:// camera capture
            case Crop.REQUEST_PICK:
                try {
                    // A camera result is read from mCurrentPhotoPath because the capture was
                    // written to that file; a gallery pick supplies its URI in the result data.
                    if (requestCode == 2 && mCurrentPhotoPath != null)
                        source = FileUtils.getFileUri(this,
                                new File(mCurrentPhotoPath));
                    else if (result != null)
                        source = result.getData();

                    if (source != null) {
                        // Every crop writes to the same cropped.jpg in the cache dir, replacing
                        // the previous one; the crop result then comes back as Crop.REQUEST_CROP.
                        Uri destination = FileUtils.getFileUri(this,
                                new File(getCacheDir(), "cropped.jpg"));
                        if (imagePickerType == 2) {
                            Crop.of(source, destination).asSquare().start(this);
                        } else {
                            Crop.of(source, destination).asSquare()
                                    .start(this);
                        }
                    }
                } catch (Exception ex) {
                    try {
                        // The snackbar is shown only if the logging call itself throws; otherwise
                        // the error is just logged.
                        Log.e("Error", ex.getMessage());
                    } catch (Exception e) {
                        e.printStackTrace();
                        showSnackBar("Something went wrong, please try later.");
                    }
                }
                break;
            case Crop.REQUEST_CROP:
                try {
                    // Returns the cropped image to the caller as the result data. A null output
                    // does not finish the activity, and in both cases the code continues into the
                    // photo cleanup below.
                    Uri uri = Crop.getOutput(result);
                    if (uri != null) {
                        Intent intent = new Intent();
                        intent.setData(uri);
                        setResult(RESULT_OK, intent);
                        finish();
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                    showSnackBar("Something went wrong, please try later.");
                    return;
                }
                // fall through to remove the captured photo
            case 404:// remove the captured photo
                try {
                    // Only camera captures set mCurrentPhotoPath, so gallery picks skip this step;
                    // resetting it to null keeps a later crop from deleting or reusing an old
                    // path.
                    if (mCurrentPhotoPath != null) {
                        File file = new File(mCurrentPhotoPath);
                        if (file.exists())
                            file.delete();
                        mCurrentPhotoPath = null;
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                    showSnackBar("Something went wrong, please try later.");
                }
                break;
            case PICK_WALLPAPER:// wallpaper crop
                try {
                    if (result != null) {
                        // A returned position of 0 or more is mapped back to its feed URL and
                        // added as "url"; the -1 default, used when no position comes back,
                        // returns the result without a URL.
                        int position = result.getIntExtra("position", -1);
                        if (groupImages != null && groupImages.getResult() != null && !groupImages.getResult().isEmpty() && position >= 0)
                            result.putExtra("url", groupImages.getResult().get(position));
                        setResult(RESULT_OK, result);
                        finish();
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                    showSnackBar("Something went wrong, please try later.");
                }
                break;
            default:
                break;
        }
    }

    /**
     * Creates an empty file in the external cache dir named after the id plus "_profile.jpg", for
     * example "g7_profile.jpg" for id "g7". Any earlier file of that name is deleted first, so
     * each capture starts fresh. The path is stored in mCurrentPhotoPath for onActivityResult.
     */
    private File createImageFile(String groupId) throws IOException {
        // Group icon mode uses Constants.GroupUID whatever id was passed.
        if (imagePickerType == 0)
            groupId = Constants.GroupUID;
        File storageDir = new File(getExternalCacheDir(), groupId + "_profile.jpg");
        if (storageDir.exists())
            storageDir.delete();
        storageDir.createNewFile();
        mCurrentPhotoPath = storageDir.getAbsolutePath();
        Log.i(getClass().getSimpleName(), "captured image path is :"
                + mCurrentPhotoPath);
        return storageDir;
    }
}
