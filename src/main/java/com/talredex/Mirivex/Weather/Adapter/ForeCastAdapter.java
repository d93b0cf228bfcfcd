/*
 * Fills forecast rows, one per DayForecast, for a list. Each row shows the weekday, a short month
 * name with day, max and min temperatures in Celsius or the other scale according to
 * ApplicationController.isCelsius, a sky icon and a precipitation percentage. The icon comes from
 * a themed custom drawable when one is found, otherwise from the bundled imageIDs table through
 * calcImageId. The context given to it must be an Activity, and getView also casts it to
 * BaseFrameActivity and BaseActivity.
 */
package com.talredex.Mirivex.Weather.Adapter;

import android.app.Activity;
import android.content.Context;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.talredex.Mirivex.ApplicationController.ApplicationController;
import com.talredex.Mirivex.Common.Activity.BaseActivity;
import com.talredex.Mirivex.Common.Activity.BaseFrameActivity;
import com.talredex.Mirivex.R;
import com.talredex.Mirivex.Utils.Utils;
import com.talredex.Mirivex.Weather.Model.DayForecast;

import java.text.DateFormatSymbols;
import java.util.List;

public class ForeCastAdapter extends ArrayAdapter<DayForecast> {
	private Activity context;
	private int resourceID;
	/**
	 * Taken once in the constructor, so getCount reports the list's size at that time even if the
	 * list changes later.
	 */
	private int listSize;

	private static final String DEGREES = (char) 0x00B0 + "";

	/**
	 * Looked up by position: calcImageId subtracts 65 from the sky value, so a sky value of 70
	 * selects the sixth entry.
	 */
	int[] imageIDs = { R.drawable.wx_65, R.drawable.wx_66,
			R.drawable.wx_67, R.drawable.wx_68, R.drawable.wx_69,
			R.drawable.wx_70, R.drawable.wx_71, R.drawable.wx_72,
			R.drawable.wx_73, R.drawable.wx_74, R.drawable.wx_75,
			R.drawable.wx_76, R.drawable.wx_77, R.drawable.wx_78,
			R.drawable.wx_79, R.drawable.wx_80, R.drawable.wx_81,
			R.drawable.wx_82, R.drawable.wx_83, R.drawable.wx_84,
			R.drawable.wx_85, R.drawable.wx_86, R.drawable.wx_87,
			R.drawable.wx_88, R.drawable.wx_89, R.drawable.wx_90,
			R.drawable.wx_91, R.drawable.wx_92, R.drawable.wx_93,
			R.drawable.wx_98, R.drawable.wx_99, R.drawable.wx_94,
			R.drawable.wx_95, R.drawable.wx_96, R.drawable.wx_97,
			R.drawable.wx_100, R.drawable.wx_101, R.drawable.wx_102,
			R.drawable.wx_103, R.drawable.wx_104, R.drawable.wx_105,
			R.drawable.wx_106, R.drawable.wx_107, R.drawable.wx_108,
			R.drawable.wx_109, R.drawable.wx_110, R.drawable.wx_111,
			R.drawable.wx_112, R.drawable.wx_113, R.drawable.wx_114,
			R.drawable.wx_115, R.drawable.wx_116, };

	public ForeCastAdapter(Context context, int resource,
			List<DayForecast> objects) {
		super(context, resource, objects);
		this.context = (Activity) context;
		this.resourceID = resource;
		// Reads size() right away, so a null list fails here.
		listSize = objects.size();
	}

