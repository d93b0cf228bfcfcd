/*
 * Collects a tip report, a description with optional contact details and at most one photo or
 * video, and posts it to a feed URL built from a string resource. onCreate wires the views, and
 * the photo and video rows open a chooser dialog. Camera, gallery and video picks return through
 * onActivityResult, which stores the file in attachmentFilePath and, for photos only, in
 * mPhotoPath. submitForm validates, then starts an AsyncTask that sends a URL-encoded form when
 * there is no attachment, or otherwise a multipart request typed "photo" or "video" by whether
 * mPhotoPath is set. A reply containing "success" shows a thank-you dialog that closes the screen.
 */
package com.talredex.Mirivex.tipline;

import android.Manifest;
import android.annotation.SuppressLint;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.SystemClock;
import android.provider.MediaStore;
import android.support.v4.app.ActivityCompat;
import android.support.v7.app.AlertDialog;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.android.image.crop.Crop;
import com.bumptech.glide.DrawableTypeRequest;
import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.bumptech.glide.load.resource.drawable.GlideDrawable;
import com.bumptech.glide.request.RequestListener;
import com.bumptech.glide.request.target.Target;
import com.mirivex.groupchat.fileupload.MultiPart;
import com.mirivex.groupchat.ui.custom.UsPhoneNumberFormatter;
import com.mirivex.groupchat.utilities.FileUtils;
import com.mirivex.groupchat.utilities.RealPathUtil;
import com.talredex.Mirivex.Common.Activity.BaseFrameActivity;
import com.talredex.Mirivex.FeedDownloader.BasicNameValuePair;
import com.talredex.Mirivex.FeedDownloader.NameValuePair;
import com.talredex.Mirivex.R;
import com.talredex.Mirivex.Utils.DeviceUuidFactory;
import com.talredex.Mirivex.Utils.UriPathUtils;
import com.talredex.Mirivex.Utils.Utils;

import java.io.BufferedWriter;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.OutputStreamWriter;
import java.io.UnsupportedEncodingException;
import java.lang.ref.WeakReference;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.List;

import timber.log.Timber;

public class Activity_TipLine_Report extends BaseFrameActivity implements View.OnClickListener {

    /**
     * Category number read from the "issuecategory" extra (0 when absent) and sent unchanged with
     * every report.
     */
    int issuecategory;
    EditText etFirstName, etLastName, etPhone, etEmail, etDescription;
    TextView tvSubmit, tvUserAnonymous;
    ImageView ivImageAttachment;
    CheckBox chkAnonymousUser;
    RelativeLayout tvPickImage, tvPickVideo;
    GradientDrawable gradientDrawable;
    /**
     * Absolute path of the chosen photo or video; null or empty makes submitForm send a plain form
     * post, anything else a multipart upload of this file.
     */
    private String attachmentFilePath;
    View userDescription;
    /**
     * Request codes; initCamera launches the camera with the literal 101, which matches CAMERA,
     * and the video picker uses SELECT_VIDEO.
     */
    final int CAMERA = 101, SELECT_VIDEO = 202;
    ImageView ivDetachImage;
    /**
     * mPhotoPath is non-null only while the attachment is a photo, and submission reads that to
     * label the upload; IsRequired stays "0" unless the launching intent passes another value.
     */
    private String mPhotoPath = null, IsRequired = "0";


    @SuppressLint("WrongViewCast")
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentPane(R.layout.activity_tipline_report);

        // getExtras() is dereferenced directly, so the screen must be started with an extras
        // bundle; the title falls back to the tipline string.
        String Title = getIntent().getExtras().getString("Title", this.getString(R.string.tipline));
        IsRequired = getIntent().getExtras().getString("IsRequired", "0");
        setActivityTitle(Title);
        issuecategory = getIntent().getIntExtra("issuecategory", 0);
        userDescription = findViewById(R.id.reporting_user_desc);


