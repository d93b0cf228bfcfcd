/*
 * Obtains one device location and reports it through a LocationDialogListener, reusing a fix
 * cached across instances unless a refresh is asked for. getLocation starts with a GPS-accuracy or
 * a network-accuracy request, depending on which provider supplied the previous fix, and each
 * request arms a 30-second timer task. A fix, the loss of the provider or the timeout each run
 * that task. After a GPS-accuracy request without a fix, the task falls back to the network
 * request when switching is allowed, and otherwise it reports onError. A cancellable progress
 * dialog is shown unless silent mode is set.
 */
package com.talredex.Mirivex.LocationAcquirer;

import android.Manifest;
import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.pm.PackageManager;
import android.location.Criteria;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.ActivityCompat;
import android.util.Log;

import com.talredex.Mirivex.R;

public class LocationAcquirer implements LocationListener {

    private final static String TAG = "LocationAcquirer";

    private static final int REQUEST_LOCATION_NONE = 0;
    private static final int REQUEST_LOCATION_FINE = 1;
    private static final int REQUEST_LOCATION_COARSE = 2;

    private Activity context;

    /**
     * Static, so one cached fix is shared by every instance; getLocation hands it out without a
     * new request unless refresh is true.
     */
    private static Location location;

    private LocationManager locationManager;

    private String provider;

    private ProgressDialog progressDialog;

    /**
     * Provider of the last successful fix; it stays null until the first fix, so the first
     * getLocation starts with the GPS-accuracy request.
     */
    private static String lastKnownProvider;

    private LocationDialogListener listener = null;

    /**
     * Created in getLocation on the calling thread, so getLocation has to run on a thread with a
     * Looper, normally the UI thread.
     */
    private Handler handler;

    private CoarseTimerTask coarseTimerTask;

    private FineTimerTask fineTimerTask;

    /**
     * Which request is in flight; onLocationChanged and onProviderDisabled use it to pick the
     * matching timer task.
     */
    private int locationRequest = REQUEST_LOCATION_NONE;

    /**
     * Set by the first fix; the timer tasks read it to decide between ending quietly, falling back
     * and reporting onError.
     */
    private boolean isRequestSucessful;

    /**
     * When true, a GPS-accuracy request that ends without a fix falls back to a network request
     * instead of reporting onError.
     */
    private boolean isSwitchToWireless = true;
    
    private boolean isSilent =false;

    public LocationAcquirer(Activity context, LocationDialogListener listener) {
        this.context = context;
        this.listener = listener;
    }

    public void isSwitchToWirelessRequired(boolean value) {
        isSwitchToWireless = value;
    }
    
    /**
     * Silent mode drops the progress dialogs and their cancel path, so a silent request ends only
     * by a fix, loss of the provider or the timeout.
     */
    public void setSilent(boolean value){
    	isSilent = value;
    }

    /**
     * Each call resets the success flag and makes a new Handler. A cached fix with refresh false
     * is delivered synchronously, before this method returns.
     */
    public void getLocation(boolean refresh) {
        isRequestSucessful = false;
        handler = new Handler();
        // Get Last Known Location
        if ((location == null)||refresh) {
            if (lastKnownProvider == null) {
                requestFineLocation(); // First Launch
            } else {
                // A previous GPS fix retries GPS accuracy; a fix from any other provider goes
                // straight to the network request.
                if (lastKnownProvider.equals(LocationManager.GPS_PROVIDER)) {
                    requestFineLocation();
                } else {
                    requestCoarseLocation();
                }
            }

        } else {
            // Use Last Known Location
            if (listener != null)
                listener.onSuccess(location);
        }

    }

