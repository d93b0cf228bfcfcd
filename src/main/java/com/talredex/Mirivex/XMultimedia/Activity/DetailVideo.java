/*
 * Shows one video's details taken from the launching Intent's extras: title, description,
 * thumbnail, an average rating drawn as five stars, and view, like and dislike counts. Tapping the
 * thumbnail or the play button hands the content URL to whatever app handles ACTION_VIEW, or shows
 * a toast when there is no URL. The activity is also the ShareDataProvider for a ShareDialog
 * opened from the share button, which calls back getData and the is*Enabled checks. When
 * accessibility is on, a fixed focus order runs through the views.
 */
package com.talredex.Mirivex.XMultimedia.Activity;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.net.Uri;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.bumptech.glide.Glide;
import com.talredex.Mirivex.ApplicationController.ApplicationController;
import com.talredex.Mirivex.Common.Activity.BaseFrameActivity;
import com.talredex.Mirivex.GlobalShare.Model.ShareData;
import com.talredex.Mirivex.GlobalShare.ShareDataProvider;
import com.talredex.Mirivex.GlobalShare.ShareDialog;
import com.talredex.Mirivex.R;
import com.talredex.Mirivex.Utils.Utils;

public class DetailVideo extends BaseFrameActivity implements ShareDataProvider{
	private TextView title,detail,likecount,dislikecount;
	private ImageView thumbnail,playButton;
	private ImageView star_1,star_2,star_3,star_4,star_5;
	private Bitmap mIcon_val;
	private String strContent="";
	private String strTitle = "";
	private String strThumb;
	private String thumb_url = "";
	private String strAverage = "";
	private String strContentURL ="";
	private String strViewCount= "";
	private TextView viewCount;
	private ShareDialog shareArticleDialog;
	private String header;
	private String likeCount,dislikeCount;

	private static final String TAG = "DetailVideo";

