package com.talredex.Mirivex.Common.Activity;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.talredex.Mirivex.ApplicationController.ApplicationController;
import com.talredex.Mirivex.R;
import com.talredex.Mirivex.UI.BottomBar;
import com.talredex.Mirivex.UI.TabUI.TabActivity;
import com.talredex.Mirivex.Utils.Utils;

/**
 * The Class BaseTabActivity.
 */
public abstract class BaseTabActivity extends TabActivity {

	/** The back and forward buttons. */
	private ImageButton backButton, forwardButton;

	/** The forward textview. */
	private TextView forwardTextView;
	
	/** The bottom bar. */
	private BottomBar bottomBar;
	
	/** The container. */
	private RelativeLayout container;
	
	/** The progress bar. */
	protected ProgressBar progressBar;

	/* (non-Javadoc)
	 * @see android.app.Activity#onCreate(android.os.Bundle)
	 */
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// Everything below needs the base setup first, because contentView and the tab layout come
		// from TabActivity.
		super.onCreate(savedInstanceState);

		// Instantiate the overall Layout View parameters										
		RelativeLayout contentPane = new RelativeLayout(this);	

		// Instantiate the Common Tab Activity View parameters										
		contentView = LayoutInflater.from(this).inflate(R.layout.common_basetabactivity_main, null);
		
		// Instantiate the Common Tab Activity RelativeLayout parameters	
		RelativeLayout.LayoutParams contentLayoutPars = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT);

		// Add the Common Tab Activity View to the overall Layout View parameters						
		contentLayoutPars.addRule(RelativeLayout.ALIGN_PARENT_TOP);
		// This reserves a 40 dp strip under the content for the bottom bar, which is aligned to
		// the parent's bottom. At density 1.5 that strip is 60 px.
		contentLayoutPars.bottomMargin = (int)(40 * ApplicationController.density);
		contentPane.addView(contentView, contentLayoutPars);
		
		// Create an instance of the Bottom Bar
		bottomBar = new BottomBar(this);

		// Load the Bottom Bar's resources
		bottomBar.setupBottomBarResources();

		// Set the Bottom Bar Listener
		bottomBar.setBottomBarListener(ApplicationController.customListener);

		// Instantiate the Bottom Bar's Layout Parameters
		RelativeLayout.LayoutParams bbLayoutPars = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT,	RelativeLayout.LayoutParams.WRAP_CONTENT);

		// Place the Bottom Bar at the "bottom" of the Relative Layout View
		bbLayoutPars.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);

		// Add the Bottom Bar to the overall parent RelativeLayout's style
		contentPane.addView(bottomBar, bbLayoutPars);
		
		// Instantiate the Tab Activity's Container Layout
		container = (RelativeLayout) contentView.findViewById(R.id.common_basetabactivity_container);

		// Remove everything from being displayed in the container
		container.removeAllViews();

		// Remove the tab layout from its parent, so we can add it to the container
		((ViewGroup) getTabLayout().getParent()).removeView(getTabLayout());

		// Add the Tab Activity's Layout View to the container
		container.addView(getTabLayout());

		// Customize the Common Tab Activity View
		if(ApplicationController.isThemesEnabled){
			// The theme is applied to the inflated content and to the bottom bar before
			// setContentView, so the first frame already shows it.
			customizeLayout(contentView);
			customizeLayout(bottomBar);
		}
			
		// Set the Content View
		setContentView(contentPane);

		// Set and Instantiate the progress bar
		progressBar = (ProgressBar) findViewById(R.id.common_basetabactivity_Progress);
		
		// Instantiate and Enable the back ImageButton
		backButton = (ImageButton) findViewById(R.id.common_topbar_leftarrow);
		// The top bar views are looked up on the activity, so this only works after setContentView
		// has attached contentPane. A layout without these ids gives a null here.
		Utils.enableFocus(this, backButton);
		
		// Set the back button's click listener
		backButton.setOnClickListener(backClickListener);

		// Instantiate and Enable the forward ImageButton
		forwardButton = (ImageButton) findViewById(R.id.common_topbar_rightarrow);
		Utils.enableFocus(this, forwardButton);
		
		// Set the forward button's click listener
		forwardButton.setOnClickListener(forwardClickListener);
		
		// Instantiate the Title TextView
		titleTextView = (TextView) findViewById(R.id.common_topbar_title);
		
		// Instantiate and Enable the forward TextView		
		forwardTextView = (TextView) findViewById(R.id.common_topbar_righttext);
		Utils.enableFocus(this, forwardTextView);
		
		// Set the forward TextView's click listener
		forwardTextView.setOnClickListener(forwardClickListener);

		// Set the Top Bar's Style
		Utils.setTopBarStyle(this, R.id.common_topbar_halftone, R.id.common_topbar_halfshine);
	}

	/* (non-Javadoc)
	 * @see android.app.Activity#onResume()
	 */
	@Override
	protected void onResume() {
		super.onResume();

		// Point the shared bottom bar listener at this activity
		if(ApplicationController.customListener != null){
			// One static listener serves every activity. Each activity rebinds it to its own
			// bottom bar and context on resume, so the last resumed activity wins. The listener
			// may not be set, so nothing is bound then.
			ApplicationController.customListener.setBB(bottomBar);
			ApplicationController.customListener.setContext(this);
		}
	}

	/* (non-Javadoc)
	 * @see com.talredex.Mirivex.UI.TabUI.TabActivity#setTitleText(java.lang.String)
	 */
	@Override
	public void setTitleText(String text) {
		// Valid only after onCreate has assigned titleTextView.
		titleTextView.setText(text);
	}
	
	/* (non-Javadoc)
	 * @see com.talredex.Mirivex.UI.TabUI.TabActivity#getTitleText()
	 */
	@Override
	public String getTitleText() {
		// The cast needs the title to have been set as a plain String, as setTitleText does.
		String text = (String) titleTextView.getText();
		return text;
	}

	/** The back click listener. */
	private View.OnClickListener backClickListener = new View.OnClickListener() {

		@Override
		public void onClick(View v) {
			// Back only closes this activity, which returns to whatever started it.
			finish();
		}
	};

	/** The forward click listener. */
	private View.OnClickListener forwardClickListener = new View.OnClickListener() {

		// Shared by the forward button and the forward text view.
		@Override
		public void onClick(View v) {
		}
	};
	
	/** The Constant APPEND_TO_END. */
	public static final int APPEND_TO_END = -1;
}
