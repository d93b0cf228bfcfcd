/*
 * Builds the emergency landing screen from the sub-module configuration. Enabled items in the
 * "main" group fill a header list of call rows, and the other enabled items fill a second list.
 * One code identifier stands for a set of links that is downloaded and appended to that second
 * list. Both lists share one private adapter class that switches row layout and styling on a flag,
 * and every row click goes through itemClickListener, which maps the item's code identifier to an
 * Intent. A pending links download is held in a field so onDestroy can cancel it.
 */
package com.talredex.Mirivex.Emergency.Activity;

import android.content.Intent;
import android.graphics.Typeface;
import android.net.Uri;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.Html;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.mirivex.groupchat.utilities.ImageUtils;
import com.talredex.Mirivex.ApplicationController.ApplicationController;
import com.talredex.Mirivex.Call.ActivityDirectCall;
import com.talredex.Mirivex.FeedDownloader.BasicNameValuePair;
import com.talredex.Mirivex.FeedDownloader.DownloadOrRetreiveTask;
import com.talredex.Mirivex.FeedDownloader.NameValuePair;
import com.talredex.Mirivex.FeedDownloader.OnFeedRetreivedListener;
import com.talredex.Mirivex.R;
import com.talredex.Mirivex.SubModuleConfig.Activity.AbstractFramedSubModule;
import com.talredex.Mirivex.SubModuleConfig.Model.SubModuleData;
import com.talredex.Mirivex.SubModuleConfig.Model.SubModuleData.SubModule;
import com.talredex.Mirivex.SubModuleConfig.Parser.SubModuleParser;
import com.talredex.Mirivex.ThemeManager.ThemeManager;
import com.talredex.Mirivex.Utils.Utils;

import java.net.HttpURLConnection;
import java.util.ArrayList;
import java.util.List;

public class EmergencyLanding extends AbstractFramedSubModule implements OnFeedRetreivedListener {

	private RecyclerView rv_header;
	private RecyclerView rv_list;

	private EmergencyAdapter headerAdapter;
	private EmergencyAdapter listAdapter;

	/**
	 * Items for the lower list; null until the first setList call, and links fetched later are
	 * appended to this same list object, which the adapter also holds.
	 */
	private List<SubModule> listItems;
	/**
	 * Group value that sends a sub-module to the header list instead of the lower list.
	 */
	private final String GROUP_CALL = "main";

	/**
	 * Pending links download, kept so onDestroy can cancel it; null when no download was started.
	 */
	private DownloadOrRetreiveTask downloadTask = null;

	private TextView resources;


	 @Override
	 protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setContentPane(R.layout.activity_emergency);

		int intModule_ID = getIntent().getExtras().getInt("ModuleID");
		title = getIntent().getStringExtra("Title");
		param = getIntent().getStringExtra("Param");

		/////The param variable will have the sub feed
		if (param != null && !param.equals("")) {
		} else {
			param = "" + intModule_ID;
		}
		// param must hold an integer string here: a missing or empty Param extra was replaced by
		// the module ID, e.g. ModuleID 26 gives "26", and parseInt throws on anything else.
		moduleID=Integer.parseInt(param);

		/////If someone linked to sub module without the tile. Set the default title
		if(TextUtils.isEmpty(title)){
            // The fallback heading comes from a string resource passed through Html.fromHtml, so
            // markup in it is turned into plain text.
            setActivityTitle(String.valueOf(Html.fromHtml(getResources().getString(R.string.emergencyheading))));
		}else{
			setActivityTitle(title);
		}

		resources = (TextView) findViewById(R.id.tv_emergency_resources_label);

		rv_header = (RecyclerView) findViewById(R.id.rv_emergency_header);
		rv_list = (RecyclerView) findViewById(R.id.rv_emergency_list);

		 //set the header adapter into the list.
		headerAdapter = new EmergencyAdapter(null, true);
		// Both adapters start with no items, which getItemCount treats as zero rows, and are
		// filled in setList.
		rv_header.setLayoutManager(new LinearLayoutManager(this));
		rv_header.setAdapter(headerAdapter);


