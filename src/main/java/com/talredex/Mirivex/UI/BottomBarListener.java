package com.talredex.Mirivex.UI;

import android.app.Activity;
import android.view.View;

import com.talredex.Mirivex.ApplicationController.ApplicationController;

/**
 * A white-label hook: when ApplicationController.customListener is set, it
 * takes the clicks of the bottom bar icons in place of the bar's own listener.
 * The bar and the screens hand it the bar, the controller and the current
 * activity.
 */
public abstract class BottomBarListener implements View.OnClickListener {

	/**
	 * These fields are null until the matching setter runs; subclasses read them in onClick, so
	 * all three must be set before the bar uses the listener.
	 */
	protected BottomBar bb;
	protected ApplicationController controller;
	protected Activity context;

	public void setBB(BottomBar bb) {
		this.bb = bb;
	}

	public void setController(ApplicationController controller) {
		this.controller = controller;
	}

	public void setContext(Activity context) {
		this.context = context;
	}
}
