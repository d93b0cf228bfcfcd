/*
 * Lists who reacted to a message and lets the user filter by reaction. retrieveLikes fetches
 * MessageLikes for the message passed in the intent. Its callback shows every entry and has
 * processData add one drawer row for each emoji type 1 to 6 with a non-zero count. Tapping a row
 * filters the entries by emoji icon id and installs a new LikesAdapter, and the drawer's "All"
 * count restores the full list. Each LikesAdapter constructor also rewrites the header title, the
 * filter icon and the drawer total, so swapping adapters keeps those views in step.
 */
package com.mirivex.groupchat.ui.activities.message;

import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.mirivex.groupchat.dependency.FeedDownloader.DownloadOrRetreiveTask;
import com.mirivex.groupchat.dependency.FeedDownloader.OnGsonRetreivedListener;
import com.mirivex.groupchat.mvp.data.MessageLikes;
import com.mirivex.groupchat.mvp.data.Messages;
import com.mirivex.groupchat.ui.adapters.MessageAttachment;
import com.mirivex.groupchat.utilities.Constants;
import com.talredex.Mirivex.Common.Activity.BaseFrameActivity;
import com.talredex.Mirivex.FeedDownloader.BasicNameValuePair;
import com.talredex.Mirivex.FeedDownloader.NameValuePair;
import com.talredex.Mirivex.R;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class MessageLikeActivity extends BaseFrameActivity implements View.OnClickListener {
    Messages message;
    TextView tvTotalLikes, tvTotalCount;
    ImageView FilterEmojiIcon;
    View drawerIcon, drawerLayout;
    String TAG = getClass().getSimpleName();
    RecyclerView recyclerView;
    RelativeLayout drawerContainer;
    LinearLayout drawerList;
    View drawerConentLayout;
    /**
     * Stays null until the fetch succeeds. Row clicks, the "All" handler and LikesAdapter's
     * constructor all read it.
     */
    MessageLikes messageLikes = null;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentPane(R.layout.activity_message_like);
        setActivityTitle("Responses");
        tvTotalLikes = (TextView) findViewById(R.id.list_header_title_left);
        FilterEmojiIcon = (ImageView) findViewById(R.id.iv_likes_emoji_icon);
        recyclerView = (RecyclerView) findViewById(R.id.likes_recycler_view);
        recyclerView.setLayoutManager(new LinearLayoutManager(this));
        recyclerView.setHasFixedSize(true);
        message = getIntent().getParcelableExtra("message");
        drawerIcon = findViewById(R.id.list_header_right_icon);
        drawerIcon.setOnClickListener(this);
        // The callback uses drawerList and tvTotalCount, which are assigned further down this
        // method, so it must not run before onCreate completes.
        retrieveLikes();
        drawerContainer = (RelativeLayout) findViewById(R.id.drawer_container);
        // The drawer is inflated without a parent and attached to drawerContainer at the end of
        // onCreate. Showing or hiding the container shows or hides the whole drawer.
        drawerLayout = LayoutInflater.from(this).inflate(R.layout.layout_likes_navigation_drawer, null);
        drawerLayout.findViewById(R.id.drawer_overlay).setOnClickListener(this);
        drawerLayout.findViewById(R.id.filter_header_right_icon).setOnClickListener(this);
        drawerList = (LinearLayout) drawerLayout.findViewById(R.id.drawer_list);
        drawerList.setOnClickListener(this);
        drawerConentLayout = drawerLayout.findViewById(R.id.likes_drawer);
        tvTotalCount = (TextView) drawerLayout.findViewById(R.id.tv_all_count);
        tvTotalCount.setOnClickListener(this);
        drawerConentLayout.setOnClickListener(this);
        drawerContainer.addView(drawerLayout);
    }

    @Override
    protected void onResume() {
        super.onResume();
    }

    private void retrieveLikes() {
        ArrayList<NameValuePair> params = new ArrayList<>();
        params.add(new BasicNameValuePair("uid", Constants.GroupUID));
        params.add(new BasicNameValuePair("gid", message.getGroupId()));
        params.add(new BasicNameValuePair("msid", message.getMessageId()));
        String getLikesURL = Constants.buildFeedUrl(this, R.string.group_message_likes, params);
        MessageLikes holder = new MessageLikes();
        new DownloadOrRetreiveTask(MessageLikeActivity.this, "GET_MESSAGE_LIKES", null, "GET_MESSAGE_LIKES", getLikesURL, holder, MessageLikes.class, true, new OnGsonRetreivedListener() {
            @Override
            public void onGsonReceived(Object Gson, int code) {
                // Only HTTP code 200 with a non-null result counts as success. Anything else shows
                // a toast and leaves the list and drawer empty.
                if (code == 200 && Gson != null) {
                    messageLikes = (MessageLikes) Gson;
                    if (messageLikes.getMessageLikesInfo() != null)
                        recyclerView.setAdapter(new LikesAdapter(messageLikes.getMessageLikesInfo(), "0"));
                    // processData runs even when the info list is null, because the drawer rows
                    // come from the per-emoji counts, not from the list.
                    processData();
                    Log.d(TAG, "lies data received");
                } else Toast.makeText(context, "Unable to fetch data.", Toast.LENGTH_SHORT).show();
            }
        }).execute();
    }

    /**
     * Maps emoji ids 1 to 6 to their counts and adds a drawer row for each non-zero count. For
     * example, if only emoji2Count is 3, one row with the second emoji icon, the text " (3)" and
     * tag 2 is added. Rows are appended, so each call adds to what is already in drawerList.
     */
    void processData() {
        Map<Integer, Integer> data = new HashMap<>();
        data.put(1, messageLikes.getEmoji1Count());
        data.put(2, messageLikes.getEmoji2Count());
        data.put(3, messageLikes.getEmoji3Count());
        data.put(4, messageLikes.getEmoji4Count());
        data.put(5, messageLikes.getEmoji5Count());
        data.put(6, messageLikes.getEmoji6Count());
        for (int i = 1; i < 7; i++) {
            int count = data.get(i);
            if (count != 0) {
                View view = LayoutInflater.from(context).inflate(R.layout.layout_like_row, null);
                // Every row shares this id so onClick can recognise it as a filter row. The tag
                // set below tells the emoji types apart.
                view.setId(R.id.message_like_row_id);
                view.findViewById(R.id.row_forward_image).setVisibility(View.GONE);
                ImageView row_icon = (ImageView) view.findViewById(R.id.row_icon);
                row_icon.setVisibility(View.VISIBLE);
                row_icon.setImageDrawable(MessageAttachment.getEmojiIcon(context, i));
                ((TextView) view.findViewById(R.id.row_text)).setText(" (" + count + ")");
                // The tag is an Integer. onClick turns it into a string such as "2" to compare
                // with each entry's emoji icon id.
                view.setTag(i);
                view.setOnClickListener(this);
                drawerList.addView(view);
            }
        }
    }

    /**
     * Hides the drawer at once when it is open. When it is closed, shows it and plays the slide
     * animation on its content.
     */
    void openCloseDrawer() {
        if (drawerContainer.getVisibility() == View.VISIBLE) {
            drawerContainer.setVisibility(View.GONE);
        } else {
            drawerContainer.setVisibility(View.VISIBLE);
            Animation fadeIn = AnimationUtils.loadAnimation(getApplicationContext(), R.anim.slide_drawer_left);
            drawerConentLayout.startAnimation(fadeIn);
        }
    }

    @Override
    public void onClick(View view) {
        // The header icon, the overlay and the drawer's own header icon all toggle the drawer.
        if (view.getId() == R.id.list_header_right_icon || view.getId() == R.id.drawer_overlay || view.getId() == R.id.filter_header_right_icon) {
            openCloseDrawer();
        } else if (view.getId() == R.id.message_like_row_id) {
            String emojiId = view.getTag().toString();
            List<MessageLikes.MessageLikesInfo> data = new ArrayList<>();
            List<MessageLikes.MessageLikesInfo> data1 = messageLikes.getMessageLikesInfo();
            for (MessageLikes.MessageLikesInfo bean : data1) {
                // Keeps entries whose emoji icon id equals the tapped row's tag. For example, tag
                // 4 keeps the entries with id "4".
                if (bean.getEmojiIconId().equalsIgnoreCase(emojiId)) {
                    data.add(bean);
                }
            }
            recyclerView.setAdapter(new LikesAdapter(data, emojiId));
            openCloseDrawer();
        } else if (view.getId() == R.id.tv_all_count) {
            // Acts only after a successful fetch has provided a list. Otherwise the tap does
            // nothing and the drawer stays open.
            if (messageLikes != null && messageLikes.getMessageLikesInfo() != null) {
                recyclerView.setAdapter(new LikesAdapter(messageLikes.getMessageLikesInfo(), "0"));
                openCloseDrawer();
            }
        }
    }

    /**
     * The emojiId argument "0" marks the unfiltered list. Any other value is parsed as an emoji
     * number to pick the header icon.
     */
    class LikesAdapter extends RecyclerView.Adapter<LikesAdapter.MyViewHolder> {
        List<MessageLikes.MessageLikesInfo> likesInfoList;

        public LikesAdapter(List<MessageLikes.MessageLikesInfo> likesInfoList, String emojiId) {
            this.likesInfoList = likesInfoList;
            if (emojiId.equals("0")) {
                FilterEmojiIcon.setVisibility(View.GONE);
                tvTotalLikes.setText("All (" + likesInfoList.size() + ")");
            } else {
                FilterEmojiIcon.setVisibility(View.VISIBLE);
                FilterEmojiIcon.setImageDrawable(MessageAttachment.getEmojiIcon(context, Integer.parseInt(emojiId)));
                // A filtered header shows the emoji icon plus the count of matching entries, for
                // example " (3)".
                tvTotalLikes.setText(" (" + likesInfoList.size() + ")");
            }

            // The drawer's "All" label uses the server's total count, not the size of the list
            // this adapter shows.
            tvTotalCount.setText("All (" + messageLikes.getEmojiAllCount() + ")");
        }

        @Override
        public int getItemCount() {
            return likesInfoList.size();
        }

        @Override
        public void onBindViewHolder(MyViewHolder holder, int position) {
            // Each row hides its left icon and uses the right-hand image for the reaction's emoji.
            holder.ivGroupsImage.setVisibility(View.GONE);
            holder.tvGroupsRowLabel.setText(likesInfoList.get(position).getFirstName() + " " + likesInfoList.get(position).getLastName());
            // Each entry's emoji icon id is parsed as an integer to choose the icon.
            int emojiIconId = Integer.parseInt(likesInfoList.get(position).getEmojiIconId());
            holder.ivRightArrow.setImageDrawable(MessageAttachment.getEmojiIcon(context, emojiIconId));
        }

        @Override
        public MyViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            // Rows are inflated without a parent, the same way as the drawer rows in processData.
            MyViewHolder myViewHolder = new MyViewHolder(LayoutInflater.from(context).inflate(R.layout.layout_like_row, null));
            return myViewHolder;
        }

        class MyViewHolder extends RecyclerView.ViewHolder {
            ImageView ivGroupsImage, ivRightArrow;
            TextView tvGroupsRowLabel;

            public MyViewHolder(View itemView) {
                super(itemView);
                ivGroupsImage = (ImageView) itemView.findViewById(R.id.row_icon);
                ivRightArrow = (ImageView) itemView.findViewById(R.id.row_forward_image);
                tvGroupsRowLabel = (TextView) itemView.findViewById(R.id.row_text);
            }
        }
    }
}
