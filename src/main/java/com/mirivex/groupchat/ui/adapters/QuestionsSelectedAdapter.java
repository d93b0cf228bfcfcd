/*
 * Lists Options entries as rows showing a person's picture and name, plus their answer when they
 * gave one. Rows are recycled through a ViewHolder stored in the view tag. Each bind sets the
 * image, the name and the answer line's visibility, so a reused row does not show stale values for
 * these. Pictures come from Picasso when a photo URL exists, otherwise from an avatar bitmap built
 * from the name and user id.
 */
package com.mirivex.groupchat.ui.adapters;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.squareup.picasso.Picasso;
import com.mirivex.groupchat.mvp.data.Options;
import com.mirivex.groupchat.ui.custom.CircleTransform;
import com.mirivex.groupchat.utilities.Constants;
import com.talredex.Mirivex.R;

import java.util.List;

public class QuestionsSelectedAdapter extends BaseAdapter {

    private Context context;
    private List<Options> options;


    public QuestionsSelectedAdapter(Context context, List<Options> options) {
        this.context = context;
        this.options = options;
    }

    @Override
    public int getCount() {
        return options.size();
    }

    @Override
    public Object getItem(int i) {
        return options.get(i);
    }

    @Override
    public long getItemId(int i) {
        // Row id is just the position, so ids are not stable when the list changes.
        return i;
    }

    public View getView(int i, View convertView, ViewGroup parent) {

        ViewHolder holder;
        LayoutInflater inflater = (LayoutInflater) context.getSystemService(Activity.LAYOUT_INFLATER_SERVICE);

        // Views are looked up once per inflated row; recycled rows reuse the holder saved in their
        // tag.
        if (convertView == null) {
            convertView = inflater.inflate(R.layout.groupchat_search_group_item, null);
            holder = new ViewHolder();

            holder.ivGroupsImage = (ImageView) convertView.findViewById(R.id.iv_groups_image);
            holder.tvGroupLeader = (TextView) convertView.findViewById(R.id.tv_group_leader);
            holder.tvGroupName = (TextView) convertView.findViewById(R.id.tv_group_name);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }

        Options groups = options.get(i);

        // Only a non-null, non-empty photo string triggers a network load, resized to a minProfile
        // square and cropped to a circle.
        if (groups.getmPhoto() != null && !groups.getmPhoto().isEmpty()) {
            Picasso.with(context).load(groups.getmPhoto()).transform(new CircleTransform())
                    .placeholder(R.drawable.imageprogress)
                    .resize(Constants.minProfile, Constants.minProfile)
                    .into(holder.ivGroupsImage);
        } else {
            // Cancels any Picasso load still pending on this recycled ImageView. Without it, a
            // photo requested for the row's earlier item could finish later and overwrite the
            // avatar set below.
            Picasso.with(context).cancelRequest(holder.ivGroupsImage);
            Bitmap bitmap = Constants.getAvatarBitmap(groups.getFirstName(),
                    groups.getLastName(), groups.getUserId(), Constants.minProfile);
            holder.ivGroupsImage.setImageBitmap(bitmap);
        }

        // Unlike QuestionResultsAdapter, the name goes in the name view and the answer in the
        // leader view.
        holder.tvGroupName.setText(groups.getFirstName() + " " + groups.getLastName());

        // A null or empty answer hides the line. Visibility is set in both branches so a recycled
        // row never keeps the answer of the item it showed before.
        if (groups.getAnswer() != null && !groups.getAnswer().isEmpty()) {
            holder.tvGroupLeader.setVisibility(View.VISIBLE);
            holder.tvGroupLeader.setText(groups.getAnswer());
            holder.tvGroupLeader.setTextSize(TypedValue.COMPLEX_UNIT_SP, 12f);
        } else {
            holder.tvGroupLeader.setVisibility(View.GONE);
        }

        return convertView;
    }

    private class ViewHolder {
        ImageView ivGroupsImage;
        TextView tvGroupLeader;
        TextView tvGroupName;
    }

}
