/*
 * Shows local images in a grid and lets the user tick up to five when multi-select is on. The
 * adapter copies the given list into its own ArrayList but shares the item objects, so the
 * isSeleted flags it sets are seen on the caller's items too. A tap flips an item's flag, updates
 * the running count and redraws the check mark in place. A sixth selection is refused with a
 * dialog. getSelectedImages then collects the flagged items.
 */
package com.mirivex.groupchat.ui.adapters;

import android.content.DialogInterface;
import android.support.v4.content.ContextCompat;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.mirivex.groupchat.mvp.data.MultipleImagePickerData;
import com.talredex.Mirivex.ApplicationController.ApplicationController;
import com.talredex.Mirivex.R;

import java.util.ArrayList;
import java.util.List;

/**
 * RecyclerView Adapter class to shows the list of images
 **/
public class MultipleImagePickerAdapter extends RecyclerView.Adapter<MultipleImagePickerAdapter.ViewHolder> {

    /**
     * The item references are copied, so later changes to the caller's list do not reach this
     * adapter.
     */
    private List<MultipleImagePickerData> data = new ArrayList<>();
    /**
     * Counts the selections made by taps in this adapter. It starts at 0, and only the click
     * handler changes it.
     */
    private int count = 0;
    /**
     * When false, no click listener is set, so the selection stays as it was passed in.
     */
    private boolean isMultiSelect = true;

    public MultipleImagePickerAdapter(List<MultipleImagePickerData> data, boolean isMultiSelect) {
        this.data.addAll(data);
        this.isMultiSelect = isMultiSelect;
    }

    @Override
    public int getItemCount() {
        return data.size();
    }

    @Override
    public void onBindViewHolder(final ViewHolder holder, final int position) {

        try {
            Log.d("LoadImage", data.get(position).sdcardPath);
            // The previous bitmap is cleared and a light grey background is shown, so a recycled
            // cell does not flash the old image while Glide loads the new one.
            holder.imgQueue.setImageBitmap(null);

            holder.imgQueue.setBackgroundColor(0xffdcdcdc);

            Glide.with(holder.imgQueue.getContext())
                    .load("file://" + data.get(position).sdcardPath)
                    .diskCacheStrategy(DiskCacheStrategy.NONE)
                    .skipMemoryCache(true)
                    .override((int) ApplicationController.screenWidth / 4, (int) ApplicationController.screenWidth / 4)
                    .into(holder.imgQueue);

        } catch (Exception e) {
            e.printStackTrace();
        }

        // The check mark is redrawn from the stored flag on every bind because the holder may have
        // shown another image.
        if (data.get(position).isSeleted == false) {
            holder.imgQueueMultiSelected.setVisibility(View.GONE);
            holder.imgQueueMultiSelected.setSelected(data.get(position).isSeleted);
            holder.imgQueueMultiSelected.setImageDrawable(null);

        } else {
            holder.imgQueueMultiSelected.setSelected(data.get(position).isSeleted);
            holder.imgQueueMultiSelected.setVisibility(View.VISIBLE);
            holder.imgQueueMultiSelected.setImageDrawable(ContextCompat.getDrawable(holder.imgQueueMultiSelected.getContext(), R.drawable.ic_groupchat_photos_checked));
        }

        if (isMultiSelect) {
            holder.layoutImageItem.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(final View view) {

                    // Deselecting clears the flag, decrements the count and hides the check mark
                    // without a rebind.
                    if (data.get(position).isSeleted) {
                        // already selected: deselect it
                        data.get(position).isSeleted = false;
                        count -= 1;

                        holder.imgQueueMultiSelected.setVisibility(View.GONE);
                        holder.imgQueueMultiSelected.setSelected(data.get(position).isSeleted);
                        holder.imgQueueMultiSelected.setImageDrawable(null);

                    } else if (data.get(position).isSeleted == false) {
                        // not selected: select it while under the limit of 5
                        if (count >= 0 && count < 5) {
                            // Selection is allowed while the count is 0 to 4. For example, at 4
                            // the tap selects and the count becomes 5, and at 5 the dialog below
                            // is shown instead.
                            count += 1;
                            data.get(position).isSeleted = true;
                            holder.imgQueueMultiSelected.setSelected(data.get(position).isSeleted);
                            holder.imgQueueMultiSelected.setVisibility(View.VISIBLE);
                            holder.imgQueueMultiSelected.setImageDrawable(ContextCompat.getDrawable(holder.imgQueueMultiSelected.getContext(), R.drawable.ic_groupchat_photos_checked));

                        } else {

                            try {
                                // The dialog only informs the user. OK dismisses it, and the item
                                // stays unselected.
                                AlertDialog.Builder builder = new AlertDialog.Builder(view.getContext());
                                builder.setTitle("Only 5 photos please!");
                                builder.setMessage("You can only send 5 photos at a time.");
                                builder.setPositiveButton("OK", new DialogInterface.OnClickListener() {
                                    @Override
                                    public void onClick(DialogInterface dialog, int which) {
                                        dialog.dismiss();
                                    }
                                });
                                builder.create().show();

                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                        }
                    }
                }
            });
        }
    }

    @Override
    public MultipleImagePickerAdapter.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View mView = LayoutInflater.from(parent.getContext()).inflate(R.layout.layout_gallery_item, parent, false);
        return new ViewHolder(mView);
    }

    /**
     * Returns a new list in grid order, not the order of the taps. It is empty when nothing is
     * flagged.
     */
    public List<MultipleImagePickerData> getSelectedImages() {
        List<MultipleImagePickerData> selectedItems = new ArrayList<>();
        for (int i = 0; i < data.size(); i++) {
            if (data.get(i).isSeleted) {
                selectedItems.add(data.get(i));
            }
        }
        return selectedItems;
    }

    class ViewHolder extends RecyclerView.ViewHolder {

        private LinearLayout layoutImageItem;
        private ImageView imgQueue;
        private ImageView imgQueueMultiSelected;


        public ViewHolder(final View view) {
            super(view);
            layoutImageItem = (LinearLayout) view.findViewById(R.id.layout_image_item);
            imgQueue = (ImageView) view.findViewById(R.id.imgQueue);
            imgQueueMultiSelected = (ImageView) view.findViewById(R.id.imgQueueMultiSelected);
        }
    }
}
