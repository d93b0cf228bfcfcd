/*
 * Binds a list of Videos to RecyclerView rows: onCreateViewHolder inflates the row layout and
 * looks its views up once in VideoHolder, and onBindViewHolder fills those views from the item at
 * the row's position. The adapter holds the caller's list rather than a copy, so getItemCount and
 * binding always read its current contents.
 */
package com.talredex.Mirivex.XMultimedia.Adapter;

import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.talredex.Mirivex.R;
import com.talredex.Mirivex.XMultimedia.Model.Videos;

import java.util.List;

/**
 * Rows of the video list: thumbnail, title, views, likes and dislikes.
 */
public class VideosAdapter extends RecyclerView.Adapter<VideosAdapter.VideoHolder> {

	private List<Videos> videos;

	public VideosAdapter(List<Videos> videos) {
		this.videos = videos;
	}

	@Override
	public VideoHolder onCreateViewHolder(ViewGroup parent, int viewType) {
		View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.xmultimedia_videolist_row, parent, false);
		return new VideoHolder(view);
	}

	@Override
	public void onBindViewHolder(VideoHolder holder, int position) {
		Videos video = videos.get(position);
		holder.name.setText(video.getTitle());
		// A missing view count is shown as 0, so the label reads 0 followed by the views string
		// instead of null.
		holder.views.setText((video.getVideoViewCount() != null ? video.getVideoViewCount() : "0") + " "
				+ holder.views.getContext().getString(R.string.views));
		holder.likes.setText(video.getLikeCount());
		// Like and dislike labels are removed from the layout when their count is missing, rather
		// than left showing empty text.
		holder.likes.setVisibility(video.getLikeCount() != null ? View.VISIBLE : View.GONE);
		holder.dislikes.setText(video.getDislikeCount());
		holder.dislikes.setVisibility(video.getDislikeCount() != null ? View.VISIBLE : View.GONE);
		// getRating and getAverage never return null, so this chain needs no null checks;
		// INVISIBLE hides the star but keeps its space so the row does not shift.
		holder.rating.setVisibility(video.getRating().getAverage().equalsIgnoreCase("NotThere") ? View.INVISIBLE : View.VISIBLE);
		// Glide shows the thumb_image placeholder until the thumbnail loads, scales it to fit the
		// view, and caches the image on disk.
		Glide.with(holder.icon.getContext()).load(video.getVideoThumbnails())
				.placeholder(R.drawable.thumb_image).fitCenter()
				.diskCacheStrategy(DiskCacheStrategy.ALL).into(holder.icon);
	}

	@Override
	public int getItemCount() {
		return videos.size();
	}

	/**
	 * Holds the row's views, looked up once when the row is created, so binding does not search
	 * the view hierarchy again for every row.
	 */
	static class VideoHolder extends RecyclerView.ViewHolder {
		TextView name, views, likes, dislikes;
		ImageView icon, rating;

		VideoHolder(View view) {
			super(view);
			name = (TextView) view.findViewById(R.id.xmultimedia_videolist_name);
			views = (TextView) view.findViewById(R.id.xmultimedia_videolist_views);
			likes = (TextView) view.findViewById(R.id.xmultimedia_videolist_likes);
			dislikes = (TextView) view.findViewById(R.id.xmultimedia_videolist_dislikes);
			icon = (ImageView) view.findViewById(R.id.xmultimedia_videolist_icon);
			rating = (ImageView) view.findViewById(R.id.xmultimedia_videolist_star1);
		}
	}
}