	@Override
	public int getCount() {
		return listSize;
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public boolean hasStableIds() {
		return false;
	}

	@Override
	public View getView(int position, View view, ViewGroup parent) {
		if (view == null) {
			LayoutInflater vi = (LayoutInflater) getContext().getSystemService(
					Context.LAYOUT_INFLATER_SERVICE);
			view = vi.inflate(resourceID, null);

		}
		// The last row gets extra bottom padding of 40 scaled by screen density, and focus flow to
		// BB through the hosting BaseFrameActivity.
		if (position == getCount() - 1) {
			// Extra bottom padding on the last row
			view.setPadding(
					0,
					0,
					0,
					(int) (ApplicationController.density * 40.0F));
			((BaseFrameActivity) context).setFocusFlowToBB(view);
		} else {
			// Rows are recycled, so padding has to be reset here, or a view that was once the last
			// row would keep its extra padding.
			view.setPadding(0, 0, 0, 0);
		}
		RelativeLayout mainlayout = (RelativeLayout) view
				.findViewById(R.id.weather_row_mainlayout);
		Utils.enableFocusToLayout(context, mainlayout);
		TextView days = (TextView) view.findViewById(R.id.weather_row_days);
		TextView date = (TextView) view.findViewById(R.id.weather_row_date);
		TextView minTemp = (TextView) view
				.findViewById(R.id.weather_row_mintemp);
		ImageView weatherIcon = (ImageView) view
				.findViewById(R.id.weather_row_weather_icon);
		TextView maxTemp = (TextView) view
				.findViewById(R.id.weather_row_maxtemp);
		TextView pop = (TextView) view.findViewById(R.id.weather_row_pop);

		days.setText(getItem(position).getDayOfWeek());
		// Characters 4 and 5 of the date hold the month number and the rest is the day, so month 3
		// and day 15 show as the third short month name, a space, and 15.
		String toDate = getItem(position).getDate().substring(6);
		date.setText(monthNumberToString(Integer.parseInt(getItem(position)
				.getDate().substring(4, 6))) + toDate);

		maxTemp.setText((ApplicationController.isCelsius ? getItem(position)
				.getMaxTempC() : getItem(position).getMaxTemp())
				+ DEGREES);
		minTemp.setText((ApplicationController.isCelsius ? getItem(position)
				.getMinTempC() : getItem(position).getMinTemp())
				+ DEGREES);
		String skyImage = "";
		// The custom drawable is looked up by the resource entry name of the icon calcImageId
		// picks. If none is returned, the bundled resource is used.
		if (ApplicationController.isThemesEnabled) {
			skyImage = context.getResources().getResourceEntryName(
					calcImageId(getItem(position).getSkyImage()));
		}
		if (Utils.getCustomDrawable(context, skyImage) != null) {
			weatherIcon.setBackgroundDrawable(Utils.getCustomDrawable(context,
					skyImage));
		} else {
			weatherIcon
					.setBackgroundResource(calcImageId(getItem(position)
							.getSkyImage()));
		}
		// A value of "*" shows as "NA". Any other value is shown with a percent sign.
		if (!getItem(position).getPrecipitation().equalsIgnoreCase("*"))
			pop.setText(getItem(position).getPrecipitation() + "%");
		else
			pop.setText("NA");
		return ((BaseActivity) context).getCustomRow(context, view);
	}

	/**
	 * Uses the default locale's short month names. monthNumber must be from 1 to 12, or the array
	 * index fails.
	 */
	private String monthNumberToString(int monthNumber) {
		DateFormatSymbols symbols = new DateFormatSymbols();
		String[] monthStrings = symbols.getShortMonths();
		return monthStrings[monthNumber - 1] + " ";
	}

	@Override
	public int getViewTypeCount() {
		return 2;
	}

	/**
	 * A value that is not a number, or that falls outside the table once 65 is subtracted, falls
	 * back to index 0. For example, 64 or "x" both give the first icon.
	 */
	private int calcImageId(String skyImageIndex) {
		// Getting icon index
		int index;
		try {
			int skyImageNumber = Integer.parseInt(skyImageIndex);
			index = skyImageNumber - 65;
			if (index < 0 || index >= imageIDs.length)
				index = 0;
			Log.d("Weather", "Index: " + index + " (from " + skyImageNumber
					+ ")");
		} catch (NumberFormatException e) {
			index = 0;
		}
		return imageIDs[index];
	}
}
