package com.talredex.Mirivex.Info.Activity;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.TextView;
import android.widget.Toast;

import com.mirivex.groupchat.fileupload.PhotoUploader;
import com.mirivex.groupchat.listeners.OnPhotoUploadListener;
import com.mirivex.groupchat.mvp.database.GroupDB;
import com.mirivex.groupchat.utilities.Constants;
import com.mirivex.groupchat.utilities.DeviceUtils;
import com.talredex.Mirivex.ApplicationController.ApplicationController;
import com.talredex.Mirivex.Common.ShareAppData;
import com.talredex.Mirivex.Common.Tasks.ResDownloaderTask;
import com.talredex.Mirivex.District.Activity.DistrictCategoryActivity;
import com.talredex.Mirivex.District.Activity.DistrictCategoryLanding;
import com.talredex.Mirivex.District.Activity.SchoolLanding;
import com.talredex.Mirivex.GlobalShare.ShareDialog;
import com.talredex.Mirivex.Notifications.Activity.NotificationLanding;
import com.talredex.Mirivex.R;
import com.talredex.Mirivex.SubModuleConfig.Activity.AbstractFramedSubModule;
import com.talredex.Mirivex.SubModuleConfig.Model.SubModuleData;
import com.talredex.Mirivex.SubModuleConfig.Model.SubModuleData.SubModule;
import com.talredex.Mirivex.Utils.Utils;
import com.talredex.Mirivex.WebView.Activity.URLWebView;