    @SuppressLint("MissingPermission")
	protected void requestFineLocation() {

        Log.d(TAG, "Requesting Fine Location");

        locationRequest = REQUEST_LOCATION_FINE;

        fineTimerTask = new FineTimerTask();
        // The timeout is 30,000 ms, after which FineTimerTask dismisses the dialog and either
        // falls back or reports failure.
        handler.postDelayed(fineTimerTask, 30 * 1000);

        if(!isSilent){
	        progressDialog = new ProgressDialog(context);
	        progressDialog.setMessage("Please wait, Acquiring Location via GPS");
	        progressDialog.setCancelable(true);
	        // Cancelling removes the pending timeout before notifying, so neither the fallback nor
	        // onError follows onCancel.
	        progressDialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
	            public void onCancel(DialogInterface dialog) {
	                Log.d(TAG, "Location Acquirer Cancelled");
	                handler.removeCallbacks(fineTimerTask);
	                if (listener != null)
	                    listener.onCancel();
	                locationManager.removeUpdates(LocationAcquirer.this);
	            }
	        });
	        progressDialog.show();
        }
        // Get GPS Provider
        locationManager = (LocationManager) context.getApplicationContext().getSystemService(Context.LOCATION_SERVICE);
        Criteria criteria = new Criteria();
        criteria.setAccuracy(Criteria.ACCURACY_FINE);
        criteria.setSpeedRequired(true);
        // enabledOnly is false, so the provider chosen here may be a disabled one.
        provider = locationManager.getBestProvider(criteria, false);
        Log.d(TAG, "Contacting Provider " + provider);

        // Updates are requested only when the checkPermissions flag is on; with it off, only the
        // 30-second timer ends this request.
        if(context.getResources().getBoolean(R.bool.checkPermissions)){
	        locationManager.requestLocationUpdates(provider, 0, 0, this);
        }
    }

    @SuppressLint("MissingPermission")
	protected void requestCoarseLocation() {
    	
        // With the checkPermissions flag off, no timer, dialog or update request is set up.
        if(!context.getResources().getBoolean(R.bool.checkPermissions)){
        	return;
        }

        Log.d(TAG, "Requesting Coarse Location");

        locationRequest = REQUEST_LOCATION_COARSE;
        coarseTimerTask=new CoarseTimerTask();
        handler.postDelayed(coarseTimerTask, 30 * 1000);
        
        if(!isSilent){
	        progressDialog = new ProgressDialog(context);
	        progressDialog.setMessage("Please wait, Acquiring Location via Network");
	        progressDialog.setCancelable(true);
	        progressDialog.show();
	        progressDialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
	            public void onCancel(DialogInterface dialog) {
	                Log.d(TAG, "Location Acquirer Cancelled");
	                handler.removeCallbacks(coarseTimerTask);
	                if (listener != null)
	                    listener.onCancel();
	                locationManager.removeUpdates(LocationAcquirer.this);
	            }
	        });
        }

        // Get Network Provider
        locationManager = (LocationManager) context.getApplicationContext().getSystemService(Context.LOCATION_SERVICE);
        Criteria criteria = new Criteria();
        criteria.setAccuracy(Criteria.ACCURACY_COARSE);
        criteria.setSpeedRequired(true);
        provider = locationManager.getBestProvider(criteria, false);
        // Would Like to Avoid GPS and Force Coarse
        if(provider.equals(LocationManager.GPS_PROVIDER)){
            provider = LocationManager.NETWORK_PROVIDER;
        }
        Log.d(TAG, "Contacting Provider " + provider);

        // Without either location permission no updates are requested, but the timer is already
        // posted. The listener then gets onError after 30 seconds, and any dialog stays up until
        // that point.
        if (ActivityCompat.checkSelfPermission(context, Manifest.permission.ACCESS_FINE_LOCATION) != PackageManager.PERMISSION_GRANTED && ActivityCompat.checkSelfPermission(context, Manifest.permission.ACCESS_COARSE_LOCATION) != PackageManager.PERMISSION_GRANTED) {
            return;
        }
        locationManager.requestLocationUpdates(provider, 0, 0, this);

    }

    @Override
    public void onLocationChanged(Location location) {

        // Recording the provider steers the next refreshing getLocation toward GPS accuracy or the
        // network request.
        lastKnownProvider = provider;
        // Must be set before the timer task runs below, so that the task only closes the dialog
        // and removes updates instead of falling back or reporting onError.
        isRequestSucessful = true;

        if (locationRequest == REQUEST_LOCATION_FINE) {
            handler.removeCallbacks(fineTimerTask);
            // The pending timeout is cancelled and its task is run at once on the UI thread
            // instead, to close the dialog.
            context.runOnUiThread(fineTimerTask);
            // this.location names the static cached fix, which is assigned the parameter here.
            this.location = location;
            Log.d(TAG, "Location Update " + provider + " " + location.getLatitude() + " " + location.getLongitude());
            locationManager.removeUpdates(this);
            if (listener != null)
                listener.onSuccess(location);
        } else if (locationRequest == REQUEST_LOCATION_COARSE) {
            handler.removeCallbacks(coarseTimerTask);
            context.runOnUiThread(coarseTimerTask);
            this.location = location;
            Log.d(TAG, "Location Update " + provider + " " + location.getLatitude() + " " + location.getLongitude());
            locationManager.removeUpdates(this);
            if (listener != null)
                listener.onSuccess(location);

        }

    }

    @Override
    public void onProviderDisabled(String provider) {
        // Losing the provider after a fix changes nothing. Before a fix, the matching timer task
        // runs at once instead of after 30 seconds, which gives the fallback or onError early.
        if (!isRequestSucessful) {
            if (locationRequest == REQUEST_LOCATION_FINE) {
                Log.d(TAG, "Fine Location Provider is dead");

                handler.removeCallbacks(fineTimerTask);
                context.runOnUiThread(fineTimerTask);
            } else if (locationRequest == REQUEST_LOCATION_COARSE) {
                Log.d(TAG, "Coarse Location Provider is dead");
                handler.removeCallbacks(coarseTimerTask);
                context.runOnUiThread(coarseTimerTask);
            }
        }
    }

    @Override
    public void onProviderEnabled(String provider) {
    }

    @Override
    public void onStatusChanged(String provider, int status, Bundle extras) {
    }

    /**
     * Ends a network request; no further fallback follows, so a request still without a fix is
     * reported as onError.
     */
    private class CoarseTimerTask implements Runnable {

        @SuppressLint("MissingPermission")
		public void run() {
        	// progressDialog is created only when not silent, so this guard avoids dismissing a
        	// dialog that was never made.
        	if(!isSilent)
        		progressDialog.dismiss();

            if(context.getResources().getBoolean(R.bool.checkPermissions)){
            	// Unless dead already (proceedure) we want to remove request
            	locationManager.removeUpdates(LocationAcquirer.this);

            }
            // Return failure
            if (!isRequestSucessful && LocationAcquirer.this.listener != null)
                listener.onError();

        }
    }

    /**
     * Ends a GPS-accuracy request, whether it is run by the timeout, by a fix or by the loss of
     * the provider.
     */
    private class FineTimerTask implements Runnable {

        @SuppressLint("MissingPermission")
		public void run() {
        	if(!isSilent)
        		progressDialog.dismiss();

            if(context.getResources().getBoolean(R.bool.checkPermissions)){
	            // Unless dead already (proceedure) we want to remove request
	            locationManager.removeUpdates(LocationAcquirer.this);
            }

            // See if fallback isnt specifically disabled
            // Dont fallback if got response
            if (!isRequestSucessful && isSwitchToWireless) {
                requestCoarseLocation();
            } else {

                // Return failure
                if (!isRequestSucessful && LocationAcquirer.this.listener != null)
                    listener.onError();
            }
        }
    }

}
