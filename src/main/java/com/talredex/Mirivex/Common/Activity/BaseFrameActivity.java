/*
 * Builds a shared activity frame: a top bar with title, back and forward controls and extra
 * buttons, a content area, and a bottom bar pinned below it. onCreate assembles the frame in code
 * and wires the back and forward controls to overridable hooks, and subclasses fill the content
 * area through setContentPane or setContentFragment. onResume hands the bottom bar and this
 * activity to the shared ApplicationController.customListener, and a keyboard listener hides the
 * bottom bar while the soft keyboard is open. Helpers route keyboard focus toward the bottom bar,
 * show a two-step rate prompt that reports each choice to a background service, and show snackbars
 * or toasts.
 */
package com.talredex.Mirivex.Common.Activity;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.support.design.widget.Snackbar;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.support.v4.content.ContextCompat;
import android.support.v4.content.LocalBroadcastManager;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.mirivex.groupchat.services.BackgroundUpdateIntentService;
import com.mirivex.groupchat.ui.activities.group.CreateGroupActivity;
import com.mirivex.groupchat.ui.custom.CustomDrawable;
import com.mirivex.groupchat.utilities.DeviceUtils;
import com.mirivex.groupchat.utilities.Utils;
import com.talredex.Mirivex.ApplicationController.ApplicationController;
import com.talredex.Mirivex.Common.Listeners.KeyboardVisibilityEvent;
import com.talredex.Mirivex.R;
import com.talredex.Mirivex.ThemeManager.ThemeManager;
import com.talredex.Mirivex.UI.BottomBar;

/**
 * Every view field below is null until onCreate has run, so subclasses call super.onCreate before
 * using them.
 */
public abstract class BaseFrameActivity extends BaseActivity{

	protected TextView titleTextView,forwardTextView;

	/**
	 * Holds this same activity instance, set in onCreate, and is used as the Context for dp
	 * conversion, inflation and theming.
	 */
	public BaseFrameActivity context;
	protected RelativeLayout contentPane; //this is the pane which holds the content layout
	protected ImageView shareButton,setWallPaperButton;
	protected ImageButton forwardButton,expandButton,gridButton;
	protected TextView backwardTextView;
	protected ProgressBar progressBar;
	protected LinearLayout buttonLayout;
	protected FrameLayout topbarBgLayout;
    protected BottomBar bb;
	/**
	 * Layout resource id of the chosen bottom bar, set in onCreate; the focus helpers compare it
	 * with R.layout.ui_bottombar or R.layout.ui_bottombar_wheel to pick which bottom bar icon
	 * receives focus.
	 */
	protected int bottomBarType;

    /**
     * As added in onCreate, this view's layout params are the contentParams object itself, so a
     * margin change made through either reference changes the same params.
     */
    protected View inflatedView;
    /**
     * Set only when content comes from a layout resource through setContentPane(int); it stays
     * null when a View is passed in directly.
     */
    private View contentPaneView;
    private Fragment contentFragment;

	protected ImageView leftarrow;
    private int leftarrowWidth,DIP_20;

	/**
	 * Read from the launching intent, falling back to 11 when the extra is absent.
	 */
	protected int BaseModuleID;
    private RelativeLayout.LayoutParams contentParams;

	protected boolean isAccessibilityEnabled = false;
	 @Override
	    protected void onCreate(Bundle savedInstanceState) {
	        super.onCreate(savedInstanceState);
	        context = this;

	        RelativeLayout baseView = new RelativeLayout(this);
			baseView.setId(R.id.baseframe_layout);

			BaseModuleID = getIntent().getIntExtra("BaseModuleID", 11);

			// Inflated with a null parent, so it has no layout params of its own until addView
			// attaches it with contentParams below.
			inflatedView = LayoutInflater.from(this).inflate(R.layout.common_base_frame_layout, null);
			contentParams = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,ViewGroup.LayoutParams.MATCH_PARENT);
			contentParams.addRule(RelativeLayout.ALIGN_PARENT_TOP);
			// Leaves 40 dp below the content for the bottom bar, which is aligned to the parent
			// bottom; at density 2.0 this is 80 px. The keyboard listener restores the same 40 dp
			// through dipConverter when the keyboard closes.
			contentParams.bottomMargin = (int) (40 * ApplicationController.density);
			baseView.addView(inflatedView,contentParams);

