/*
 * Lets the user post a shared photo with an optional caption to one group, then closes when the
 * server accepts it. The group, caption text and image URI arrive as extras from the group-picker
 * screen; initView shows them, and Glide decodes the image at full size and hands the bitmap to
 * createCameraImageFile, which writes it as a JPEG to a fixed file on external storage and sets
 * path. onForwardButtonPressed hides the keyboard and calls createNewMessage, which uploads only
 * once path is set. PhotoUploader reports back through onPhotoUpload, which parses the JSON reply.
 */
package com.mirivex.groupchat.ui.activities.message;

import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.animation.GlideAnimation;
import com.bumptech.glide.request.target.SimpleTarget;
import com.bumptech.glide.request.target.Target;
import com.google.gson.Gson;
import com.mirivex.groupchat.fileupload.PhotoUploader;
import com.mirivex.groupchat.listeners.OnPhotoUploadListener;
import com.mirivex.groupchat.mvp.data.CreateMessageResponse;
import com.mirivex.groupchat.mvp.data.GroupMember;
import com.mirivex.groupchat.security.FeedSecurity;
import com.mirivex.groupchat.utilities.Constants;
import com.mirivex.groupchat.utilities.FileUtils;
import com.talredex.Mirivex.Common.Activity.BaseFrameActivity;
import com.talredex.Mirivex.R;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.HashMap;
import java.util.Map;
import java.util.TimeZone;

public class PostMessageActivity extends BaseFrameActivity implements View.OnClickListener, OnPhotoUploadListener {

    private ImageView ivImage;
    private TextView tvGroupName;
    private EditText etMessage;
    private GroupMember groupMember;
    private boolean isImage;
    private String shareText;
    private Uri imageUri;
    /**
     * Filesystem path of the JPEG written by createCameraImageFile; it stays null until Glide
     * delivers the bitmap and the file is written, and createNewMessage will not upload while it
     * is null or empty.
     */
    private String path;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentPane(R.layout.activity_post_message);
        setActivityTitle("Message");
        // The top bar is switched to text buttons: the backward text is shown, the arrow hidden,
        // and the forward slot shows the "Send" label.
        backwardTextView.setVisibility(View.VISIBLE);
        leftarrow.setVisibility(View.GONE);
        forwardButton.setVisibility(View.GONE);
        forwardTextView.setVisibility(View.VISIBLE);
        forwardTextView.setText("Send");

        Intent intent = getIntent();
        isImage = intent.getBooleanExtra("isImage", false);
        // May be null if the extra is missing; initView then leaves the group name blank.
        groupMember = (GroupMember) intent.getParcelableExtra("selectedGroup");
        shareText = intent.getStringExtra("text");
        imageUri = intent.getParcelableExtra("image");

