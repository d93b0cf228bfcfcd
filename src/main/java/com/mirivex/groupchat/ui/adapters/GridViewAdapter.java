/*
 * Supplies an AbsListView grid with one image cell per string in icons, loading each with Glide.
 * getView reuses a recycled ImageView when one is passed in and sizes only newly created ones:
 * wallpaper cells are half the screen wide, and other cells are a 70-unit density-scaled square.
 * In icon mode, an entry equal to "USER_NAME" (any case) is drawn with
 * ImageUtils.loadCircleProfileImage, using the first and last names stored in DataManager, and is
 * not loaded as a URL.
 */
package com.mirivex.groupchat.ui.adapters;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.ImageView;

import com.bumptech.glide.Glide;
import com.mirivex.groupchat.mvp.DataManager;
import com.mirivex.groupchat.utilities.Constants;
import com.mirivex.groupchat.utilities.ImageUtils;
import com.talredex.Mirivex.ApplicationController.ApplicationController;

import java.util.List;

public class GridViewAdapter extends BaseAdapter {

    private Context context;
    private List<String> icons;
    /**
     * Chooses the cell size and whether the USER_NAME check runs; it stays false with the
     * two-argument constructor.
     */
    private boolean isWallpaper = false;

    public GridViewAdapter(Context context, List<String> icons) {
        this.context = context;
        this.icons = icons;
    }

    public GridViewAdapter(Context context, List<String> icons, boolean isWallpaper) {
        this.context = context;
        this.icons = icons;
        this.isWallpaper = isWallpaper;
    }

    @Override
    public int getCount() {
        return icons.size();
    }

    @Override
    public Object getItem(int position) {
        return icons.get(position);
    }

    @Override
    public long getItemId(int position) {
        // The position doubles as the id, so ids shift whenever the list changes.
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ImageView imageView;
        if (convertView == null) {
            imageView = new ImageView(context);
            if(isWallpaper) {
                // Wallpaper cell: width is screenWidth / 2 and height is screenWidth / 5, e.g.
                // 1080 px gives 540 by 216. The padding is density cast to int before the
                // multiply, so 2.625 gives 2 * 6 = 12 px.
                imageView.setLayoutParams(new AbsListView.LayoutParams((int) ApplicationController.screenWidth / 2, (int) (ApplicationController.screenWidth / 5f)));
                imageView.setPadding((int) ApplicationController.density * 6, (int) ApplicationController.density * 6, 0, 0);
            } else {
                // Icon cell: density cast to int times 70, e.g. density 3 gives a 210 px square
                // with 30 px padding, while 2.625 truncates to 2 and gives 140 px.
                imageView.setLayoutParams(new AbsListView.LayoutParams((int) ApplicationController.density * 70, (int) ApplicationController.density * 70));
                imageView.setPadding((int) ApplicationController.density * 10, (int) ApplicationController.density * 10, 0, 0);
            }
        } else {
            imageView = (ImageView) convertView;
        }
        // Scale type and image are set on every call, because a recycled view still shows the
        // previous position's picture.
        imageView.setScaleType(ImageView.ScaleType.FIT_XY);
        String imageUrl = icons.get(position);
        if(isWallpaper){
            Glide.with(context).load(imageUrl).into(imageView);
        }else{
            if(imageUrl != null && imageUrl.equalsIgnoreCase("USER_NAME")){
                ImageUtils.loadCircleProfileImage(imageView, imageUrl, DataManager.getInstance().getString("key_first_name", null),
                        DataManager.getInstance().getString("key_last_name", null), Constants.GroupUID, Constants.bigProfile);
            }else {
                Glide.with(context).load(imageUrl).into(imageView);
            }
        }

        return imageView;
    }
}
