/*
 * Shows blog items as list rows and filters them by title. The constructor copies the full list
 * into a separate display list, and getItem and getCount read only that display list, so the rows
 * always show the result of the last filter. BlogFilter builds a new list from the full list, and
 * publishResults swaps it in and asks the list to redraw. getView reuses recycled rows, so it sets
 * every visible part of the row, including the thumbnail's visibility, each time.
 */
package com.talredex.Mirivex.Blog.Adapter;

import android.app.Activity;
import android.content.Context;
import android.graphics.drawable.Drawable;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.Filter;
import android.widget.Filterable;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.talredex.Mirivex.ApplicationController.ApplicationController;
import com.talredex.Mirivex.Blog.Model.BlogItem;
import com.talredex.Mirivex.R;
import com.talredex.Mirivex.Utils.Utils;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

/**
 * BlogAdapter is used in showing the Blog feed as a list.
 */
public class BlogAdapter extends ArrayAdapter<BlogItem> implements Filterable{
	/**
	 * Renders the month as a short name, then the day and year, two spaces, and a 12-hour time
	 * with AM/PM.
	 */
	private static SimpleDateFormat format = new SimpleDateFormat("MMM dd, yyyy  hh:mm a");
	/**
	 * Holds the rows currently on screen; publishResults replaces it with each filter result.
	 */
	private ArrayList<BlogItem> filteredBlogs;
	private BlogFilter filter;
	private Activity context;
	private int resourceId, bottomBarType;
	/**
	 * Holds the full, unfiltered list; filtering always starts from here, so an empty query brings
	 * every item back.
	 */
	private List<BlogItem> items;
	/**
	 * Held only while the full list is copied for an empty query.
	 */
	private final Object mLock = new Object();
	/**
	 * Pixel sizes from density-independent units, truncated by the int cast; at density 1.5, dip40
	 * is 60.
	 */
	private int dip40,dip5;
	/**
	 * When true, getView hides the category line on every row.
	 */
	private boolean isCategory = false;
	
	public BlogAdapter(Context context, int textViewResourceId, List<BlogItem> items) {
		super(context, textViewResourceId, items);
		// Needs an Activity; any other Context makes this cast throw ClassCastException.
		this.context = (Activity) context;
		this.resourceId = textViewResourceId;
		this.items = items;
		// Works on a copy so that filter results never change the caller's list.
		this.filteredBlogs = new ArrayList<BlogItem>(items);

		this.bottomBarType = ApplicationController.getBottomBarLayout(Utils.getUIChoice(context));

		dip40 = (int) (40 * ApplicationController.density);
		dip5 = (int) (5 * ApplicationController.density);
	}
	
	public void setCategory(boolean isCategory) {
		this.isCategory = isCategory;
	}

	/**
	 * Reads the filtered list so positions match the rows shown; a stale position throws
	 * IndexOutOfBoundsException.
	 */
	public BlogItem getItem(final int position) {
		return filteredBlogs.get(position);
	}
	
	public int getCount() {
		return this.filteredBlogs.size();
	}

	@Override
	public View getView(final int position, View convertView, final ViewGroup parent) {
		View v = convertView;

		if (convertView == null) {
			final LayoutInflater vi = (LayoutInflater)getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			v = vi.inflate(resourceId, null);
		}

		final BlogItem blog = getItem(position);
		final ImageView preview = (ImageView) v.findViewById(R.id.blog_row_thumbnail);

		// A recycled row may still have its thumbnail hidden from an earlier item, so it is reset
		// here first.
		preview.setVisibility(View.VISIBLE);

		Drawable drawableRegular = context.getResources().getDrawable(R.drawable.blogregularrow) ,
				 drawableToprow = context.getResources().getDrawable(R.drawable.blogtoprow);

		if(ApplicationController.isXXHighResolution){
			drawableRegular = Utils.resizeToXXhdpi(context, drawableRegular);
			drawableToprow 	= Utils.resizeToXXhdpi(context, drawableToprow);
		}

		v.setBackgroundDrawable(drawableRegular);
		((RelativeLayout.LayoutParams)preview.getLayoutParams()).width = dip40;
		((RelativeLayout.LayoutParams)preview.getLayoutParams()).height = dip40;

		// The image loads only if the item allows it, the URL is not empty and the URL passes the
		// image-extension check; otherwise the thumbnail is hidden.
		if(blog.isShowImage() && !TextUtils.isEmpty(blog.getImageURL()) && Utils.isImageExt(blog.getImageURL())) {
			preview.setTag(blog.getImageURL());
	        Utils.displayImage(blog.getImageURL(), this.getContext(), preview, null);
		} else {
			preview.setVisibility(View.GONE);
		}

		final TextView title = (TextView)v.findViewById(R.id.blog_row_title),
					   description = (TextView)v.findViewById(R.id.blog_row_author),
					   time = (TextView) v.findViewById(R.id.blog_row_time);

		title.setText(blog.getTitle());
		description.setText(blog.getCategory());
		// This line shows the category, so category mode hides it.
		description.setVisibility(isCategory?View.GONE:View.VISIBLE);

		// pubDate must be a string that Date.parse accepts, or this throws
		// IllegalArgumentException.
		time.setText(format.format(Date.parse(blog.getPubDate())));
		if(ApplicationController.isThemesEnabled)
			time.setTextColor(context.getResources().getColor(R.color.mirivex_blue));

		return v;
	}

	/**
	 * Returns a filter which filters the items by title.
	 */
	public Filter getFilter(){
		// Created on first use and then reused.
		if(filter == null)
			filter =  new BlogFilter();

		return this.filter;
	}
	
	private class BlogFilter extends Filter {
		
	    	/**
	    	 * Matches the lowercased query anywhere in the lowercased title, not only at its
	    	 * start; "cat" matches "Education". A null or empty query returns a copy of every
	    	 * item.
	    	 */
	    	protected FilterResults performFiltering(final CharSequence prefix) {
	            FilterResults results = new FilterResults();
	            final ArrayList<BlogItem> newValues = new  ArrayList<BlogItem>();

	            if (prefix == null || prefix.length() == 0) {
	                synchronized (mLock) {
	                	newValues.addAll(items);
	                }
	            } else {
	                final String prefixString = prefix.toString().toLowerCase();
	                for (BlogItem value : items) {
	                    if(value.getTitle().toLowerCase().contains(prefixString))
	                    	newValues.add(value);
	                }
	            }

	            results.values = newValues;
	            results.count = newValues.size();
	            return results;
	        }

	        @SuppressWarnings("unchecked")
			@Override
	        protected void publishResults(final CharSequence constraint, final FilterResults results) {
	            // Swapping the list and then notifying makes getCount and getView use the new
	            // results on the next layout.
	            filteredBlogs = (ArrayList<BlogItem>) results.values;
	            notifyDataSetChanged();
	        }
	  }
}
