/*
 * Shows one of two fixed menus, chosen by the "type" intent extra: legal links or support and
 * feedback actions. The chosen load method fills the static adapterData list, and InfoAdapter
 * reads that same list to draw the rows. Tapping a row is matched by its visible text: it either
 * opens PrivacyPolicyActivity with a title and a URL from string resources, opens the Play Store
 * page, or starts a mail draft through sendEmail.
 */
package com.mirivex.groupchat.ui.activities.user;

import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.graphics.Typeface;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.mirivex.groupchat.ui.activities.setting.PrivacyPolicyActivity;
import com.mirivex.groupchat.utilities.DeviceUtils;
import com.talredex.Mirivex.ApplicationController.ApplicationController;
import com.talredex.Mirivex.Common.Activity.BaseFrameActivity;
import com.talredex.Mirivex.R;

import java.util.ArrayList;
import java.util.List;

public class AboutActivity extends BaseFrameActivity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		try {

			// The "type" extra is stored in a field because the click listener reads it again on
			// every tap.
			Bundle extras = getIntent().getExtras();
			if (extras != null) {
				type = extras.getString("type", null);
			}

			// Only "info" or "support" (any letter case) fills the list. Any other value leaves
			// adapterData as the last instance of this activity set it, because the list is
			// static.
			if (!TextUtils.isEmpty(type) && type.equalsIgnoreCase(info)) {
				setActivityTitle("Legal Information");
				loadInfoData();
			} else if (!TextUtils.isEmpty(type)
					&& type.equalsIgnoreCase(support)) {
				setActivityTitle("Support & Feedback");
				loadSupportData();
			}

