/*
 * Shows a swipeable gallery of photo URLs passed in the intent, starting at a given index, with a
 * page counter and a share button. MyPagerAdapter inflates one zoomable image page per URL. The
 * page-change listener keeps currentPhoto and the "n/total" counter in step with the visible page.
 * currentPhoto is the state the other paths read: getData builds the share text around it, and the
 * share button's pop-up can load it with Glide to set as wallpaper and save, save it only, or open
 * the ShareDialog.
 */
package com.talredex.Mirivex.XMultimedia.Activity;

import android.app.AlertDialog;
import android.content.Context;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Environment;
import android.os.SystemClock;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.animation.GlideAnimation;
import com.bumptech.glide.request.target.SimpleTarget;
import com.mirivex.groupchat.ui.custom.TouchImageView;
import com.mirivex.groupchat.utilities.ImageUtils;
import com.talredex.Mirivex.ApplicationController.ApplicationController;
import com.talredex.Mirivex.Common.Activity.BaseFrameActivity;
import com.talredex.Mirivex.GlobalShare.Model.ShareData;
import com.talredex.Mirivex.GlobalShare.ShareDataProvider;
import com.talredex.Mirivex.GlobalShare.ShareDialog;
import com.talredex.Mirivex.R;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;

public class Slide extends BaseFrameActivity implements ShareDataProvider, View.OnClickListener {

    /**
     * Photo URLs from the "url" extra; pager positions index into this list.
     */
    private ArrayList<String> photoList;
    private ShareDialog shareArticleDialog;
    /**
     * URL of the page now shown. It is set from the start position, updated on each page change,
     * and read by sharing and saving.
     */
    private String currentPhoto = null;
    private TextView tvPhotoCount;

