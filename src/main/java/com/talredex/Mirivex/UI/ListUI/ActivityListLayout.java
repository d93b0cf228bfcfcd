/*
 * Builds a list-style menu screen of modules. setView loads the sorted modules into the shared
 * items field. On its first call it builds the layout: a themed background, the inflated content,
 * and a bottom bar pinned to the bottom. It also wires the RecyclerView with a divider, an
 * info-button click and a row touch listener. Later calls only refresh the rows. The inner adapter
 * reads the same items field. It takes each row's icon from a themed drawable or, failing that,
 * from the id-to-drawable map that insertMenuIcon fills, and adds badges for two module ids.
 * onResume hands the bottom bar and this activity to the shared customListener.
 */
package com.talredex.Mirivex.UI.ListUI;

import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v7.widget.DividerItemDecoration;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.talredex.Mirivex.ActivityPicker;
import com.talredex.Mirivex.ApplicationController.ApplicationController;
import com.talredex.Mirivex.Config.Model.Module;
import com.talredex.Mirivex.Notifications.Activity.RecyclerTouchListener;
import com.talredex.Mirivex.UI.BottomBar;
import com.talredex.Mirivex.UI.UIActivity;
import com.talredex.Mirivex.Utils.Utils;
import com.talredex.ui.R;

import java.util.ArrayList;

public class ActivityListLayout extends UIActivity {
	
	/**
	 * Shared by setView, the adapter and the row click listener; it is replaced on every setView
	 * call and may be null, in which case the adapter reports zero rows.
	 */
	private ArrayList<Module> items;
	/**
	 * Stays null until setView first builds the layout, so it also serves as the marker that the
	 * view tree already exists.
	 */
	private RecyclerView recyclerView;
	private BottomBar bottomBar;
	
	@Override
	protected void onCreate(@Nullable Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
	}

	@Override
	protected void onResume() {
		super.onResume();
		
		// customListener is a static shared field, so it is null-checked; bottomBar is still null
		// here if setView has not yet built the layout.
		if(ApplicationController.customListener != null) {
			ApplicationController.customListener.setBB(bottomBar);
			ApplicationController.customListener.setContext(this);
		}
	}

	@Override
	public void setView() {		
		items = getSortedModules();
		
		// Showing dialog 0 does not stop the method; the layout is still built and the adapter
		// copes with a null list by reporting zero rows.
		if(items == null) {
			showDialog(0);
		}
		
		// The view tree is built only once; on later calls this block is skipped and only the
		// adapter refresh at the end runs.
		if(recyclerView == null) {
			RelativeLayout mainView = new RelativeLayout(this);
			mainView.setId(R.id.list_relative_layout);
			RelativeLayout.LayoutParams RTlayoutParams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT);
			mainView.setLayoutParams(RTlayoutParams);

			// set themed backgrounds.
			Drawable background = Utils.getCustomDrawable(context, R.drawable.list_ui_background);
			mainView.setBackgroundDrawable(background);

			// The same params object is reused for the content view, so the content fills the
			// parent from the top while the bottom bar below is laid over its lower edge.
			RTlayoutParams.addRule(RelativeLayout.ALIGN_PARENT_TOP);
			View myContentView = LayoutInflater.from(this).inflate(R.layout.activity_list_ui_layout, null);
			mainView.addView(myContentView, RTlayoutParams);

			// initialize the bottom bar and add it to the view
			RelativeLayout.LayoutParams RTlayoutParamsBB = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
			RTlayoutParamsBB.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);

			// Added after the content view, so the RelativeLayout draws the bar on top of the
			// content at the parent's bottom.
			bottomBar = new BottomBar(this, true, true);
			bottomBar.setupBottomBarResources();
			bottomBar.setBottomBarListener(ApplicationController.customListener);
			mainView.addView(bottomBar, RTlayoutParamsBB);

			// finalize the view
			setContentView(mainView);

			// These lookups search the tree installed by setContentView, so they must stay after
			// that call.
			ImageView ivListUIHeaderLogo = (ImageView) findViewById(R.id.iv_list_ui_header_logo);
			ivListUIHeaderLogo.setImageDrawable(Utils.getCustomDrawable(context, R.drawable.list_ui_header_logo));
			
			recyclerView = (RecyclerView) findViewById(R.id.layout_list_ui_recycler_view);
			
			LinearLayoutManager layoutManager = new LinearLayoutManager(this);
	        recyclerView.setLayoutManager(layoutManager);
	        recyclerView.addItemDecoration(new DividerItemDecoration(this, layoutManager.getOrientation()));