			// The adapter is built after adapterData is filled, since getCount reads the list as
			// soon as the ListView is attached.
			adapter = new InfoAdapter();
			listView = new ListView(this);
			setContentPane(listView);
			listView.setAdapter(adapter);
			listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
				public void onItemClick(AdapterView<?> parent, View view,
										int position, long id) {

					// Rows are routed by their label, so renaming a label in loadInfoData or
					// loadSupportData also needs the matching string changed below.
					String text = adapter.getItem(position).toString();
					if (type.equalsIgnoreCase(info)) {
						if (text.equalsIgnoreCase("Privacy Policy")) {
							Intent intent = new Intent(context, PrivacyPolicyActivity.class);
							intent.putExtra("title", "Privacy Policy");
							intent.putExtra("url",
									getResources().getString(
											R.string.Group_Legalinfo_Privacyurl));
							startActivity(intent);
						} else if (text.equalsIgnoreCase("Terms of Use")) {
							Intent intent = new Intent(context, PrivacyPolicyActivity.class);
							intent.putExtra("title", "Terms of Service");
							intent.putExtra("url",
									getResources().getString(
											R.string.Group_Legalinfo_Termurl));
							startActivity(intent);
						}
					} else if (type.equalsIgnoreCase(support)) {

						if (text.equalsIgnoreCase("Rate This App")) {
							// The store URL is built from this app's package name, so each build
							// variant links to its own listing.
							Uri uri = Uri.parse("http://play.google.com/store/apps/details?id="
									+ getPackageName());
							Intent intent = new Intent(Intent.ACTION_VIEW, uri);
							// These flags open the store in a separate document task and keep it
							// out of this back stack.
							intent.addFlags(Intent.FLAG_ACTIVITY_NO_HISTORY
									| Intent.FLAG_ACTIVITY_NEW_DOCUMENT
									| Intent.FLAG_ACTIVITY_MULTIPLE_TASK);
							try {
								startActivity(intent);
							} catch (ActivityNotFoundException e) {
								e.printStackTrace();
							}
						} else if (text.equalsIgnoreCase("FAQs")) {
							Intent intent = new Intent(context, PrivacyPolicyActivity.class);
							intent.putExtra("title", text);
							intent.putExtra("url",
									getResources().getString(
											R.string.Group_Legalsupport_Faq));
							startActivity(intent);
						} else {
							// Report Issue, Feature Request and General Questions reach this
							// branch, and the row label becomes the mail subject.
							sendEmail(text);
						}
					}
				}
			});
		}catch (Exception e){
			// Any exception during setup shows a message and closes the screen instead of leaving
			// an empty list.
			showSnackBar("Something went wrong, please try later.");
			finish();
		}
	}

	/**
	 * Builds an ACTION_SEND mail to the support address from resources, with device details in the
	 * body, and lets the user pick the mail app.
	 */
	private void sendEmail(String subject) {

		Intent email = new Intent(Intent.ACTION_SEND);
		email.putExtra(Intent.EXTRA_SUBJECT, subject);

		String email_to = getResources().getString(
				R.string.Group_Legalsupport_Email);
		String[] emailstos = new String[]{email_to};
		email.putExtra(Intent.EXTRA_EMAIL, emailstos);

		// The body starts with two blank lines for the user's text, then three detail lines. For
		// example: "\n\nDevice: X\nOS Version: 9\nApp Version: 2.7\n".
		String body = "\n";
		body += "\n";
		body += "Device: " + DeviceUtils.getDeviceName();
		body += "\n" + "OS Version: " + Build.VERSION.RELEASE;
		body += "\n";

		// The is_teamreach resource picks the label ("TR Version" or "App Version"); the number
		// after it is the same in both.
		if (getResources().getBoolean(R.bool.is_teamreach)) {
			body += "TR Version: 2.7";
		} else {
			body += "App Version: 2.7";
		}

		body += "\n";
		email.putExtra(Intent.EXTRA_TEXT, body);
		// The message/rfc822 type limits the chooser to apps that handle mail messages.
		email.setType("message/rfc822");
		startActivity(Intent.createChooser(email, "Send mail..."));
	}

	private void loadSupportData() {

		adapterData = new ArrayList<String>();
		adapterData.add(0, "FAQs");
		adapterData.add(1, "Report Issue");
		adapterData.add(2, "Feature Request");
		adapterData.add(3, "General Questions");
		adapterData.add(4, "Rate This App");
	}

	private void loadInfoData() {

		adapterData = new ArrayList<String>();
		adapterData.add(0, "Privacy Policy");
		adapterData.add(1, "Terms of Use");
	}

	ListView listView;

	InfoAdapter adapter = null;
	String type;
	static String info = "info";
	static String support = "support";
	/**
	 * Static, so every instance of this activity shares one list, and each load method replaces
	 * it.
	 */
	static List<String> adapterData;

	class InfoAdapter extends BaseAdapter {

		public InfoAdapter() {
		}

		@Override
		public int getCount() {
			return adapterData.size();
		}

		@Override
		public Object getItem(int position) {
			return adapterData.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(final int position, View convertView,
							ViewGroup parent) {
			final ViewHolder vh;
			if (convertView == null) {
				LayoutInflater inflater = getLayoutInflater();
				convertView = LayoutInflater.from(context).inflate(R.layout.groupchat_groups_row, null);
				vh = new ViewHolder(convertView);
				convertView.setTag(vh);

				// The cast applies to density before the multiply. Density 2.0 gives 12 px of top
				// and bottom padding, and density 1.5 truncates to 1, giving 6 px.
				convertView.setPadding(0, (int) ApplicationController.density * 6, 0,
						(int) ApplicationController.density * 6);

				vh.title.setTextSize(TypedValue.COMPLEX_UNIT_SP, 16);
				vh.title.setTypeface(Typeface.DEFAULT);
				vh.rightArrow.setImageResource(R.drawable.arrow_forward);
			} else {
				// A recycled row already has its padding, text style and arrow, so only the title
				// is set again below.
				vh = (ViewHolder) convertView.getTag();
			}

			vh.title.setText(adapterData.get(position));

			return convertView;
		}

	}

	class ViewHolder {

		TextView title;
		ImageView leftImage;
		ImageView rightArrow;

		/**
		 * The shared row layout has a left image, which is hidden here for every row of this
		 * screen.
		 */
		ViewHolder(View base) {
			leftImage = (ImageView) base.findViewById(R.id.groups_row_news_image);
			leftImage.setVisibility(View.GONE);

			rightArrow = (ImageView) base.findViewById(R.id.groups_row_arrow);
			title = (TextView) base.findViewById(R.id.groups_row_label);
		}

	}
}
