/*
 * Shows an online video's details from the launching Intent's extras and opens a player page built
 * from the video's ID when the thumbnail or play button is tapped. The content, title, contenturl,
 * urlID, viewcount, likecount and thumbnail extras must all be present, since each is trimmed
 * directly. The activity also serves as ShareDataProvider for a ShareDialog opened from the share
 * button, supplying text built from the title, description and content URL. With accessibility on,
 * focus is enabled across the layout and linked to the share button.
 */
package com.talredex.Mirivex.XMultimedia.Activity;

import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.talredex.Mirivex.ApplicationController.ApplicationController;
import com.talredex.Mirivex.Common.Activity.BaseFrameActivity;
import com.talredex.Mirivex.GlobalShare.Model.ShareData;
import com.talredex.Mirivex.GlobalShare.ShareDataProvider;
import com.talredex.Mirivex.GlobalShare.ShareDialog;
import com.talredex.Mirivex.R;
import com.talredex.Mirivex.Utils.Utils;

public class DetailVimeo extends BaseFrameActivity implements ShareDataProvider {
	private TextView title, likes, views, description;
	private String strViews = "", strLikes = "", strContent = "", strTitle = "",
			thumb_url = "", strUrl = "", strID = "", urlVimeo = "";
	private ImageView thumbnail;
	private Bitmap mIcon_val;
	private ImageView playButton;
	private boolean flashInstalled = false;
	private ShareDialog shareArticleDialog;
	private String header;
	private static final int MAX_NAME_LENGTH = 40;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentPane(R.layout.xmultimedia_detailvimeo_main);
		
		
		header = getIntent().getStringExtra("Title");
		if (header != null){
			setActivityTitle(header);
		}else{
			setActivityTitle(R.string.vimeolist);
		}
		shareButton.setVisibility(View.VISIBLE);
		shareArticleDialog = new ShareDialog(this,this);
		shareButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				shareArticleDialog.showDialog();
				
			}
		});
		
		Bundle extra = this.getIntent().getExtras();
		strContent = extra.getString("content");
		strContent = strContent.trim();
		// Only the literal "<br />" tag is removed; other markup in the description stays as text.
		strContent = strContent.replace("<br />", "");
		strTitle = extra.getString("title");
		strTitle = strTitle.trim();
		strUrl = extra.getString("contenturl");
		strUrl = strUrl.trim();
		strID = extra.getString("urlID");
		strID = strID.trim();
		strViews = extra.getString("viewcount");
		strViews = strViews.trim();
		strLikes = extra.getString("likecount");
		strLikes = strLikes.trim();
		thumb_url = extra.getString("thumbnail");
		thumb_url = thumb_url.trim();

		playButton = (ImageView) findViewById(R.id.xmultimedia_detailvimeo_playButton);
		thumbnail = (ImageView) findViewById(R.id.xmultimedia_detailvimeo_icon);
		title = (TextView) findViewById(R.id.xmultimedia_detailvimeo_name);
		likes = (TextView) findViewById(R.id.xmultimedia_detailvimeo_likes);
		views = (TextView) findViewById(R.id.xmultimedia_detailvimeo_views);
		description = (TextView) findViewById(R.id.xmultimedia_detailvimeo_description);

		title.setText(strTitle);
		description.setText(strContent);
		// A count of "12" shows "12 Likes"; exactly "0" hides the label with INVISIBLE, which
		// keeps its space in the layout.
		if (!strLikes.equalsIgnoreCase("0")) {
			likes.setText(strLikes + " Likes");
			likes.setVisibility(View.VISIBLE);
		} else {
			likes.setVisibility(View.INVISIBLE);
		}
		views.setText(strViews + " Views");

		try {
			// The flag is set when the package manager finds the named package;
			// NameNotFoundException means it is not installed.
			ApplicationInfo info = getPackageManager().getApplicationInfo(
					"com.adobe.flashplayer", 0);
			if (info != null) {
				flashInstalled = true;
			}
		} catch (PackageManager.NameNotFoundException e) {
			flashInstalled = false;
		}

		// Unlike the other detail screen, the thumbnail load is not guarded, so an empty URL still
		// goes to Glide.
		Glide.with(this)
		.load(thumb_url).override((int)ApplicationController.screenWidth, Utils.dipConverter(this, 150))
		.dontAnimate()
		.into(thumbnail);

		thumbnail.setBackgroundColor(Color.BLACK);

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
		
		if (ApplicationController.isAccessibilityEnabled()) {
			// After focus is enabled for every item in the layout, the thumbnail and share button
			// are linked both ways so focus can leave the top bar.
			Utils.enableFocusToItems((ViewGroup) findViewById(R.id.xmultimedia_detailvimeo_vimeolayout));
			
			//connect focus to shareButton
			thumbnail.setNextFocusLeftId(R.id.common_topbar_sharebutton);
			thumbnail.setNextFocusUpId(R.id.common_topbar_sharebutton);
			findViewById(R.id.common_topbar_sharebutton).setNextFocusRightId(R.id.xmultimedia_detailvimeo_icon);
			
			setFocusFlowRightToBB(description, R.id.xmultimedia_detailvimeo_description);
			}

	}

	/**
	 * Plays content
	 */
	private void playContent() {
		// The player address is built from strID with autoplay on; strUrl is not used for playback
		// and only feeds the share data.
		urlVimeo = "http://player.vimeo.com/video/" + strID + "?autoplay=1";
		startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(urlVimeo)));
	}



	@Override
	public ShareData getData() {
		// The message "Watch this, " doubles as the email subject and the prefix of the Twitter
		// and email texts; the name passed to Twitter is cut using MAX_NAME_LENGTH (40), and the
		// email body joins message, name, description and URL with spaces.
		ShareData result = new ShareData();
		result.setMessage("Watch this, ");
		result.setName(strTitle);
		result.setDescription(strContent);
		result.setUrlResource(strUrl);
		result.setUrlImgThumbnail(thumb_url);
		result.setCaption(strUrl);
		result.setTwitterMessage(result.getMessage() + " "
				+ result.getShortenedName(MAX_NAME_LENGTH) + " ");
		result.setEmailBody(result.getMessage() + " " + result.getName() + " "
				+ result.getDescription() + " " + result.getCaption());
		result.setEmailSubject(result.getMessage());
		return result;
	}

	@Override
	public boolean isEmailEnabled() {
		// Each share channel is enabled only when its string resource is exactly "true".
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
