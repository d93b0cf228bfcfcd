/*
 * Image helpers for the chat screens. They draw circular profile pictures with an initials avatar
 * as fallback, build grids of message photos, load single images with Glide, choose file-type
 * icons, set rounded backgrounds and save a downloaded image to the public Pictures folder.
 * Profile loaders draw an initials avatar from getAvatarBitmap, ask Picasso for the cached
 * picture, and go to the network only when the cache misses; if both attempts fail they draw the
 * avatar again. The grid builders inflate one shared layout, pick the row that matches the photo
 * count and pass each slot to loadGridImage. Most URL loaders append an a=1 query parameter before
 * loading, and most catch and print any exception instead of throwing it.
 */
package com.mirivex.groupchat.utilities;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Environment;
import android.support.v4.content.ContextCompat;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.Toast;

import com.bumptech.glide.DrawableRequestBuilder;
import com.bumptech.glide.DrawableTypeRequest;
import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.bumptech.glide.load.resource.drawable.GlideDrawable;
import com.bumptech.glide.request.RequestListener;
import com.bumptech.glide.request.animation.GlideAnimation;
import com.bumptech.glide.request.target.SimpleTarget;
import com.bumptech.glide.request.target.Target;
import com.crashlytics.android.Crashlytics;
import com.squareup.picasso.Callback;
import com.squareup.picasso.MemoryPolicy;
import com.squareup.picasso.NetworkPolicy;
import com.squareup.picasso.Picasso;
import com.mirivex.groupchat.mvp.data.GroupMember;
import com.mirivex.groupchat.mvp.data.Photos;
import com.mirivex.groupchat.ui.activities.photo.ImagePreviewActivity;
import com.mirivex.groupchat.ui.activities.photo.PhotoViewPagerActivity;
import com.mirivex.groupchat.ui.custom.CircleTransform;
import com.mirivex.groupchat.ui.custom.CustomDrawable;
import com.talredex.Mirivex.ApplicationController.ApplicationController;
import com.talredex.Mirivex.R;

import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.List;

/**
 * Static-only helper class with no instance state; the colour table below is the only shared data.
 */
public class ImageUtils {
    /**
     * Twelve avatar background colours as packed colour ints for Paint.setColor. getAvatarBitmap
     * picks one from the user's numeric id modulo the array length, so the same id always gets the
     * same colour.
     */
    public static final int[] IconColors = {
            -5842050,//1
            -883066,//2
            -1934912,//3
            -6256431,//4
            -4160305,//5
            -10892048,//6
            -10365226,//7
            -679565,//8
            -10302560,//9
            -10243621,//10
            -9138200,//11
            -748097,//12
    };

    /**
     * Shows a circular profile picture for url as a profileSize square, with the initials avatar
     * as fallback. The first Picasso request may only read the offline cache. Only its onError
     * starts a second request that may use the network, and only the failure of that one redraws
     * the avatar. Unlike the other String overload, the URL is loaded unchanged, so its cache keys
     * differ from pictures loaded through loadCircleProfileImage.
     */
    public static void loadSwnCircleProfileImage(final ImageView imageView,
                                                 final String url,
                                                 final String userFName,
                                                 final String userLName,
                                                 final String onlyNumbersFromJid,
                                                 final int profileSize) {

            // The avatar goes in first; the catch below only prints, so if Picasso throws, the
            // avatar is what the view keeps.
            imageView.setImageBitmap(ImageUtils.getAvatarBitmap(userFName, userLName, onlyNumbersFromJid, profileSize));
        if (url != null && !url.isEmpty()) {
            try {
                // NetworkPolicy.OFFLINE limits this attempt to Picasso's caches; a cache miss
                // lands in onError below instead of downloading.
                Picasso.with(imageView.getContext())
                        .load(url)
                        .networkPolicy(NetworkPolicy.OFFLINE)
                        .resize(profileSize, profileSize)
                        .transform(new CircleTransform())
                        .into(imageView, new Callback() {
                            @Override
                            public void onSuccess() {
                            }

                            @Override
                            public void onError() {
                                // The second attempt uses default policies, so it may download the
                                // picture, with the same size and circle crop as the first.
                                Picasso.with(imageView.getContext()).
                                        load(url)
                                        .resize(profileSize, profileSize)
                                        .transform(new CircleTransform())
                                        .into(imageView, new Callback() {
                                            @Override
                                            public void onSuccess() {
                                            }

                                            @Override
                                            public void onError() {
                                                // Both attempts failed, so the initials avatar
                                                // becomes the final image.
                                                imageView.setImageBitmap(ImageUtils.getAvatarBitmap(userFName, userLName, onlyNumbersFromJid, profileSize));
                                            }
                                        });
                            }
                        });
            } catch (Exception e) {
                e.printStackTrace();
            }
        } else {
            // With no URL, any pending Picasso request on this view is cancelled first, so a load
            // started earlier for another URL cannot finish later and replace the avatar.
            Picasso.with(imageView.getContext()).cancelRequest(imageView);
            imageView.setImageBitmap(ImageUtils.getAvatarBitmap(userFName, userLName, onlyNumbersFromJid, profileSize));
        }
    }

