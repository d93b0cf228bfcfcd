/*
 * Binds LinkedIn discussion posts to rows of linkedin_join_discussion_row, reading each post
 * straight from the list passed in by position. Each row shows the creator's name and photo, the
 * post title and summary, like and comment counts with tinted icons, and the post's age as a short
 * relative string. getView fills the row and calls getDiffTime, which turns the creation timestamp
 * into seconds, minutes, hours, days or 30-day months before now.
 */
package com.talredex.Mirivex.Social.Linkedin.Adapter;

import android.content.Context;
import android.graphics.PorterDuff;
import android.graphics.drawable.Drawable;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.google.code.linkedinapi.schema.Post;
import com.talredex.Mirivex.ApplicationController.ApplicationController;
import com.talredex.Mirivex.R;
import com.talredex.Mirivex.Utils.Utils;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.List;

public class PostAdapter  extends ArrayAdapter<Post> {

	private Context context;
	private List<Post> postList;

	private static final String TAG = "JobAdapter";
	/**
	 * Refreshed with the current time on each getDiffTime call.
	 */
	private static Calendar currentCalendar;

	/**
	 * Built once per adapter and passed to getDiffTime.
	 */
	private SimpleDateFormat sdf;
	/**
	 * Hold the drawables most recently tinted in getView; each call overwrites them.
	 */
	private Drawable likeIcon;
	private Drawable commentIcon;
	private int bottomBarType;

	public PostAdapter(Context context, List<Post> postList) {
		super(context, R.layout.linkedin_join_discussion_row, postList);
		this.context = context;
		this.postList = postList;
        bottomBarType = ApplicationController.getBottomBarLayout(Utils.getUIChoice(context));
		sdf = new SimpleDateFormat("yyyy-MM-dd");
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {

		if (convertView == null) {
			LayoutInflater vi = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			convertView = vi.inflate(R.layout.linkedin_join_discussion_row, null);
		}

        // Uses the same last-row padding rule as the person list: 40 scaled pixels unless the
        // wheel bottom bar is used, and 0 for other rows so that recycled rows lose the padding.
        if(bottomBarType != R.layout.ui_bottombar_wheel){
            if(position == getCount()-1){
                convertView.setPadding(0, 0, 0, (int)(ApplicationController.density * 40));
            }
            else{
                convertView.setPadding(0, 0, 0, 0);
            }
        }

		TextView postName  = (TextView) convertView.findViewById(R.id.linkedin_join_row_Name);
		TextView postTitle = (TextView) convertView.findViewById(R.id.linkedin_join_row_Title);
		TextView postSummary = (TextView) convertView.findViewById(R.id.linkedin_join_row_Summary);

		TextView postLikes   = (TextView) convertView.findViewById(R.id.linkedin_join_row_likes);
		TextView postCmts    = (TextView) convertView.findViewById(R.id.linkedin_join_row_cmts);

		TextView postTime = (TextView) convertView.findViewById(R.id.linkedin_join_row_joinpost_time);

		// The left compound drawable is mutated before tinting, so the blue SRC_IN filter applies
		// only to this copy and not to other views that share the same drawable state.
		likeIcon = postLikes.getCompoundDrawables()[0];
		likeIcon = likeIcon.mutate();
		likeIcon.setColorFilter(context.getResources().getColor(R.color.mirivex_blue), PorterDuff.Mode.SRC_IN);
		postLikes.setCompoundDrawables(likeIcon, null, null, null);

		commentIcon = postCmts.getCompoundDrawables()[0];
		commentIcon = commentIcon.mutate();
		commentIcon.setColorFilter(context.getResources().getColor(R.color.mirivex_blue), PorterDuff.Mode.SRC_IN);
		postCmts.setCompoundDrawables(commentIcon, null, null, null);

		postName.setText(postList.get(position).getCreator().getFirstName()+" "+postList.get(position).getCreator().getLastName());
		postTitle.setText(postList.get(position).getTitle());

		postSummary.setText(postList.get(position).getSummary());
		ImageView imageView = (ImageView) convertView.findViewById(R.id.linkedin_join_row_cover_image);
	    // The picture URL is stored as the view's tag and loaded at 60dp square. Without a URL the
	    // default face is used as the background.
	    if(imageView != null && postList.get(position).getCreator().getPictureUrl()!= null){

	    	imageView.setTag(postList.get(position).getCreator().getPictureUrl());
	    	Utils.displayImage(postList.get(position).getCreator().getPictureUrl(),getContext(), imageView, new Utils.ImageConfig() {
	    		@Override
	    		public int getWidth() {
	    			return (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 60, context.getResources().getDisplayMetrics());
	    		}

	    		@Override
	    		public int getHeight() {
	    			return (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 60, context.getResources().getDisplayMetrics());
	    		}

	    		@Override
	    		public boolean isFixAspect() {
	    			return false;
	    		}
	    	});
	    }
		else
	    {
	    	imageView.setImageDrawable(null);
	    	imageView.setBackgroundResource(R.drawable.defaultface);
	    }

		// Counts are the sizes of the like and comment lists, e.g. 3 Likes, and the label stays
		// plural even for 1.
		postLikes.setText( postList.get(position).getLikes().getLikeList().size()+ " Likes");
	    postCmts.setText( postList.get(position).getComments().getCommentList().size()+" Comments");
	
	    // The creation timestamp is treated as epoch milliseconds, because getDiffTime subtracts
	    // it from the current time in milliseconds.
	    String diffTime = getDiffTime(postList.get(position).getCreationTimestamp(), sdf);
	    postTime.setText(diffTime);
		return convertView;
	}

	/**
	 * Converts the gap between now and dateObj to whole seconds, then picks one unit by range:
	 * under 60 gives seconds, under 3600 minutes, under 86400 hours, under 2592000 (30 days) days,
	 * and anything larger months. Each count is truncated, and an s is added when it exceeds 1.
	 * For example, 7,500 s gives 2 hrs and 90 s gives 1 min, while a timestamp in the future gives
	 * a negative number of seconds.
	 */
	public String getDiffTime(long  dateObj, SimpleDateFormat dateFormat) {
		StringBuilder sb = new StringBuilder();
		try {

			currentCalendar = Calendar.getInstance();

			long diff = (currentCalendar.getTimeInMillis() - dateObj) / 1000;
			long secInMilli = diff;
			long minsInMilli = (diff) / 60;
			long hourInMilli = (diff) / (3600);
			long dayInMilli = (diff) / (86400);
			long monthInMilli = (diff) / (2592000);



			if (secInMilli < 60) {
				sb.append(secInMilli).append(" sec");
				if (secInMilli > 1) {
					sb.append('s');
				}
			} else if (secInMilli >= 60 && secInMilli < 3600) {

				sb.append(minsInMilli).append(" min");
				if (minsInMilli > 1) {
					sb.append('s');
				}

			}  else if (secInMilli >= 3600 && secInMilli < 86400) {

				sb.append(hourInMilli).append(" hr");
				if (hourInMilli > 1) {
					sb.append('s');
				}

			}  else if (secInMilli >= 86400 && secInMilli < 2592000) {

				sb.append(dayInMilli).append(" day");
				if (dayInMilli > 1) {
					sb.append('s');
				}

			}  else {

				sb.append(monthInMilli).append(" mon");
				if (monthInMilli > 1) {
					sb.append('s');
				}

			}
		} catch (Exception e) {
			return "--";
		}
		return sb.toString();
	}
}
