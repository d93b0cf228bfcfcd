/*
 * Shows a list of strings passed in the items extra and returns the tapped one to the caller as
 * selected_item with RESULT_OK, then closes. The inherited feed hooks are left empty because the
 * data arrives in the intent instead of through a retrieval. onCreate stores the list and an
 * optional title, and onResume binds the list to the inherited listView.
 */
package com.talredex.Mirivex.Contact.Activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.talredex.Mirivex.Common.Activity.BaseRetrieveListActivity;
import com.talredex.Mirivex.R;

import java.util.List;

public class ItemSelectionActivity extends BaseRetrieveListActivity {
	List<String> listItems;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		Bundle bundle = this.getIntent().getExtras();
		
		if (bundle != null) {
			listItems = bundle.getStringArrayList("items");
			String title = bundle.getString("Title");
			if (title != null) {
				setActivityTitle(title);	
			}
		}
	}

	@Override
	protected void onResume() {
		super.onResume();
		// With a missing or empty list, no adapter is set and a toast appears, but the list view
		// is still made visible.
		if (listItems != null && !listItems.isEmpty()) {
			listView.setAdapter(new CommonListAdapter());
		} else
			Toast.makeText(context, "No data found", Toast.LENGTH_SHORT).show();
		listView.setVisibility(View.VISIBLE);
	}

	@Override
	public void onFeedRetrevied(int uiId) {

	}

	@Override
	protected void setList() {
	}

	@Override
	protected void retreiveFeed() {
	}

	@Override
	protected void onListItemClick(ListView l, View v, int position, long id) {
		Intent result = new Intent();
        // position indexes listItems directly, matching the adapter's getItemId, which returns the
        // position itself.
        result.putExtra("selected_item", listItems.get(position));
        setResult(Activity.RESULT_OK, result);
        finish();
	}

	/**
	 * Reads the outer activity's listItems on each call, so it reflects that list as it stands at
	 * the time of the call.
	 */
	public class CommonListAdapter extends BaseAdapter {

		@Override
		public int getCount() {
			return listItems.size();
		}

		@Override
		public Object getItem(int position) {
			return listItems.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		public View getView(int position, View convertView, ViewGroup parent) {

			// The icon is hidden only when a row is first inflated, and recycled rows keep that
			// state. The background, text and text color below are set again every time.
			if (convertView == null) {
				convertView = context.getLayoutInflater().inflate(
						R.layout.ui_curvedlist_row, null);
				View viewImage = convertView
						.findViewById(R.id.ui_curvedlist_icon);
				viewImage.setVisibility(View.GONE);

			}

			convertView.setBackgroundColor(context.getResources().getColor(
					R.color.white));
			TextView mTextLabel = (TextView) convertView
					.findViewById(R.id.ui_curvedlist_title);
			mTextLabel.setText(listItems.get(position));
			mTextLabel.setTextColor(context.getResources().getColor(
					R.color.black));
			return convertView;
		}
	}

}
