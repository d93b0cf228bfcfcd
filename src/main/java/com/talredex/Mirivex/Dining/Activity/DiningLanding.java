/*
 * Shows a dining menu feed together with an optional account balance panel. onCreate wires the
 * views, and a Balance carried by the launching intent is shown at once and turns auto login off.
 * onResume either logs in again with the stored, decrypted credentials or hides the login
 * progress, and then loads the feed unless it is already parsed. When the feed arrives, setData
 * fills a day spinner from the first place's folders, and each selection builds a DiningAdapter
 * that flattens that day's folders, subfolders and recipe items into rows. The login outcome comes
 * back through loginListener, and the isAutoLogin flag is shared across all of these steps.
 */
package com.talredex.Mirivex.Dining.Activity;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.database.DataSetObserver;
import android.graphics.Typeface;
import android.os.Bundle;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.AdapterView.OnItemSelectedListener;
import android.widget.ArrayAdapter;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.Spinner;
import android.widget.SpinnerAdapter;
import android.widget.TableLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.talredex.Mirivex.ApplicationController.ApplicationController;
import com.talredex.Mirivex.Common.Activity.BaseActivity;
import com.talredex.Mirivex.Common.Activity.BaseFrameActivity;
import com.talredex.Mirivex.Dining.LoginListener;
import com.talredex.Mirivex.Dining.Model.Balance;
import com.talredex.Mirivex.Dining.Model.Dining;
import com.talredex.Mirivex.Dining.Model.Dining.Folder;
import com.talredex.Mirivex.Dining.Model.Dining.RecipeItem;
import com.talredex.Mirivex.Dining.Parser.DiningBalanceParser;
import com.talredex.Mirivex.Dining.Parser.DiningParser;
import com.talredex.Mirivex.Dining.Tasks.LoginTask;
import com.talredex.Mirivex.FeedDownloader.DownloadOrRetreiveTask;
import com.talredex.Mirivex.FeedDownloader.OnFeedRetreivedListener;
import com.talredex.Mirivex.R;
import com.talredex.Mirivex.Utils.Utils;
import com.talredex.Mirivex.WebView.Activity.URLWebView;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.LinkedHashMap;
import java.util.List;

import org.xml.sax.ContentHandler;

public class DiningLanding extends BaseFrameActivity implements OnFeedRetreivedListener
{
	private String title;
	private RelativeLayout logintopLayout;
	private Spinner daysSpinner;
	private ListView listView;
	private String feedUrl;
	private DownloadOrRetreiveTask downloadTask;
	private Dining dining;
	private DiningParser diningParser;
	private TextView loginLoading;
	private ProgressBar loginLoadingProgress;
	private ImageView loginButton;
	private RelativeLayout loginMain;
	private RelativeLayout balanceLayout;
	private TableLayout balanceView;
	private TextView sudexhoBalance;
	private TextView eagleBalance;
	private TextView mealsBalance;
	private ImageView getButton;
	private DiningAdapter adapter;
	private DiningBalanceParser balanceParser;
	private ImageView logoutButton;
	private boolean isAutoLogin;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		setContentPane(R.layout.dining_landing_main);
		
		// Falls back to the dining title resource when the caller passes no "Title" extra.
		title = getIntent().getStringExtra("Title");
		if(title==null)
			title=getString(R.string.dining_title);
		setActivityTitle(title);
		
		// Same preferences file that clearCredentials and loadCredentials use; the flag decides
		// whether onResume logs in.
		isAutoLogin = context.getApplicationContext().getSharedPreferences("u360prefs", Context.MODE_PRIVATE).getBoolean("autoLogin", false);
		
		// If present, this balance is shown immediately and suppresses the automatic login.
		Balance balance = (Balance) getIntent().getParcelableExtra("balancedata");
		
