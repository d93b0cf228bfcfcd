/*
 * Routes a picture request down one of three paths chosen in onCreate. A preset is returned at
 * once. The camera path first reserves a file and keeps its path through the saved state.
 * onActivityResult later turns that path, or the gallery's Uri, into the source of a crop, and the
 * crop's output becomes the result. A non-OK result from any step finishes the activity without
 * setting a result.
 */
package com.mirivex.groupchat.ui.activities.photo;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;

import com.android.image.crop.Crop;
import com.mirivex.groupchat.utilities.Constants;
import com.mirivex.groupchat.utilities.FileUtils;

import java.io.File;
import java.io.IOException;

/**
 * Gets a wallpaper picture: a preset ("image_uri", returned with its "position"), a photo from the camera
 * ("camera") or one from the gallery; camera and gallery pictures are cropped. The picture comes back as the
 * result's data Uri.
 */
public class CropActivity extends Activity {

    /**
     * Request code for the camera capture, checked in onActivityResult next to Crop.REQUEST_PICK
     * and Crop.REQUEST_CROP.
     */
    private static final int REQUEST_CAMERA = 2;

    /**
     * Absolute path of the file the camera writes into. It is set before the capture starts and
     * read when the capture's result arrives, so it must survive the activity being recreated in
     * between.
     */
    private String mCurrentPhotoPath;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // On recreation only the path is restored and nothing is started again, because the
        // camera, picker or crop started earlier will still deliver to onActivityResult.
        if (savedInstanceState != null) {
            mCurrentPhotoPath = savedInstanceState.getString("current_photo_path");
            return;
        }
        Intent intent = getIntent();
        String imageUri = intent.getStringExtra("image_uri");
        if (imageUri != null) {
            Intent result = new Intent();
            result.setData(Uri.parse(imageUri));
            // The caller's "position" is echoed back unchanged, or -1 when the caller gave none.
            result.putExtra("position", intent.getIntExtra("position", -1));
            setResult(RESULT_OK, result);
            finish();
        } else if (intent.getBooleanExtra("camera", false)) {
            try {
                File imageFile = Constants.createImageFile(this);
                mCurrentPhotoPath = imageFile.getAbsolutePath();
                Intent takePicture = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
                // The camera writes the full picture into this file instead of returning it in the
                // result's data, which is why the path is kept.
                takePicture.putExtra(MediaStore.EXTRA_OUTPUT, FileUtils.getFileUri(this, imageFile));
                startActivityForResult(takePicture, REQUEST_CAMERA);
            } catch (IOException e) {
                // When the file cannot be created, the activity finishes with no result set.
                e.printStackTrace();
                finish();
            }
        } else {
            Crop.pickImage(this);
        }
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putString("current_photo_path", mCurrentPhotoPath);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (resultCode != RESULT_OK) {
            finish();
            return;
        }
        if (requestCode == REQUEST_CAMERA || requestCode == Crop.REQUEST_PICK) {
            Uri source = requestCode == REQUEST_CAMERA ? FileUtils.getFileUri(this, new File(mCurrentPhotoPath))
                    : data.getData();
            // Camera and gallery pictures are both cropped into the same cache file, so each crop
            // overwrites the previous one.
            Crop.of(source, FileUtils.getFileUri(this, new File(getCacheDir(), "wallpaper.jpg"))).start(this);
        } else if (requestCode == Crop.REQUEST_CROP) {
            Intent result = new Intent();
            result.setData(Crop.getOutput(data));
            setResult(RESULT_OK, result);
            finish();
        }
    }
}