    public void onCreate(final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentPane(R.layout.groupchat_photo_pager);

        final Bundle extra = getIntent().getExtras();
        String title = extra.getString("Title");

        if (title != null) {
            setActivityTitle(title);
        } else {
            setActivityTitle(R.string.images);
        }
        final ViewPager viewPager = (ViewPager) findViewById(R.id.pager);
        RelativeLayout topBar = (RelativeLayout) findViewById(R.id.layout_topbar);
        RelativeLayout layoutBottom = (RelativeLayout) findViewById(R.id.layout_bottombar);
        // The layout's own top and bottom bars are hidden. The activity's shareButton is shown
        // instead and routed to onClick.
        layoutBottom.setVisibility(View.GONE);
        topBar.setVisibility(View.GONE);
        shareButton.setVisibility(View.VISIBLE);
        shareButton.setOnClickListener(this);
        // This activity is passed both as the context and as the ShareDataProvider.
        shareArticleDialog = new ShareDialog(this, this);
        tvPhotoCount = (TextView) findViewById(R.id.tv_photo_count);
        if (extra != null) {
            int value = extra.getInt("position");
            photoList = extra.getStringArrayList("url");
            // The adapter is set before setCurrentItem so the pager has pages to move to. For
            // example, position 2 in a list of 5 opens on the third photo and shows "3/5".
            viewPager.setAdapter(new MyPagerAdapter());
            currentPhoto = photoList.get(value);
            viewPager.setCurrentItem(value);
            // Only onPageSelected acts: it moves currentPhoto and the counter to the new page, so
            // sharing or saving acts on the photo in view.
            viewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
                @Override
                public void onPageScrolled(int i, float v, int i1) {

                }

                @Override
                public void onPageSelected(int i) {
                    currentPhoto = photoList.get(i);
                    tvPhotoCount.setText((i + 1) + "/" + photoList.size());
                }

                @Override
                public void onPageScrollStateChanged(int i) {

                }
            });
            // The listener was added after setCurrentItem, so it did not fire for the starting
            // page; the counter is set here once.
            tvPhotoCount.setText((value + 1) + "/" + photoList.size());
        } else {
            this.finish();
        }
    }

    @Override
    public void onClick(final View v) {
        // Only the share button is handled. It opens the wallpaper/save/share pop-up, not the
        // share dialog directly.
        if (v.getId() == R.id.common_topbar_sharebutton) {
            showPopUpWindow();
        }
    }

    @Override
    public ShareData getData() {
        // Every share field is built around currentPhoto, so the content matches the page visible
        // when getData is called. The email body is the description plus the photo URL, and the
        // subject is the name.
        ShareData sharedata = new ShareData();
        sharedata.setName("I've shared a photo with you from the " + getResources().getString(R.string.app_name) +
                " Mobile App");
        sharedata.setDescription("Check out this photo from " + getResources().getString(R.string.app_name));
        sharedata.setUrlResource(currentPhoto);
        sharedata.setUrlImgThumbnail(currentPhoto);
        sharedata.setTwitterMessage("Check out this photo from " + getResources().getString(R.string.app_name) + " " +
                currentPhoto);
        sharedata.setEmailBody(sharedata.getDescription() + "\n" + sharedata.getUrlResource());
        sharedata.setEmailSubject(sharedata.getName());
        return sharedata;
    }

    @Override
    public boolean isEmailEnabled() {
        // A share channel is on only when its string resource reads exactly "true"; any other
        // value, including a different case, turns it off.
        return getResources().getString(R.string.shareEmailEnabled).equals("true");
    }

    @Override
    public boolean isFacebookEnabled() {
        return getResources().getString(R.string.shareFacebookEnabled).equals("true");
    }

    @Override
    public boolean isSMSEnabled() {
        return getResources().getString(R.string.shareSMSEnabled).equals("true");
    }

    @Override
    public boolean isTwitterEnabled() {
        return getResources().getString(R.string.shareTwitterEnabled).equals("true");
    }

    private void showPopUpWindow() {

        LayoutInflater factory = LayoutInflater.from(Slide.this);
        final View textEntryView = factory.inflate(R.layout.activity_savewallpaper_popupwindow, null);
        final AlertDialog alert = new AlertDialog.Builder(Slide.this).setView(textEntryView).create();

        TextView setasWallpaper = (TextView) textEntryView.findViewById(R.id.set_as_wallpaper);
        TextView savePhotos = (TextView) textEntryView.findViewById(R.id.save_photos);
        TextView shareWallpaper = (TextView) textEntryView.findViewById(R.id.share_wallpaper);
        TextView cancel = (TextView) textEntryView.findViewById(R.id.cancel);
        View.OnClickListener onClickListener = new View.OnClickListener() {
            @Override
            public void onClick(final View view) {
                // Wallpaper and save share one path: the pop-up closes, the progress bar shows,
                // and Glide loads currentPhoto as a Bitmap. The callback then checks which item
                // was tapped.
                if (view.getId() == R.id.set_as_wallpaper ||
                        view.getId() == R.id.save_photos) {
                    progressBar.setVisibility(View.VISIBLE);
                    alert.dismiss();
                    Glide.with(view.getContext())
                            .load(currentPhoto)
                            .asBitmap()
                            .into(new SimpleTarget<Bitmap>() {
                                @Override
                                public void onResourceReady(Bitmap bitmap, GlideAnimation<? super Bitmap> glideAnimation) {


                                    try {
                                        if (view.getId() == R.id.set_as_wallpaper) {
                                            // Setting the wallpaper also saves the photo, since
                                            // the save steps below run for both items.
                                            context.setWallpaper(bitmap);
                                        }
                                        ByteArrayOutputStream saveimage = new ByteArrayOutputStream();
                                        // The bitmap is re-encoded in memory as JPEG at quality 90
                                        // before being written.
                                        bitmap.compress(Bitmap.CompressFormat.JPEG, 90, saveimage);
                                        // The Pictures folder on external storage is created if
                                        // absent. The file name joins the app label, an underscore
                                        // and SystemClock.currentThreadTimeMillis().
                                        new File(Environment.getExternalStorageDirectory() + File.separator + "Pictures").mkdirs();
                                        File file = new File(Environment.getExternalStorageDirectory() + File.separator + "Pictures" + File.separator +
                                                context.getResources().getString(R.string.app_label) + "_" + SystemClock.currentThreadTimeMillis() + ".jpg");
                                        file.createNewFile();
                                        FileOutputStream fo = new FileOutputStream(file);
                                        fo.write(saveimage.toByteArray());
                                        fo.close();
                                        if (view.getId() == R.id.set_as_wallpaper) {
                                            Toast.makeText(getApplicationContext(), "Photo set in your Wallpaper", Toast.LENGTH_SHORT).show();

                                            //setfor analytics
                                            ApplicationController.sendTrackerEvent("Set As Wallpaper", getActivityTitle().toString(), currentPhoto, 0);

                                        } else {
                                            Toast.makeText(getApplicationContext(), "This Photo has been saved in your photo gallery", Toast.LENGTH_SHORT).show();
                                        }

                                    } catch (Exception ex) {
                                        // A failure while setting or saving is only printed, with
                                        // no toast. The finally block hides the progress bar in
                                        // every case.
                                        ex.printStackTrace();
                                    } finally {
                                        progressBar.setVisibility(View.GONE);
                                    }
                                }
                            });

                } else if (view.getId() == R.id.share_wallpaper) {
                    // Share opens the ShareDialog built in onCreate, then closes the pop-up.
                    shareArticleDialog.showDialog();
                    alert.dismiss();
                } else if (view.getId() == R.id.cancel) {
                    alert.dismiss();
                }
            }
        };
        setasWallpaper.setOnClickListener(onClickListener);
        savePhotos.setOnClickListener(onClickListener);
        shareWallpaper.setOnClickListener(onClickListener);
        cancel.setOnClickListener(onClickListener);
        alert.show();
    }

    @Override
    public String getDialogTitle() {
        return "Share this picture";
    }


    private class MyPagerAdapter extends PagerAdapter {

        @Override
        public int getCount() {

            // A null or empty list gives zero pages.
            if (photoList != null && !photoList.isEmpty()) {
                return photoList.size();
            } else
                return 0;
        }

        @Override
        public boolean isViewFromObject(View view, Object object) {

            // instantiateItem returns the page layout itself as its key, so an identity check
            // matches a view to its page.
            return view == object;
        }

        @Override
        public int getItemPosition(Object object) {
            return super.getItemPosition(object);
        }

        @Override
        public Object instantiateItem(ViewGroup container, int position) {
            LayoutInflater inflater = (LayoutInflater) getSystemService(
                    Context.LAYOUT_INFLATER_SERVICE);
            RelativeLayout imageLayout = (RelativeLayout) inflater.inflate(R.layout.groupchat_photo_viewpager_item, null, false);

            TouchImageView photoView = (TouchImageView) imageLayout.findViewById(R.id.iv_photo);

            container.addView(imageLayout);
            // A page with a null URL is still added but left without an image. Other pages load at
            // screen size with a placeholder.
            if (photoList.get(position) != null) {
                ImageUtils.displayImage(photoView, photoList.get(position), (int) ApplicationController.screenWidth, (int) ApplicationController.screenHeight,
                        R.drawable.ic_cirlce_placeholder);
            }

            return imageLayout;
        }

        @Override
        public void destroyItem(ViewGroup container, int position, Object view) {
            // Removes the layout that instantiateItem added for this page.
            container.removeView((RelativeLayout) view);
        }
    }

}
