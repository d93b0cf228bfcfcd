/*
 * Shows photos in a two-column style grid, sizing each cell to half the screen width with the
 * photo's aspect ratio kept. It then hands loading, along with the new-photo marker view, to
 * ImageUtils.
 */
package com.mirivex.groupchat.ui.adapters;

import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;

import com.mirivex.groupchat.mvp.data.Photos;
import com.mirivex.groupchat.utilities.ImageUtils;
import com.talredex.Mirivex.ApplicationController.ApplicationController;
import com.talredex.Mirivex.R;

import java.util.List;

public class PhotosAdapter extends RecyclerView.Adapter<PhotosAdapter.ViewHolder> {

    private List<Photos> photos;


    public PhotosAdapter(List<Photos> photos) {
        this.photos = photos;
    }

    @Override
    public int getItemCount() {
        return photos.size();
    }

    @Override
    public void onBindViewHolder(ViewHolder holder, int position) {
        Photos photo = photos.get(position);
        // The height is the photo's height times the cell width divided by its width. For example,
        // a 1080 px screen gives a width of 540, and an 800 x 600 photo gets 600 * 540 / 800 =
        // 405. If either number does not parse or the width is "0", the exception is caught, the
        // height stays 0 and the layout params are not changed.
        int imageWidth = (int) ApplicationController.screenWidth / 2, imageHeight = 0;
        try {
            imageHeight = (Integer.parseInt(photo.getHeight()) * imageWidth) / Integer.parseInt(photo.getWidth());
            holder.imageView.setLayoutParams(new FrameLayout.LayoutParams(imageWidth, imageHeight));
            holder.imageView.setScaleType(ImageView.ScaleType.CENTER);
        } catch (Exception e) {
            e.printStackTrace();
        }
        // Loading is skipped for a missing or empty image URL. The new-image flag and ivNew are
        // passed along so ImageUtils can handle the marker.
        if (photo != null && photo.getImage() != null && !photo.getImage().isEmpty()) {
            ImageUtils.loadImageUnknownHeight(holder.imageView, photo.getImage(), imageWidth, imageHeight, photo.isNewImage(), holder.ivNew);
        }

    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup viewGroup, int viewType) {
        View view = LayoutInflater.from(viewGroup.getContext())
                .inflate(R.layout.groupchat_staggered_photo_item, viewGroup, false);
        return new ViewHolder(view);
    }

    class ViewHolder extends RecyclerView.ViewHolder {

        private ImageView imageView;
        private ImageView ivNew;

        public ViewHolder(View itemView) {

            super(itemView);
            imageView = (ImageView) itemView.findViewById(R.id.imageView1);
            ivNew = (ImageView) itemView.findViewById(R.id.iv_new);
        }
    }
}
