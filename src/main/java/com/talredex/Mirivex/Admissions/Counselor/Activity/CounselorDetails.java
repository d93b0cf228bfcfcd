/*
 * Shows one counselor's details on two faces held in a ViewFlipper: a large photo face and a bio
 * face with email, phone and web actions. onCreate reads the module id and extras, picks the
 * counselor from the shared CounselorListHolder list by GUID, then fills both faces, wires the
 * click handlers and, when accessibility is on, sets a focus order. flipView is the only place
 * that advances the flipper, and it then sets the top-bar grid button's icon and visibility from
 * the face now shown, fromGrid and showListView. The activity also acts as its own
 * ShareDataProvider, so the share dialog builds its text from the chosen counselor through
 * getData.
 */
package com.talredex.Mirivex.Admissions.Counselor.Activity;

import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Bundle;
import android.text.Html;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AnimationUtils;
import android.webkit.WebView;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;
import android.widget.ViewFlipper;

import com.bumptech.glide.Glide;
import com.talredex.Mirivex.ActivityPicker;
import com.talredex.Mirivex.Admissions.Counselor.CounselorListHolder;
import com.talredex.Mirivex.Admissions.Counselor.Model.Counselor;
import com.talredex.Mirivex.ApplicationController.ApplicationController;
import com.talredex.Mirivex.Common.Activity.BaseFrameActivity;
import com.talredex.Mirivex.GlobalShare.Model.ShareData;
import com.talredex.Mirivex.GlobalShare.ShareDataProvider;
import com.talredex.Mirivex.GlobalShare.ShareDialog;
import com.talredex.Mirivex.R;
import com.talredex.Mirivex.ThemeManager.ThemeManager;
import com.talredex.Mirivex.Utils.Utils;
import com.talredex.Mirivex.WebView.Activity.URLWebView;

import java.util.ArrayList;

public class CounselorDetails extends BaseFrameActivity implements ShareDataProvider {
  private ArrayList<Counselor> counselors = null;
  /**
   * Starts as the "counselor" parcelable extra and is replaced by a list entry with a matching
   * GUID; if it is still null after that lookup the activity finishes. getData and the dial
   * handler read it later.
   */
  private Counselor counselor = null;
  private ShareDialog shareDialog;
  private String strTitle;
  /**
   * Assigned only when a counselor is found, which is why the detailFirst check at the end of
   * onCreate tests it for null.
   */
  private ViewFlipper flipper;

  private String guid;
  /**
   * Stays false unless the intent carries "fromGrid"; it decides whether the grid button shows and
   * whether tapping it closes the screen.
   */
  private boolean fromGrid = false;
  private boolean detailFirst = false;
  /**
   * Resource flag; when true the grid button stays hidden on both faces and the share button is
   * shown instead.
   */
  private boolean showListView;
  /**
   * Resource flag; when true the activity title becomes the counselor's job title.
   */
  boolean displayTitleAsJobTitle;
  /**
   * Module id from the "ModuleID" extra; any value other than ActivityPicker.ADMISSIONS switches
   * to per-module keys, e.g. 7 looks up "admisbackground_7", "7counselorheading" and
   * "7counselordetails".
   */
  private int mID;

  // grid view button
  private View.OnClickListener gridListener = new View.OnClickListener() {
    @Override
    public void onClick(View v) {
      // On the bio face a tap flips back to the photo face; on the other face it closes the screen
      // only when it was opened from the grid, and otherwise does nothing.
      if (flipper.getCurrentView().getId() == R.id.admissions_counselordetails_main_bio) {
        flipView();
      } else if (fromGrid) {
        finish();
      }
    }
  };

  /**
   * Shared by the bio container, both flip indicators and the photo container, so tapping any of
   * them flips the face.
   */
  private View.OnClickListener flipListener = new View.OnClickListener() {
    @Override
    public void onClick(View v) {
      flipView();
    }
  };

