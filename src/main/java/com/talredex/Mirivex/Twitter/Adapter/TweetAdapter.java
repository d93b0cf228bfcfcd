/*
 * Shows a list of tweets in list rows and narrows them with a case-insensitive search. The
 * constructor stores one list as both the full set and the shown set. getCount, getItem and
 * getView read only the shown set. The filter scans the full set, and when its result is published
 * that result replaces the shown set and the list redraws. getView reuses recycled rows and tags
 * the image view with the URL it last loaded, so a reused row does not reload the same picture.
 */
package com.talredex.Mirivex.Twitter.Adapter;

import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Filter;
import android.widget.Filterable;
import android.widget.ImageView;
import android.widget.TextView;

import com.talredex.Mirivex.R;
import com.talredex.Mirivex.Twitter.Model.Tweet;
import com.talredex.Mirivex.Utils.Utils;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

/**
 * Lists tweets; the filter keeps the tweets whose text or account contains the search text.
 */
public class TweetAdapter extends BaseAdapter implements Filterable {

	private Context context;
	private int resourceId;
	/**
	 * The unfiltered list that every filtering pass searches; it is not reassigned after
	 * construction.
	 */
	private List<Tweet> allTweets;
	/**
	 * The list on screen; it starts as the same object as allTweets and is replaced by each
	 * published filter result.
	 */
	private List<Tweet> tweets;

	public TweetAdapter(Context context, int resourceId, List<Tweet> tweets) {
		this.context = context;
		this.resourceId = resourceId;
		this.allTweets = tweets;
		this.tweets = tweets;
	}

	@Override
	public int getCount() {
		return tweets.size();
	}

	@Override
	public Tweet getItem(int position) {
		return tweets.get(position);
	}

	@Override
	public long getItemId(int position) {
		// The id is the position in the current shown list, so the same tweet can get a different
		// id after a filter.
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		View view = convertView;
		if (view == null) {
			view = LayoutInflater.from(context).inflate(resourceId, parent, false);
		}
		Tweet tweet = getItem(position);
		((TextView) view.findViewById(R.id.twitter_tweet_account)).setText(tweet.getAccount());
		((TextView) view.findViewById(R.id.twitter_tweet_text)).setText(tweet.getText());
		((TextView) view.findViewById(R.id.twitter_tweet_date)).setText(tweet.getPubDate());
		ImageView image = (ImageView) view.findViewById(R.id.twitter_tweet_image);
		// Loads only when the URL differs from the tag of this possibly recycled view; if the URL
		// matches, the picture already there is kept.
		if (!TextUtils.isEmpty(tweet.getImageUrl()) && !tweet.getImageUrl().equals(image.getTag())) {
			image.setTag(tweet.getImageUrl());
			Utils.displayImage(tweet.getImageUrl(), context, image, null);
		} else if (TextUtils.isEmpty(tweet.getImageUrl())) {
			image.setTag(null);
			image.setImageDrawable(null);
		}
		return view;
	}

	@Override
	public Filter getFilter() {
		return new Filter() {

			@Override
			protected FilterResults performFiltering(CharSequence constraint) {
				List<Tweet> found = new ArrayList<Tweet>();
				// A null constraint becomes "", which any non-null string contains, so every tweet
				// with a non-null text or account matches. For example, "CAT" becomes "cat" and
				// matches the text "Cats today".
				String search = constraint == null ? "" : constraint.toString().toLowerCase(Locale.US);
				for (Tweet tweet : allTweets) {
					if (contains(tweet.getText(), search) || contains(tweet.getAccount(), search)) {
						found.add(tweet);
					}
				}
				FilterResults results = new FilterResults();
				results.values = found;
				results.count = found.size();
				return results;
			}

			@SuppressWarnings("unchecked")
			@Override
			protected void publishResults(CharSequence constraint, FilterResults results) {
				// The shown set becomes the result list itself, so later filters still start from
				// allTweets.
				tweets = (List<Tweet>) results.values;
				notifyDataSetChanged();
			}
		};
	}

	/**
	 * A null field never matches; both sides are lowercased with Locale.US, so a match does not
	 * depend on the device locale.
	 */
	private static boolean contains(String value, String search) {
		return value != null && value.toLowerCase(Locale.US).contains(search);
	}
}