	        ImageView infoView = (ImageView) findViewById(R.id.list_ui_info_view);
	        infoView.setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View v) {
					switchToInfo();
				}
			});
			
			// A touch position indexes straight into items, so rows must stay in the same order as
			// the list the adapter binds; long presses do nothing.
			recyclerView.addOnItemTouchListener(new RecyclerTouchListener(getApplicationContext(), recyclerView, new RecyclerTouchListener.ClickListener() {

				@Override
				public void onClick(View view, int position) {
					onItemClick(items.get(position));
				}

				@Override
				public void onLongClick(View view, int position) {

				}
			}));
			
			ListUIAdapter adapter = new ListUIAdapter();
			recyclerView.setAdapter(adapter);
		}


		// An empty adapter is swapped for a fresh one, otherwise the existing adapter is told to
		// rebind; both read the items field directly, so either path shows the list just loaded.
		if (recyclerView.getAdapter().getItemCount() == 0) {
			recyclerView.setAdapter(new ListUIAdapter());
		} else {
			recyclerView.getAdapter().notifyDataSetChanged();
		}
	}
	
	@Override
	public void onItemClick(Module module) {
		super.onItemClick(module);
	}

	class ListUIAdapter extends RecyclerView.Adapter<ListUIAdapter.ViewHolder> {

		@Override
		public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
			return new ViewHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.list_ui_row, null));
		}

		@Override
		public void onBindViewHolder(ViewHolder holder, final int position) {
			Module m = items.get(position);
			
			// A themed drawable for the module takes precedence; the fallback looks up the module
			// id in the map filled by insertMenuIcon.
			Drawable primaryIcon = Utils.getCustomDrawable(context, m.getPrimaryicon());
			
			if(primaryIcon == null)
				primaryIcon = getResources().getDrawable(getMenuIconDrawable(m.getId()));

			// Group chat is badged only while isBadgeIndicatorOn is set, whereas notifications are
			// always badged, with an extra true flag.
			if (m.getId() == ActivityPicker.GROUP_CHAT && isBadgeIndicatorOn)
				primaryIcon = Utils.addBadgeCountInBitmap(context, primaryIcon, 10, R.color.badge_color);

			if(m.getId() == ActivityPicker.NOTIFICATIONS)
				primaryIcon = Utils.addBadgeCountInBitmap(context, primaryIcon, 10, R.color.badge_color, true);

			holder.ivModuleIcon.setImageDrawable(primaryIcon);

			String displayName = m.getDisplayName();
			// Null or empty names become an empty string, so a recycled row never keeps the
			// previous module's text.
			if (TextUtils.isEmpty(displayName))
				displayName = "";
			
			holder.tvModuleName.setText(displayName);

			LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
			// Only the last row gets a bottom margin of 50 scaled by density (density 2.0 gives
			// 100 px), giving the list room under the overlaid bottom bar; other rows get 0
			// explicitly because holders are recycled and could otherwise keep the margin.
			lp.bottomMargin = (position == items.size()-1) ? (int)(50 * ApplicationController.density) : 0;

			holder.itemView.setLayoutParams(lp);
		}

		@Override
		public int getItemCount() {
			return items == null ? 0 : items.size();
		}

		/**
		 * Caches the icon and text views once per inflated row so binding avoids repeated lookups.
		 */
		public class ViewHolder extends RecyclerView.ViewHolder {

			ImageView ivModuleIcon;
			TextView tvModuleName;

			public ViewHolder(View itemView) {
				super(itemView);
				ivModuleIcon = (ImageView) itemView.findViewById(R.id.list_row_icon);
				tvModuleName = (TextView) itemView.findViewById(R.id.list_row_text);
			}
		}
	}

	@Override
	public boolean isCoverflowSort() {
		return false;
	}
	
	/**
	 * Fills the module-id-to-drawable map used as the fallback icon in onBindViewHolder; several
	 * ids share admissions_tile or customlogo.
	 */
	@Override
	public void insertMenuIcon() {
		putMenuIconDrawable(1, R.drawable.campusnews_tile);
		putMenuIconDrawable(2, R.drawable.athletics_tile);
		putMenuIconDrawable(3, R.drawable.events_tile);
		putMenuIconDrawable(4, R.drawable.admissions_tile);
		putMenuIconDrawable(5, R.drawable.admissions_tile);
		putMenuIconDrawable(6, R.drawable.checklist_tile);
		putMenuIconDrawable(7, R.drawable.maps_tile);
		putMenuIconDrawable(8, R.drawable.list_ui_twitter); //some twitter icon.
		putMenuIconDrawable(9, R.drawable.polls_tile);
		putMenuIconDrawable(10, R.drawable.multimedia_tile);
		putMenuIconDrawable(11, R.drawable.courses_tile);
		putMenuIconDrawable(12, R.drawable.bulletins_tile);
		putMenuIconDrawable(13, R.drawable.chat_tile);
		putMenuIconDrawable(14, R.drawable.weather_tile);
		putMenuIconDrawable(15, R.drawable.directory_tile);
		putMenuIconDrawable(16, R.drawable.links_tile);
		putMenuIconDrawable(17, R.drawable.references_tile);
		putMenuIconDrawable(18, R.drawable.admissions_tile);
		putMenuIconDrawable(19, R.drawable.campustour_tile);
		putMenuIconDrawable(20, R.drawable.alumni_tile);
		putMenuIconDrawable(21, R.drawable.radio_tile);
		putMenuIconDrawable(22, R.drawable.admissions_tile);
		putMenuIconDrawable(23, R.drawable.library_tile);
		putMenuIconDrawable(24, R.drawable.customlogo);
		putMenuIconDrawable(26, R.drawable.emergency_tile);
		putMenuIconDrawable(30, R.drawable.blog_tile);

		putMenuIconDrawable(55, R.drawable.handbook_tile);
		putMenuIconDrawable(35, R.drawable.faithservice_tile);
		putMenuIconDrawable(57, R.drawable.facebook_tile);
		putMenuIconDrawable(58, R.drawable.linkedin_tile);
		putMenuIconDrawable(59, R.drawable.campusaccess_tile);


		putMenuIconDrawable(39, R.drawable.customlogo);
		putMenuIconDrawable(36, R.drawable.customlogo);
		putMenuIconDrawable(54, R.drawable.d2l_tile);

	}
}