    /**
     * Same cache-then-network flow as loadSwnCircleProfileImage, except the URL gets an a=1
     * parameter first, and that changed URL is used for both attempts.
     */
    public static void loadCircleProfileImage(final ImageView imageView,
                                              final String url,
                                              final String userFName,
                                              final String userLName,
                                              final String onlyNumbersFromJid,
                                              final int profileSize) {

        imageView.setImageBitmap(ImageUtils.getAvatarBitmap(userFName, userLName, onlyNumbersFromJid, profileSize));

        if (url != null && !url.isEmpty()) {
            String newURL = url;
            // Appends with & when the URL already has a query, otherwise starts one: photo.jpg
            // becomes photo.jpg?a=1 and photo.jpg?s=2 becomes photo.jpg?s=2&a=1. The result is a
            // different cache key from the bare URL.
            newURL += url.contains("?") ? "&a=1" : "?a=1";
            // Copied into a final local because newURL is reassigned, and the anonymous callbacks
            // can only read effectively final variables.
            final String finalNewURL = newURL;
            try {

                Picasso.with(imageView.getContext())
                        .load(finalNewURL)
                        .networkPolicy(NetworkPolicy.OFFLINE)
                        .resize(profileSize, profileSize)
                        .transform(new CircleTransform())
                        .into(imageView, new Callback() {
                            @Override
                            public void onSuccess() {

                            }

                            @Override
                            public void onError() {
                                Picasso.with(imageView.getContext()).
                                        load(finalNewURL)
                                        .resize(profileSize, profileSize)
                                        .transform(new CircleTransform())
                                        .into(imageView, new Callback() {
                                            @Override
                                            public void onSuccess() {

                                            }

                                            @Override
                                            public void onError() {
                                                imageView.setImageBitmap(ImageUtils.getAvatarBitmap(userFName, userLName, onlyNumbersFromJid, profileSize));
                                            }
                                        });
                            }
                        });
            } catch (Exception e) {
                e.printStackTrace();
            }
        } else {
            Picasso.with(imageView.getContext()).cancelRequest(imageView);
            imageView.setImageBitmap(ImageUtils.getAvatarBitmap(userFName, userLName, onlyNumbersFromJid, profileSize));
        }
    }

    /**
     * Uri overload. It draws nothing before loading and cancels no earlier request. The first
     * attempt skips Picasso's memory cache for both reading and writing, so a changed file at the
     * same Uri is decoded again. The retry uses default caching, and fallbacks come from
     * Constants.getAvatarBitmap instead of this class's own method.
     */
    public static void loadCircleProfileImage(final ImageView imageView,
                                              final Uri uri,
                                              final String userFName,
                                              final String userLName,
                                              final String onlyNumbersFromJid,
                                              final int profileSize) {

        if (uri != null) {

            try {

                Picasso.with(imageView.getContext())
                        .load(uri)
                        .resize(profileSize, profileSize)
                        .memoryPolicy(MemoryPolicy.NO_CACHE, MemoryPolicy.NO_STORE)
                        .transform(new CircleTransform())
                        .into(imageView, new Callback() {
                            @Override
                            public void onSuccess() {

                            }

                            @Override
                            public void onError() {
                                Picasso.with(imageView.getContext()).
                                        load(uri)
                                        .resize(profileSize, profileSize)
                                        .transform(new CircleTransform())
                                        .into(imageView, new Callback() {
                                            @Override
                                            public void onSuccess() {

                                            }

                                            @Override
                                            public void onError() {
                                                imageView.setImageBitmap(Constants.getAvatarBitmap(userFName, userLName, onlyNumbersFromJid, profileSize));
                                            }
                                        });
                            }
                        });
            } catch (Exception e) {
                e.printStackTrace();
            }
        } else {
            // A null uri goes straight to the fallback avatar without touching Picasso.
            imageView.setImageBitmap(Constants.getAvatarBitmap(userFName, userLName, onlyNumbersFromJid, profileSize));
        }
    }

    /**
     * Builds the initials text: the first character of the first name, plus the first of the last
     * name when present. With no first name the text stays empty and the colour stays
     * IconColors[0], even if a last name is given.
     */
    public static Bitmap getAvatarBitmap(String userFName, String userLName, String onlyNumbers, int size) {
        int color = IconColors[0];
        String stringText = "";
        int colorIndex;
        if (userFName != null && !userFName.isEmpty()) {
            stringText = userFName.substring(0, 1);
            if (userLName != null && !userLName.isEmpty())
                stringText = stringText + userLName.substring(0, 1);
            // onlyNumbers must parse as a long, or this throws NumberFormatException. Example:
            // "12345" gives 12345 % 12 = 9, so IconColors[9]; a null or empty value uses index 0.
            colorIndex = !TextUtils.isEmpty(onlyNumbers) ? (int) (Long.parseLong(onlyNumbers) % IconColors.length) : 0;
            color = IconColors[colorIndex];
        }
        return getAvatarBitmap(size, color, stringText);
    }