	private static final int MAX_NAME_LENGTH = 40;
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentPane(R.layout.xmultimedia_detailvideo_main);
		
		
		shareButton.setVisibility(View.VISIBLE);
		shareArticleDialog = new ShareDialog(this,this);
		shareButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				shareArticleDialog.showDialog();
				
			}
		});
		
		// "Title" (capital T) only sets the top-bar heading; the video's own name comes from the
		// separate "title" extra below.
		header = getIntent().getStringExtra("Title");
		if (header != null){
			setActivityTitle(header);
		}else{
			setActivityTitle(R.string.videoheading);
		}

		title = (TextView) findViewById(R.id.xmultimedia_detailvideo_name);
		thumbnail = (ImageView) findViewById(R.id.xmultimedia_detailvideo_icon);
		playButton = (ImageView) findViewById(R.id.xmultimedia_detailvideo_playButton);
		detail = (TextView) findViewById(R.id.xmultimedia_detailvideo_description);

		// for rating
		star_1 = (ImageView)findViewById(R.id.xmultimedia_detailvideo_star1);
		star_2 = (ImageView)findViewById(R.id.xmultimedia_detailvideo_star2);
		star_3 = (ImageView)findViewById(R.id.xmultimedia_detailvideo_star3);
		star_4 = (ImageView)findViewById(R.id.xmultimedia_detailvideo_star4);
		star_5 = (ImageView)findViewById(R.id.xmultimedia_detailvideo_star5);
		likecount = (TextView)findViewById(R.id.xmultimedia_videolist_likes);
		dislikecount = (TextView)findViewById(R.id.xmultimedia_videolist_dislikes);

		Bundle extra = this.getIntent().getExtras();

		// Content is optional; without it strContent stays "" and the description view shows
		// nothing.
		if(extra.getString("content")!=null){
			strContent = extra.getString("content").trim();
		}

		strTitle = extra.getString("title").trim();
		// Without "largethumb", strThumb stays null, so thumb_url is null and the image load below
		// is skipped, leaving the layout's default image.
		if(extra.getString("largethumb")!=null){
			strThumb = extra.getString("largethumb").trim();
		}
		// A missing average gets the "NotThere" marker, which the rating code turns into zero full
		// stars.
		strAverage = extra.getString("average", "NotThere").trim();
		strContentURL = extra.getString("contenturl").trim();
		// A missing view count shows as "0" followed by the views string.
		strViewCount = extra.getString("viewcount", "0").trim();
		 likeCount = extra.getString("likes");
		 dislikeCount = extra.getString("disLikes");
		Log.e(TAG, strContentURL);

		detail.setText(strContent);
		title.setText(strTitle);
		
		// Like and dislike labels are only made visible when their extras exist; otherwise they
		// keep the layout's visibility.
		if(likeCount != null){
			likecount.setVisibility(View.VISIBLE);
			likecount.setText(likeCount);
		}
		if(dislikeCount != null){
			dislikecount.setVisibility(View.VISIBLE);
			dislikecount.setText(dislikeCount);
		}
		thumb_url = strThumb;
		
		thumbnail.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				playContent();
			}
		});


		playButton.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				playContent();
			}
		});

		 
		if (thumb_url != null && !thumb_url.isEmpty()) {
			Log.e(TAG, thumb_url);
			// The image is sized to the full screen width by 150dp converted to pixels, and
			// dontAnimate skips Glide's fade-in.
			Glide.with(this)
					.load(thumb_url).override((int)ApplicationController.screenWidth, Utils.dipConverter(this, 150))
					.dontAnimate()
					.into(thumbnail);

			thumbnail.setBackgroundColor(Color.BLACK);
		}


		int number;
		if(strAverage.equalsIgnoreCase("NotThere")){
			number = 0;
		}else{
			// The cast truncates toward zero, e.g. "3.7" becomes 3, so stars one to three are full
			// and four and five are empty; 5 or more fills all five.
			double number1 = Double.parseDouble(strAverage);
			number = (int)number1;	
		}
		// Star k is full when number > k - 1.
		star_1.setBackgroundResource(number > 0 ? R.drawable.full_star : R.drawable.empty_star);
		star_2.setBackgroundResource(number > 1 ? R.drawable.full_star : R.drawable.empty_star);
		star_3.setBackgroundResource(number > 2 ? R.drawable.full_star : R.drawable.empty_star);
		star_4.setBackgroundResource(number > 3 ? R.drawable.full_star : R.drawable.empty_star);
		star_5.setBackgroundResource(number > 4 ? R.drawable.full_star : R.drawable.empty_star);	

		viewCount = (TextView) findViewById(R.id.xmultimedia_detailvideo_views);
		viewCount.setText(strViewCount + " " + getString(R.string.views));
		
		
		if (ApplicationController.isAccessibilityEnabled()) {
		
		// Focus moves from the share button through the image, play button, name and description
		// to the view count.
		getFocusFlowToContent(new int[] {R.id.common_topbar_sharebutton,
				R.id.xmultimedia_detailvideo_icon,
				R.id.xmultimedia_detailvideo_playButton,
				R.id.xmultimedia_detailvideo_name,
				R.id.xmultimedia_detailvideo_description,
				R.id.xmultimedia_detailvideo_views });
		
		setFocusFlowRightToBB(viewCount, R.id.xmultimedia_detailvideo_views);
		
		}
	}
	
	private void playContent() {
		// An empty URL cannot be opened, so the user gets a toast instead of a failed view Intent.
		if(!strContentURL.equalsIgnoreCase("")){
			startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(strContentURL))); 			
		}else{
			Toast.makeText(DetailVideo.this, "no url posted to play!", Toast.LENGTH_LONG).show();
		}
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		star_1 = null;
		star_2 = null;
		star_3 = null;
		star_4 = null;
		star_5 = null;
		thumbnail = null;
		// The bitmap is only recycled when one was assigned.
		if (mIcon_val != null) {
			mIcon_val.recycle();
		}
	}

	@Override
	public ShareData getData() {
		// Name and description both insert the app_name string; the Twitter message and email body
		// append the content URL after a blank line, and the subject reuses the name.
		ShareData mShareData = new ShareData();
	
		mShareData.setName("I've shared a video with you from the " +getResources().getString(R.string.app_name)+" Mobile App");
		mShareData.setDescription("Check out the video from " + getResources().getString(R.string.app_name));
		mShareData.setUrlResource(strContentURL);

		mShareData.setUrlImgThumbnail(thumb_url);

		mShareData
						.setTwitterMessage(mShareData.getDescription() + "\n\n" + strContentURL);
		mShareData.setEmailBody(mShareData.getDescription() + "\n\n"
						+ mShareData.getUrlResource());
				mShareData.setEmailSubject(mShareData.getName());
		return mShareData;	
	}

	@Override
	public boolean isEmailEnabled() {
		// Each share channel is enabled only when its string resource is exactly "true",
		// case-sensitive.
		return getResources().getString(R.string.shareEmailEnabled).equals("true");
	}

	@Override
	public boolean isFacebookEnabled() {
		return getResources().getString(R.string.shareFacebookEnabled).equals("true");
	}

	@Override
	public boolean isSMSEnabled() {
		return getResources().getString(R.string.shareSMSEnabled).equals("true");
	}

	@Override
	public boolean isTwitterEnabled() {
		return getResources().getString(R.string.shareTwitterEnabled).equals("true");

	}
	@Override
	public String getDialogTitle() {
		return "Share this video";
	}
}
