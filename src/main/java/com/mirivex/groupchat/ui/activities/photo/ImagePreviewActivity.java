/*
 * Fills the content pane with a single TouchImageView and loads the picture into it through
 * ImageUtils. The screen's width and height are passed as the size, and a landscape default
 * drawable is passed alongside.
 */
package com.mirivex.groupchat.ui.activities.photo;

import android.os.Bundle;
import android.text.TextUtils;

import com.mirivex.groupchat.ui.custom.TouchImageView;
import com.mirivex.groupchat.utilities.ImageUtils;
import com.talredex.Mirivex.ApplicationController.ApplicationController;
import com.talredex.Mirivex.Common.Activity.BaseFrameActivity;
import com.talredex.Mirivex.R;

/**
 * Full-screen, zoomable view of one picture: the "image" URL, or "imageThumb" when there is no image.
 */
public class ImagePreviewActivity extends BaseFrameActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        TouchImageView imageView = new TouchImageView(this);
        setContentPane(imageView);
        setActivityTitle("Photo");

        String url = getIntent().getStringExtra("image");
        // An empty or missing "image" extra falls back to "imageThumb". If both are absent, url
        // stays null and is passed on as it is.
        if (TextUtils.isEmpty(url)) {
            url = getIntent().getStringExtra("imageThumb");
        }
        ImageUtils.displayImage(imageView, url, (int) ApplicationController.screenWidth,
                (int) ApplicationController.screenHeight, R.drawable.default_image_landscape);
    }
}