        initView();
    }

    public void initView() {

        ivImage = (ImageView) findViewById(R.id.iv_image);
        tvGroupName = (TextView) findViewById(R.id.tv_group_name);
        etMessage = (EditText) findViewById(R.id.et_message);

        if (groupMember != null) {
            tvGroupName.setText(groupMember.getName());
        }
        if (shareText != null && !shareText.isEmpty()) {
            etMessage.setText(shareText);
        }

        if (imageUri != null) {

            // SIZE_ORIGINAL asks Glide for the full-resolution bitmap, and it is delivered to a
            // SimpleTarget rather than into ivImage, so the preview only appears after
            // createCameraImageFile writes the file and decodes it again.
            Glide.with(getApplicationContext())
                    .load(imageUri)
                    .asBitmap()
                    .placeholder(R.drawable.default_image_landscape)
                    .error(R.drawable.default_image_landscape)
                    .into(new SimpleTarget<Bitmap>(Target.SIZE_ORIGINAL, Target.SIZE_ORIGINAL) {
                        @Override
                        public void onResourceReady(Bitmap resource, GlideAnimation<? super Bitmap> glideAnimation) {
                            createCameraImageFile(resource);
                        }
                    });

        } else {
            // With no image URI the preview is hidden and path stays null, so pressing Send only
            // shows the error toast.
            ivImage.setVisibility(View.GONE);
        }
    }


    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.common_topbar_leftarrow) {
            this.finish();
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        // onResume runs after onCreate, so the visible title becomes "Photo", replacing the
        // "Message" set in onCreate.
        titleTextView.setText("Photo");
    }

    @Override
    public void onPause() {
        super.onPause();
        System.gc();
    }

    @Override
    protected void onForwardButtonPressed(View v) {
        super.onForwardButtonPressed(v);
        InputMethodManager imm = (InputMethodManager) this.getSystemService(Context.INPUT_METHOD_SERVICE);
        imm.hideSoftInputFromWindow(etMessage.getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
        createNewMessage();

    }

    /**
     * This method creates new message and post to server
     */
    private void createNewMessage() {

        // The map below holds the form fields that PhotoUploader posts along with the image file
        // to this feed URL.
        String feedUrl = Constants.buildFeedUrl(this, R.string.group_messages_create_feed);
        Map<String, String> data = new HashMap<>();

        data.put("i", getResources().getString(R.string.instanceName));
        data.put("uid", Constants.GroupUID);
        data.put("gid", groupMember.getGroupId());
        data.put("iso", "0");
        // The device's time-zone ID, for example "Europe/London", is sent as is.
        data.put("tz", TimeZone.getDefault().getID());
        // The caption is passed through Constants.getEncodedValue before it is placed in the form.
        data.put("ms", Constants.getEncodedValue(etMessage.getText().toString()));
        data.put("idm", "0");
        data.put("loca", "");
        data.put("addr", "");
        data.put("mat", "photo");
        data.put("Photo", "image");

        data.put("phcount", "image");
        data.put("st", "");
        data.put("msid", "0");
        data.put("islph", "0");
        // A HashMap keeps one value per key, so this put replaces the earlier "phcount" entry and
        // the value sent is "1".
        data.put("phcount", "1");
        data.put("token", FeedSecurity.getToken());

        if (path != null && !path.isEmpty()) {
            data.put("phcount", "1");
            // This activity is both the context and the OnPhotoUploadListener, so the server's
            // reply arrives in onPhotoUpload.
            new PhotoUploader(PostMessageActivity.this, PostMessageActivity.this, 4, feedUrl, data, path, null, "0").execute();

        } else {
            Toast.makeText(PostMessageActivity.this, "There is something wrong, please try later.", Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * This method gives the response after creating
     * message on server
     *
     * @param message created message response
     */
    @Override
    public void onPhotoUpload(String message) {
        // The progress bar is hidden whatever the reply, including a failed parse.
        progressBar.setVisibility(View.GONE);
        try {

            CreateMessageResponse response = new Gson()
                    .fromJson(message, CreateMessageResponse.class);

            if (response != null) {
                // An rc of 0 is success: the shared flag Constants.isMessageUpdate is set and the
                // screen closes; any other rc shows the server's rm text.
                if (response.getRc() == 0) {
                    Toast.makeText(PostMessageActivity.this, "Photo shared successfully.", Toast.LENGTH_SHORT).show();
                    Constants.isMessageUpdate = true;
                    finish();
                } else {
                    Toast.makeText(PostMessageActivity.this, response.getRm(), Toast.LENGTH_SHORT).show();
                }

            } else {
                // Gson returns null for a null or empty reply string, which lands here rather than
                // in the catch.
                Toast.makeText(PostMessageActivity.this, "Unable to share photo. Please try after some time.", Toast.LENGTH_SHORT).show();
            }

        } catch (Exception e) {
            // Malformed JSON only reaches this log, so the user sees no toast for it.
            e.printStackTrace();
        }
    }


    /**
     * Queries the content resolver for the URI and reads the MediaStore DATA column of the first
     * row; any exception, such as a null cursor or a missing column, is logged and null is
     * returned.
     */
    public String getRealPathFromURI(Uri contentUri) {
        String filePath;
        try {
            Cursor cursor = getContentResolver().query(contentUri, null, null, null, null);
            cursor.moveToFirst();
            int idx = cursor.getColumnIndex(MediaStore.Images.ImageColumns.DATA);
            filePath = cursor.getString(idx);
            return filePath;
        } catch (Exception e) {
            e.printStackTrace();
        }
        return null;
    }


    /**
     * Compresses the bitmap to JPEG at quality 80 in memory, writes it to .mirivex/image.jpg under
     * the external-storage root, decodes a sampled copy for the preview, and records the path.
     * Each call overwrites the same file. path is set only after the write and preview succeed; an
     * IOException, for example when the .mirivex directory does not exist and createNewFile fails,
     * leaves path null.
     */
    private void createCameraImageFile(Bitmap resource) {

        ByteArrayOutputStream byteArrayOutputStream = new ByteArrayOutputStream();
        resource.compress(Bitmap.CompressFormat.JPEG, 80, byteArrayOutputStream);

        File f = new File(Environment.getExternalStorageDirectory(), "/.mirivex/image.jpg");
        try {
            f.createNewFile();
            FileOutputStream outputStream = new FileOutputStream(f);
            outputStream.write(byteArrayOutputStream.toByteArray());
            outputStream.close();
            // Reads the just-written file back through its URI, so the preview shows exactly what
            // will be uploaded.
            Bitmap b = Constants.decodeSampledBitmap(PostMessageActivity.this, FileUtils.getFileUri(PostMessageActivity.this, f));
            ivImage.setImageBitmap(b);
            // Same location as f, so the upload sends the file written above.
            path = new File(Environment.getExternalStorageDirectory(), "/.mirivex/image.jpg").getPath();

        } catch (FileNotFoundException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

}
