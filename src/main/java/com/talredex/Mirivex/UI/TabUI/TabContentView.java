package com.talredex.Mirivex.UI.TabUI;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.view.View;

import com.talredex.Mirivex.ApplicationController.ApplicationController;
import com.talredex.Mirivex.Utils.Utils;

/**
 * TabContentView<BR>
 * <BR>
 * A module that extends the TabContentView class is a helper class to :
 * TabActivity<BR>
 * <BR>
 * When a tab container is switched to that tab container has an onCreate called
 * if never initialized, and always called onResume.<BR>
 * <BR>
 * When a user leaves a TabIndex the current tabIndex's onPause is called so any
 * cleanup or timer shutdowns can occur.<BR>
 * <BR>
 * onDestroy is called when the TabActivity is destroyed.<BR>
 * <BR>
 * 
 */
public class TabContentView {
	/**
	 * Set by onCreate and cleared by onDestroy. TabActivity reads it to decide whether onCreate
	 * must run before onResume.
	 */
	protected boolean isInitialized = false;
	private View view;
	private Context context;
	protected int bottomBarType;

	/**
	 * Overrides should call super. Otherwise isInitialized stays false, and onCreate runs again on
	 * every display.
	 */
	protected void onCreate(Context context, Bundle savedInstanceState) {
		this.context = context;
		isInitialized = true;
		bottomBarType = ApplicationController.getBottomBarLayout(Utils.getUIChoice(context));
	}

	/**
	 * Called when the tab container is shown
	 */
	protected void onResume() {

	}

	/**
	 * Called when the activity is paused or another tab is selected
	 */
	protected void onPause() {

	}

	/**
	 * Hook for stop handling, empty by default
	 */
	protected void onStop() {

	}

	/**
	 * Called when the container view is destroyed
	 */
	protected void onDestroy() {
		// A container shown again after this gets onCreate once more.
		isInitialized = false;
	}

	/**
	 * Must be called during onCreate, because TabActivity adds getContentView() to its container
	 * right after onResume.
	 */
	protected final void setContentView(View v) {
		view = v;
	}

	protected final View getContentView() {
		return view;
	}

	protected final Context getContext() {
		return context;
	}

	/**
	 * Show a dialog inside the tabContainer
	 * 
	 * @param dialogID
	 */
	protected final void showDialog(int dialogID) {
		Dialog d = onCreateDialog(dialogID);
		// The default onCreateDialog returns null, so each dialog id used here needs an override.
		d.show();
	}

	/**
	 * A place to overide to create a dialog
	 * 
	 * @param dialog
	 * @return the dialog to show
	 */
	protected Dialog onCreateDialog(int dialog) {

		return null;
	}
}