  @Override
  protected void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);

    setContentPane(R.layout.admissions_counselor_counselordetails_main);

    displayTitleAsJobTitle = getResources().getBoolean(R.bool.counselor_title_job_title);
    showListView = getResources().getBoolean(R.bool.showCounselorList);
    // The intent must carry extras, as getExtras() is dereferenced directly; a missing "ModuleID"
    // reads as 0.
    mID = getIntent().getExtras().getInt("ModuleID");
    RelativeLayout layout = (RelativeLayout) findViewById(R.id.admissions_counselordetails_main_layout);
    Drawable customDrawable;
    if (mID != ActivityPicker.ADMISSIONS) {
      customDrawable = Utils.getCustomDrawable(context, "admisbackground_" + mID);
    } else {
      customDrawable = Utils.getCustomDrawable(context, "admisbackground");
    }
    // With no custom drawable the layout keeps the background its XML defines.
    if (customDrawable != null) {
      layout.setBackgroundDrawable(customDrawable);
    }
    gridButton.setVisibility(View.VISIBLE);
    gridButton.setContentDescription("Grid");
    gridButton.setOnFocusChangeListener(new View.OnFocusChangeListener() {
      @Override
      public void onFocusChange(View v, boolean hasFocus) {
        if (hasFocus) {
          bb.refreshView();
        }
      }
    });

    // A non-admissions module may override the heading through ThemeManager text; a null or empty
    // value falls back to the default string resource.
    if (mID != ActivityPicker.ADMISSIONS && ThemeManager.getCustomText(mID + "counselorheading") != null
        && !ThemeManager.getCustomText(mID + "counselorheading").isEmpty()) {
      setActivityTitle(ThemeManager.getCustomText(mID + "counselorheading"));
    } else {
      setActivityTitle(getResources().getString(R.string.counselorheading));
    }

    // get extras
    Bundle extras = this.getIntent().getExtras();
    counselor = (Counselor) extras.getParcelable("counselor");
    guid = extras.getString("counselorGuid");
    detailFirst = extras.getBoolean("detailFirst");

    if (extras.containsKey("fromGrid")) {
      fromGrid = extras.getBoolean("fromGrid");
    }
    // hide grid button if not from grid view
    if (!fromGrid) {
      gridButton.setVisibility(View.GONE);
    }

    // get counselor list
    counselors = CounselorListHolder.getInstance().getCounselors();

    // find correct counselor in list
    for (Counselor c : counselors) {
      if (c.getIServGUID().equalsIgnoreCase(guid)) {
        counselor = c;
        break;
      }
    }

    // if we have the counselor populate display
    if (counselor != null) {

      // setup
      StringBuilder phone = new StringBuilder(counselor.getPhone());
      // Two inserts at index 0 put the label before a space, e.g. label "Phone:" and "123" give
      // "Phone: 123". An empty phone stays empty, which later hides bioPhone and leaves it out of
      // the focus list.
      if (phone.length() > 0) {
        phone.insert(0, " ").insert(0, getResources().getString(R.string.counselorphone));
      }

      final String title = counselor.getTitle();
      final String email = counselor.getEmail();
      final String link = counselor.getLink();
      // fromHtml turns the stored details into plain text; square brackets are turned into angle
      // brackets further down before the WebView loads it.
      final String details = String.valueOf(Html.fromHtml(counselor.getDetails()));

      // ui
      flipper = (ViewFlipper) findViewById(R.id.admissions_counselordetails_main_flipper);
      flipper.setInAnimation(AnimationUtils.loadAnimation(this, R.anim.grow_fade_in_center));
      flipper.setOutAnimation(AnimationUtils.loadAnimation(this, R.anim.shrink_fade_out_center));
      // listen for flipping
      findViewById(R.id.admissions_counselordetails_main_bio).setOnClickListener(flipListener);
      ImageView flip2 = (ImageView) findViewById(R.id.admissions_counselordetails_main_flipIndicator2);
      flip2.setOnClickListener(flipListener);
      ImageView flip1 = (ImageView) findViewById(R.id.admissions_counselordetails_main_flipIndicator1);
      flip1.setOnClickListener(flipListener);
      if (ApplicationController.isXXHighResolution) {
        flip2.setImageDrawable(Utils.resizeToXXhdpi(context, flip2.getDrawable()));
        flip1.setImageDrawable(Utils.resizeToXXhdpi(context, flip1.getDrawable()));
      }
      findViewById(R.id.admissions_counselordetails_main_photo).setOnClickListener(flipListener);
      gridButton.setOnClickListener(gridListener);

      // pics
      TextView photoName = (TextView) findViewById(R.id.admissions_counselordetails_main_counselorName);
      TextView photoTitle = (TextView) findViewById(R.id.admissions_counselordetails_main_counselorTitle);
      TextView bioName = (TextView) findViewById(R.id.admissions_counselordetails_main_bioName);
      TextView bioTitle = (TextView) findViewById(R.id.admissions_counselordetails_main_bioTitle);
      ImageView bioEmail = (ImageView) findViewById(R.id.admissions_counselordetails_main_bioEmail);
      TextView bioPhone = (TextView) findViewById(R.id.admissions_counselordetails_main_bioPhone);
      ImageView bioLink = (ImageView) findViewById(R.id.admissions_counselordetails_main_bioWeb);
      final RelativeLayout bioContainer = (RelativeLayout) findViewById(R.id.admissions_counselordetails_main_bioContainer);
      if (ApplicationController.isXXHighResolution) {
        bioContainer.setBackgroundDrawable(Utils.resizeToXXhdpi(context,
            Utils.getCustomDrawable(context, R.drawable.profilebackground)));
      }
      ImageView photo = (ImageView) findViewById(R.id.admissions_counselordetails_main_photoBig);
      ImageView bioPhoto = (ImageView) findViewById(R.id.admissions_counselordetails_main_bioPhoto);
      final WebView bio = (WebView) findViewById(R.id.admissions_counselordetails_main_counselorBio);
      bio.getSettings().setDefaultTextEncodingName("utf-8");
      photoName.setText(counselor.getFullName());

      if (mID != ActivityPicker.ADMISSIONS) {
        photoName.setTextColor(ThemeManager
            .getCustomColor(mID + "counselordetails"));
        photoTitle.setTextColor(ThemeManager
            .getCustomColor(mID + "counselordetails"));
      } else {
        photoName.setTextColor(context.getResources().getColor(R.color.counselordetails));
        photoTitle.setTextColor(context.getResources().getColor(R.color.counselordetails));
      }

      photoName.setSingleLine(false);
      bioName.setText(counselor.getFullName());

      // An empty title hides both title views; the same length test later decides the focus list
      // and which view passes focus right.
      if (title.length() > 0) {
        photoTitle.setText(title);
        bioTitle.setText(title);
      } else {
        photoTitle.setVisibility(View.GONE);
        bioTitle.setVisibility(View.GONE);
      }

      // The dialog gets this activity, which implements ShareDataProvider, so getData and the
      // is*Enabled checks below feed it.
      shareDialog = new ShareDialog(this, this);

      // In list mode the grid button is hidden even when fromGrid is true, and flipView keeps it
      // hidden.
      if (showListView) {
        gridButton.setVisibility(View.GONE);
        this.shareButton.setVisibility(View.VISIBLE);
        this.shareButton.setOnClickListener(new View.OnClickListener() {
          @Override
          public void onClick(View v) {
            shareDialog.showDialog();
          }
        });
      }

      // This runs after the heading was set above, so it replaces it; an empty title falls back to
      // the default heading string, not to any module override.
      if (displayTitleAsJobTitle) {
        if (!TextUtils.isEmpty(title)) {
          setActivityTitle(title);
        } else {
          setActivityTitle(getResources().getString(R.string.counselorheading));
        }
      }

      if (email.length() == 0) {
        bioEmail.setVisibility(View.GONE);
      } else {
        bioEmail.setVisibility(View.VISIBLE);
      }

      // The listener is attached even when the icon is hidden; a hidden view receives no taps.
      bioEmail.setOnClickListener(new ImageView.OnClickListener() {

        @Override
        public void onClick(View v) {
          // ACTION_SEND with type message/rfc822 and an EXTRA_EMAIL array steers the chooser
          // toward mail apps; the chooser title comes from a string resource.
          final Intent emailIntent = new Intent(android.content.Intent.ACTION_SEND);
          emailIntent.putExtra(android.content.Intent.EXTRA_EMAIL, new String[] {email});
          emailIntent.setType("message/rfc822");
          startActivity(Intent.createChooser(emailIntent,
              getResources().getString(R.string.sendemail)));
        }

      });

      if (phone.length() > 0) {
        bioPhone.setText(phone);
      } else {
        bioPhone.setVisibility(View.GONE);
      }

      bioPhone.setOnClickListener(new TextView.OnClickListener() {

        @Override
        public void onClick(View v) {
          Intent dial = new Intent(Intent.ACTION_DIAL);
          // Uses the raw phone, not the labelled text, with dashes stripped, e.g. "555-0100" gives
          // "tel:5550100". ACTION_DIAL only opens the dialer; if no app can handle it, the
          // exception is caught and a toast shown.
          dial.setData(Uri.parse("tel:" + counselor.getPhone().replaceAll("-", "")));
          try {
            startActivity(dial);
          } catch (Exception e) {
            Toast.makeText(v.getContext(), "No dial feature availalbe", Toast.LENGTH_SHORT).show();
          }
        }

      });

      if (link.length() > 0) {
        bioLink.setVisibility(View.VISIBLE);
      } else {
        bioLink.setVisibility(View.GONE);
      }

      bioLink.setOnClickListener(new ImageView.OnClickListener() {

        @Override
        public void onClick(View v) {
          // Opens the link in URLWebView through the "Link" extra; request code 0 is used and this
          // class defines no result handling.
          Intent intent = new Intent(CounselorDetails.this, URLWebView.class);
          intent.putExtra("Link", link);
          startActivityForResult(intent, 0);
        }

      });

      String html = details;
      // Turns bracket markup into HTML tags, e.g. "[b]Hi[/b]" becomes "<b>Hi</b>", so tags survive
      // the fromHtml step above.
      html = html.replace("[", "<");
      html = html.replace("]", ">");
      // The UTF-8 encoding here matches the default text encoding set on the WebView earlier.
      bio.loadDataWithBaseURL(null, html, "text/html", "UTF-8", null);

      // Glide loads the large image into the photo face and the profile image into the bio face
      // without blocking this method.
      Glide.with(context).load(counselor.getImgLarge()).into(photo);
      Glide.with(context).load(counselor.getImgProfile()).into(bioPhoto);

      // focus
      if (ApplicationController.isAccessibilityEnabled()) {
        findViewById(R.id.admissions_counselordetails_main_photoBig).setNextFocusUpId(
            R.id.common_topbar_gridbutton);
        findViewById(R.id.common_topbar_gridbutton).setNextFocusDownId(
            R.id.admissions_counselordetails_main_photoBig);

        Utils.enableFocusToItems((ViewGroup) findViewById(R.id.admissions_counselordetails_main_photo));

        // Four ids are always listed, then the optional ones in the same order and under the same
        // tests as their visibility; e.g. a counselor with a title and email but no phone or link
        // gives six ids ending with bioEmail.
        ArrayList<Integer> focusables = new ArrayList<Integer>();
        focusables.add(R.id.common_topbar_gridbutton);
        focusables.add(R.id.admissions_counselordetails_main_flipIndicator2);
        focusables.add(R.id.admissions_counselordetails_main_bioPhoto);
        focusables.add(R.id.admissions_counselordetails_main_bioName);
        if (title.length() > 0) {
          focusables.add(R.id.admissions_counselordetails_main_bioTitle);
        }
        if (email.length() > 0) {
          focusables.add(R.id.admissions_counselordetails_main_bioEmail);
        }
        if (phone.length() > 0) {
          focusables.add(R.id.admissions_counselordetails_main_bioPhone);
        }
        if (link.length() > 0) {
          focusables.add(R.id.admissions_counselordetails_main_bioWeb);
        }
        // The list is copied into an int array for enableFocusToItems and for the last-item
        // lookups below.
        int[] ids = new int[focusables.size()];
        int i = 0;
        for (int id : focusables) {
          ids[i++] = id;
        }

        Utils.enableFocusToItems((ViewGroup) findViewById(R.id.admissions_counselordetails_main_bio), true,
            ids);

        // Focus leaves the photo face rightward from the lowest visible text view: the title when
        // present, otherwise the name.
        if (title.length() > 0) {
          setFocusFlowRightToBB(photoTitle);
        } else {
          setFocusFlowRightToBB(photoName);
        }
        // Up or left from the bio WebView returns to the last focusable contact item, i.e. the
        // last id added above.
        bio.setNextFocusUpId(ids[focusables.size() - 1]);
        bio.setNextFocusLeftId(ids[focusables.size() - 1]);

        setFocusFlowRightToBB(bio);
      }
    } else {
      Toast.makeText(this, "Counselor not found", Toast.LENGTH_LONG).show();
      finish();
    }

    // finish() does not end onCreate, so this still runs when no counselor was found; the null
    // check on flipper keeps that case from flipping.
    if (detailFirst && flipper != null) {
      flipView();
    }
  }

  /**
   * Advances one face, then updates the grid button: on the bio face it shows the profile icon to
   * flip back, on the other face it shows the group icon only when fromGrid, and in list mode it
   * is always hidden. The closing resize applies to whatever drawable the button holds, even when
   * hidden.
   */
  private void flipView() {
    flipper.showNext();
    if (showListView) {
      gridButton.setVisibility(View.GONE);
    } else {
      if (flipper.getCurrentView().getId() == R.id.admissions_counselordetails_main_bio
          || flipper.getCurrentView().getId() == R.id.admissions_counselordetails_main_flipIndicator2) {
        gridButton.setImageDrawable(getResources().getDrawable(R.drawable.bigphotoicon));
        gridButton.setContentDescription("Profile");
        gridButton.setVisibility(View.VISIBLE);
      } else {
        if (fromGrid) {
          gridButton.setImageDrawable(getResources().getDrawable(R.drawable.groupphotoicon));
          gridButton.setContentDescription("Grid");
          gridButton.setVisibility(View.VISIBLE);
        } else {
          gridButton.setVisibility(View.GONE);
        }
      }
    }
    if (ApplicationController.isXXHighResolution) {
      gridButton.setImageDrawable(Utils.resizeToXXhdpi(context, gridButton.getDrawable()));
    }
  }

  /**
   * Contact lines are added only when both email and phone are non-null, non-empty and not the
   * literal text "null"; otherwise all three texts carry just name and title. The subject joins
   * title and name, e.g. "Advisor" and "Ann Lee" give "Advisor Ann Lee Details.".
   */
  @Override
  public ShareData getData() {
    String name = counselor.getFullName();
    String title = counselor.getTitle();
    String email = counselor.getEmail();
    String phone = counselor.getPhone();

    ShareData data;
    String emailBody;
    String content;
    String twitterMessage;

    if (email != null && !email.isEmpty() && !email.equals("null") && phone != null && !phone.isEmpty()
        && !phone.equals("null")) {
      emailBody =
          "Name : " + name + "\nJob Title : " + title + "\nEmail : " + email + "\nPhone : " + phone + "\n";
      content =
          "Name : " + name + "\nJob Title : " + title + "\nEmail : " + email + "\nPhone : " + phone + "\n";
      twitterMessage =
          "Name : " + name + "\nJob Title : " + title + "\nEmail : " + email + "\nPhone : " + phone + "\n";
    } else {
      emailBody = "Name : " + name + "\nJob Title : " + title;
      content = "Name : " + name + "\nJob Title : " + title;
      twitterMessage = "Name : " + name + "\nJob Title : " + title;
    }

    data = new ShareData();
    data.setName(strTitle);
    data.setCaption(content);
    data.setDescription(content);
    data.setUrlResource("");
    data.setUrlImgThumbnail("");
    data.setTwitterMessage(twitterMessage);
    data.setEmailBody(emailBody);
    data.setEmailSubject(title + " " + name + " Details.");
    return data;
  }

  /**
   * Each share channel is on only when its resource string is exactly "true"; "True" or "1" turns
   * it off.
   */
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
  public boolean isEmailEnabled() {
    return getResources().getString(R.string.shareEmailEnabled).equals("true");
  }


  /**
   * The dialog title comes from the shareArticleTitle resource.
   */
  @Override
  public String getDialogTitle() {
    return getResources().getString(R.string.shareArticleTitle);
  }

}
