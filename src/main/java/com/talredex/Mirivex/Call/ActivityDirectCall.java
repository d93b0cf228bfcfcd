package com.talredex.Mirivex.Call;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.Toast;

import com.talredex.Mirivex.Common.Activity.BaseFrameActivity;
import com.talredex.Mirivex.FeedDownloader.BasicNameValuePair;
import com.talredex.Mirivex.FeedDownloader.DownloadOrRetreiveTask;
import com.talredex.Mirivex.FeedDownloader.OnGsonRetreivedListener;
import com.talredex.Mirivex.R;
import com.talredex.Mirivex.Utils.Utils;

import java.util.ArrayList;
import java.util.List;

/**
 * ActivityDirectCall activity to place the call with the provided phone number
 */
public class ActivityDirectCall extends BaseFrameActivity implements OnGsonRetreivedListener{
	
	/**
	 * Moduleid for which the call is needed to be made
	 */
	String mid="87";
	
	/**
	 * subModule id for which the call needed to be made
	 */
	int smid;
	
	Directcall directcall;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		//setting activity title
		setActivityTitle(getIntent().getExtras().getString("Title", "DirectCall"));
		
		// get the parent and sub module id
		smid=getIntent().getExtras().getInt("SubModuleID", 0);
		// ModuleID comes as an int from the module list and as a String from the sub modules
		mid=String.valueOf(getIntent().getExtras().get("ModuleID") != null ? getIntent().getExtras().get("ModuleID") : "87");
		
		//check whether device support phone features.
		if(!Utils.isPhoneEnabled(context)){
			Toast.makeText(context, "No call feature available in device", Toast.LENGTH_SHORT).show();
			// Return after finishing so no feed request starts on a device without phone features.
			finish();
		}
		else
			reterieveFeed();
	}
	
	/**
	 * Retrieve the phone number to call
	 */
	private void reterieveFeed(){
		
		progressBar.setVisibility(View.VISIBLE);

        ArrayList<BasicNameValuePair> arrayList = new ArrayList<BasicNameValuePair>();
        // SubModuleID defaults to 0 when the extra is missing, so smid is sent only when positive.
        if(smid>0)
		arrayList.add(new BasicNameValuePair("smid", smid+""));
        
        arrayList.add(new BasicNameValuePair("mid", mid));
		String url = Utils.buildFeedUrl(context,
                R.string.directcall_feed, arrayList);
		
		new DownloadOrRetreiveTask(this, "direct_call", null, "direct_call", url, new Directcall(), Directcall.class, true, new OnGsonRetreivedListener() {

			@Override
			public void onGsonReceived(Object object, int statusCode) {
				progressBar.setVisibility(View.GONE);
				// The screen closes on every outcome, so it never stays behind the dialer or the
				// "No data found" toast.
				finish();
				//check for successful call, place the call with the phone number received
				
				if (statusCode == 200 && object != null) {
					directcall = (Directcall) object;
					if (directcall != null) {
                        if (directcall.getDirectcall() != null && !directcall.getDirectcall().isEmpty()) {
                        	
        					// Only the first entry is used; any further numbers in the feed are
        					// ignored.
        					String phonenumber = directcall.getDirectcall().get(0).getCallnumber();
        					if(!TextUtils.isEmpty(phonenumber)){
        						// ACTION_DIAL opens the dialer with the number filled in and
        						// leaves placing the call to the user.
        						Intent intent = new Intent(Intent.ACTION_DIAL);
        						// Adds the scheme only when "tel:" appears nowhere in the value,
        						// e.g. "5551234" becomes "tel:5551234".
        						if(!phonenumber.contains("tel:")){
        							phonenumber = "tel:" +phonenumber;
        						}
        						intent.setData(Uri.parse(phonenumber));
        						startActivity(intent);
        						return;
        					}
                        }
                    }
				}
				// Reached for a non-200 status, a null result, an empty list or a blank number.
				Toast.makeText(context, "No data found", Toast.LENGTH_SHORT).show();
			}
		}).execute();
	}
	
	/**
	 * Json pattern for direct call feed
	 */
	class Directcall {
		/**
		 * The top-level object holds a list of the same type, and each entry carries its own
		 * callnumber.
		 */
		List<Directcall> directcall;
		public List<Directcall> getDirectcall() {
			return directcall;
		}
		String directcallId;
		String callnumber;
		public String getCallnumber(){
			return callnumber;
		}
		String displaynumber;
	}

	@Override
	public void onGsonReceived(Object gsonObject, int from) {
		
	}
}
