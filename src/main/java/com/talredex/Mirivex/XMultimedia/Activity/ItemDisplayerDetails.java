package com.talredex.Mirivex.XMultimedia.Activity;

import android.graphics.Color;
import android.os.Bundle;
import android.view.View;
import android.webkit.WebView;
import android.widget.TextView;

import com.talredex.Mirivex.Common.Activity.BaseFrameActivity;
import com.talredex.Mirivex.R;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

public class ItemDisplayerDetails extends BaseFrameActivity {

	private String strTitle = null, strPubDate = null, strLink = null;
	private TextView itemTitle, itemDate;
	private WebView itemDescription;

	@Override
	protected void onCreate(Bundle savedInstanceState) {

		super.onCreate(savedInstanceState);
		setContentPane(R.layout.common_newsdetails_main);
		final Bundle extras = getIntent().getExtras();
		strTitle = extras.getString("Title");
		strPubDate = extras.getString("PubDate");
		strLink = extras.getString("Link");
		shareButton.setVisibility(View.GONE);
		if (strTitle != null) {
			setActivityTitle(strTitle);
		}
		itemTitle = (TextView) findViewById(R.id.common_newsdetails_NewsTitle);
		itemDate = (TextView) findViewById(R.id.common_newsdetails_pubdate);
		itemDescription = (WebView) findViewById(R.id.common_newsdetails_Content);
		findViewById(R.id.common_newsdetails_button_layout).setVisibility(
				View.GONE);

		if (strTitle != null) {
			itemTitle.setVisibility(View.VISIBLE);
			itemTitle.setText(strTitle);
		}

		if (strPubDate != null) {
			try {
				itemDate.setText(getNewsTimeZoneDate(strPubDate));
			} catch (Exception e) {
				e.printStackTrace();
				itemDate.setText(strPubDate);
			}
			itemDate.setVisibility(View.VISIBLE);
			itemDate.setTextColor(Color.GRAY);

		}
		if (strLink != null) {
			itemDescription.setVisibility(View.VISIBLE);
			itemDescription.loadUrl(strLink);
		}
	}

	private String getNewsTimeZoneDate(String dateTime) {
		SimpleDateFormat aSourceFormat = new SimpleDateFormat(
				"yyyy-MM-dd hh:mm:ss", Locale.getDefault());
		Date date = null;
		try {
			date = aSourceFormat.parse(dateTime);
		} catch (ParseException e) {
			e.printStackTrace();
		}

		SimpleDateFormat dateFormat = new SimpleDateFormat(
				"EEE, dd MMM yyyy hh:mm a", Locale.getDefault());
		return dateFormat.format(date);
	}
}