		//set emergency list
		listAdapter = new EmergencyAdapter(null, false);
		rv_list.setLayoutManager(new LinearLayoutManager(this));
		rv_list.setAdapter(listAdapter);
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();

		// Stops a links download started by getEmergencyLinks that is still running.
		if(downloadTask != null)
			downloadTask.cancel(true);
	}

	@Override
	protected void setList(SubModuleData subModuleData) {
		// Builds the lists only once: when listItems already holds items, later calls leave both
		// lists untouched, while an empty result is rebuilt on the next call.
		if(listItems == null || listItems.isEmpty()){
			listItems = new ArrayList<>();
			String linksParam = null;
			int linksID = 0;
			// Example: sub-modules A (group main), B (emergency_sub1, param "40", ID 7) and C
			// (another group) put A in the header and C in the list, and start a download of B's
			// links with m=40 and smid=7 that is appended after C.
			for(SubModule sub : subModuleData.getSubModules()) {
				// A configuration with exactly one sub-module that is not emergency_911 opens that
				// item directly and closes this screen; the header loop below still runs.
				if(subModuleData.getSubModules().size() == 1 && !sub.getCodeIdentifier().equalsIgnoreCase("emergency_911")) {
					/////If there is a single feed, open the item detail directly
					itemClickListener(sub,0);
					finish();
					// Zero animations, so the screen closing is not shown as a transition.
					overridePendingTransition(0, 0);

				}else if (sub.isEnabled() && !sub.getGroup().equals(GROUP_CALL)) {
					// The links entry is not shown as a row itself; only its ID and param are
					// kept, and if several entries match, the last one wins.
					if(sub.getCodeIdentifier().equalsIgnoreCase("emergency_sub1")){
						linksID = sub.getSubModuleID();
						linksParam = sub.getParam();
					}else{
						listItems.add(sub);
					}
				}
			}
			// With a links entry, the list is filled in the download callback, so it appears only
			// after the request finishes; otherwise it is filled now.
			if(linksID != 0) {
				getEmergencyLinks(linksID,linksParam);
			}else{
				//set the emergency items
				listAdapter.setItems(listItems);
				listAdapter.notifyDataSetChanged();
			}

			// Header rows are the enabled items of the main group, in configuration order.
			List<SubModule> headerItems = new ArrayList<>();
			for (SubModule sub : subModuleData.getSubModules()) {
				if (sub.isEnabled() && sub.getGroup().equals(GROUP_CALL)) {
					headerItems.add(sub);
				}
			}
			headerAdapter.setItems(headerItems);
			headerAdapter.notifyDataSetChanged();
		}
	}


	/**
	 * Maps a sub-module to an Intent by its code identifier. The checks run in order and most use
	 * contains, so an identifier holding "directcall" is handled as a direct call even if it also
	 * holds another key. Every started Intent gets the sub-module ID as "smid", and each click
	 * that starts an activity is reported to the tracker.
	 */
	private void itemClickListener(SubModule sub, int position){
		Intent intent;

		if (sub.getCodeIdentifier().contains("directcall")) {
			intent = new Intent(context, ActivityDirectCall.class);
			intent.putExtra("ModuleID", String.valueOf(moduleID));
			intent.putExtra("SubModuleID", sub.getSubModuleID());

		}else if(sub.getCodeIdentifier().contains("emergency_directory")){
			intent = new Intent(context, EmergencyDirectory.class);

			intent.putExtra("Title", sub.getTitle());
			intent.putExtra("stype", sub.getSubModuleTypeID());

		}else if(sub.getCodeIdentifier().contains("emergency_sms")){

			// The feed URL holds the SMS number. A bare number gets the sms: scheme, e.g. 12345
			// becomes sms:12345, while an empty one leaves the Intent without data.
			String phoneNumber =sub.getFeedURL();
			configFeedParser.getParsedData().getIsd();
			Uri mSmsto = null;

			if(!TextUtils.isEmpty(phoneNumber)){
				if(!phoneNumber.contains("sms:")){
					phoneNumber = "sms:"+phoneNumber;
				}
				mSmsto = Uri.parse(phoneNumber);
			}

			intent = new Intent(Intent.ACTION_VIEW);
			intent.setType("vnd.android-dir/mms-sms");
			intent.setData(mSmsto);
			// Param supplies the message text, with a space appended.
			intent.putExtra("sms_body", sub.getParam() + " ");
		}else if(sub.getCodeIdentifier().equals("emergency_sub1") || sub.getCodeIdentifier().contains("emergency_references") ){
			intent = new Intent(context, EmergencyLinks.class);
			// Param, when present, must be an integer string; it becomes the ModuleID of the links
			// screen.
			if (!TextUtils.isEmpty(sub.getParam())){
				intent.putExtra("ModuleID",Integer.parseInt(sub.getParam())) ;
			}
			intent.putExtra("Title", sub.getTitle());

		}
		else if(sub.getCodeIdentifier().equalsIgnoreCase("emergency_link_safety")){
			intent = parseItemClick(sub);
			// A null result from parseItemClick ends the click without starting an activity or
			// sending a tracker event.
			if (intent == null) return;
			intent.putExtra("Title", sub.getTitle());
		}else{
			// Any other identifier is resolved by the inherited parseItemClick.
			intent = parseItemClick(sub);
			if (intent == null) return;
		}

		intent.putExtra("smid",sub.getSubModuleID());
		startActivityForResult(intent, 0);

		ApplicationController.sendTrackerEvent("Emergency", "Selected Emergency Module", sub.getTitle(), 0);
	}

	/**
	 * Downloads the links sub-modules for the emergency_sub1 entry and appends them to listItems.
	 * The request sends m as the entry's param, or "33" when that is empty, and sends smid only
	 * for a positive ID.
	 */
	private void getEmergencyLinks(int subModuleID,String linksParam){
		progressBar.setVisibility(View.VISIBLE);
		final SubModuleParser parser = new SubModuleParser();
		ArrayList<NameValuePair> params = new ArrayList<NameValuePair>();
		params.add(new BasicNameValuePair("m",TextUtils.isEmpty(linksParam) ? "33" : linksParam));
		if (subModuleID > 0)
			params.add(new BasicNameValuePair("smid", String.valueOf(subModuleID)));

		String url = Utils.buildFeedUrl(context, R.string.subModuleConfigFeed, params);
		// The cache key is tied to this screen's moduleID, not to the links entry's ID.
		downloadTask = new DownloadOrRetreiveTask(this, "submodule_links_"+moduleID, null, url, parser, false, new OnFeedRetreivedListener() {

			@Override
			public void onFeedRetrevied(int responseCode) {
				progressBar.setVisibility(View.GONE);
				// The list is set after any response code, so the items already collected still
				// show when the download fails or reading the parsed data throws, which is only
				// logged.
				if (responseCode == HttpURLConnection.HTTP_OK) {
					try {
						if(!parser.getSubModuleData().getSubModules().isEmpty()) {
							for (SubModule sub : parser.getSubModuleData().getSubModules()) {
								listItems.add(sub);
							}
						}
					} catch (Exception e) {
						e.printStackTrace();
					}
				}
				//set the emergency items
				listAdapter.setItems(listItems);
				listAdapter.notifyDataSetChanged();
			}
		});

		downloadTask.execute();
	}

	@Override
	protected String getDefaultTitle() {
		return "Emergency";		
	}
	
	@Override
	protected String getDefaultParam() {
		return "26";
	}


	/**
	 * Serves both lists; headerLayout picks the row layout and styling for call rows versus plain
	 * rows. Items are set by reference through setItems, and callers call notifyDataSetChanged
	 * themselves.
	 */
	private class EmergencyAdapter extends RecyclerView.Adapter<EmergencyAdapter.ItemView> {

		private List<SubModule> modules;
		private boolean headerLayout;

		EmergencyAdapter(List<SubModule> modules, boolean headerLayout){
			this.modules = modules;
			this.headerLayout = headerLayout;
		}

		@Override
		@NonNull
		 public ItemView onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
			ItemView rowView;
			if(headerLayout)
				rowView = new ItemView(LayoutInflater.from(context).inflate(R.layout.common_normal_row, parent, false));
			else
				rowView = new ItemView(LayoutInflater.from(context).inflate(R.layout.common_normal_rows, parent, false));

			decorateView(rowView);

			return rowView;
		}

		private void decorateView(ItemView view) {
			// Header rows may lack the call icon view, hence its null check; list rows use it
			// unchecked, so common_normal_rows must contain it.
			if(headerLayout) {
				view.tv_title.setTextSize(TypedValue.COMPLEX_UNIT_SP,18);
				if(view.call_icon!=null){
					view.call_icon.setImageResource(R.drawable.call_icon);
				}
				view.iv_arrow.setVisibility(View.GONE);
				// An 8 dp margin, converted to pixels, goes on each side of the module icon.
				int padding = Utils.dipConverter(context, 8);
				RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) view.iv_mod_icon.getLayoutParams();
				layoutParams.leftMargin=padding;
				layoutParams.topMargin=padding;
				layoutParams.rightMargin=padding;
				layoutParams.bottomMargin=padding;
				view.iv_mod_icon.setLayoutParams(layoutParams);

				// Every new row sets the shared resources label: it is hidden for a header row and
				// shown for a list row, so its state follows whichever adapter created a row last.
				resources.setVisibility(View.GONE);
			}else {

				resources.setVisibility(View.VISIBLE);
				view.iv_arrow.setImageResource(R.drawable.arrow_forward);
				view.call_icon.setVisibility(View.GONE);
				view.tv_title.setTextSize(TypedValue.COMPLEX_UNIT_SP,16);

				view.iv_mod_icon.setVisibility(View.GONE);
				view.tv_title.setTypeface(null, Typeface.NORMAL);
				view.divider.setVisibility(View.GONE);
			}
		}

		 @Override
		 public void onBindViewHolder(@NonNull final ItemView holder, final int position) {
			holder.tv_title.setText(modules.get(position).getTitle());
			final SubModule module = modules.get(position);

			if(headerLayout) {
                ImageUtils.displayImage(holder.iv_mod_icon, modules.get(position).getIcon(), 0, 0,R.drawable.groupchat_circle_white);
				// A value of -1 means no custom color for this identifier, so the layout's color
				// stays.
				int textColor = ThemeManager.getCustomColor(module.getCodeIdentifier());
				if(textColor != -1)
					holder.tv_title.setTextColor(textColor);

				// The last header row hides its divider and the others show it, which also resets
				// recycled rows.
				if (position == (modules.size() - 1)) {
					holder.divider.setVisibility(View.GONE);
				}else{
					holder.divider.setVisibility(View.VISIBLE);
				}

				if(holder.call_icon!=null){

					// Loads the right icon into the call view with Glide, caching both the source
					// and the transformed image on disk.
					Glide
							.with(context)
							.load(modules.get(position).getRighticon())
							.centerCrop()
							.diskCacheStrategy(DiskCacheStrategy.ALL)
							.into(holder.call_icon);
				}

			}
			
			// The click uses the module and position captured at bind time.
			holder.itemView.setOnClickListener(v -> itemClickListener(module,position));
		}

		@Override
		public int getItemCount() {
			// Null items, as set in the constructor, count as an empty list.
			return modules == null ? 0 : modules.size();
		}

		public void setItems(List<SubModule> modules){
			this.modules = modules;
		}

		private class ItemView extends RecyclerView.ViewHolder{
			
			private TextView tv_title;
			private ImageView iv_mod_icon, call_icon, iv_arrow;
			private View divider;
			
			private ItemView(View v) {
				super(v);
				
				// Null when the inflated layout has no call icon view.
				call_icon = (ImageView)v.findViewById(R.id.emergency_call_icon);
				iv_arrow = (ImageView)v.findViewById(R.id.common_normalrow_arrow);
				iv_mod_icon = (ImageView)v.findViewById(R.id.common_normalrow_icon);
				tv_title =  (TextView)v.findViewById(R.id.common_normalrow_Entry);
				divider =  v.findViewById(R.id.divider);

				iv_mod_icon.setVisibility(View.VISIBLE);
				if(call_icon!=null){
					call_icon.setVisibility(View.VISIBLE);
				}
			}

		}
	}
}
