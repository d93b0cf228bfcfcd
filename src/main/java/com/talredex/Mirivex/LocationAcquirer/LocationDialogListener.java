/*
 * Callbacks through which LocationAcquirer reports a fix, a failure or a cancellation.
 */
package com.talredex.Mirivex.LocationAcquirer;

import android.location.Location;

public interface LocationDialogListener {
	
	public void onCancel();
	public void onSuccess(Location location);
	public void onError();
    public void onLocationNotAllowed();
	
}