		listView = (ListView) findViewById(R.id.dining_items_list);
		logintopLayout = (RelativeLayout) findViewById(R.id.dining_login_toplayout);
		daysSpinner = (Spinner) findViewById(R.id.dining_daylist);
		loginLoading = (TextView) findViewById(R.id.dining_login_loading);
		loginLoadingProgress = (ProgressBar) findViewById(R.id.dining_login_loadingprogress);
		loginButton = (ImageView) findViewById(R.id.dining_login_btn);
		loginButton.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent intent = new Intent(DiningLanding.this, DiningLogin.class);
				startActivity(intent);
				// Finishing removes this screen from the back stack while DiningLogin runs.
				finish();
			}
		});
		loginMain = (RelativeLayout) findViewById(R.id.dining_login_layout);
		getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);
		
		balanceLayout =  (RelativeLayout) findViewById(R.id.dining_balance_layout);
		balanceView =  (TableLayout) findViewById(R.id.dining_balance_table);
		sudexhoBalance =  (TextView) balanceView.findViewById(R.id.dining_sudexo_value);
		eagleBalance =  (TextView) balanceView.findViewById(R.id.dining_eaglebucks_value);
		mealsBalance =  (TextView) balanceView.findViewById(R.id.dining_meals_value);
		getButton = (ImageView) findViewById(R.id.dining_get);
		
		logoutButton = (ImageView) findViewById(R.id.dining_logout);
		logoutButton.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				// Blanks the stored user, password and autoLogin flag; resetting isAutoLogin as
				// well stops the next onResume from logging in again.
				clearCredentials();
				isAutoLogin = false;
				balanceLayout.setVisibility(View.INVISIBLE);
				loginMain.setVisibility(View.VISIBLE);
				loginButton.setVisibility(View.VISIBLE);
				loginLoadingProgress.setVisibility(View.INVISIBLE);
				loginLoading.setVisibility(View.INVISIBLE);
			}
		});
		
		if(balance!=null)
		{
			setBalanceData(balance);
			loginMain.setVisibility(View.INVISIBLE);
			balanceLayout.setVisibility(View.VISIBLE);
			// Prevents onResume from starting a login that would hide this passed-in balance.
			isAutoLogin = false;
		}
		
		// Keeps the balance panel hidden until either an intent balance or a successful login
		// supplies data.
		balanceLayout.setVisibility((balance==null)?View.INVISIBLE:View.VISIBLE);
		// Created at the end of onCreate so it exists before onResume's doAutoLogin hands it to
		// LoginTask.
		balanceParser = new DiningBalanceParser();
	}
	
	@Override
	protected void onResume() {
		super.onResume();
		// Runs on every resume, so each return to this screen with auto login on repeats the login
		// and hides the balance until it finishes.
		if(isAutoLogin)
		{
			loginMain.setVisibility(View.VISIBLE);
			loginButton.setVisibility(View.GONE);
			reteriveBalance();
		}
		else
		{
			loginLoadingProgress.setVisibility(View.INVISIBLE);
			loginLoading.setVisibility(View.INVISIBLE);
		}
		// Called on every resume, but reteriveFeed downloads only when no usable data has been
		// parsed yet.
		reteriveFeed();
	}
	
	private void reteriveBalance() {
		balanceLayout.setVisibility(View.INVISIBLE);
		doAutoLogin();
	}

	void reteriveFeed()
	{
		// Downloads when nothing has been parsed or the last parse produced zero places; otherwise
		// the existing list stays.
		if(diningParser == null || ((Dining) diningParser.getModelData()).getPlaces().isEmpty())
		{
			// An empty feed resource skips loading entirely and the progress bar is never shown.
			if(getString(R.string.diningfeed)!=null && getString(R.string.diningfeed).length() > 0)
			{
				progressBar.setVisibility(View.VISIBLE);
				diningParser = new DiningParser();
				feedUrl = Utils.buildFeedUrl(context, R.string.diningfeed);
				// Passes this activity as the listener, so the result arrives in onFeedRetrevied.
				downloadTask = new DownloadOrRetreiveTask(this,"Dining", null, feedUrl, diningParser, false, this);
				downloadTask.execute();
			}
		}
	}

	@Override
	public void onFeedRetrevied(int responseCode) {
		// A 200 response with missing or empty places shows dialog 0; any other code shows dialog
		// 1.
		if(responseCode==200)
		{
			dining = diningParser.getDiningData();
			if(dining==null || dining.getPlaces().isEmpty())
			{
				showDialog(0);
			}
			else
				setData();
		}
		else
		{
			showDialog(1);
		}
	}
	
	/**
	 * Flattens a three-level tree (folder, subfolder, recipe item) into one list, using a header
	 * style for folders, bold rows for subfolders and plain rows for items.
	 */
	class DiningAdapter extends BaseAdapter
	{
		private static final int TYPE_ROW = 0;
		public static final int TYPE_BOLDROW = 1;
		private static final int TYPE_HEADER = 2;
		
		private Activity context;
		private ArrayList<Folder> items;
		/**
		 * These counters are instance fields used only by createItemTable; a fresh adapter is
		 * built for each day, so they start from zero each time.
		 */
		private int folderCount = 0;
		private int subFolderCount = -1;
		private LinkedHashMap<Integer, Integer[]> sections = new LinkedHashMap<Integer, Integer[]>();
		private int itemPos = -1;
		public int count;
		private int itemsCount;
		
		public DiningAdapter(Context context, List<Folder> items) {
			this.context = (Activity)context;
			// The cast requires the list passed in to be an ArrayList.
			this.items = (ArrayList<Folder>) items;
			itemsCount = createItemTable(this.items);
		}
		
		// Maps each list position to {folder, subfolder, item} indexes; -1 marks an unused level
		private int createItemTable(ArrayList<Folder> folders)
		{
			// Example: folder A with subfolder S1 holding two items and an empty S2, then folder B
			// with no subfolders, gives rows 0 {0,-1,-1}, 1 {0,0,-1}, 2 {0,0,0}, 3 {0,0,1}, 4
			// {0,1,-1}, 5 {1,-1,-1}, and the method returns 6.
			int i = 0;
			for (Folder folder : folders) 
			{
				subFolderCount = -1;
				itemPos = -1;
				// Each folder first gets its own header row, marked by -1 in both the subfolder
				// and item slots.
				sections.put(i, new Integer[]{folderCount, subFolderCount, itemPos});
				if (folder.isHasSubFolder()) 
				{
					for (Folder subFolder : folder.getSubfolders()) 
					{
						subFolderCount++;
						itemPos = -1;
						i++;
						sections.put(i, new Integer[]{folderCount, subFolderCount, itemPos});
						if (subFolder.isHasItems()) 
						{
							for (RecipeItem recipeItem : subFolder.getItems()) 
							{
								itemPos++;
								i++;
								sections.put(i, new Integer[]{folderCount, subFolderCount, itemPos});
							}
						}
					}
				}
				folderCount++;
				// Advances past the last row of this folder, so the final value of i equals the
				// total row count.
				i++;
			}
			return i;
		}
		
		@Override
		public int getCount() {
			return itemsCount;
		}

		@Override
		public int getViewTypeCount() {
			return 3;
		}

		@Override
		public int getItemViewType(int position) {
			int type = -1;
			// The deepest index that is not -1 picks the type; folder indexes start at 0, so every
			// mapped position yields one of the three types.
			Integer[] sec = sections.get(position);
			if(sec[2] != -1)
				type = TYPE_ROW;
			else if(sec[1] != -1)
				type = TYPE_BOLDROW;
			else if(sec[0] != -1)
				type = TYPE_HEADER;
			return type;
		}

		@Override
		public Object getItem(int position) {
			Integer[] sec = sections.get(position);
			if(sec[2] != -1)
				return items.get(sec[0]).getSubfolders().get(sec[1]).getItems().get(sec[2]);
			else if(sec[1] != -1)
				return items.get(sec[0]).getSubfolders().get(sec[1]);
			else if(sec[0] != -1)
				return items.get(sec[0]);
			
			return null;
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			// The ListView recycles views only within the same view type, so a bold-styled view is
			// never reused for a plain item row.
			Integer[] sec = sections.get(position);
			int type = -1;
			TextView entry;
			LayoutInflater inflater = (LayoutInflater)getApplicationContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			type = getItemViewType(position);
			switch (type) {
			case TYPE_ROW:
					if(convertView == null)
						convertView = inflater.inflate(R.layout.dining_common_listrow, null);
					
					entry = (TextView)convertView.findViewById(R.id.dining_listrow_entry);
					entry.setSingleLine(true);
					entry.setText(items.get(sec[0]).getSubfolders().get(sec[1]).getItems().get(sec[2]).getName().trim());
					break;

			case TYPE_BOLDROW:
					if(convertView == null)
						convertView = inflater.inflate(R.layout.dining_common_listrow, null);
					
					entry = (TextView)convertView.findViewById(R.id.dining_listrow_entry);
					entry.setSingleLine(true);
					// These style changes persist on the view, which is safe only because bold
					// rows recycle among themselves.
					entry.setTextSize(18);
					entry.setTextColor(this.context.getResources().getColor(R.color.black));
					entry.setTypeface(null, Typeface.BOLD);
					entry.setText(items.get(sec[0]).getSubfolders().get(sec[1]).getFolderName().trim());
					break;
				
			case TYPE_HEADER:
					if(convertView == null)
						convertView = inflater.inflate(R.layout.directory_common_listheader, null);
					
					entry = (TextView)convertView.findViewById(R.id.directory_listheader_header);
					// Guards against the header layout lacking the text view, in which case the
					// row is left without text.
					if(entry != null)
					{
						entry.setText(items.get(sec[0]).getFolderName().trim());
						RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) entry.getLayoutParams();
						// The margin is in pixels and is set on the existing params object.
						params.leftMargin = 5;
						entry.setGravity(Gravity.LEFT);
					}
					break;
			}
			// sets padding for row to avoid overlapping of bottom bar and listview
			if((type == TYPE_BOLDROW) || (type == TYPE_ROW)){
				if(bottomBarType!= R.layout.ui_bottombar_wheel){
					if(position == getCount()-1){

						convertView.setPadding(0, 0, 0,(int)(40*ApplicationController.density));
					} else {

						convertView.setPadding(0, 0, 0,0);
					}
				}
			}
			// Requires the hosting context to be a BaseActivity so that it can wrap the row.
			return ((BaseActivity)context).getCustomRow(context, convertView);
		}
	}
	
	private void clearCredentials()
	{
		SharedPreferences preferences = context.getApplicationContext().getSharedPreferences("u360prefs", Context.MODE_PRIVATE);
		SharedPreferences.Editor editor = preferences.edit();
		editor.putString("usr", "");
		editor.putString("pwd", "");
		editor.putBoolean("autoLogin", false);
		// commit writes synchronously, so the cleared values are in place before any following
		// resume reads them.
		editor.commit();
	}
	
	private void doAutoLogin()
	{
		String[] credentials = loadCredentials();
		// Logs in only when both decrypted values are non-empty and a login URL resource exists;
		// otherwise nothing happens and the balance stays hidden.
		if(!credentials[0].equals("") && !credentials[1].equals(""))
		{
			if(getResources().getString(R.string.dining_login).length() > 0)
			{
				LoginTask loginTask = new LoginTask(balanceParser, loginListener);
				// LoginTask receives {url, user, password} in that order and reports back through
				// loginListener.
				loginTask.execute(new String[] {getResources().getString(R.string.dining_login), credentials[0], credentials[1]});
			}
		}
	}
	
	private String[] loadCredentials() {
		SharedPreferences preferences = context.getApplicationContext().getSharedPreferences("u360prefs", Context.MODE_PRIVATE);
		String usr = preferences.getString("usr", "");
		String pwd = preferences.getString("pwd", "");
		// The key is set right before decrypting; empty stored values are returned as they are,
		// without decryption.
		Utils.Encryptor.setXorKey(getResources().getString(R.string.dining_error));
		String[] credentials = new String[] {usr.length()>0 ? Utils.Encryptor.decryptString(usr) : usr, pwd.length()>0 ? Utils.Encryptor.decryptString(pwd) : pwd};
		return credentials;
	}
	
	void setBalanceData(Balance balance)
	{
		// A null balance leaves the existing texts and the button handler unchanged.
		if(balance!=null)
		{
			sudexhoBalance.setText(balance.getSodexoBucks());
			eagleBalance.setText(balance.getEagleBucks());
			mealsBalance.setText(balance.getMeals());
			getButton.setOnClickListener(new OnClickListener() {
				
				@Override
				public void onClick(View v) {
					// The button does nothing when the balance URL resource is empty.
					if(getResources().getString(R.string.balanceurl).length()>0)
					{
						Intent webIntent = new Intent(DiningLanding.this, URLWebView.class);
						webIntent.putExtra("Link", getResources().getString(R.string.balanceurl));
						webIntent.putExtra("Title", "Balance");
						startActivity(webIntent);
					}
				}
			});
		}
	}
	
	private void setData() 
	{
		if(!dining.getPlaces().isEmpty())
		{
			// Only the first place is used, and its folders become the day choices.
			ArrayAdapter<Folder> daysListAdapter = new ArrayAdapter<Folder>(context, R.layout.common_dropdown_item, dining.getPlaces().get(0).getFolders()){
				
				@Override
				public View getDropDownView(int position, View convertView, ViewGroup parent) {
					
					if(convertView==null)
					{
						LayoutInflater mInflater = (LayoutInflater) getApplicationContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
						convertView = mInflater.inflate(android.R.layout.simple_dropdown_item_1line, null);
						// Each dropdown row is fixed at 64 times the density in height; the row
						// text comes from Folder.toString.
						convertView.setLayoutParams(new AbsListView.LayoutParams(AbsListView.LayoutParams.MATCH_PARENT, (int)(64*ApplicationController.density)));
					}
					
					TextView txt = (TextView) convertView.findViewById(android.R.id.text1);
					txt.setText(getItem(position).toString());
					
					return convertView;
				}
			};
			
			daysSpinner.setAdapter(daysListAdapter);
			daysSpinner.setOnItemSelectedListener(new OnItemSelectedListener() {

				@Override
				public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
					// Builds a new adapter for the selected day's subfolders, because
					// DiningAdapter computes its row table only in its constructor.
					adapter = null;
					adapter = new DiningAdapter(context, dining.getPlaces().get(0).getFolders().get(position).getSubfolders());
					adapter.notifyDataSetChanged();
					listView.setAdapter(adapter);
				}

				@Override
				public void onNothingSelected(AdapterView<?> parent) {
				}
			});
			daysSpinner.setSelection(0);
			// Fills the list right away from the current selection rather than waiting for the
			// selection listener to fire.
			adapter = new DiningAdapter(this, dining.getPlaces().get(0).getFolders().get(daysSpinner.getSelectedItemPosition()).getSubfolders());
			listView.setAdapter(adapter);
			listView.setOnItemClickListener(new OnItemClickListener() {

				@Override
				public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				}
			});
		}
		// Hidden even when there are no places, so the spinner cannot stay visible after an empty
		// load.
		progressBar.setVisibility(View.INVISIBLE);
	}
	
	private class DiningSpinnerAdapter implements SpinnerAdapter
	{
		private ArrayList<Folder> folders;
		private Context context;
		
		public DiningSpinnerAdapter(Context context, ArrayList<Folder> folders)
		{	
			this.context = context;
			this.folders = folders;
			// Sorts the given list in place in ascending getFolderSort order, so the caller's list
			// is reordered too.
			Collections.sort(this.folders, new Comparator<Folder>() {

				@Override
				public int compare(Folder lhs, Folder rhs) {
					if(lhs.getFolderSort()==rhs.getFolderSort())
						return 0;
					else if(lhs.getFolderSort()>rhs.getFolderSort())
						return 1;
					else
						return -1;
				}
			});
		}
		
		@Override
		public void registerDataSetObserver(DataSetObserver observer) {
			
		}

		@Override
		public void unregisterDataSetObserver(DataSetObserver observer) {
		}

		@Override
		public int getCount() {
			return folders.size();
		}

		@Override
		public Object getItem(int position) {
			return folders.get(position);
		}

		@Override
		public long getItemId(int position) {
			return 0;
		}

		@Override
		public boolean hasStableIds() {
			return false;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {

			TextView textView = null;
			
			if(convertView==null)
			{
				textView = new TextView(context);
			}
			else
				textView = (TextView) convertView;
			
			textView.setText(folders.get(position).getFolderName());
			return textView;
		}

		@Override
		public int getItemViewType(int position) {
			return 0;
		}

		@Override
		public int getViewTypeCount() {
			return 1;
		}

		@Override
		public boolean isEmpty() {
			return false;
		}

		@Override
		public View getDropDownView(int position, View convertView, ViewGroup parent) {
			return null;
		}
	}
	
	/**
	 * Receives the LoginTask result; it reads the parsed balance from balanceParser rather than
	 * from the handler it is given.
	 */
	private LoginListener loginListener = new LoginListener() {
		
		@Override
		public void onLoginReterived(ContentHandler contentHandler, int responseCode) {
			if(responseCode==200)
			{
				Toast.makeText(context, "Login Success", Toast.LENGTH_SHORT).show();
				// Marks auto login as active so that the next resume logs in again.
				isAutoLogin = true;
				setBalanceData((Balance) balanceParser.getModelData());
				balanceLayout.setVisibility(View.VISIBLE);
				loginMain.setVisibility(View.GONE);
			}
			else
			{
				Toast.makeText(context, "Login Failed", Toast.LENGTH_SHORT).show();
				// Clearing the credentials after a failure stops later resumes from retrying them,
				// and the login button is shown again.
				clearCredentials();
				isAutoLogin = false;
				loginMain.setVisibility(View.VISIBLE);
				loginButton.setVisibility(View.VISIBLE);
				loginLoadingProgress.setVisibility(View.INVISIBLE);
				loginLoading.setVisibility(View.INVISIBLE);
			}
		}
	};
}