import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class Info extends AbstractFramedSubModule implements OnPhotoUploadListener {
	/**
	 * InfoAdapter's constructor passes these gradient and border colours to Utils before any row
	 * background is built.
	 */
	private final static int[] gdColors = { Color.WHITE, Color.WHITE, Color.WHITE };
	private final static int bColor = Color.TRANSPARENT;
	private LinearLayout infoLayoutContainer;
	private LinearLayout listLayout;
	private ImageView background;
	private TextView copyline, emailof, webof;
	/**
	 * Ten density-independent pixels converted to pixels in onCreate; used as the list's left and
	 * right padding.
	 */
	private int DIP_10;
	private Activity context;
	protected Map<String, Class> activities = new HashMap<String, Class>();
	private ArrayList<SubModule> listItems;
	/**
	 * Maps each title-only copy shown in the list back to the full SubModule it was made from.
	 * setupListElements rebuilds it on every call.
	 */
	private Map<SubModule, SubModule> listMap = new HashMap<SubModule, SubModule>();
	private ShareDialog shareAppDialog;
	private String userType = "";
	private String title;

	@Override
	public void onCreate(Bundle icicle) {
		super.onCreate(icicle);
		setContentPane(R.layout.info_info_main);
		context = this;
		infoLayoutContainer = findViewById(R.id.info_main_listlayout);
		// District apps title the screen as settings; all other apps title it as information.
		if (!ApplicationController.isDistrictApp)
		title = context.getResources().getString(R.string.information);
		else
			title = context.getResources().getString(R.string.settingsheading);
		setActivityTitle(title);

		// applyDimension multiplies by the display density and the cast truncates. Example: at
		// density 2.0 this gives 20 pixels, and at 1.5 it gives 15.
		DIP_10 = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 10, getResources().getDisplayMetrics());
		background = findViewById(R.id.info_main_bgimage);
		if (ApplicationController.isXXHighResolution) {
			background.setBackgroundDrawable(Utils.resizeToXXhdpi(context, R.drawable.about_1));
		}
		copyline = findViewById(R.id.info_main_copyright);
		Calendar now = Calendar.getInstance();
		String date = Integer.toString(now.get(Calendar.YEAR));
		copyline.setText(getResources().getString(R.string.copysym) + date + " " + getResources().getString(R.string.copyright));

		emailof = findViewById(R.id.info_main_emailof);
		emailof.setText(getResources().getString(R.string.emailof));

		webof = findViewById(R.id.info_main_webof);

		// When this string resource is 1, the email and web links are hidden and a co-branded
		// background replaces the one set above. In that case neither link gets a click listener.
		if (getResources().getString(R.string.hobsons).equalsIgnoreCase("1")) {
			emailof.setVisibility(View.GONE);
			webof.setVisibility(View.GONE);
			if (ApplicationController.isXXHighResolution) {
				background.setBackgroundDrawable(Utils.resizeToXXhdpi(context, R.drawable.about_cobrand_hobsons));
			} else {
				background.setBackgroundDrawable(getResources().getDrawable(R.drawable.about_cobrand_hobsons));
			}

		} else {
			emailof.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					final Intent emailIntent = new Intent(android.content.Intent.ACTION_SEND);
					// The recipient is taken from the view's own text, which was just set from the
					// emailof string.
					emailIntent.putExtra(android.content.Intent.EXTRA_EMAIL,
							new String[] { emailof.getText().toString() });
					// The message/rfc822 type narrows the chooser to apps that handle email.
					emailIntent.setType("message/rfc822");
					startActivity(Intent.createChooser(emailIntent, getResources().getString(R.string.email)));
				}
			});

			webof.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					Intent weblinkintent = new Intent(Info.this, URLWebView.class);
					// Opens the configured web link in the in-app web view, passing the caller
					// name and a fixed title.
					weblinkintent.putExtra("Link", getResources().getString(R.string.weblink));
					weblinkintent.putExtra("Callingfrom", "Info");
					weblinkintent.putExtra("Title", "Details");
					startActivity(weblinkintent);
				}
			});

		}

		// === Accessibility ===//
		if (ApplicationController.isAccessibilityEnabled()) {
			// Sets the accessibility focus order for the back arrow, the web link, the email link
			// and the list container.
			getFocusFlowToContent(new int[] { R.id.common_topbar_leftarrow, R.id.info_main_webof, R.id.info_main_emailof, R.id.info_main_listlayout });
		}

		// Built once here from the bottom bar's share data, and only shown when an info_shareapp
		// row is tapped.
		shareAppDialog = new ShareDialog(context, new ShareAppData(context, getBottomBar().getShareData()));

		// Must run before any row can be clicked, because the click handler looks up code
		// identifiers in this map.
		setActivities();

		// Seven taps on the background within a few seconds upload the device info
		background.setOnClickListener(new View.OnClickListener() {
			// tapCount and handler belong to this one anonymous listener, so their values persist
			// from tap to tap.
			int tapCount = 0;
			private Handler handler = new Handler();
			@Override
			public void onClick(View view) {
				tapCount++;
				// The first tap starts a 3-second window; when it expires, the counter drops back
				// to zero.
				if (tapCount == 1) {
					handler.postDelayed(new Runnable() {
						@Override
						public void run() {
							handler.removeCallbacks(this);
							tapCount = 0;
						}
					}, 3000);
				} else if (tapCount >= 7) {
					// On the seventh tap inside the window, the counter is zeroed and the upload
					// starts. Six taps followed by a pause reset without uploading.
					tapCount = 0;
					handler.removeCallbacks(null);
					uploadFile(); 
				}
			}
		});

	}
	
	//Upload other device info
	private void uploadFile(){
		// Builds a key=value report of the build model and the display metrics, one item per line.
		// It writes the report to DeviceInfo.txt in the image cache directory and then uploads
		// that file with the parameters name=att and filename=DeviceInfo.txt.
		try{
			StringBuffer platfrom = new StringBuffer();
			platfrom.append("DeviceName=").append(Build.MODEL).append(",").append(Build.MANUFACTURER)
					.append(Build.PRODUCT).append(", ").append(Build.DEVICE);
			DisplayMetrics metrics = getResources().getDisplayMetrics();
			platfrom.append("\nWidthPixel=").append(metrics.widthPixels);
			platfrom.append("\nHeightPixel=").append(metrics.heightPixels);
			platfrom.append("\nScreenSize=").append(ApplicationController.screenSize);
			platfrom.append("\nDM-Density=").append(metrics.density);
			platfrom.append("\nApp-Density=").append(ApplicationController.density);
			platfrom.append("\nDensityDpi=").append(metrics.densityDpi);
			platfrom.append("\nis7Tablet=").append(ApplicationController.is7Tablet);
			platfrom.append("\nis10Tablet=").append(ApplicationController.is10Tablet);
			platfrom.append("\nisHighResolution=").append(ApplicationController.isHighResolution);
			platfrom.append("\nisXHighResolution=").append(ApplicationController.isXHighResolution);
			platfrom.append("\nisXXHighResolution=").append(ApplicationController.isXXHighResolution);
			
			File file = new File(ApplicationController.ImageCacheDir, "DeviceInfo.txt");
			FileWriter writer = new FileWriter(file);
			writer.append(platfrom.toString());
			writer.flush();
	
			if(file.exists()){
				Map<String, String> httpParams = new HashMap<>();
				httpParams.put("name", "att");
				httpParams.put("filename", "DeviceInfo.txt");
				// This activity is passed in and implements OnPhotoUploadListener; onPhotoUpload
				// below shows the server's answer.
				PhotoUploader photoUploader = new PhotoUploader(Info.this, Info.this, 5, Constants.buildFeedUrl(Info.this, R.string.group_file_upload_feed), httpParams, file.getPath(), "text/html", null);
				photoUploader.execute();
			}
			else{
				Toast.makeText(Info.this, "File content is empty.", Toast.LENGTH_SHORT).show();
			}
		} catch (IOException e) {
			e.printStackTrace();
		}
	}

	@Override
	protected void onResume() {
		super.onResume();
		// userType is refreshed from the shared prefs on every resume, so it reflects changes made
		// on other screens.
		SharedPreferences prefs = getSharedPreferences("u360prefs", MODE_PRIVATE);
		userType = prefs.getString("usertype", "");
	}

	/**
	 * Maps the code identifiers that open an activity directly to the class that the application's
	 * getCustomClasses returns for each key. The row click handler starts whatever class is stored
	 * here.
	 */
	protected void setActivities() {
		ApplicationController sApp = ((ApplicationController) getApplication());
		activities.put("info_termsofuse", sApp.getCustomClasses("info_termsofuse", TermOfUse.class));
		activities.put("info_categories", sApp.getCustomClasses("info_categories", DistrictCategoryActivity.class));
		activities.put("info_accessibility", sApp.getCustomClasses("info_accessibility", Accessibility.class));
		activities.put("info_notifications", sApp.getCustomClasses("info_notifications", NotificationLanding.class));

	}

	@Override
	protected String getDefaultTitle() {
		return getResources().getString(R.string.information);
	}

	@Override
	protected String getDefaultParam() {
		return "28";
	}

	@Override
	protected void setList(SubModuleData data) {
		// Removes the previous list first, so a second call replaces the rows instead of adding to
		// them.
		infoLayoutContainer.removeAllViews();
		// Twenty density-independent pixels used as the list's top padding; the bottom padding is
		// zero.
		int p = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 20, getResources().getDisplayMetrics());
		listLayout = new LinearLayout(context);
		listLayout.setOrientation(LinearLayout.VERTICAL);
		listLayout.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.FILL_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
		listLayout.setPadding(DIP_10, p, DIP_10, 0);
		setupListElements(data);
		infoLayoutContainer.addView(listLayout);
		// The progress bar is hidden only once the rows have been added.
		progressBar.setVisibility(View.GONE);
	}

	private void setupListElements(SubModuleData data) {
		listItems = new ArrayList<SubModule>();
		listMap.clear();

		for (SubModule module : data.getSubModules()) {

			// Disabled modules get no row and no entry in listMap.
			if (module.isEnabled()) {
				// keep a title-only copy mapped to the original module
				SubModule listItem =new SubModule();
				listItem.setTitle(module.getTitle());
				listItems.add(listItem);
				// The copy carries only the title for display; a click reads every other field
				// from the original through this map.
				listMap.put( listItem, module);
			}
		}

		final InfoAdapter adapter = new InfoAdapter(context, R.layout.info_list_layout_row, listItems);

		listLayout.removeAllViews();
		// Rows are built eagerly into a plain LinearLayout rather than a ListView. Passing a null
		// convertView makes every row a fresh view that gets its own position-based background.
		for (int i = 0; i < adapter.getCount(); i++) {
			final View currentView = adapter.getView(i, null, null);
			// getView tags the row with its SubModule; this replaces that tag with the index,
			// which the click handler relies on.
			currentView.setTag(i);

			currentView.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {

					// Looks up the index in listItems, then the original module in listMap, so the
					// click sees the full SubModule and not the title-only copy.
					SubModule data = listMap.get(listItems.get ((Integer)v.getTag()));
					// The checks run in a fixed order: clear cache first, then the activity map,
					// share and usertype, and the remaining types last.
					if (data.getCodeIdentifier().equalsIgnoreCase("info_clearcatch")) {

						String displayText = getResources().getString(R.string.Clear_Catch);
						showClearCachePopup(data.getTitle(), displayText);
					} else if (activities.containsKey(data.getCodeIdentifier())) {
						Class nextactivity = activities.get(data.getCodeIdentifier());
						Intent intent = new Intent(Info.this, nextactivity);
						intent.putExtra("Title", data.getTitle());
						intent.putExtra("fromSetting", true);
						// Every mapped activity receives the row title and fromSetting=true, and
						// is started with request code 0.
						startActivityForResult(intent, 0);						
					}
					else if (data.getCodeIdentifier().equalsIgnoreCase("info_shareapp")) {
						shareAppDialog.showDialog();
					}
					else if (data.getCodeIdentifier().equalsIgnoreCase("usertype")) {

					}
					else {
						// Rows of type Email, or with the identifier info_emailsupport, compose a
						// support email. An empty param falls back to the default address
						// resource.
						if (data.getSubModuleType().equalsIgnoreCase("Email") || data.getCodeIdentifier().equalsIgnoreCase("info_emailsupport")) {
							String emailid = data.getParam().isEmpty() ? getResources().getString(R.string.email_address) : data.getParam();

							final Intent emailIntent = new Intent(android.content.Intent.ACTION_SEND);
							emailIntent.putExtra(android.content.Intent.EXTRA_EMAIL, new String[] { emailid });

                            // The body starts with two blank lines, followed by the device name,
                            // the OS release and a version line. The versionName resource picks
                            // the label in that line, but every branch reports 2.7.
                            StringBuilder sb = new StringBuilder();
							sb.append("\n");
							sb.append("\n");
                            sb.append("Device: " + DeviceUtils.getDeviceName()+"");
							sb.append("\n");
							sb.append("OS Version: " + Build.VERSION.RELEASE+"");
							sb.append("\n");
							String versionName = context.getResources().getString(R.string.versionName);
							if (versionName.equals("M360Mobile")) {
								sb.append("M3 Version: 2.7");
							} else if (versionName.equals("U360Mobile")) {
								sb.append("U3 Version: 2.7");
							} else if (versionName.equals("SchoolMobile")) {
								sb.append("S3 Version: 2.7");
							} else {
								sb.append("App Version: 2.7");
							}
							sb.append("\n");
							emailIntent.putExtra(android.content.Intent.EXTRA_TEXT, sb.toString());

							emailIntent.setType("message/rfc822");
							startActivity(Intent.createChooser(emailIntent, getResources().getString(R.string.email)));
						}
						else if (data.getCodeIdentifier().equalsIgnoreCase("info_myschool")){
							// This screen is finished before the landing screen starts, so
							// pressing back from there does not return here.
							Info.this.finish();
							Intent intent = new Intent(Info.this, SchoolLanding.class);
							intent.putExtra("showAll", false);
							intent.putExtra("Title", data.getTitle());
							startActivity(intent);
						}
						else if (data.getCodeIdentifier().equalsIgnoreCase("info_categories")){
							Info.this.finish();
							Intent intent = new Intent(Info.this, DistrictCategoryLanding.class);
							intent.putExtra("Title", data.getTitle());
							startActivity(intent);
						}
						else {
							// Falls back to the parent's parseItemClick; a null intent means
							// nothing is opened.
							Intent intent = parseItemClick(data);
							if (intent != null)
								startActivityForResult(intent, 0);
						}
					}
					
					// Runs after every branch, including the usertype case, so each tap is tracked
					// with the row title.
					ApplicationController.sendTrackerEvent(
							"Selected " + data.getTitle(), getActivityTitle().toString(), data.getTitle(), 0);
					
				}
			});

			listLayout.addView(currentView);
			// Each row's view id equals its index; the focus setup below uses it for the last row.
			listLayout.getChildAt(i).setId(i);
		}

		//====== Accessibility ======//
		Utils.enableFocusToLayoutItems(listLayout);

		/*-- Added Focus to Bottom Navigation Bar --*/
		if(!adapter.isEmpty()){
			// Links the last row's focus to the bottom bar. The isEmpty guard avoids asking for
			// child -1 when there are no rows.
			int lastIndex = adapter.getCount() - 1;
			setFocusFlowRightToBB(listLayout.getChildAt(lastIndex),listLayout.getChildAt(lastIndex).getId());
		}

	} // end setupListElements

	protected void showClearCachePopup(String btnTitle,String txt) {						
		// inflate the layout of the popup window
		LayoutInflater inflater = (LayoutInflater) getSystemService(LAYOUT_INFLATER_SERVICE);
		View popupView = inflater.inflate(R.layout.block_member_popup, null);
		int width = ViewGroup.LayoutParams.FILL_PARENT;
		int height = ViewGroup.LayoutParams.FILL_PARENT;
		final PopupWindow popupWindow = new PopupWindow(popupView, width, height);		
		// 190 out of 255 leaves the full-screen backdrop partly see-through.
		popupView.getBackground().setAlpha(190);
		View view = new View(context);
		popupWindow.showAtLocation(view, Gravity.CENTER, 0, 0);
		popupView.setOnClickListener(v -> popupWindow.dismiss());
		TextView tvTitle = popupView.findViewById(R.id.tv_dialog_title);
		TextView tvText = popupView.findViewById(R.id.tv_dialog_text);
		tvTitle.setVisibility(View.VISIBLE);
		tvTitle.setText(btnTitle);
		tvText.setText(txt);
		TextView cancel = popupView.findViewById(R.id.tv_cancel);
		cancel.setVisibility(View.GONE);
		// These ids come from a shared popup layout and are relabelled here as Cancel and Clear.
		TextView tvBtnNo = popupView.findViewById(R.id.tv_block);
		TextView tvBtnYes = popupView.findViewById(R.id.tv_remove);
		// Replaces the dismiss-on-tap listener set just after the popup is shown, so taps on the
		// backdrop no longer close it. Only the buttons close it.
		popupView.setOnClickListener(v -> {});
		tvBtnNo.setText("Cancel");
		tvBtnNo.setOnClickListener(v -> popupWindow.dismiss());
		tvBtnYes.setText("Clear");
		// Clear closes the popup, then deletes the app cache directory and sets the clearCache
		// flag. It also removes three saved keys, empties two preference files and clears the
		// group cache.
		tvBtnYes.setOnClickListener(v -> {
			popupWindow.dismiss();
			ResDownloaderTask.deleteDirectory(new File(context.getCacheDir().getAbsolutePath()),new ArrayList<>());
			ApplicationController.clearCache = true;
			SharedPreferences prefs = getSharedPreferences("u360prefs", MODE_PRIVATE);
			prefs.edit().remove("athleticsCampusID").apply();
			prefs.edit().remove("directory_username").apply();
			prefs.edit().remove("directory_password").apply();
			context.getSharedPreferences("ChecklistName",Context.MODE_PRIVATE).edit().clear().apply();
			context.getSharedPreferences("BulletinsPrefs",Context.MODE_PRIVATE).edit().clear().apply();
			GroupDB.getInstance().clearGroupCache();
		});			
	}

	/**
	 * Renders each SubModule as a title row with a rounded background chosen by its position in
	 * the list.
	 */
	public static class InfoAdapter extends ArrayAdapter<SubModuleData.SubModule> {
		private int resourceID;
		private Context context;
		private List<SubModuleData.SubModule> items;

		public InfoAdapter(Context context, int textViewResourceId, List<SubModuleData.SubModule> listItems) {
			super(context, textViewResourceId, listItems);

			resourceID = textViewResourceId;
			this.context = context;
			items = listItems;
			// These static Utils settings are applied before any row asks Utils for a background.
			Utils.setCornerRadii(15);
			Utils.setBorderColor(bColor);
			Utils.setgradientColor(gdColors);

		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			View view = convertView;

			if (view == null) {
				LayoutInflater vi = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
				view = vi.inflate(resourceID, null);

				Drawable bgDrawable = null;

				// Example with three rows: row 0 gets the top background, row 1 the middle and row
				// 2 the bottom; a single row gets the single-row shape. The background is set only
				// when a view is inflated, so a recycled convertView keeps the shape it already
				// had.
				if (getCount() == 1) {
					bgDrawable = Utils.getSingleRow();
				} else if (position == 0) {
					bgDrawable = Utils.getTopRow();
				} else if (position == getCount() - 1) {
					bgDrawable = Utils.getBottomRow();
				} else {
					bgDrawable = Utils.getMiddleRow();
				}
				view.findViewById(R.id.info_row_wrapper).setBackgroundDrawable(bgDrawable);

			}

			TextView tv = (TextView) view.findViewById(R.id.info_row_Entry);
			tv.setText(items.get(position).getTitle());
			// Tags the row with its SubModule; setupListElements later replaces this tag with the
			// row index.
			view.setTag(items.get(position));

			return view;
		}

		@Override
		public int getCount() {
			return items.size();
		}
	}

	@Override
	public void onPhotoUpload(String result) {
		// A null or empty reply shows Failed, and a reply containing "rc":0 shows Success. Any
		// other non-empty reply shows nothing.
		if (TextUtils.isEmpty(result)) {
			Toast.makeText(this, "Result : Failed", Toast.LENGTH_SHORT).show();
		} else {
			if (result.contains("\"rc\":0")) {
				Toast.makeText(this, "Result : Success", Toast.LENGTH_SHORT).show();
			}
		}

	}

}