    /**
     * Same initials rule as getAvatarBitmap, but the colour always comes from the deleted_message
     * colour resource.
     */
    public static Bitmap getDeletedAvatarBitmap(Context context,String userFName, String userLName, String onlyNumbers, int size) {
        int color = ContextCompat.getColor(context,R.color.deleted_message);
        String stringText = "";
        if (userFName != null && !userFName.isEmpty()) {
            stringText = userFName.substring(0, 1);
            if (userLName != null && !userLName.isEmpty())
                stringText = stringText + userLName.substring(0, 1);

        }
        return getAvatarBitmap(size, color, stringText);
    }

    /**
     * Draws stringText in white, centred on a filled circle of the given colour, inside a size x
     * size bitmap that is transparent outside the circle. The text is measured at 12 px and
     * rescaled so that its width plus a 10 px margin roughly matches the bitmap width.
     */
    public static Bitmap getAvatarBitmap( int size, int color,String stringText) {
        
        // Integer half: an odd size such as 101 gives radius 50, so the circle falls one pixel
        // short of the right and bottom edges.
        int radius = size / 2;
        final Bitmap output = Bitmap.createBitmap(size, size, Bitmap.Config.ARGB_8888);
        final Canvas canvas = new Canvas(output);
        
        // Draw the circle
        final Paint circlePaint = new Paint();
        circlePaint.setColor(color);
        circlePaint.setAntiAlias(false);
        // setFlags replaces the whole flag set, so this turns anti-aliasing back on after the line
        // above and the circle edge is smoothed.
        circlePaint.setFlags(Paint.ANTI_ALIAS_FLAG);
        canvas.drawCircle(radius, radius, radius, circlePaint);

        // Draw the letter in the center
        final Paint textPaint = new Paint();
        textPaint.setColor(Color.WHITE);
        textPaint.setTextSize(12);
        Rect textBounds = new Rect();
        // This first measurement at 12 px only feeds the scale factor on the next line.
        textPaint.getTextBounds(stringText, 0, stringText.length(), textBounds);
        // Example: size 96, with text 14 px wide at 12 px, gives 12 * 96 / 24 = 48 px. Empty text
        // measures 0 wide, giving 12 * size / 10.
        textPaint.setTextSize(12.0F * size / (textBounds.width() + 10));  // 10 for margins
        textPaint.setAntiAlias(false);
        // Measures again at the final size, because the drawing position below depends on these
        // bounds.
        textPaint.getTextBounds(stringText, 0, stringText.length(), textBounds);
        // drawText takes the baseline, so adding half the text height to the centre lowers the
        // glyphs to sit around the middle; subtracting half the width centres them horizontally,
        // within a pixel because of integer division.
        canvas.drawText(stringText, radius -textBounds.width() / 2, radius + textBounds.height() / 2, textPaint);

        return output;
    }

    /**
     * Inverse colouring of getAvatarBitmap(int, int, String): a white circle with the text in the
     * given colour, sized and placed by the same arithmetic.
     */
    public static Bitmap getDeletedAvatarBitmap( int size, int color,String stringText) {

        int radius = size / 2;
        final Bitmap output = Bitmap.createBitmap(size, size, Bitmap.Config.ARGB_8888);
        final Canvas canvas = new Canvas(output);

        // Draw the circle
        final Paint circlePaint = new Paint();
        circlePaint.setColor(Color.WHITE);
        circlePaint.setAntiAlias(false);
        circlePaint.setFlags(Paint.ANTI_ALIAS_FLAG);
        canvas.drawCircle(radius, radius, radius, circlePaint);

        // Draw the letter in the center
        final Paint textPaint = new Paint();
        textPaint.setColor(color);
        textPaint.setTextSize(12);
        Rect textBounds = new Rect();
        textPaint.getTextBounds(stringText, 0, stringText.length(), textBounds);
        textPaint.setTextSize(12.0F * size / (textBounds.width() + 10));  // 10 for margins
        textPaint.setAntiAlias(false);
        textPaint.getTextBounds(stringText, 0, stringText.length(), textBounds);
        canvas.drawText(stringText, radius -textBounds.width() / 2, radius + textBounds.height() / 2, textPaint);

        return output;
    }

    /**
     * Delegates with a null map Uri.
     */
    public static View getImageGrid(Context context,String imageURL, boolean removePadding) {
        return getImageGrid(context, imageURL, removePadding, null);
    }

