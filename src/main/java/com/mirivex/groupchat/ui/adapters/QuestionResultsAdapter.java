/*
 * Backs a ListView with one row per Options entry, showing a person's full name and their answer
 * text. getView reuses rows through a ViewHolder kept in the view tag. It fills the image from the
 * photo URL through Picasso when there is one, or from a generated avatar bitmap otherwise. The
 * list is held by reference, so the caller's list decides what the rows show.
 */
package com.mirivex.groupchat.ui.adapters;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.Typeface;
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

public class QuestionResultsAdapter extends BaseAdapter {

    private Context context;
    /**
     * Stored as passed in, not copied; getCount, getItem and getView all read this same list, so
     * its size is the row count.
     */
    private List<Options> optionsList;


    public QuestionResultsAdapter(Context context, List<Options> optionsList) {
        this.context = context;
        this.optionsList = optionsList;
    }

    @Override
    public int getCount() {
        return optionsList.size();
    }

    @Override
    public Object getItem(int i) {
        return optionsList.get(i);
    }

    @Override
    public long getItemId(int i) {
        // The position is used as the row id, so an id follows the slot rather than the Options
        // object when the list changes.
        return i;
    }

    public View getView(int i, View convertView, ViewGroup parent) {

        ViewHolder holder;
        LayoutInflater inflater =
                (LayoutInflater) context.getSystemService(Activity.LAYOUT_INFLATER_SERVICE);

        // Only a newly inflated row pays for the findViewById lookups; a recycled row gets its
        // views back from the tag, which works because every row inflated here is tagged with a
        // ViewHolder.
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

        Options groups = optionsList.get(i);
        // A null or empty photo string goes to the avatar branch. A real URL is resized to a
        // minProfile square, cropped to a circle, and shows the progress drawable until it loads.
        if (groups.getmPhoto() != null && !groups.getmPhoto().isEmpty()) {
            Picasso.with(context).load(groups.getmPhoto()).transform(new CircleTransform())
                    .placeholder(R.drawable.imageprogress)
                    .resize(Constants.minProfile, Constants.minProfile)
                    .into(holder.ivGroupsImage);
        } else {
            Bitmap bitmap = Constants.getAvatarBitmap(groups.getFirstName(),
                    groups.getLastName(), groups.getUserId(), Constants.minProfile);
            holder.ivGroupsImage.setImageBitmap(bitmap);
        }

        holder.ivGroupsImage.setVisibility(View.GONE);
        // The full name goes in the leader view and the answer in the name view, the reverse of
        // what the view ids suggest.
        holder.tvGroupLeader.setText(groups.getFirstName() + " " + groups.getLastName());
        holder.tvGroupName.setText(groups.getAnswer());
        holder.tvGroupLeader.setTextColor(Color.BLACK);
        holder.tvGroupLeader.setTypeface(null, Typeface.BOLD);
        return convertView;
    }

    /**
     * Caches the three child views of one row so rebinding a recycled row skips the view lookups.
     */
    private class ViewHolder {
        ImageView ivGroupsImage;
        TextView tvGroupLeader;
        TextView tvGroupName;
    }

}