        ivDetachImage = (ImageView) findViewById(R.id.iv_tipline_detach_image);
                ivDetachImage.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // Clearing both paths returns the next submission to the form post without
                        // a file.
                        mPhotoPath = null;
                        attachmentFilePath = null;
                        ivDetachImage.setVisibility(View.GONE);
                        ivImageAttachment.setVisibility(View.GONE);
                    }
                });


        etFirstName = (EditText) findViewById(R.id.tipline_user_firstname);
        etLastName = (EditText) findViewById(R.id.tipline_user_lastname);
        etPhone = (EditText) findViewById(R.id.tipline_user_phone);
        etEmail = (EditText) findViewById(R.id.tipline_user_email);

        etDescription = (EditText) findViewById(R.id.et_tipline_description);
        tvSubmit = (TextView) findViewById(R.id.tv_tipline_submit);
        tvUserAnonymous = (TextView) findViewById(R.id.tv_user_anonymous);


        tvSubmit.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                submitForm();
            }
        });

        chkAnonymousUser = (CheckBox) findViewById(R.id.chk_anonymouos);
        ivImageAttachment = (ImageView) findViewById(R.id.image_attachment);

        chkAnonymousUser.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                // Checking the anonymous box hides the contact section; its fields keep their
                // text, but submitForm sends empty values in their place.
                userDescription.setVisibility(isChecked ? View.GONE : View.VISIBLE);
            }
        });

        tvPickImage = (RelativeLayout) findViewById(R.id.tv_tipline_photo);
        tvPickVideo = (RelativeLayout) findViewById(R.id.tv_tipline_video);

        tvPickImage.setOnClickListener(this);
        tvPickVideo.setOnClickListener(this);


        // "1" makes the contact information mandatory and hides the anonymous option
        if (!TextUtils.isEmpty(IsRequired) && IsRequired.equalsIgnoreCase("1")) {
            // Unchecked and disabled, so in this mode every submission carries the contact fields
            // and submitForm runs the full field check.
            chkAnonymousUser.setChecked(false);
            chkAnonymousUser.setEnabled(false);
            chkAnonymousUser.setVisibility(View.GONE);
            tvUserAnonymous.setText("Contact Information");
        } else {
            tvUserAnonymous.setText(getString(R.string.remain_anonymous));
        }

        // Formats the phone field as the user types; the formatter holds the EditText through a
        // WeakReference.
        UsPhoneNumberFormatter usPhoneNumberFormatter = new UsPhoneNumberFormatter(new WeakReference<EditText>(etPhone));
        etPhone.addTextChangedListener(usPhoneNumberFormatter);

        // The cast needs the submit button's background to be a GradientDrawable; the button
        // starts in the grey, idle style.
        gradientDrawable = (GradientDrawable) tvSubmit.getBackground();
        gradientDrawable.setColor(Color.WHITE);
        gradientDrawable.setStroke(2, Color.BLACK);
        tvSubmit.setTextColor(Color.parseColor("#939598"));


        // Highlight the submit button once a description is entered
        etDescription.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

                // The background is re-read on every change and repainted blue when the trimmed
                // description has text, grey otherwise; whitespace alone, e.g. "   ", keeps the
                // idle style.
                gradientDrawable = (GradientDrawable) tvSubmit.getBackground();
                if (!etDescription.getText().toString().trim().isEmpty()) {
                    gradientDrawable.setColor(Color.parseColor("#0071ba"));
                    gradientDrawable.setStroke(2, Color.parseColor("#0071ba"));
                    tvSubmit.setTextColor(Color.parseColor("#FFFFFF"));
                } else {
                    gradientDrawable.setColor(Color.WHITE);
                    gradientDrawable.setStroke(2, Color.BLACK);
                    tvSubmit.setTextColor(Color.parseColor("#939598"));

                }

            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        });
    }


    /**
     * Returns the message for the first empty field in the order first name, last name, phone,
     * email, description, or null when all have text. Only emptiness is checked, so "x" passes as
     * an email. Called only when IsRequired is "1".
     */
    private String getValidataionError() {
        if (etFirstName.getText().toString().isEmpty()) {
            return "Invalid First Name";
        } else if (etLastName.getText().toString().isEmpty()) {
            return "Invalid Last Name";
        } else if (etPhone.getText().toString().isEmpty()) {
            return "Invalid Phone Number";
        } else if (etEmail.getText().toString().isEmpty()) {
            return "Invalid Email";
        } else if (etDescription.getText().toString().isEmpty()) {
            return "Please provide description";
        }
        return null;
    }


    /**
     * Percent-encodes a value for the hand-built multipart body, e.g. "a b&c" becomes "a+b%26c";
     * every Java platform must support UTF-8, so the raw-value fallback does not run in practice.
     */
    private static String encodeParam(String value) {
        try {
            return URLEncoder.encode(value, "UTF-8");
        } catch (UnsupportedEncodingException e) {
            return value;
        }
    }


    @SuppressLint("StaticFieldLeak")
    private void submitForm() {

        // The description check uses isEmpty without trim, so a description of only spaces passes
        // here even though the button stays grey.
        if (etDescription.getText().toString().isEmpty()) {
            Toast.makeText(context, "Please provide description first", Toast.LENGTH_SHORT).show();
        } else if ("1".equalsIgnoreCase(IsRequired) && getValidataionError() != null) {
            Toast.makeText(context, getValidataionError(), Toast.LENGTH_SHORT).show();
        } else {
            new AsyncTask<Void, Void, String>() {

                // Exactly one of these is filled in onPreExecute, the pairs for a form post or the
                // string for a multipart upload, chosen by the same attachmentFilePath test that
                // doInBackground repeats.
                ArrayList<NameValuePair> nameValuePairs;
                String postBodyParm;

                @Override
                protected void onPreExecute() {
                    super.onPreExecute();
                    // Disabling submit while the request runs stops a second tap from posting the
                    // report twice; onPostExecute re-enables it.
                    progressBar.setVisibility(View.VISIBLE);
                    tvSubmit.setEnabled(false);

                    // The body is built here on the UI thread because it reads the views, which
                    // doInBackground must not touch.
                    String deviceID = new DeviceUuidFactory(context).getDeviceUuid();

                    // Without an attachment the values go into name/value pairs that getQuery
                    // encodes later. With one they are joined into a query string here, prefixed
                    // with the instance name and a=1. Only the typed fields pass through
                    // encodeParam; deviceId and emailtype go in as they are.
                    if (TextUtils.isEmpty(attachmentFilePath)) // for without attachment
                    {
                        nameValuePairs = new ArrayList<>();
                        nameValuePairs.add(new BasicNameValuePair("deviceId", deviceID == null ? "" : deviceID));
                        // A checked anonymous box sends emailtype "Public" with blank name, phone
                        // and email; unchecked sends "Private" with the typed values.
                        nameValuePairs.add(new BasicNameValuePair("emailtype", chkAnonymousUser.isChecked() ? "Public" : "Private"));
                        nameValuePairs.add(new BasicNameValuePair("issuecategory", issuecategory + ""));
                        nameValuePairs.add(new BasicNameValuePair("firstname", chkAnonymousUser.isChecked() ? "" : etFirstName.getText().toString()));
                        nameValuePairs.add(new BasicNameValuePair("lastname", chkAnonymousUser.isChecked() ? "" : etLastName.getText().toString()));
                        nameValuePairs.add(new BasicNameValuePair("phone", chkAnonymousUser.isChecked() ? "" : etPhone.getText().toString()));
                        nameValuePairs.add(new BasicNameValuePair("email", chkAnonymousUser.isChecked() ? "" : etEmail.getText().toString()));
                        nameValuePairs.add(new BasicNameValuePair("comments", etDescription.getText().toString()));
                    } else {
                        // included attachment
                        postBodyParm = "i=" + getString(R.string.instanceName) +
                                "&a=1&deviceId=" + (deviceID == null ? "" : deviceID) +
                                "&emailtype=" + (chkAnonymousUser.isChecked() ? "Public" : "Private")
                                + "&issuecategory=" + issuecategory
                                + "&firstname=" + encodeParam(chkAnonymousUser.isChecked() ? "" : etFirstName.getText().toString())
                                + "&lastname=" + encodeParam(chkAnonymousUser.isChecked() ? "" : etLastName.getText().toString())
                                + "&phone=" + encodeParam(chkAnonymousUser.isChecked() ? "" : etPhone.getText().toString())
                                + "&email=" + encodeParam(chkAnonymousUser.isChecked() ? "" : etEmail.getText().toString())
                                + "&comments=" + encodeParam(etDescription.getText().toString());
                    }
                }

                @Override
                protected String doInBackground(Void... voids) {
                    String response;
                    try {

                        // Both branches post to this same feed URL.
                        String url = Utils.buildFeedUrl(context, R.string.tipline_contact_post_feed);

                        if (TextUtils.isEmpty(attachmentFilePath)) // for without attachment
                        {

                            URL obj = new URL(url);
                            // A status of 400 or above makes getInputStream throw IOException,
                            // which ends in the null return and the failure toast.
                            HttpURLConnection conn = (HttpURLConnection) obj.openConnection();
                            conn.setRequestMethod("POST");
                            conn.setDoInput(true);
                            conn.setDoOutput(true);
                            conn.connect();

                            OutputStream os = conn.getOutputStream();
                            BufferedWriter writer = new BufferedWriter(new OutputStreamWriter(os, "UTF-8"));
                            writer.write(getQuery(nameValuePairs));
                            writer.flush();
                            writer.close();
                            os.close();

                            InputStream response1 = conn.getInputStream();
                            ByteArrayOutputStream baos = new ByteArrayOutputStream();
                            byte[] buffer = new byte[1024];
                            int length = 0;
                            // Reads the reply in 1 KB chunks until read returns -1 at end of
                            // stream.
                            while ((length = response1.read(buffer)) != -1) {
                                baos.write(buffer, 0, length);
                            }

                            // Decoded with the platform default charset.
                            response = new String(baos.toByteArray());
                            Log.e("response", response);

                            baos.close();
                            response1.close();

                        } else {
                            // A set mPhotoPath means the attachment came from the camera or
                            // gallery; the video picker nulls it, giving "video".
                            String type = mPhotoPath == null ? "video" : "photo";

                            // MultiPart sends the prepared body together with the file, and its
                            // returned text is handled like the form reply.
                            response = MultiPart.SendMultipartRequest(url, postBodyParm, attachmentFilePath, type);
                        }

                        return response;
                    } catch (IOException e) {
                        e.printStackTrace();
                        return null;
                    }

                }


                // Joins the pairs as name=value with & between them, encoding both sides. For
                // example, (firstname, "Ann Lee") and (comments, "a&b") give
                // "firstname=Ann+Lee&comments=a%26b". An empty list gives "".
                private String getQuery(List<NameValuePair> params) throws UnsupportedEncodingException {
                    StringBuilder result = new StringBuilder();
                    boolean first = true;

                    for (NameValuePair pair : params) {
                        if (first)
                            first = false;
                        else
                            result.append("&");

                        result.append(URLEncoder.encode(pair.getName(), "UTF-8"));
                        result.append("=");
                        result.append(URLEncoder.encode(pair.getValue(), "UTF-8"));
                    }

                    return result.toString();
                }

                @Override
                protected void onPostExecute(String s) {
                    super.onPostExecute(s);
                    progressBar.setVisibility(View.GONE);
                    tvSubmit.setEnabled(true);

                    // Success is a case-insensitive substring test, so any reply containing
                    // "Success" or "SUCCESS" counts; null or anything else shows the retry toast
                    // and leaves the form as typed.
                    if (s != null && s.toLowerCase().contains("success")) {
                        AlertDialog.Builder builder = new AlertDialog.Builder(context);
                        builder.setTitle("Thank You");
                        // Not cancelable, so OK is the only way out, and it closes the screen.
                        builder.setMessage("You have successfully submitted your information.")
                                .setCancelable(false)
                                .setPositiveButton("OK", new DialogInterface.OnClickListener() {
                                    public void onClick(DialogInterface dialog, int id) {
                                        finish();
                                    }
                                });
                        AlertDialog alert = builder.create();
                        alert.show();
                    } else {
                        Toast.makeText(context, "Request failed, Please try again", Toast.LENGTH_SHORT).show();
                    }
                }


            }.execute();
        }
    }


    public void onClick(View v) {
        // Both picker rows route here; the video row opens the video-only options, and any other
        // id opens the photo options.
        showUploadOptionsAlert(v.getId() == R.id.tv_tipline_video);
    }


    /**
     * Builds the options dialog from a custom layout, with b true meaning video. Every button
     * dismisses the dialog after acting; Cancel only dismisses.
     */
    private void showUploadOptionsAlert(boolean b) {

        View dialogView = LayoutInflater.from(this).inflate(R.layout.custom_tipine_alert_dialog, null);
        final android.app.AlertDialog alertDialog = new android.app.AlertDialog.Builder(this).setView(dialogView).create();

        TextView tvCamera = (TextView) dialogView.findViewById(R.id.alert_btn_camera);
        TextView tvLibrary = (TextView) dialogView.findViewById(R.id.alert_btn_library);
        TextView tvCancel = (TextView) dialogView.findViewById(R.id.alert_btn_cancel);

        if (b)   // for video from library only.
        {
            TextView textView = (TextView) dialogView.findViewById(R.id.alert_title);
            textView.setText("Upload Video Options");

            View.OnClickListener onClickListener = new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (v.getId() == R.id.alert_btn_library) {
                        Intent intent1 = new Intent();
                        intent1.setType("video/*");
                        intent1.setAction(Intent.ACTION_GET_CONTENT);
                        // EXTRA_LOCAL_ONLY limits the picker to content already on the device.
                        intent1.putExtra(Intent.EXTRA_LOCAL_ONLY, true);
                        startActivityForResult(intent1, SELECT_VIDEO);
                    } else if (v.getId() == R.id.alert_btn_cancel) {

                    }

                    alertDialog.dismiss();
                }
            };
            // The camera button and its divider are hidden, so a video can only come from the
            // library.
            tvCamera.setVisibility(View.GONE);
            dialogView.findViewById(R.id.view2).setVisibility(View.GONE);

            tvLibrary.setOnClickListener(onClickListener);
            tvCancel.setOnClickListener(onClickListener);

            alertDialog.show();
            return;
        }

        View.OnClickListener onClickListener = new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                if (v.getId() == R.id.alert_btn_camera) {
                    // Without camera permission it asks for it under code 1006, and
                    // onRequestPermissionsResult then opens the camera.
                    if (ActivityCompat.checkSelfPermission(Activity_TipLine_Report.this, Manifest.permission.CAMERA) != PackageManager.PERMISSION_GRANTED) {
                        ActivityCompat.requestPermissions(Activity_TipLine_Report.this, new String[]{Manifest.permission.CAMERA}, 1006);
                    } else {
                        initCamera();
                    }
                } else if (v.getId() == R.id.alert_btn_library) {
                    // Clearing mPhotoPath makes onActivityResult take the data URI branch for the
                    // gallery pick rather than a leftover camera file.
                    mPhotoPath = null;
                    Intent intent = new Intent(Intent.ACTION_GET_CONTENT,
                            android.provider.MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
                    intent.setType("image/*");
                    // Request code 1 is handled together with CAMERA in onActivityResult.
                    startActivityForResult(Intent.createChooser(intent, "Select File"), 1);
                } else if (v.getId() == R.id.alert_btn_cancel) {


                }
                alertDialog.dismiss();

            }
        };
        tvCamera.setOnClickListener(onClickListener);
        tvLibrary.setOnClickListener(onClickListener);
        tvCancel.setOnClickListener(onClickListener);

        alertDialog.show();
    }

    /**
     * Starts the camera only if some app handles ACTION_IMAGE_CAPTURE. The photo is written to the
     * file from createImageFile, whose path is already in mPhotoPath, so the result's data is not
     * needed. If file creation fails, the stack trace is printed and nothing is launched.
     */
    private void initCamera() {
        Intent takePictureIntent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
        if (takePictureIntent.resolveActivity(context.getPackageManager()) != null) {
            try {
                File photoFile = null;
                photoFile = createImageFile();
                if (photoFile != null) {
                    takePictureIntent.putExtra(MediaStore.EXTRA_OUTPUT, FileUtils.getFileUri(Activity_TipLine_Report.this, photoFile));
                    startActivityForResult(takePictureIntent, 101);
                }
            } catch (Exception e) {
                // Error occurred while creating the File
                e.printStackTrace();
            }
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        // Request 1006 goes straight to initCamera; other codes are ignored.
        switch (requestCode) {
            case 1006:
                initCamera();
                break;
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // Cancelled or failed picks return here, leaving the current attachment as it was.
        if (resultCode != RESULT_OK) {
            return;
        }


        switch (requestCode) {
            case SELECT_VIDEO:
                UriPathUtils uriPathUtils = new UriPathUtils(UriPathUtils.FileType.VIDEO);
                // Kept so the old attachment can be restored when the new path can't be resolved
                // or the file is too large.
                String previousAttachment = attachmentFilePath;
                attachmentFilePath = uriPathUtils.getPathFromUri(this, data.getData());
                try {
                    if (attachmentFilePath == null) {
                        attachmentFilePath = previousAttachment;
                        Toast.makeText(context, "Failed to select video", Toast.LENGTH_SHORT).show();
                    } else {
                        try {
                            File file = new File(attachmentFilePath);
                            if (file.exists()) {
                                // Integer division truncates to whole megabytes: 8.9 MB gives 8
                                // and is accepted, while 9 MB gives 9 and is rejected.
                                long length = file.length() / (1024 * 1024);
                                if (length <= 8) {
                                    ivImageAttachment.setScaleType(ImageView.ScaleType.FIT_CENTER);
                                    Glide.with(context).load(attachmentFilePath).placeholder(R.drawable.imageprogress).fitCenter().into(ivImageAttachment);
                                    ivImageAttachment.setVisibility(View.VISIBLE);
                                    ivDetachImage.setVisibility(View.VISIBLE);
                                    // Nulling mPhotoPath labels the upload "video" at submission.
                                    mPhotoPath = null;

                                } else {
                                    new AlertDialog.Builder(context).setMessage("File size more than 8MB not supported").setPositiveButton("OK", new DialogInterface.OnClickListener() {
                                        @Override
                                        public void onClick(DialogInterface dialog, int which) {
                                            dialog.dismiss();
                                        }
                                    }).create().show();
                                    attachmentFilePath = previousAttachment;
                                }
                            }
                        } catch (Exception e) {
                            Log.e("Error", e.getMessage());

                        }
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
                break;

            // For request 6709 the crop output URI, when present, is shown in the preview before
            // the temporary photo is removed.
            case 6709:
                Uri uri1 = Crop.getOutput(data);
                if (uri1 != null) {
                    try {
                        Glide.with(context).load(uri1).placeholder(R.drawable.imageprogress).fitCenter().into(ivImageAttachment);
                        ivImageAttachment.setVisibility(View.VISIBLE);
                        ivDetachImage.setVisibility(View.VISIBLE);

                    } catch (Exception e) {
                        Log.e("Error", e.getMessage());
                    }
                }
                // falls through: the temporary photo is removed

            case 404:
                // Deletes the file at mPhotoPath, if any; mPhotoPath itself stays set.
                if (mPhotoPath != null) {
                    File file = new File(mPhotoPath);
                    if (file.exists()) {
                        file.delete();
                    }
                }
                break;

            case CAMERA:
            case 1:


                Uri uri;


                // A camera capture has mPhotoPath from createImageFile; a gallery pick arrives
                // with it nulled and takes the path from the returned URI.
                if (mPhotoPath != null) {
                    File file = new File(mPhotoPath);
                    uri = FileUtils.getFileUri(this, file);

                } else if (data != null) {

                    uri = data.getData();
                    mPhotoPath = RealPathUtil.getRealPathFromUri(context, uri);

                } else {
                    uri = null;
                }

                // The photo path becomes the attachment, so submitForm will upload it as "photo".
                attachmentFilePath = mPhotoPath;
                // The uri only gates the preview; loadGridImage loads from the path.
                if (uri != null) {
                    try {
                        loadGridImage(ivImageAttachment, attachmentFilePath, true);
                        ivImageAttachment.setVisibility(View.VISIBLE);
                        ivDetachImage.setVisibility(View.VISIBLE);
                    } catch (Exception e) {
                        Log.e("Error", e.getMessage());
                    }
                }
                break;
        }

    }


    /**
     * Loads a local path or URL into the view through Glide with a landscape placeholder, caching
     * the transformed result on disk. On a failed load the listener gives the view a grey border
     * and returns false, so Glide still applies its error image.
     */
    public static void loadGridImage(final ImageView imageView, String imageUrl, final boolean keepIndicatrue){
        Timber.d("imageUrl: " + imageUrl);
        try {
            final DrawableTypeRequest<String> request =Glide.with(imageView.getContext()).load(imageUrl);
            request.placeholder(R.drawable.default_image_landscape)
                .listener(new RequestListener<String, GlideDrawable>() {
                    @Override
                    public boolean onResourceReady(GlideDrawable arg0, String arg1,
                                                   Target<GlideDrawable> arg2, boolean arg3, boolean arg4) {
                        return false;
                    }
                    @Override
                    public boolean onException(Exception arg0, String arg1,
                                               Target<GlideDrawable> arg2, boolean arg3) {
                        imageView.setBackgroundDrawable(imageView.getContext().getResources().getDrawable(R.drawable.image_border_gray));
                        arg0.printStackTrace();
                        return false;
                    }
                }).diskCacheStrategy(DiskCacheStrategy.RESULT);
                // The error drawable is attached only when the path is non-empty.
                if(!TextUtils.isEmpty(imageUrl)){
                    request.error(R.drawable.error);
                }
                request.into(imageView);
        }catch (Exception e){
            e.printStackTrace();
        }
    }



    /**
     * Creates an empty file in the app's external cache and stores its absolute path in
     * mPhotoPath, which onActivityResult later reads. The name uses
     * SystemClock.currentThreadTimeMillis(), the calling thread's CPU time, and a file already
     * holding that name is deleted and recreated empty.
     */
    private File createImageFile() throws IOException {
        File file = new File(getExternalCacheDir(), SystemClock.currentThreadTimeMillis() + "__tipLine.jpg");
        if (file.exists())
            file.delete();
        file.createNewFile();
        mPhotoPath = file.getAbsolutePath();
        Log.i(getClass().getSimpleName(), "captured image path is :" + mPhotoPath);



        return file;
    }


}