    /**
     * Inflates the grid layout, empties its two-image row and puts one new ImageView in it. A
     * map-preview URL makes a tap open mapUri with ACTION_VIEW and shortens the row. Any other
     * URL, null included, opens ImagePreviewActivity with the URL as the image extra. The same
     * height is applied to the ImageView, and the inflated root is returned.
     */
    public static View getImageGrid(Context context,String imageURL, boolean removePadding, String mapUri) {

        final String grid_image_url = imageURL;
        LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        // Inflated with a null parent, so the root's layout_ attributes are not applied until the
        // caller adds the view to a parent.
        View staggeredImageView = inflater.inflate(R.layout.stagged_grid_image_layout, null);
        View twolayoutImages = staggeredImageView.findViewById(R.id.layout_two_images);

        twolayoutImages.setVisibility(View.VISIBLE);
        ((LinearLayout) twolayoutImages).removeAllViews();
        ImageView imageView = new ImageView(context);
        ((LinearLayout) twolayoutImages).addView(imageView);
        // getDimension returns pixels for the current display; the cast truncates any fraction.
        int height = (int) context.getResources().getDimension(R.dimen.grid_layout_height);

        // Matched by substring, so the map prefix may appear anywhere in the URL.
        if (!TextUtils.isEmpty(grid_image_url) && grid_image_url.contains("https://maps.googleapis.com/"))
        {

            imageView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {

                    // mapUri is parsed when the view is tapped, not when it is built.
                    Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(mapUri));
                    v.getContext().startActivity(intent);
                }
            });

            // Map previews are shown at two thirds of the grid height
            int y = height / 2;
            // Example: a grid height of 300 px gives 150 + 50 = 200 px; 100 px gives 50 + 16 = 66
            // px, because each division rounds down.
            y +=  height / 6;
            height = y;

            ((LinearLayout) twolayoutImages).setLayoutParams(new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, height));
        }
        else
        {
            imageView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {

                    Intent intent = new Intent(v.getContext(), ImagePreviewActivity.class);
                    intent.putExtra("image", grid_image_url);
                    v.getContext().startActivity(intent);
                }
            });
        }


        LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(
                ViewGroup.LayoutParams.WRAP_CONTENT, height);
        layoutParams.gravity= Gravity.LEFT;
        imageView.setLayoutParams(layoutParams);
        imageView.setAdjustViewBounds(true);

        // removePadding chooses crop-to-fill; otherwise the whole image fits inside the slot.
        imageView.setScaleType(removePadding ? ImageView.ScaleType.CENTER_CROP : ImageView.ScaleType.FIT_CENTER);
        // Goes through the three-argument overload, so the URL gets the a=1 parameter. A null URL
        // makes that step throw inside loadGridImage's try, and nothing is loaded.
        loadGridImage(imageView, imageURL, removePadding);
        return staggeredImageView;

    }


    /**
     * Photo grid with loadGridImage's cache-parameter flag set to 1.
     */
    public static View getImageGrid(Context context, List<Photos> photosArrayList, GroupMember groupMember, String messageId) {
        return getImageGrid(context, photosArrayList, groupMember, 1, messageId);
    }

    /**
     * Builds a grid for a message's photos; a null or empty list falls back to an empty
     * single-image grid. Two, three and four photos each use their own prepared row. One photo
     * gets a fresh ImageView in the two-image row, and five or more use the five-image row, which
     * shows only the first five. Each slot opens PhotoViewPagerActivity on tap with the full list
     * and its own index. removePadding is passed to loadGridImage as its cache-parameter flag, not
     * as a crop flag.
     */
    public static View getImageGrid(Context context, List<Photos> photosArrayList, GroupMember groupMember, int removePadding, String messageId) {
        if (photosArrayList == null || photosArrayList.size() == 0) {
            return ImageUtils.getImageGrid(context, null, false);
        }

        LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        View staggeredImageView = inflater.inflate(R.layout.stagged_grid_image_layout, null);
        View layoutImages = null;
        ImageView sampleImage = null;


        switch (photosArrayList.size()) {

            case 2:
                layoutImages = staggeredImageView.findViewById(R.id.layout_two_images);
                break;
            case 3:
                layoutImages = staggeredImageView.findViewById(R.id.layout_three_images);
                break;
            case 4:
                layoutImages = staggeredImageView.findViewById(R.id.layout_four_images);
                break;
            case 1:
                // One photo reuses the two-image row, but replaces its children with a single new
                // ImageView. That view is one grid height tall, and adjustViewBounds lets its
                // width follow the image.
                layoutImages = staggeredImageView.findViewById(R.id.layout_two_images);
                {
                    ((LinearLayout) layoutImages).removeAllViews();
                    float height = context.getResources().getDimension(R.dimen.grid_layout_height);

                    sampleImage = new ImageView(context);
                    ((LinearLayout) layoutImages).addView(sampleImage);

                    LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(
                            ViewGroup.LayoutParams.WRAP_CONTENT, (int) height);
                    layoutParams.gravity = Gravity.LEFT;
                    sampleImage.setLayoutParams(layoutParams);
                    sampleImage.setAdjustViewBounds(true);
                    sampleImage.setScaleType(ImageView.ScaleType.FIT_CENTER);
                }
                break;
            // default shares the five-image branch, so every size above five lands here.
            default:
            case 5:
                layoutImages = staggeredImageView.findViewById(R.id.layout_five_images);
                break;

        }

        // Only the chosen row is made visible; the other rows keep whatever visibility the layout
        // gives them.
        layoutImages.setVisibility(View.VISIBLE);

        int maxPhotosInGrid = 5;
        // Capped at five, matching the image_1 to image_5 lookups below; photos after the fifth
        // can still be reached in the pager through the full list.
        for (int i = 0; i < photosArrayList.size() && i < maxPhotosInGrid; i++) {
            Photos photo = photosArrayList.get(i);
            String photoURL = photo.getImage();
            // Copied on each pass because i changes, and each click listener has to capture its
            // own slot index.
            int position = i;

            ImageView imageView = null;
            boolean removePadding2 = false;
            if (photosArrayList.size() == 1 && sampleImage != null) {
                imageView = sampleImage;
            } else {
                String image_s = "image_" + (i + 1);

                // Slots are found by resource name, image_1 up to image_N, inside the chosen row,
                // so each row must contain those ids for its photo count.
                imageView = (ImageView) layoutImages
                        .findViewById(context.getResources()
                                .getIdentifier(image_s, "id", context.getPackageName()));
            }
            // Only a two-photo grid asks loadGridImage to switch to CENTER_CROP once the image has
            // loaded.
            if (photosArrayList.size() == 2) {
                removePadding2 = true;
            }
            loadGridImage(imageView, photoURL, removePadding2, removePadding);


            imageView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {

                    Intent intent = new Intent(v.getContext(), PhotoViewPagerActivity.class);
                    intent.putExtra("key_group_members", groupMember);
                    intent.putExtra("isDeleteEnabled", false);
                    intent.putExtra("position", position);
                    intent.putExtra("message_id", messageId);
                    // The whole list is passed, not just the slots shown. The raw ArrayList cast
                    // requires the caller's list to be an ArrayList, or the tap throws
                    // ClassCastException.
                    intent.putParcelableArrayListExtra("key_photo_list", (ArrayList) photosArrayList);
                    v.getContext().startActivity(intent);
                }
            });
        }

        return staggeredImageView;
    }

    /**
     * Sets applyCacheDisable to 1, so the a=1 parameter is added.
     */
    public static void loadGridImage(ImageView imageView, String imgUrl, boolean removePadding) {
        loadGridImage(imageView, imgUrl, removePadding, 1);

    }

    /**
     * Loads one grid slot with Glide. It shows a placeholder while loading, sets a gray border
     * background on both success and failure, and sets the error drawable only when a URL was
     * given. Glide keeps the transformed result on disk. applyCacheDisable must be exactly 1 for
     * the a=1 parameter to be added; any other value loads imgUrl as given.
     */
    public static void loadGridImage(ImageView imageView, String imgUrl, boolean removePadding, int applyCacheDisable) {


        try {
            String newImgUrl = imgUrl;
            if (applyCacheDisable == 1) {
                // imgUrl must not be null here, otherwise this throws, the catch prints it and
                // Glide is never called for the view.
                newImgUrl += imgUrl.contains("?") ? "&a=1" : "?a=1";
            }

            DrawableTypeRequest<String> requestBuilder = Glide.with(imageView.getContext())
                    .load(newImgUrl);

            DrawableRequestBuilder<String> requestBuilderList = requestBuilder
                    .placeholder(R.drawable.default_image_landscape)
                    .listener(new RequestListener<String, GlideDrawable>() {

                        @Override
                        public boolean onException(Exception exception, String s, Target<GlideDrawable> target, boolean b) {
                            imageView.setBackgroundDrawable(imageView.getContext().getResources().getDrawable(R.drawable.image_border_gray));
                            // Returning false lets Glide go on and update the view with its own
                            // failure handling.
                            return false;
                        }

                        @Override
                        public boolean onResourceReady(GlideDrawable resource, String model, Target<GlideDrawable> target, boolean isFromMemoryCache, boolean isFirstResource) {
                            // The scale type is changed just before Glide hands the image to the
                            // view, so the crop applies to the loaded picture and not to the
                            // placeholder.
                            if (removePadding) {
                                imageView.setScaleType(ImageView.ScaleType.CENTER_CROP);
                            }
                            imageView.setBackgroundDrawable(imageView.getContext().getResources().getDrawable(R.drawable.image_border_gray));
                            return false;
                        }

                    })
                    .diskCacheStrategy(DiskCacheStrategy.RESULT);

            // With an empty imgUrl no error drawable is set, but the load still runs, on "?a=1"
            // when the parameter was added.
            if (!TextUtils.isEmpty(imgUrl))
                requestBuilderList.error(R.drawable.error);
            requestBuilderList.into(imageView);
        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    /**
     * Loads the image as a Bitmap into an anonymous target that only calls setImageBitmap, so
     * Glide does not tie the request to the view and cancels no earlier request on it. Placeholder
     * and error apply only when the flag is positive, and the size override only when both sizes
     * are non-zero. Glide keeps the source image on disk.
     */
    public static void loadImageAsBitmap(final ImageView imageView, String imageURL, int heightToScale, int widthToScale, int applyPlaceholderAndError) {
        try {
            String newImgUrl = imageURL;
            String key = "&a=1";
            // Same a=1 rule as the other loaders; a null imageURL throws here and is only printed.
            newImgUrl += imageURL.contains("?") ? key : "?a=1";

            DrawableTypeRequest<String> requestBuilder = Glide.with(imageView.getContext())
                    .load(newImgUrl);

            if (applyPlaceholderAndError > 0)
                requestBuilder.placeholder(R.drawable.default_image_landscape).error(R.drawable.default_image_landscape);

            requestBuilder.diskCacheStrategy(DiskCacheStrategy.SOURCE);

            if (heightToScale != 0 && widthToScale != 0)
                requestBuilder.override(heightToScale, widthToScale);


            requestBuilder.asBitmap().into(new SimpleTarget<Bitmap>() {
                @Override
                public void onResourceReady(Bitmap resource, GlideAnimation<? super Bitmap> glideAnimation) {
                    imageView.setImageBitmap(resource);
                }
            });
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Loads a message image whose height may not be known yet. The view shows the grid frame
     * colour behind the placeholder until the image arrives. It then switches to FIT_XY, drops the
     * background and shows ivNew only for a new message. Glide is asked for twice the given width
     * and height.
     */
    public static void loadImageUnknownHeight(final ImageView imageView,String imageUrls, int deviceWidth, int firstImageHeight, final boolean isMsgNew, final ImageView ivNew) {
        String newImgUrl = imageUrls;
        String key = "&a=1";
        try {
            newImgUrl += imageUrls.contains("?") ? key : "?a=1";

            imageView.setBackgroundColor(ContextCompat.getColor(imageView.getContext(),R.color.grid_frame_background));
            DrawableTypeRequest<String> requestBuilder = Glide.with(imageView.getContext())
                    .load(newImgUrl);

            requestBuilder.listener(new RequestListener<String, GlideDrawable>() {
                @Override
                public boolean onException(Exception e, String model, Target<GlideDrawable> target, boolean isFirstResource) {
                    return false;
                }

                @Override
                public boolean onResourceReady(GlideDrawable resource, String model, Target<GlideDrawable> target, boolean isFromMemoryCache, boolean isFirstResource) {
                    imageView.setScaleType(ImageView.ScaleType.FIT_XY);
                    imageView.setBackgroundDrawable(null);
                    // ivNew is only updated on success; after a failure it keeps its earlier
                    // visibility.
                    ivNew.setVisibility(isMsgNew ? View.VISIBLE : View.GONE);
                    return false;
                }

            }).placeholder(R.drawable.default_image_landscape).diskCacheStrategy(DiskCacheStrategy.SOURCE);

            // Example: deviceWidth 720 with firstImageHeight 0 requests 1440 x 1440; with
            // firstImageHeight 500 it requests 1440 x 1000.
            requestBuilder.override(deviceWidth * 2, (firstImageHeight > 0 ? firstImageHeight : deviceWidth) * 2);

            requestBuilder.into(imageView);

        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Plain Glide load into the view, with the a=1 parameter and the source kept on disk. A
     * positive flag enables the landscape drawable as both placeholder and error, and both sizes
     * must be non-zero for the override.
     */
    public static void displayImage(ImageView imageView, String url, int heightToscale, int widthToScale, int applyPlaceholderAndError) {

        String newImgUrl = url;
        String key = "&a=1";

        try {
            newImgUrl += url.contains("?") ? key : "?a=1";

            DrawableTypeRequest<String> requestBuilder = Glide.with(imageView.getContext())
                    .load(newImgUrl);

            requestBuilder.diskCacheStrategy(DiskCacheStrategy.SOURCE);

            if (applyPlaceholderAndError > 0) {
                requestBuilder.placeholder(R.drawable.default_image_landscape).error(R.drawable.default_image_landscape);
            }
            if (heightToscale != 0 && widthToScale != 0) {
                requestBuilder.override(heightToscale, widthToScale);
            }

            requestBuilder.into(imageView);

        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Loads a small icon with wx_65 as both placeholder and error, sized by
     * Constants.verySmallProfile when that is non-zero. newImgUrl is a local copy of the caller's
     * reference, so appending to it leaves the caller's string as it was.
     */
    public static void displayWhetherImage(ImageView imageView, String newImgUrl) {
        String key = "&a=1";

        try {
            newImgUrl += newImgUrl.contains("?") ? key : "?a=1";
            DrawableTypeRequest<String> requestBuilder = Glide.with(imageView.getContext()).load(newImgUrl);

            requestBuilder.diskCacheStrategy(DiskCacheStrategy.SOURCE);
            requestBuilder.placeholder(R.drawable.wx_65).error(R.drawable.wx_65);
            if (Constants.verySmallProfile != 0) {
                requestBuilder.override(Constants.verySmallProfile, Constants.verySmallProfile);
            }


            requestBuilder.into(imageView);

        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Uri version: no query parameter is added, placeholder and error are always set, the source
     * is kept on disk, and the override applies only when both sizes are non-zero.
     */
    public static void displayImage(ImageView imageView, Uri imageUri, int heightToScale, int widthToScale, boolean applyPlaceholderAndError) {

        try {

            DrawableTypeRequest<Uri> requestBuilder = Glide.with(imageView.getContext())
                    .load(imageUri);

            requestBuilder.placeholder(R.drawable.default_image_landscape).error(R.drawable.default_image_landscape).diskCacheStrategy(DiskCacheStrategy.SOURCE);

            if (heightToScale != 0 && widthToScale != 0) {
                requestBuilder.override(heightToScale, widthToScale);
            }
            requestBuilder.into(imageView);


        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Maps a file extension, compared without case and without a leading dot, to an icon. Null or
     * empty gives null, and any unmatched extension gives the default icon. Branches are tested in
     * order, so an extension named in two branches resolves to the first one.
     */
    public static Drawable getFileAttachmentDrawable(Context context, String fileExtension) {
        Drawable drawable = null;
        if (!TextUtils.isEmpty(fileExtension)) {


            if (fileExtension.equalsIgnoreCase("pdf"))
                drawable = ContextCompat.getDrawable(context, R.drawable.ic_pdf);
            else if (fileExtension.equalsIgnoreCase("zip"))
                drawable = ContextCompat.getDrawable(context, R.drawable.ic_zip);
            else if (fileExtension.equalsIgnoreCase("txt"))
                drawable = ContextCompat.getDrawable(context, R.drawable.ic_text);
            else if (fileExtension.equalsIgnoreCase("doc")
                    || fileExtension.equalsIgnoreCase("docx")
                    || fileExtension.equalsIgnoreCase("docm")
                    || fileExtension.equalsIgnoreCase("dotx")
                    || fileExtension.equalsIgnoreCase("dotm"))
                drawable = ContextCompat.getDrawable(context, R.drawable.ic_doc);
            else if (fileExtension.equalsIgnoreCase("xls")
                    || fileExtension.equalsIgnoreCase("xlsx")
                    || fileExtension.equalsIgnoreCase("xlsm"))
                drawable = ContextCompat.getDrawable(context, R.drawable.ic_xls);
            else if (fileExtension.equalsIgnoreCase("ppt")
                    || fileExtension.equalsIgnoreCase("pptx")
                    || fileExtension.equalsIgnoreCase("pptm")
                    || fileExtension.equalsIgnoreCase("ppsx")
                    || fileExtension.equalsIgnoreCase("xlsx"))
                drawable = ContextCompat.getDrawable(context, R.drawable.ic_ppt);
            else if (fileExtension.equalsIgnoreCase("csv"))
                drawable = ContextCompat.getDrawable(context, R.drawable.ic_csv);
            else if (fileExtension.equalsIgnoreCase("png")
                    || fileExtension.equalsIgnoreCase("jpg")
                    || fileExtension.equalsIgnoreCase("jpeg")
                    || fileExtension.equalsIgnoreCase("gif")
                    || fileExtension.equalsIgnoreCase("jfif")
                    || fileExtension.equalsIgnoreCase("exif")
                    || fileExtension.equalsIgnoreCase("bmp"))
                drawable = ContextCompat.getDrawable(context, R.drawable.ic_photo);
            else
                drawable = ContextCompat.getDrawable(context, R.drawable.ic_default);

        }
        return drawable;
    }

    /**
     * Sets a single-row rounded background from CustomDrawable. color and borderColor are colour
     * resource ids resolved here, and the border colour is passed twice as a two-entry array.
     */
    public static void setBackGround(Context context, View view, int color, int borderColor, int radius) {

        view.setBackgroundDrawable(CustomDrawable.getGradientRoundRect(CustomDrawable.RowType.SINGLEROW, ContextCompat.getColor(context, color), radius, new int[]{ContextCompat.getColor(context, borderColor), ContextCompat.getColor(context, borderColor)}));
    }

    /**
     * Same as above, with adjustHeightBy passed through to CustomDrawable.
     */
    public static void setBackGround(Context context, View view, int color, int borderColor, int radius, int adjustHeightBy) {

        view.setBackgroundDrawable(CustomDrawable.getGradientRoundRect(CustomDrawable.RowType.SINGLEROW, ContextCompat.getColor(context, color), radius, new int[]{ContextCompat.getColor(context, borderColor), ContextCompat.getColor(context, borderColor)}, adjustHeightBy));
    }


    /**
     * Returns a new bitmap enlarged by the given margins, with src drawn at (left, top) and src
     * itself unchanged. Example: a 100 x 50 src with 10 on every side gives 120 x 70, with src
     * covering x 10 to 110 and y 10 to 60.
     */
    public static Bitmap addPadadingToBitmap(Bitmap src, int left,int top,int right,int bottom) {
        Bitmap dest = Bitmap.createBitmap(src.getWidth() + left + right, src.getHeight() + top + bottom, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(dest);
        canvas.drawARGB(0xFFF, 0xFFF, 0xFFF, 0xFFF);
        canvas.drawBitmap(src, left, top,null);

        return dest;
    }

    /**
     * Fetches url as a Bitmap with Glide and saves it from the listener's onResourceReady, showing
     * a toast for the outcome. The application context is used, so the save does not depend on any
     * activity. The SimpleTarget does nothing; the work happens in the listener, and a failed load
     * shows no toast.
     */
    public static void saveImageToStorage(String url) {

        final Context context = ApplicationController.getContext();

        Glide.with(context).load(url)
                .asBitmap()
                .listener(new RequestListener<String, Bitmap>() {
                    @Override
                    public boolean onException(Exception e, String model, Target<Bitmap> target, boolean isFirstResource) {
                        return false;
                    }

                    @Override
                    public boolean onResourceReady(Bitmap resource, String model, Target<Bitmap> target, boolean isFromMemoryCache, boolean isFirstResource) {

                        try {
                            if (ImageUtils.saveImage(context, resource)) {
                                Toast.makeText(context, "Image Saved to Gallery", Toast.LENGTH_LONG).show();
                            } else {
                                Toast.makeText(context, "Unable to save Image to Gallery", Toast.LENGTH_LONG).show();
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                        // Returning false lets Glide still deliver the bitmap to the target.
                        return false;
                    }
                })
                .into(new SimpleTarget<Bitmap>() {
                    @Override
                    public void onResourceReady(Bitmap resource, GlideAnimation<? super Bitmap> glideAnimation) {

                    }
                });
    }

    /**
     * Writes the bitmap into a folder named after the app under the public Pictures directory,
     * creating the folder when it is absent, then asks the media scanner to index the file.
     * Returns false when the folder cannot be created or the write throws. The name uses the
     * current time in whole seconds, so two saves in the same second target one file and the later
     * write replaces it.
     */
    private static boolean saveImage(Context context, Bitmap image) throws Exception{

        boolean isSuccess = false;

        File pictureFileDir = new File(Environment.getExternalStoragePublicDirectory(
                Environment.DIRECTORY_PICTURES) +
                File.separator +
                context.getResources().getString(R.string.app_name));

        if (!pictureFileDir.exists()) {
            // mkdirs also creates missing parent folders and returns false on failure, which skips
            // the write.
            isSuccess = pictureFileDir.mkdirs();
        } else {
            isSuccess = true;
        }

        if (isSuccess) {
            File photoFile = new File(pictureFileDir,
                    "Image_" + System.currentTimeMillis() / 1000 + ".png");
            String image_path = photoFile.getAbsolutePath();

            try {
                FileOutputStream fout = new FileOutputStream(photoFile);
                image.compress(Bitmap.CompressFormat.JPEG, 100, fout);
                fout.close();

            } catch (Exception e) {
                e.printStackTrace();
                return false;
            }

            // The scan is requested only after the stream is closed, so the scanner reads a
            // complete file.
            galleryAddPic(context, image_path);
            return true;
        }
        return false;
    }

    /**
     * Broadcasts a media-scanner request for the file's Uri so that gallery apps list the new
     * picture.
     */
    private static void galleryAddPic(Context context, String path) {

        Intent mediaScanIntent = new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE);
        File f = new File(path);
        Uri contentUri = Uri.fromFile(f);
        mediaScanIntent.setData(contentUri);
        context.sendBroadcast(mediaScanIntent);

    }


    /**
     * Scales to exactly newWidth, with the height chosen to keep the aspect ratio, then optionally
     * crops from the top-left to newHeight. Example: 800 x 600 scaled to newWidth 400 gives 400 x
     * 300; with isCrop and newHeight 200 the result is the top 400 x 200. Any Error, such as
     * OutOfMemoryError, or any Exception is logged to Crashlytics, and the last bitmap assigned is
     * returned; that is the input if scaling never finished.
     */
    public static Bitmap scaleBitmapWithAspectRatio(Bitmap bitmap, int newWidth, int newHeight, boolean isCrop)
    {
        try {
            int scaledHeight = bitmap.getHeight();
            int scaledWidth = bitmap.getWidth();

            int finalWidth = newWidth;
            // Multiplies before dividing to keep integer precision; a zero-width source throws
            // ArithmeticException here, which the catch below logs.
            int newWideHeight = (scaledHeight * finalWidth) / scaledWidth;
            bitmap = Bitmap.createScaledBitmap(bitmap, finalWidth, newWideHeight, true);

            // No crop when newHeight is zero or negative or the scaled image is already short
            // enough, so cropping never makes the image taller.
            if(isCrop && newHeight > 0 && newWideHeight > newHeight){
                bitmap = Bitmap.createBitmap(bitmap, 0, 0, finalWidth, newHeight, null, true);
            }
        }catch (Error error){
            error.printStackTrace();
            Crashlytics.logException(new Exception("scaleBitmapWithAspectRatio : " + error.getMessage()));
        } catch (Exception e)
        {
            e.printStackTrace();
            Crashlytics.logException(new Exception("scaleBitmapWithAspectRatio : " + e.getMessage()));
        }
        return bitmap;
    }


}