			bb = new BottomBar(this);
			// Resources are set up before the app-wide listener is attached; onResume later tells
			// that listener which bar and activity are current.
			bb.setupBottomBarResources();
			bb.setBottomBarListener(ApplicationController.customListener);

			RelativeLayout.LayoutParams bbParams =new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,ViewGroup.LayoutParams.WRAP_CONTENT);
			bbParams.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
			baseView.addView(bb,bbParams);
			// setContentView must come after both views are added, because the findViewById calls
			// below search the window and find the top bar ids inside inflatedView only once it is
			// attached.
			setContentView(baseView);


			topbarBgLayout = (FrameLayout) findViewById(R.id.common_topbar_framelayout);

			//Set the view of back (Arrow + Text)

			leftarrow = (ImageView)inflatedView.findViewById(R.id.common_topbar_leftarrow);
			leftarrow.setOnClickListener(backListener);
			leftarrowWidth = leftarrow.getDrawable().getIntrinsicWidth();
			DIP_20 = Utils.dipConverter(context, 20);

			//Forward button or text view
			forwardButton = (ImageButton) findViewById(R.id.common_topbar_rightarrow);
			forwardButton.setVisibility(View.GONE);
			// The forward image button and the right-hand text share forwardClickListener, so both
			// reach onForwardButtonPressed; the left arrow and left text likewise both reach
			// onBackButtonPressed. The forward button stays hidden unless a subclass changes its
			// visibility.
			forwardButton.setOnClickListener(forwardClickListener);

			forwardTextView = (TextView) findViewById(R.id.common_topbar_righttext);
			forwardTextView.setOnClickListener(forwardClickListener);

			backwardTextView = (TextView) findViewById(R.id.common_topbar_lefttext);
			backwardTextView.setOnClickListener(backListener);

			//Buttons on the topbar
			buttonLayout = (LinearLayout) findViewById(R.id.common_topbar_buttonslayout);
			shareButton = (ImageView) findViewById(R.id.common_topbar_sharebutton);              //Share button
			setWallPaperButton = (ImageView) findViewById(R.id.common_topbar_setwallpaper);
			gridButton = (ImageButton) findViewById(R.id.common_topbar_gridbutton);              //Grid button 
			expandButton = (ImageButton) findViewById(R.id.common_topbar_expandbutton);          //Expand button

			contentPane = (RelativeLayout) inflatedView.findViewById(R.id.common_baseframe_contentPane);     // The pane into which the fetched layout is inserted
			progressBar = (ProgressBar) inflatedView.findViewById(R.id.common_baseframe_Progress);           // The progressbar layout

			progressBar.setVisibility(View.GONE);

			titleTextView = (TextView) inflatedView.findViewById(R.id.common_topbar_title);                  // The title text view
			
			Utils.setTopBarStyle(this, R.id.common_topbar_halftone, R.id.common_topbar_halfshine);
			
			bottomBarType = ApplicationController.getBottomBarLayout(com.talredex.Mirivex.Utils.Utils.getUIChoice(context));

			// Hide the bottom bar while the soft keyboard is open
			KeyboardVisibilityEvent.setEventListener(this, new KeyboardVisibilityEvent.KeyboardVisibilityEventListener() {
				@Override
				public void onVisibilityChanged(boolean isOpen) {
					// The params returned here are the contentParams instance attached in
					// onCreate; changing the margin and calling setLayoutParams lays the frame out
					// again, with the content stretched down to the keyboard edge while it is
					// open.
					RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) inflatedView.getLayoutParams();
					if(isOpen){
						bb.setVisibility(View.GONE);
						params.bottomMargin = 0;
					}else{
						bb.setVisibility(View.VISIBLE);
						// 40 dp matches the margin set in onCreate, so closing the keyboard
						// restores the original frame.
						params.bottomMargin = Utils.dipConverter(context,40);
					}
					inflatedView.setLayoutParams(params);
				}
			});
			Bundle bundle = getIntent().getExtras();
			if (bundle != null) {
				// A non-null extras bundle with no "Title" entry shows the literal text "Title";
				// when the intent has no extras, the title keeps whatever the layout defines.
				setActivityTitle(bundle.getString("Title", "Title"));
			}
	    }

	@Override
	protected void onResume() {
		super.onResume();
		// customListener is a static field shared by every activity, so the most recently resumed
		// frame activity becomes its target; the null check skips the handoff when no listener has
		// been set.
		if(ApplicationController.customListener != null){
			ApplicationController.customListener.setBB(bb);
			ApplicationController.customListener.setContext(this);
		}
	}

	 @Override
	    protected void onDestroy() {
	        super.onDestroy();
	        System.gc();
		}
	 
	 //Fetch the textview associated w/ the title
	 protected TextView getTitleTextView(){
		 return titleTextView;
	 }
	 
	 
	 /**
	  * Inflates with a null parent, stores the result in contentPaneView, then passes it to the
	  * View overload, which chooses its layout params.
	  */
	 protected void setContentPane(int resourceID){
		 LayoutInflater vi = (LayoutInflater)context.getSystemService(Context.LAYOUT_INFLATER_SERVICE); 
		 contentPaneView = vi.inflate(resourceID, null);
		 setContentPane(contentPaneView);
	 }
	 
	 protected void setContentPane(View layout){
		 // Removes any earlier content first, so each call replaces the content rather than
		 // stacking it.
		 contentPane.removeAllViews();

		 // RelativeLayout and LinearLayout roots get full-size params of their own type; any other
		 // view gets plain ViewGroup params, and if setting them throws, the view is still added
		 // with whatever params it already had.
		 if (layout instanceof RelativeLayout){
			 RelativeLayout.LayoutParams rParams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT,RelativeLayout.LayoutParams.MATCH_PARENT);
			 contentPane.addView(layout, rParams);
		 }else if(layout instanceof LinearLayout){
			 LinearLayout.LayoutParams lParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT,LinearLayout.LayoutParams.MATCH_PARENT);
			 contentPane.addView(layout, lParams);
		 }
		 else{
			 try{
				 ViewGroup.LayoutParams params = new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
				 layout.setLayoutParams(params);
			 }catch(Exception e){
			 }
			 contentPane.addView(layout);
		 }
		 customizeLayout(layout);
		 if(isAccessibilityEnabled){
			 layout.setFocusable(true);
			 // With the wheel bottom bar the downward target is the main app icon; with any other
			 // bar type it is the chant icon.
			 if(bottomBarType!=R.layout.ui_bottombar_wheel)
			 layout.setNextFocusDownId(R.id.bottombar_chant_icon);
			 else
				 layout.setNextFocusDownId(R.id.bottombar_mainapp_icon); 	 
		 }
	 }
	 /**
	  * A null fragment is ignored and the current content stays visible. Otherwise contentPane is
	  * hidden and the fragment replaces whatever is in the R.id.content_frament container; commit
	  * schedules the transaction rather than running it at once, so the fragment's views exist
	  * only after it executes.
	  */
	 protected void setContentFragment(Fragment fragment){
		 if(fragment == null){
			 return;
		 }
		 contentPane.setVisibility(View.GONE);  //Hide the content pane while a fragment is shown
		 this.contentFragment = fragment;
		 FragmentManager fragmentManager = getSupportFragmentManager();
		 FragmentTransaction  fragmentTransaction = fragmentManager.beginTransaction();
		 fragmentTransaction.replace(R.id.content_frament, fragment);
		 fragmentTransaction.commit();
	 }
	 protected Fragment getContentFragment(){
		 return this.contentFragment;
	 }
	 protected View getContentPane(){
		 return contentPane;
	 }

	 public View getInflatedView(){
		 return inflatedView;
	 }

	 protected View getContentPaneView(){
		 return contentPaneView;
	 } 
	 
	 public void setInflatedView(View inflatedView ){
		 this.inflatedView=inflatedView;
	 }
	 
	 //Return the reference to TextView in the right
	 protected TextView getForwardTextView(){
         return forwardTextView;
	 }

     /**
      * Converts the dp value with dipConverter and stores it on contentParams, the params object
      * inflatedView uses, so 40 gives 40 dp; the keyboard listener overwrites this margin with 0
      * or 40 dp each time the keyboard opens or closes.
      */
     protected void setBottomMargin(int margin){
         contentParams.bottomMargin =  Utils.dipConverter(context,margin);
     }
     protected BottomBar getBottomBar(){
         return bb;
     }
	 //Return the reference to forward click listener
	 protected OnClickListener getForwardListener(){
		 return forwardClickListener;
	 }
	 
	 //Custom listener for forward button
	 protected OnClickListener forwardClickListener = new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				onForwardButtonPressed(v);
			}
	};
	

	 /**
	  * Empty hook that subclasses override; v is whichever was clicked, the forward image button
	  * or the right-hand text.
	  */
	 protected void onForwardButtonPressed(View v){
		 
	 }

	private OnClickListener backListener = new OnClickListener() {
		@Override
		public void onClick(View v) {
			onBackButtonPressed(v);
		}
	};

	/**
	 * Hides the soft keyboard from the focused view before finishing; any exception in that step
	 * is only printed, so finish still runs.
	 */
	protected void onBackButtonPressed(View v) {
		try{
			if(getCurrentFocus()!=null){
				InputMethodManager imm = (InputMethodManager)getSystemService(
				      Context.INPUT_METHOD_SERVICE);
				imm.hideSoftInputFromWindow(getCurrentFocus().getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
			}
		}catch(Exception e){
			e.printStackTrace();
		}
		finish();
	}

	/**
	 * Titles longer than 27 characters are cut to their first 24 plus "...", so a 30-character
	 * title becomes 27 characters; only in that case are the content description, window title and
	 * text style also updated. Any exception, including one from a null text, is printed and
	 * leaves whatever was set before it.
	 */
	protected void setActivityTitle(String text){
		try {
			titleTextView.setTextColor(ThemeManager.getCustomColor("headertext"));        //Setting the top bar text color
			titleTextView.setText(text);

			if(text.length()>27){	//For handling long title
				String tempStr=text.substring(0, 24)+"...";
				text=tempStr;
				titleTextView.setText(text);
				titleTextView.setContentDescription(text);
				setTitle(text);
				ThemeManager.changeTextStyle(context, titleTextView, getResources().getResourceEntryName(titleTextView.getId()));
			}

		}catch(Exception e){
			e.printStackTrace();
		}

	}

	 /**
	  * Unlike the String overload, this always sets the window title and text style, applies no
	  * length limit and leaves the text colour unchanged.
	  */
	 protected void setActivityTitle(int resId){
		 String text = getResources().getString(resId);
		 titleTextView.setText(text);
		 setTitle(text);
		 ThemeManager.changeTextStyle(context, titleTextView, getResources().getResourceEntryName(titleTextView.getId()));
	 }

	 /**
	  * Returns the text view's current text, which after truncation is the shortened version.
	  */
	 protected CharSequence getActivityTitle(){
		 return titleTextView.getText();
	 }

	/**
	 * Links v downward to the chant icon for the ui_bottombar layout or to the main app icon for
	 * any other, and sends that icon's left and up focus to the view id left; the chosen icon must
	 * be in the window, since its lookup result is used directly.
	 */
	public void setFocusFlowToBB(View v,int left){
		if(bottomBarType==R.layout.ui_bottombar){
		v.setNextFocusDownId(R.id.bottombar_chant_icon);
		findViewById(R.id.bottombar_chant_icon).setNextFocusLeftId(left);
		findViewById(R.id.bottombar_chant_icon).setNextFocusUpId(left);
		}
		else{
		v.setNextFocusDownId(R.id.bottombar_mainapp_icon);
		findViewById(R.id.bottombar_mainapp_icon).setNextFocusLeftId(left);
		findViewById(R.id.bottombar_mainapp_icon).setNextFocusUpId(left);
		}
	}

	/**
	 * Same downward link, without changing the icon's own left and up targets.
	 */
	public void setFocusFlowToBB(View v){
		if(bottomBarType==R.layout.ui_bottombar){
			v.setNextFocusDownId(R.id.bottombar_chant_icon);
		}
		else{
			v.setNextFocusDownId(R.id.bottombar_mainapp_icon);
		}
	}
	/**
	 * Like setFocusFlowToBB, but right-arrow focus from v also goes to the same icon.
	 */
	public void setFocusFlowRightToBB(View v,int left){
		if(bottomBarType==R.layout.ui_bottombar){
		v.setNextFocusDownId(R.id.bottombar_chant_icon);
		v.setNextFocusRightId(R.id.bottombar_chant_icon);
		findViewById(R.id.bottombar_chant_icon).setNextFocusLeftId(left);
		findViewById(R.id.bottombar_chant_icon).setNextFocusUpId(left);
		}
		else{
		v.setNextFocusDownId(R.id.bottombar_mainapp_icon);
		v.setNextFocusRightId(R.id.bottombar_mainapp_icon);
		findViewById(R.id.bottombar_mainapp_icon).setNextFocusLeftId(left);
		findViewById(R.id.bottombar_mainapp_icon).setNextFocusUpId(left);
		}
	}
	
	public void setFocusFlowRightToBB(View v){
		if(bottomBarType==R.layout.ui_bottombar){
		v.setNextFocusDownId(R.id.bottombar_chant_icon);
		v.setNextFocusRightId(R.id.bottombar_chant_icon); 	  
		}
		else{
		v.setNextFocusDownId(R.id.bottombar_mainapp_icon);
		v.setNextFocusRightId(R.id.bottombar_mainapp_icon);		
		}
	}
	
	// Chains the given views for focus navigation in both directions
	public void getFocusFlowToContent(int[] viewIDs){
		// For ids {a, b, c} the first loop sets a to b and b to c for right and down, and the
		// second sets c to b and b to a for left and up. Each view's focusability follows the
		// app's accessibility setting. With zero or one id both loops are skipped, so a single
		// view is left untouched, and every id must resolve to a view in the window.
		View view;
		int len=viewIDs.length;
		boolean accessibilityEnabled=ApplicationController.isAccessibilityEnabled();
			for(int i=0;i<len-1;i++){
				findViewById(viewIDs[i]).setFocusable(accessibilityEnabled);
				view=findViewById(viewIDs[i]);
				view.setNextFocusRightId(viewIDs[i+1]);
				findViewById(viewIDs[i]).setNextFocusDownId(viewIDs[i+1]);
			}
			for(int i=len-1;i>0;i--){
				findViewById(viewIDs[i]).setFocusable(accessibilityEnabled);
				view=findViewById(viewIDs[i]);
				view.setNextFocusLeftId(viewIDs[i-1]);
				findViewById(viewIDs[i]).setNextFocusUpId(viewIDs[i-1]);

			}

	}
	
	protected String getContentString(String key){
		return com.talredex.Mirivex.Utils.Utils.getContentString(key);
	}
	
	protected String getDesString(String key){
		return com.talredex.Mirivex.Utils.Utils.getDesString(key);
	}
	
	protected String getDateString(String time){
		return com.talredex.Mirivex.Utils.Utils.getDateString(time);
	}
	
	protected String getTimeString(String time){
		return com.talredex.Mirivex.Utils.Utils.getTimeString(time);
	}
	
	protected String getAmPmTimeString(String time){
		return getAmPmTimeString( time,true);
	}

	protected String getAmPmTimeString(String time,boolean isAmpm){
		return com.talredex.Mirivex.Utils.Utils.getAmPmTimeString(time,isAmpm);
	}

	/**
	 * Shows a full-screen popup with 10 dp padding over a background at alpha 127 of 255; the
	 * popup root must be a LinearLayout for the cast. Tapping the background or cancel dismisses
	 * it, and create opens CreateGroupActivity with is_from_list set to true.
	 */
	protected void showGroupSelectionPopup(Bundle savedInstanceState){
        LayoutInflater li = (LayoutInflater)getSystemService(LAYOUT_INFLATER_SERVICE); 
        View popupLayout = li.inflate(R.layout.groupchat_dialog, null);
        final PopupWindow popupWindow = new PopupWindow(popupLayout,ViewGroup.LayoutParams.MATCH_PARENT,ViewGroup.LayoutParams.MATCH_PARENT);
		int padding = Utils.dipConverter(context, 10);
		((LinearLayout)popupLayout).setPadding(padding,padding,padding,padding);
		popupLayout.getBackground().setAlpha(127);
		popupWindow.showAtLocation(new View(context), Gravity.TOP, 0, 0);
    	popupLayout.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				popupWindow.dismiss();
			}
		});
        popupLayout.findViewById(R.id.tv_create_group_cancel).setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View view) {
				popupWindow.dismiss();
			}
		});
        popupLayout.findViewById(R.id.tv_create_group).setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View view) {
				Intent intent =  new Intent(BaseFrameActivity.this.context, CreateGroupActivity.class);
				intent.putExtra("is_from_list",true);
				startActivity(intent);
				popupWindow.dismiss();
            }
        });
		popupLayout.findViewById(R.id.tv_join_group).setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View view) {
				popupWindow.dismiss();
				// The search field is looked up in this activity's own layout, so join needs
				// R.id.et_group_search there; the keyboard is then forced open for the focused
				// view.
				EditText editText = (EditText)findViewById(R.id.et_group_search);
                editText.requestFocus();
				InputMethodManager imm = (InputMethodManager)getSystemService(Context.INPUT_METHOD_SERVICE);
				imm.toggleSoftInputFromWindow( getCurrentFocus().getApplicationWindowToken(), InputMethodManager.SHOW_FORCED, 0);
			}
		});
	}
	/**
	 * Tries to show the rate prompt on each broadcast it receives; showRateAppDialog unregisters
	 * it from LocalBroadcastManager once the prompt is actually shown.
	 */
	private BroadcastReceiver rateAppBroadCastReceiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			showRateAppDialog();
		}
	};

	/**
	* Shows the rate-app prompt when the rate dialog status is 2,
	* then resets the status so it is shown only once
	*/
	protected void showRateAppDialog(){
		final View layout = findViewById(R.id.layout_rate_app);
		if(layout != null && ApplicationController.rateDialogStatus == 2) {

			// Unregistering before showing the layout stops later broadcasts from reaching this
			// activity.
			LocalBroadcastManager.getInstance(getApplicationContext()).unregisterReceiver(rateAppBroadCastReceiver);
			layout.setVisibility(View.VISIBLE);
			ApplicationController.rateDialogStatus = 0;

			TextView tv_rate_message = (TextView) findViewById(R.id.tv_rate_message);
			final TextView btnPositive = (TextView) findViewById(R.id.tv_positive);
			final TextView btnNegative = (TextView) findViewById(R.id.tv_negetive);

			tv_rate_message.setText("Do you enjoy using " + getPackageName() + "?");
			btnPositive.setText("I Love It");
			btnNegative.setText("Needs Work");

			// The second step rebuilds the same backgrounds in showRateAppSecondDialog, because
			// both steps reuse these two TextViews.
			btnPositive.setBackgroundDrawable(CustomDrawable.getGradientRoundRect(CustomDrawable.RowType.SINGLEROW, ContextCompat.getColor(this, R.color.rate_app_blue_center), 120, new int[]{ContextCompat.getColor(this, R.color.rate_app_blue_start), ContextCompat.getColor(this, R.color.rate_app_blue_center), ContextCompat.getColor(this, R.color.rate_app_blue_end)}));

			btnNegative.setBackgroundDrawable(CustomDrawable.getGradientRoundRect(CustomDrawable.RowType.SINGLEROW, ContextCompat.getColor(this, R.color.group_text_color), 120, new int[]{ContextCompat.getColor(this, R.color.white), ContextCompat.getColor(this, R.color.white), ContextCompat.getColor(this, R.color.white)}));

			// The positive choice moves to the second step on the same layout and reports "1" with
			// the step flag true. The negative choice hides the prompt, reports "2" and opens a
			// mail chooser prefilled with a subject, the address from R.string.email_address and
			// device and OS details.
			btnPositive.setOnClickListener(new OnClickListener() {

				@Override
				public void onClick(View view) {
					showRateAppSecondDialog();
					startService(true, "1");
				}
			});
			btnNegative.setOnClickListener(new OnClickListener() {

				@Override
				public void onClick(View view) {
					layout.setVisibility(View.GONE);
					startService(true, "2");

					Intent emailIntent = new Intent(android.content.Intent.ACTION_SEND);
					emailIntent.putExtra(Intent.EXTRA_SUBJECT, "Suggestions");
					String aEmailList[] = {getResources().getString(R.string.email_address)};
					emailIntent.putExtra(Intent.EXTRA_EMAIL, aEmailList);
					String deviceVersion = "Device: " + DeviceUtils.getDeviceName();
					String androidVersin = "OS Version: " + Build.VERSION.RELEASE;
					String releaseVersion = "TR Version: 2.7\n";
					String emailEntry = "\n\n" + deviceVersion + "\n" + androidVersin + "\n" + releaseVersion;

					emailIntent.putExtra(android.content.Intent.EXTRA_TEXT, emailEntry);
					emailIntent.setType("message/rfc822");
					startActivity(Intent.createChooser(emailIntent, "Send mail..."));
				}
			});

		}
	}


	/**
	 * Reuses the first step's views, replacing their text and click listeners, and returns at once
	 * if R.id.layout_rate_app is missing. Both choices hide the prompt and report with the step
	 * flag false: "3" also opens the store page whose URL joins R.string.playstore and
	 * R.string.instanceName, while "4" only closes it.
	 */
	protected void showRateAppSecondDialog(){

		final View layout = findViewById(R.id.layout_rate_app);
		if(layout == null){
			return;
		}else{
			layout.setVisibility(View.VISIBLE);
		}

		TextView tv_rate_message=(TextView)findViewById(R.id.tv_rate_message);
		final TextView btnPositive=(TextView)findViewById(R.id.tv_positive);
		final TextView btnNegative=(TextView)findViewById(R.id.tv_negetive);

		tv_rate_message.setText("Would you help us out by rating it?");
		btnPositive.setText("Absolutely");
		btnNegative.setText("Not Now");

		btnPositive.setBackgroundDrawable(CustomDrawable.getGradientRoundRect(CustomDrawable.RowType.SINGLEROW,ContextCompat.getColor(this,R.color.rate_app_blue_center),120,new int[]{ContextCompat.getColor(this,R.color.rate_app_blue_start),ContextCompat.getColor(this,R.color.rate_app_blue_center),ContextCompat.getColor(this,R.color.rate_app_blue_end)}));
		btnNegative.setBackgroundDrawable(CustomDrawable.getGradientRoundRect(CustomDrawable.RowType.SINGLEROW,ContextCompat.getColor(this,R.color.group_text_color),120,new int[]{ContextCompat.getColor(this,R.color.white),ContextCompat.getColor(this,R.color.white),ContextCompat.getColor(this,R.color.white)}));
		btnPositive.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View arg0) {
				layout.setVisibility(View.GONE);
				startService(false, "3");
				//launch playstore to rate app
				Intent intent = new Intent(Intent.ACTION_VIEW);
				intent.setData(Uri.parse(getString(R.string.playstore)+getString(R.string.instanceName)));
				startActivity(intent);
			}
		});
		btnNegative.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View arg0) {
				layout.setVisibility(View.GONE);
				startService(false, "4");
			}
		});
	}

	/**
	 * A snackbar version of a Toast.
	 */
	protected void showSnackBar(String message){
		showSnackBar(message, false, null);
	}

	/**
	 * A snackbar version of a Toast with a dismiss button
	 */
	protected void showSnackBar(String message, boolean enableDismiss){
		showSnackBar(message, enableDismiss, null);
	}

	/**
	 * A snackbar version of a Toast with a custom action
	 */
	protected void showSnackBar(String message, boolean enableDismiss, String dismissMessage){
		// Anchors the snackbar to the window's content root; if that view is missing, a short
		// toast is shown instead.
		View contentView = getWindow().getDecorView().findViewById(android.R.id.content);
		if(contentView != null){
			final Snackbar snackbar = Snackbar.make(contentView, message, Snackbar.LENGTH_LONG);
			// With a dismiss action the snackbar stays until the action is tapped, and a null or
			// empty label falls back to "Dismiss"; without it the snackbar hides after
			// Snackbar.LENGTH_LONG.
			if(enableDismiss){
				snackbar.setDuration(Snackbar.LENGTH_INDEFINITE);
				if(TextUtils.isEmpty(dismissMessage))
					dismissMessage = "Dismiss";
				snackbar.setAction(dismissMessage, new View.OnClickListener() {
					@Override
					public void onClick(View view) {
						snackbar.dismiss();
					}
				});
			}
			snackbar.setActionTextColor(Color.WHITE);
			View snackbarView = snackbar.getView();
			// Looks up the snackbar's own text view by the support library id to make the message
			// text white; the cast assumes that id exists in the snackbar view.
			TextView textView = (TextView) snackbarView.findViewById(R.id.snackbar_text);
			textView.setTextColor(Color.WHITE);
			snackbar.show();
		} else {
			Toast.makeText(this, message, Toast.LENGTH_SHORT).show();
		}
	}

	//Passes the rating step and value to the background update service
	private void startService(boolean save, String ratingType){
		// This two-argument overload is separate from Context.startService(Intent), which it
		// calls. It sends update type 12, the step flag and the rating value as extras, and any
		// failure to start the service is printed so the prompt carries on.
		try {
			Intent intent = new Intent(BaseFrameActivity.this, BackgroundUpdateIntentService.class);
			intent.putExtra("key_update_type", 12);
			intent.putExtra("key_rating_step", save);
			intent.putExtra("key_rating_value", ratingType);
			startService(intent);
		}catch(Exception e){
			e.printStackTrace();
		}
	}

	/**
	 * Shows a short toast through the context field assigned in onCreate.
	 */
	protected void showToast(String message){
		Toast.makeText(context,message,Toast.LENGTH_SHORT).show();
	}
}
