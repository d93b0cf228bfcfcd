package com.talredex.Mirivex.Common.Activity;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;

import com.talredex.Mirivex.R;
import com.talredex.Mirivex.UI.TabUI.TabContentView;

/**
 * This class is used as a base-class for all Content Views that are a child
 * view in a Tab Activity View.
 * 
 */
@SuppressWarnings("unused")
public class BaseTabContentView extends TabContentView {

	/** The Constant DIALOG_NO_DATA. */
	protected static final int DIALOG_NO_DATA = 0;
	
	/** The Constant DIALOG_NO_NET. */
	protected static final int DIALOG_NO_NET = 1;
	
	/* (non-Javadoc)
	 * @see com.talredex.Mirivex.UI.TabUI.TabContentView#onCreateDialog(int)
	 */
	@Override
	protected Dialog onCreateDialog(int dialogType) {
		// getContext() must be an Activity, because the Cancel button casts it to finish it.
		AlertDialog.Builder builder = new AlertDialog.Builder(getContext());
		switch (dialogType) {
		case DIALOG_NO_DATA:
			// Not cancelable, so the user has to pick Retry, which calls the subclass hook, or
			// Cancel, which closes the host activity.
			builder.setCancelable(false);
			builder.setMessage(
						getContext().getResources().getString(R.string.noDataMessage))
					.setPositiveButton("Retry", new DialogInterface.OnClickListener() {
						public void onClick(DialogInterface dialog, int id) {
							onNoDataDialogOKClicked();
						}
					})
					.setNegativeButton("Cancel", new DialogInterface.OnClickListener() {
						public void onClick(DialogInterface dialog, int id) {
							((Activity)getContext()).finish();
						}
					});
			AlertDialog progressDialog = builder.create();
			return progressDialog;
		case DIALOG_NO_NET:
			builder.setMessage(
					getContext().getResources().getString(R.string.noNetworkErrorMessage))
					.setPositiveButton("Ok", new DialogInterface.OnClickListener() {
						// Ok only dismisses the dialog, and the view stays open.
						public void onClick(DialogInterface dialog, int id) {

						}
					});
			AlertDialog dialog = builder.create();
			return dialog;
		default:
			// Unknown ids give no dialog, so subclasses handle their own ids and defer to this
			// method for the rest.
			return null;
		}
	}
	
	/**
	 * Called when the 'Retry' button is pressed
	 * by the 'no data' pop-up dialog.
	 */
	protected void onNoDataDialogOKClicked(){
	}
}
