/*
 * Composes a new group chat message, or edits an existing one, with at most one attachment at a
 * time: photos, a location map, a question or poll, or a file. It can also carry an optional
 * schedule and an important flag. Each picker is launched with startActivityForResult, and
 * onActivityResult copies its result into fields, switches the matching attachment layout and
 * re-evaluates the send button. On send, onClick chooses a path: plain form posts run in
 * NewMessageTask or EdtMessageTask, while photo and file messages go through PhotoUploader, which
 * reports back to onPhotoUpload. The fields attachmentType, isAttached, isPhoto and isCamera are
 * shared by every path, so they must always match the attachment that is on screen.
 */
package com.mirivex.groupchat.ui.activities.message;

import android.Manifest;
import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.support.v7.app.AlertDialog;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.bumptech.glide.Glide;
import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.OnMapReadyCallback;
import com.google.android.gms.maps.SupportMapFragment;
import com.google.android.gms.maps.model.BitmapDescriptorFactory;
import com.google.android.gms.maps.model.CameraPosition;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.MarkerOptions;
import com.google.gson.Gson;
import com.mirivex.groupchat.fileupload.PhotoUploader;
import com.mirivex.groupchat.listeners.OnPhotoUploadListener;
import com.mirivex.groupchat.mvp.DataManager;
import com.mirivex.groupchat.mvp.data.CreateMessageResponse;
import com.mirivex.groupchat.mvp.data.GroupMember;
import com.mirivex.groupchat.mvp.data.Messages;
import com.mirivex.groupchat.mvp.data.Photos;
import com.mirivex.groupchat.mvp.data.Questions;
import com.mirivex.groupchat.mvp.database.GroupDB;
import com.mirivex.groupchat.security.FeedSecurity;
import com.mirivex.groupchat.ui.activities.event.LocationActivity;
import com.mirivex.groupchat.ui.activities.member.MemberSelectionActivity;
import com.mirivex.groupchat.ui.activities.photo.MultipleImagePickerActivity;
import com.mirivex.groupchat.ui.custom.CustomDrawable;
import com.mirivex.groupchat.utilities.Constants;
import com.mirivex.groupchat.utilities.FileUtils;
import com.mirivex.groupchat.utilities.ImageUtils;
import com.mirivex.groupchat.utilities.NetworkUtils;
import com.mirivex.groupchat.utilities.Utils;
import com.talredex.Mirivex.ApplicationController.ApplicationController;
import com.talredex.Mirivex.Common.Activity.BaseFrameActivity;
import com.talredex.Mirivex.Common.Listeners.KeyboardVisibilityEvent;
import com.talredex.Mirivex.R;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.URLDecoder;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.TimeZone;

/**
 * new message style UI
 * set->mGroups
 * method->updateQuestionAttachment,selectImage,attachLocation
 */
public class NewMessageActivity extends BaseFrameActivity implements View.OnClickListener, OnPhotoUploadListener, OnMapReadyCallback {
    /**
     * Limit used only by the character counter in the text watcher. The counter becomes visible
     * once 99 or fewer characters remain; for example, after 750 typed characters it shows 50.
     */
    private int maxLength = 800;
    private EditText etMessage;
    private LinearLayout layoutPhotoAttachment, layoutQuestionAttachment, layoutLocationAttachment, attachmentLayout;
    private ImageView ivCamera, ivLocation, ivPolls, ivAttachment, ivEvent, ivDeleteFile, ivImportant;
    private TextView tvSend, tvLocation, tvAddress, tvSchedule, tvFileAttachment;
    private TextView tvChars;
    /**
     * Coordinates of the attached location, filled from the LocationActivity result or from the
     * message being edited. A value of 0.0 in either one is treated as "no location", both when
     * attaching and in onMapReady.
     */
    private volatile double lat, lng;
    /**
     * Place name and address shown on the location card. They are sent as loca and addr with every
     * request, so they stay empty strings rather than null when there is no location.
     */
    private volatile String location = "", address = "";
    /**
     * Comma-separated ids of the target groups; for example, two picked groups with ids A and B
     * give "A,B". It is preset when the screen opens with exactly one group, and it is sent as gid
     * for new messages.
     */
    private String groupId;
    private LinearLayout layoutLocation, layoutAddress, layoutFileAttachmentBase, layoutFileAttachment;
    /**
     * Absolute path of the file the camera app writes into. initCamera sets it before the capture
     * starts, and the request-code-2 result reads it back to build the preview.
     */
    private String mCurrentPhotoPath = null;
    /**
     * "1" when a schedule date and time are set, otherwise "0". The value is sent as the iso
     * parameter.
     */
    private String isScheduleOn = "0";
    /**
     * Schedule date and time joined by one space, sent as st. It stays empty when the message is
     * not scheduled.
     */
    private String dateTime = "";
    /**
     * True while an attachment is shown. The attachment buttons then open the delete popup instead
     * of a picker, which is how only one attachment is allowed at a time.
     */
    private boolean isAttached = false;
    // 6 = file, 8 = photo, 9 = location, 10 = question
    private int attachmentType = 0;
    /**
     * Question or poll returned by AddQuestionActivity, or rebuilt from the edited message. The
     * request builders read it only when attachmentType is 10.
     */
    private Questions questions;
    private View viewPolls;
    private GroupMember selectedGroup;
    /**
     * Image references returned by the multi-image picker. Their count becomes phcount, and the
     * list itself is passed to PhotoUploader for gallery uploads.
     */
    private ArrayList<String> images = new ArrayList<>();
    /**
     * Files written by saveToStorage. doCleanUp and onDestroy delete each of them again.
     */
    private ArrayList<String> tempImages = new ArrayList<>();
    /**
     * Photos already attached to the message being edited. getUpdateImageGrid renders them.
     */
    private List<Photos> pts = new ArrayList<>();
    private int imageCount = 0;
    private GoogleMap googleMap;
    private boolean isPhoto = false;
    private boolean isCamera = false;
    private int imageAttachmentHeight = 0;
    /**
     * Map style name. In onMapReady, "hybrid" selects the satellite view and any other value
     * selects the normal view. It defaults to "roadmap" when the location result or the edited
     * message has none, and it is sent as mapt.
     */
    private String mapType = "roadmap";
    private boolean isImportant = false;
    private ArrayList<GroupMember> selectedGroups;
    private File file;
    /**
     * Path of the local copy that writeFile makes of a picked document, or null after the file is
     * removed. In edit mode, whether it is empty decides if a new file gets uploaded.
     */
    private String mCurrentFilePath = "";
    private String fileName;
    private int keybMinH, displaySize;
    /**
     * MIME type of the picked document as reported by the content resolver. It is passed on to
     * PhotoUploader with the file path.
     */
    private String mimeType;
    /**
     * Read from the message_edit extra. It selects the edit paths (update feed, prefilled fields)
     * or the create paths throughout the class.
     */
    private boolean isMessageEdit = false;
    private Messages messages;
    private RelativeLayout layoutAdminBottomBar;
    private LinearLayout layoutGroupName, layoutMemberBottomBar;
    private TextView tvMembers, tvMemberReply;
    private EditText etMemberReply;
    private String time;
    private String date;
    private String imgProfile64String;
    /**
     * Becomes "1" once new photos are picked during an edit and stays "0" otherwise. It is sent as
     * uph, and in onClick it decides whether a photo edit is re-uploaded or posted as a plain
     * form.
     */
    private String uph = "0";
    /**
     * Groups passed in by the caller for a new message. They are handed to the group picker, and
     * if there is exactly one it is preselected.
     */
    private ArrayList<GroupMember> mGroups;
    /**
     * Preview URIs for the picked images, returned together with images. getImageGrid builds the
     * thumbnail grid from these.
     */
    private ArrayList<String> imagesPath;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentPane(R.layout.groupchat_new_message);

        displaySize = Utils.dipConverter(context, 300);
        keybMinH = Utils.dipConverter(context, 150);

        final Intent i = getIntent();
        // The edit flag and the message or group list must be read before initView, because
        // initView branches on isMessageEdit and dereferences messages or mGroups.
        isMessageEdit = i.getBooleanExtra("message_edit", false);

        if (isMessageEdit) {
            titleTextView.setText("Edit Message");
            messages = i.getParcelableExtra("message");
        } else {
            titleTextView.setText("New Message");
            mGroups = i.getParcelableArrayListExtra("key_group");
        }

        imageAttachmentHeight = Utils.dipConverter(this, 190);
        initView();
        // While the keyboard is open, the attachment panel is hidden so it does not crowd the
        // editor. When the keyboard closes, the panel comes back only if something is attached;
        // otherwise it stays hidden.
        KeyboardVisibilityEvent.setEventListener(this, isOpen -> {
            if (isOpen) {
                if (isAttached) {
                    attachmentLayout.setVisibility(View.GONE);
                }
            } else {
                if (isAttached) {
                    attachmentLayout.setVisibility(View.VISIBLE);
                } else {
                    attachmentLayout.setVisibility(View.GONE);
                }
            }
        });
    }

    @Override
    protected void onResume() {
        super.onResume();
        ((InputMethodManager) getSystemService(Activity.INPUT_METHOD_SERVICE)).hideSoftInputFromWindow(etMessage.getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
        // Shows the attachment panel again, since the keyboard listener may have hidden it before
        // the activity was paused.
        if (isAttached) {
            attachmentLayout.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Builds the poll preview from questions, which must be set beforehand. It inflates the shared
     * message-row layout, then hides the vote counts, arrows and comment input, because this is
     * only a preview. Option rows with empty text are hidden, so a two-option poll shows two rows.
     * The view is appended to layoutQuestionAttachment.
     */
    private void updateQuestionAttachment() {
        // In edit mode there is no group choice, so send is enabled at once. In new mode, send
        // stays disabled while the group label still shows the placeholder.
        if (isMessageEdit) {
            tvSend.setEnabled(true);
            tvSend.setTextColor(getResources().getColor(R.color.blue));
        } else {
            if (tvMembers.getText().toString().equalsIgnoreCase("Select Groups")) {
                tvSend.setEnabled(false);
                tvSend.setTextColor(getResources().getColor(R.color.gray));
            } else {
                tvSend.setEnabled(true);
                tvSend.setTextColor(getResources().getColor(R.color.blue));
            }
        }

        LayoutInflater inflater = (LayoutInflater) getSystemService(Activity.LAYOUT_INFLATER_SERVICE);
        viewPolls = inflater.inflate(R.layout.layout_message_row_mcq, null);
        final TextView tvQuestion = (TextView) viewPolls.findViewById(R.id.tv_question);
        LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        // setMargins takes pixel values, so this 10 px left inset does not scale with screen
        // density.
        layoutParams.setMargins(10, 0, 0, 0);
        tvQuestion.setLayoutParams(layoutParams);
        RelativeLayout layoutOption1 = (RelativeLayout) viewPolls.findViewById(R.id.layout_option_one);
        RelativeLayout layoutOption2 = (RelativeLayout) viewPolls.findViewById(R.id.layout_option_two);
        RelativeLayout layoutOption3 = (RelativeLayout) viewPolls.findViewById(R.id.layout_option_three);
        RelativeLayout layoutOption4 = (RelativeLayout) viewPolls.findViewById(R.id.layout_option_four);

        TextView tv1 = (TextView) viewPolls.findViewById(R.id.tv_option_one);
        TextView tv2 = (TextView) viewPolls.findViewById(R.id.tv_option_two);
        TextView tv3 = (TextView) viewPolls.findViewById(R.id.tv_option_three);
        TextView tv4 = (TextView) viewPolls.findViewById(R.id.tv_option_four);
        TextView tv1Count = (TextView) viewPolls.findViewById(R.id.tv_option_one_count);
        TextView tv2Count = (TextView) viewPolls.findViewById(R.id.tv_option_two_count);
        TextView tv3Count = (TextView) viewPolls.findViewById(R.id.tv_option_three_count);
        TextView tv4Count = (TextView) viewPolls.findViewById(R.id.tv_option_four_count);
        ImageView iv1 = (ImageView) viewPolls.findViewById(R.id.iv_option_one_arrow);
        ImageView iv2 = (ImageView) viewPolls.findViewById(R.id.iv_option_two_arrow);
        ImageView iv3 = (ImageView) viewPolls.findViewById(R.id.iv_option_three_arrow);
        ImageView iv4 = (ImageView) viewPolls.findViewById(R.id.iv_option_four_arrow);

        TextView tvComment = (TextView) viewPolls.findViewById(R.id.tv_add_comment);
        tvComment.setVisibility(View.GONE);
        tv1Count.setVisibility(View.GONE);
        tv2Count.setVisibility(View.GONE);
        tv3Count.setVisibility(View.GONE);
        tv4Count.setVisibility(View.GONE);

        iv1.setVisibility(View.GONE);
        iv2.setVisibility(View.GONE);
        iv3.setVisibility(View.GONE);
        iv4.setVisibility(View.GONE);

        final LinearLayout layoutAddComment = (LinearLayout) viewPolls.findViewById(R.id.layout_comment);
        final TextView tvPost = (TextView) viewPolls.findViewById(R.id.tv_send);

        layoutAddComment.setVisibility(View.GONE);
        tvPost.setVisibility(View.GONE);

        if (questions.getQuestion() != null && !questions.getQuestion().isEmpty()) {
            tvQuestion.setText(questions.getQuestion());
        }

        // Each option row is shown only when its text is non-null and non-empty; otherwise the
        // whole row is removed from the layout.
        if (questions.getOption1() != null && !questions.getOption1().isEmpty()) {
            tv1.setVisibility(View.VISIBLE);
            tv1.setText(questions.getOption1());
        } else {
            layoutOption1.setVisibility(View.GONE);
        }

        if (questions.getOption2() != null && !questions.getOption2().isEmpty()) {
            tv2.setVisibility(View.VISIBLE);
            tv2.setText(questions.getOption2());
        } else {
            layoutOption2.setVisibility(View.GONE);
        }

        if (questions.getOption3() != null && !questions.getOption3().isEmpty()) {
            tv3.setVisibility(View.VISIBLE);
            tv3.setText(questions.getOption3());
        } else {
            layoutOption3.setVisibility(View.GONE);

        }

        if (questions.getOption4() != null && !questions.getOption4().isEmpty()) {
            tv4.setVisibility(View.VISIBLE);
            tv4.setText(questions.getOption4());
        } else {
            layoutOption4.setVisibility(View.GONE);
        }

        // A comments-type question shows only the question text. The comparison ignores case, so
        // the "Comments" built in initView also matches.
        if (questions.getType().equalsIgnoreCase("comments")) {
            tv1.setVisibility(View.GONE);
            tv2.setVisibility(View.GONE);
            tv3.setVisibility(View.GONE);
            tv4.setVisibility(View.GONE);
        }

        // addView appends without clearing layoutQuestionAttachment, so each call adds another
        // preview row.
        layoutQuestionAttachment.addView(viewPolls);


    }

    /**
     * Shows the location card and fills its labels. It then requests the map asynchronously;
     * onMapReady reads lat, lng and mapType, so callers set those fields before calling this
     * method.
     */
    private void attachLocation() {
        layoutPhotoAttachment.setVisibility(View.GONE);
        layoutLocationAttachment.setVisibility(View.VISIBLE);
        if (tvMembers.getText().toString().equalsIgnoreCase("Select Groups")) {
            tvSend.setEnabled(false);
            tvSend.setTextColor(getResources().getColor(R.color.gray));
        } else {
            tvSend.setEnabled(true);
            tvSend.setTextColor(getResources().getColor(R.color.blue));
        }
        // The name and address rows are each hidden when empty, so a result with only an address
        // shows a single line.
        if (location != null && !location.isEmpty()) {
            layoutLocation.setVisibility(View.VISIBLE);
            tvLocation.setText(location.trim());
        } else {
            layoutLocation.setVisibility(View.GONE);
        }
        if (address != null && !address.isEmpty()) {
            layoutAddress.setVisibility(View.VISIBLE);
            tvAddress.setText(address.trim());
        } else {
            layoutAddress.setVisibility(View.GONE);
        }
        SupportMapFragment supportMapFragment = (SupportMapFragment) getSupportFragmentManager().findFragmentById(R.id.location_map);
        supportMapFragment.getMapAsync(this);
    }

    /**
     * Shows the file attachment card for fileName, updates the send button and installs two
     * listeners. Tapping the label opens the delete popup, and the delete icon removes the file
     * inline.
     */
    private void attachFile() {
        layoutFileAttachmentBase.setVisibility(View.VISIBLE);
        layoutFileAttachment.setVisibility(View.VISIBLE);
        tvFileAttachment.setVisibility(View.VISIBLE);
        ivDeleteFile.setVisibility(View.VISIBLE);

        layoutFileAttachment.setBackgroundDrawable(CustomDrawable.getGradientRoundRect(CustomDrawable.RowType.SINGLEROW,
                ContextCompat.getColor(this, R.color.file_attachment),
                30,
                new int[]{
                        ContextCompat.getColor(this, android.R.color.transparent),
                        ContextCompat.getColor(this, android.R.color.transparent),
                        ContextCompat.getColor(this, android.R.color.transparent)
                },
                3));

        if (tvMembers.getText().toString().equalsIgnoreCase("Select Groups")) {
            tvSend.setEnabled(false);
            tvSend.setTextColor(getResources().getColor(R.color.gray));
        } else {
            tvSend.setEnabled(true);
            tvSend.setTextColor(getResources().getColor(R.color.blue));
        }

        // Long names are shortened to 28 characters: the first 18, then "...", then the last 7.
        // For example, a 40-character name keeps characters 0 to 17 and its last 7, so the
        // extension stays visible. The icon is chosen from the extension.
        if (!TextUtils.isEmpty(fileName)) {
            String type = FileUtils.getFileExtension(fileName);
            StringBuilder builder = new StringBuilder();

            if (fileName.length() > 30) {
                builder.append(fileName.substring(0, 18));
                builder.append("...");
                builder.append(fileName.substring(fileName.length() - 7));
            } else {
                builder.append(fileName);
            }

            tvFileAttachment.setText(builder.toString());
            tvFileAttachment.setCompoundDrawablesWithIntrinsicBounds(ImageUtils.getFileAttachmentDrawable(this, type), null, null, null);
        }

        tvFileAttachment.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (isAttached) {
                    popUp();
                }
            }
        });


        // Clears the file state directly and shows the camera, location and poll buttons again.
        // attachmentType goes back to 0 so the send paths stop treating the message as a file
        // upload.
        ivDeleteFile.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (isAttached) {
                    mCurrentFilePath = null;
                    layoutFileAttachment.setBackgroundDrawable(null);
                    ivDeleteFile.setVisibility(View.GONE);
                    tvFileAttachment.setText("");
                    tvFileAttachment.setCompoundDrawables(null, null, null, null);
                    tvFileAttachment.setBackgroundDrawable(null);
                    attachmentType = 0;
                    isAttached = false;
                    ivCamera.setVisibility(View.VISIBLE);
                    ivLocation.setVisibility(View.VISIBLE);
                    ivPolls.setVisibility(View.VISIBLE);
                    layoutFileAttachment.setVisibility(View.GONE);
                    layoutFileAttachmentBase.setVisibility(View.GONE);
                }
            }
        });
    }

    @Override
    public void onClick(View view) {
        int id = view.getId();
        if (id == R.id.tv_send) {
            if (getCurrentFocus() != null)
                ((InputMethodManager) getSystemService(Activity.INPUT_METHOD_SERVICE)).hideSoftInputFromWindow(getCurrentFocus().getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);

            // In edit mode, a file message with a fresh local copy is uploaded again through
            // updateAttachmentMessage. A file message without a new copy, and every non-photo
            // type, is updated by the plain EdtMessageTask form post.
            if (isMessageEdit) {
                if (attachmentType == 6) {
                    if (!TextUtils.isEmpty(mCurrentFilePath)) {
                        updateAttachmentMessage();
                    } else {
                        new EdtMessageTask().execute();
                    }
                } else if (isPhoto) {

                    // uph "0" means the edit kept the existing photos, so no upload is needed and
                    // a plain form update is enough.
                    if (uph.equalsIgnoreCase("0")) {
                        new EdtMessageTask().execute();
                    } else {
                        updateNewMessage();
                    }
                } else {
                    new EdtMessageTask().execute();
                }
            } else {
                // For new messages, files and photos are sent through PhotoUploader as multipart
                // uploads. Everything else, including location and question messages, goes through
                // NewMessageTask and submitRequest.
                if (attachmentType == 6) {
                    createAttachmentMessage();
                } else if (isPhoto) {
                    createNewMessage();
                } else {
                    new NewMessageTask().execute();
                }
            }

        } else if (id == R.id.iv_camera) {
            if (isAttached) {
                popUp();
            } else {
                // Makes the attachment bar that contains the camera button visible before the
                // source dialog opens.
                View parentView = (View) ivCamera.getParent();
                parentView.setVisibility(View.VISIBLE);
                selectImage();
            }
        } else if (id == R.id.iv_location) {
            if (isAttached) {
                popUp();
            } else {
                Intent intent = new Intent(this, LocationActivity.class);
                intent.putExtra("is_event", false);
                // Request code 9 is handled in onActivityResult, which reads the loc, address,
                // latitude, longitude and map_type extras.
                startActivityForResult(intent, 9);
            }

        } else if (id == R.id.iv_polls) {
            if (isAttached) {
                popUp();
            } else {
                Intent i = new Intent(this, AddQuestionActivity.class);
                i.putExtra("key_group_members", selectedGroup);
                // Request code 3 returns the finished question as a serializable "question" extra.
                startActivityForResult(i, 3);
            }
        } else if (id == R.id.iv_attachment) {
            if (isAttached) {
                popUp();
            } else {
                Intent intent;

                // From KitKat on, the system document picker is limited to plain text, image and
                // application types. Older versions fall back to GET_CONTENT with application
                // types only. Both are answered under request code 6.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
                    intent = new Intent(Intent.ACTION_OPEN_DOCUMENT);
                    intent.setType("*/*");
                    String[] mimetypes = {"text/plain", "image/*", "application/*"};
                    intent.putExtra(Intent.EXTRA_MIME_TYPES, mimetypes);
                } else {
                    intent = new Intent(Intent.ACTION_GET_CONTENT);
                    intent.setType("application/*");
                }
                intent.addCategory(Intent.CATEGORY_OPENABLE);
                intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
                intent.addFlags(Intent.FLAG_GRANT_WRITE_URI_PERMISSION);

                startActivityForResult(intent, 6);
            }
        } else if (id == R.id.iv_events) {
            // Passes the current date and time so the schedule picker opens with them filled in.
            // The answer arrives under request code 5.
            Intent i = new Intent(this, AddScheduleActivity.class);
            if (date != null && !date.isEmpty()) {
                i.putExtra("selected_date", date);
            }
            if (time != null && !time.isEmpty()) {
                i.putExtra("selected_time", time);
            }
            startActivityForResult(i, 5);
        } else if (id == R.id.layout_group_name) {
            // Sends the available groups, and any groups already chosen in edit_mode, so the
            // picker can restore the selection. The answer arrives under request code 13.
            Intent intent = new Intent(this, MemberSelectionActivity.class);
            intent.putExtra("is_group", true);
            intent.putParcelableArrayListExtra("groups", mGroups);
            if (selectedGroups != null && !selectedGroups.isEmpty()) {
                intent.putExtra("edit_mode", true);
                intent.putParcelableArrayListExtra("selected_groups", selectedGroups);
            }
            startActivityForResult(intent, 13);

        } else if (id == R.id.iv_important) {
            // Toggles the important flag and tints the editor yellow while it is on. The flag is
            // sent as imp = "1" or "0" by every request builder.
            if (!isImportant) {
                ivImportant.setImageResource(R.drawable.ic_important_active);
                etMessage.setBackgroundColor(ContextCompat.getColor(context, R.color.important_yellow));
                isImportant = true;
            } else {
                ivImportant.setImageResource(R.drawable.ic_important_inactive);
                etMessage.setBackgroundColor(ContextCompat.getColor(context, R.color.white));
                isImportant = false;
            }
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // Cancelled or failed picker results return here, so the current attachment and schedule
        // stay as they were.
        if (resultCode != RESULT_OK) {
            return;
        }

        ((InputMethodManager) getSystemService(Activity.INPUT_METHOD_SERVICE)).hideSoftInputFromWindow(etMessage.getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);

        // Every attachment result enables send first. The group (13) and schedule (5) results
        // compute their own send state, and several branches below re-check the group label and
        // override this.
        if (requestCode != 13 && requestCode != 5) {
            tvSend.setEnabled(true);
            tvSend.setTextColor(getResources().getColor(R.color.blue));
        }

        // Gallery result. It replaces the previous preview and image lists, marks the photo path,
        // and sets uph in edit mode so the new images are uploaded.
        if (requestCode == 200 && data != null) {
            layoutPhotoAttachment.removeAllViews();
            isPhoto = true;
            isCamera = false;
            images = data.getStringArrayListExtra("images");
            imagesPath = data.getStringArrayListExtra("images_path");
            if (images != null && !images.isEmpty()) {
                if (isMessageEdit) {
                    uph = "1";
                }
                imageCount = images.size();
                layoutPhotoAttachment.setVisibility(View.VISIBLE);
                layoutPhotoAttachment.addView(getImageGrid());
                layoutPhotoAttachment.invalidate();
                // The camera button stays visible while the other attachment buttons are hidden,
                // so tapping it again opens the delete popup.
                ivCamera.setVisibility(View.VISIBLE);
                ivLocation.setVisibility(View.GONE);
                ivPolls.setVisibility(View.GONE);
                ivAttachment.setVisibility(View.GONE);
                isAttached = true;
                attachmentType = 8;
                if (tvMembers.getText().toString().equalsIgnoreCase("Select Groups")) {
                    tvSend.setEnabled(false);
                    tvSend.setTextColor(getResources().getColor(R.color.gray));
                } else {
                    tvSend.setEnabled(true);
                    tvSend.setTextColor(getResources().getColor(R.color.blue));
                }
            }
        } else if (requestCode == 2 && resultCode == RESULT_OK) {
            layoutPhotoAttachment.removeAllViews();
            isPhoto = true;
            isCamera = true;
            if (mCurrentPhotoPath != null) {
                File file = new File(mCurrentPhotoPath);
                try {
                    Uri uri = FileUtils.getFileUri(this, file);
                    imageCount = 1;
                    LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT, 1.f);
                    ImageView ivImage = new ImageView(this);
                    ivImage.setLayoutParams(params);
                    ivImage.setPadding(0, 0, 0, Utils.dipConverter(this, 5));
                    ivImage.setScaleType(ImageView.ScaleType.CENTER_INSIDE);
                    layoutPhotoAttachment.addView(ivImage);
                    Glide.with(this).load(uri)
                            .placeholder(R.drawable.imageprogress)
                            .override((int) ApplicationController.screenWidth, imageAttachmentHeight)
                            .fitCenter()
                            .into(ivImage);
                    if (isMessageEdit) {
                        uph = "1";
                    }
                    layoutPhotoAttachment.setVisibility(View.VISIBLE);
                    ivCamera.setVisibility(View.VISIBLE);
                    ivLocation.setVisibility(View.GONE);
                    ivPolls.setVisibility(View.GONE);
                    ivAttachment.setVisibility(View.GONE);
                    isAttached = true;
                    attachmentType = 8;

                    if (tvMembers.getText().toString().equalsIgnoreCase("Select Groups")) {
                        tvSend.setEnabled(false);
                        tvSend.setTextColor(getResources().getColor(R.color.gray));
                    } else {
                        tvSend.setEnabled(true);
                        tvSend.setTextColor(getResources().getColor(R.color.blue));
                    }
                } catch (Exception e) {
                    Log.e("Error", e.getMessage());
                }
            }
        } else if (requestCode == 3) {
            // Question result. A null extra leaves the state untouched. Otherwise the preview is
            // built and only the poll button remains, which acts as the delete entry point.
            questions = (Questions) data.getSerializableExtra("question");
            if (questions != null) {
                updateQuestionAttachment();
                ivCamera.setVisibility(View.GONE);
                ivLocation.setVisibility(View.GONE);
                ivPolls.setVisibility(View.VISIBLE);
                ivAttachment.setVisibility(View.GONE);

                attachmentType = 10;
                isAttached = true;
            }
        } else if (requestCode == 9) {
            // Location result. mapType falls back to "roadmap" before attachLocation runs, because
            // onMapReady compares it with equalsIgnoreCase and needs a non-null value.
            location = data.getStringExtra("loc");
            address = data.getStringExtra("address");
            lat = data.getDoubleExtra("latitude", 0.0);
            lng = data.getDoubleExtra("longitude", 0.0);
            mapType = data.getStringExtra("map_type");
            if (mapType == null || mapType.isEmpty()) {
                mapType = "roadmap";
            }

            // A zero latitude or longitude counts as no selection. The user gets a toast, and
            // nothing is attached.
            if (lat != 0.0 && lng != 0.0) {
                attachLocation();
                attachmentType = 9;
                isAttached = true;
                ivCamera.setVisibility(View.GONE);
                ivLocation.setVisibility(View.VISIBLE);
                ivPolls.setVisibility(View.GONE);
                ivAttachment.setVisibility(View.GONE);
            } else {
                Toast.makeText(context, "Please select proper location.", Toast.LENGTH_SHORT).show();
            }

        } else if (requestCode == 6) {
            // File result. The document is copied into app storage first, because the copy's size
            // is what gets checked against the limit.
            attachmentType = 6;
            isAttached = true;
            fileName = FileUtils.getFileName(this, data.getData());
            double fileSize = writeFile(data.getData());
            // The size limit comes from the stored key_post_max_size setting, with 8 as the
            // default; the alert below reports that limit in MB.
            if (fileSize < DataManager.getInstance().getInt("key_post_max_size", 8)) {
                ivCamera.setVisibility(View.GONE);
                ivLocation.setVisibility(View.GONE);
                ivPolls.setVisibility(View.GONE);
                ivAttachment.setVisibility(View.VISIBLE);

                attachFile();
            } else {
                // An oversized file is rejected: the attachment state is reset, the copied file is
                // deleted and an alert shows the limit.
                toggleAttachment(true);
                isAttached = false;
                attachmentType = 0;
                tvFileAttachment.setVisibility(View.GONE);

                if (!TextUtils.isEmpty(mCurrentFilePath)) {
                    File f = new File(mCurrentFilePath);
                    if (f.exists()) {
                        f.delete();
                    }
                    mCurrentPhotoPath = null;
                }
                showAlert("Files larger than " + DataManager.getInstance().getInt("key_post_max_size", 8) + "MB are not supported");
            }
        } else if (requestCode == 5) {
            // Schedule result. Both date and time must be present; otherwise the schedule is
            // cleared and iso goes back to "0".
            date = data.getStringExtra("date");
            time = data.getStringExtra("time");
            if (date != null && !date.isEmpty() && time != null && !time.isEmpty()) {
                dateTime = date + " " + time;
                ivEvent.setImageDrawable(ContextCompat.getDrawable(this, R.drawable.ic_groupchat_messages_events_sel));
                tvSchedule.setVisibility(View.VISIBLE);
                // The label uses formatDate for the day with its ordinal suffix and appends the
                // time string exactly as the picker returned it.
                tvSchedule.setText("* Scheduled: " + formatDate(date) + " " + time);
                tvSchedule.setTextSize(14f);

                isScheduleOn = "1";
                // A scheduled message also needs a chosen group and non-blank text before send is
                // enabled.
                if (tvMembers.getText().toString().equalsIgnoreCase("Select Groups") || TextUtils.isEmpty(etMessage.getText().toString().trim())) {
                    tvSend.setEnabled(false);
                    tvSend.setTextColor(getResources().getColor(R.color.gray));
                } else {
                    tvSend.setEnabled(true);
                    tvSend.setTextColor(getResources().getColor(R.color.blue));
                }
            } else {
                date = null;
                ivEvent.setImageDrawable(ContextCompat.getDrawable(this, R.drawable.ic_groupchat_messages_events));
                tvSchedule.setVisibility(View.GONE);
                tvSchedule.setText("");
                isScheduleOn = "0";
            }
        } else if (requestCode == 13 && resultCode == RESULT_OK) {
            // Group result. The loop joins the ids with commas in list order and flags whether any
            // chosen group has the role label "Member"; if one does, the schedule button is
            // hidden.
            selectedGroups = data.getParcelableArrayListExtra("selected_group");
            boolean isCustomGroup = false;
            if (selectedGroups != null && !selectedGroups.isEmpty()) {
                for (int selectedGroupIndex = 0; selectedGroupIndex < selectedGroups.size(); selectedGroupIndex++) {
                    if (selectedGroupIndex == 0) {
                        groupId = selectedGroups.get(selectedGroupIndex).getGroupId();
                    } else {
                        groupId = groupId + "," + selectedGroups.get(selectedGroupIndex).getGroupId();
                    }

                    if (selectedGroups.get(selectedGroupIndex).getRoleLabel().equalsIgnoreCase("Member")) {
                        isCustomGroup = true;
                    }
                }

                // Label examples: one group shows its name; two show "First and 1 other"; three
                // show "First and 2 others". The first group in the list always supplies the name.
                if (selectedGroups.size() == 1) {
                    GroupMember group = selectedGroups.get(0);
                    if (group != null) {
                        String name = group.getName();
                        tvMembers.setText(name);
                    }
                } else if (selectedGroups.size() > 1 && selectedGroups.size() <= 2) {
                    GroupMember group = selectedGroups.get(0);
                    if (group != null) {
                        String name = group.getName();
                        tvMembers.setText(name + " and " + (selectedGroups.size() - 1) + " other");
                    }
                } else if (selectedGroups.size() > 2) {
                    GroupMember group = selectedGroups.get(0);
                    if (group != null) {
                        String name = group.getName();
                        tvMembers.setText(name + " and " + (selectedGroups.size() - 1) + " others");
                    }
                }
            }

            if (isCustomGroup) {
                ivEvent.setVisibility(View.GONE);
            } else {
                ivEvent.setVisibility(View.VISIBLE);
            }

            // Send is enabled when an attachment exists and at least one group id is set, or
            // otherwise when the editor holds any text.
            if (isAttached && (groupId != null && !groupId.isEmpty())) {
                tvSend.setEnabled(true);
                tvSend.setTextColor(getResources().getColor(R.color.blue));
            } else {
                if (etMessage.getText().toString() != null && !etMessage.getText().toString().isEmpty()) {
                    tvSend.setEnabled(true);
                    tvSend.setTextColor(getResources().getColor(R.color.blue));
                } else {
                    tvSend.setEnabled(false);
                    tvSend.setTextColor(getResources().getColor(R.color.gray));
                }
            }
        }
    }

    /**
     * Builds the form for the create feed and posts it synchronously, so it must run off the main
     * thread, as NewMessageTask does. Only location (9) and question (10) add type-specific
     * fields; any other type is sent with mat "a".
     */
    private String submitRequest() {
        Map<String, String> params = new HashMap<>();
        params.put("gid", groupId);
        params.put("uid", Constants.GroupUID);
        params.put("iso", isScheduleOn);
        params.put("tz", TimeZone.getDefault().getID());
        params.put("ms", Constants.getEncodedValue(etMessage.getText().toString().trim(), true));
        params.put("idm", "0");
        params.put("loca", location);
        params.put("addr", address);
        // lat and lon default to "0" and are overwritten with the real coordinates only for a
        // location attachment.
        params.put("lat", "0");
        params.put("lon", "0");
        params.put("imp", isImportant ? "1" : "0");
        params.put("token", FeedSecurity.getToken());

        switch (attachmentType) {
            case 9:
                params.put("mat", "location");
                params.put("lat", String.valueOf(lat));
                params.put("lon", String.valueOf(lng));
                params.put("osl", "Onsite");
                params.put("mapt", mapType);
                break;
            case 10:
                // A comments-type question sends only the question as mat "q". Polls send mat
                // "mcq" with all four option fields, including empty ones.
                if (questions.getType().equalsIgnoreCase("Comments")) {
                    params.put("mat", "q");
                    params.put("q", questions.getQuestion());
                } else {
                    params.put("mat", "mcq");
                    params.put("q", questions.getQuestion());
                    params.put("op1", questions.getOption1());
                    params.put("op2", questions.getOption2());
                    params.put("op3", questions.getOption3());
                    params.put("op4", questions.getOption4());
                }

                if (questions.isCommentsOn()) {
                    params.put("ico", "1");
                } else {
                    params.put("ico", "0");
                }
                break;
            default:
                params.put("mat", "a");
                break;

        }

        // st is always sent; it is an empty string when no schedule is set.
        params.put("st", dateTime);

        return NetworkUtils.getNetworkResponse(Constants.buildFeedUrl(this, R.string.group_messages_create_feed), NetworkUtils.getEntity(params));
    }

    /**
     * Runs submitRequest in the background and shows the progress bar for the duration of the
     * request.
     */
    class NewMessageTask extends AsyncTask<Void, Void, String> {

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            progressBar.setVisibility(View.VISIBLE);
        }

        @Override
        protected String doInBackground(Void... voids) {
            return submitRequest();
        }

        @Override
        protected void onPostExecute(String s) {
            super.onPostExecute(s);
            progressBar.setVisibility(View.GONE);

            // The response JSON is parsed with Gson: rc 0 means success, and any other code shows
            // the server's rm text. A null parse result shows a generic failure toast.
            try {
                Gson gson = new Gson();
                CreateMessageResponse response = gson.fromJson(s, CreateMessageResponse.class);
                if (response != null) {
                    if (response.getRc() == 0) {
                        // The running count of sent messages is kept in DataManager under
                        // key_messages_sent.
                        int count = DataManager.getInstance().getInt("key_messages_sent", 0);
                        count += 1;
                        DataManager.getInstance().setInt("key_messages_sent", count);
                        Constants.IS_GROUP_LIST_LOAD = true;
                        // These static flags tell other screens to reload the group list and the
                        // messages.
                        Constants.isMessageUpdate = true;

                        // Raises the locally stored unread count by one for each chosen group.
                        for (GroupMember groupMember : selectedGroups) {
                            int unreadCount = groupMember.getUnreadCount() + 1;
                            GroupDB.setUnreadCount(groupMember.getGroupId(), unreadCount, false);
                        }
                        finish();
                    } else {
                        Toast.makeText(getApplicationContext(), response.getRm(), Toast.LENGTH_SHORT).show();
                    }
                } else {
                    Toast.makeText(getApplicationContext(), "Unable to send new message. Please try after some time.", Toast.LENGTH_SHORT).show();
                }
            } catch (Exception e) {
                e.printStackTrace();
                finish();
            }
        }
    }

    /**
     * Posts an edit to the update feed. It targets the original message's id and group and adds
     * file (6) and photo (8) markers, with uph for photos, to the same fields submitRequest sends.
     */
    class EdtMessageTask extends AsyncTask<Void, Void, String> {

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            progressBar.setVisibility(View.VISIBLE);
        }

        @Override
        protected String doInBackground(Void... voids) {
            Map<String, String> params = new HashMap<>();
            params.put("msid", messages.getMessageId());
            params.put("gid", messages.getGroupId());
            params.put("uid", Constants.GroupUID);
            params.put("iso", isScheduleOn);
            params.put("tz", TimeZone.getDefault().getID());
            params.put("ms", Constants.getEncodedValue(etMessage.getText().toString().trim(), true));
            params.put("idm", "0");
            params.put("loca", location);
            params.put("addr", address);
            params.put("lat", "0");
            params.put("lon", "0");
            params.put("imp", isImportant ? "1" : "0");
            params.put("token", FeedSecurity.getToken());
            switch (attachmentType) {
                case 6:
                    params.put("mat", "file");
                    break;
                case 8:
                    params.put("mat", "photo");
                    params.put("uph", uph);
                    break;
                case 9:
                    params.put("mat", "location");
                    params.put("lat", String.valueOf(lat));
                    params.put("lon", String.valueOf(lng));
                    params.put("osl", "Onsite");
                    params.put("mapt", mapType);
                    break;
                case 10:
                    if (questions.getType().equalsIgnoreCase("Comments")) {
                        params.put("mat", "q");
                        params.put("q", questions.getQuestion());
                    } else {
                        params.put("mat", "mcq");
                        params.put("q", questions.getQuestion());
                        params.put("op1", questions.getOption1());
                        params.put("op2", questions.getOption2());
                        params.put("op3", questions.getOption3());
                        params.put("op4", questions.getOption4());
                    }

                    if (questions.isCommentsOn()) {
                        params.put("ico", "1");
                    } else {
                        params.put("ico", "0");
                    }
                    break;
                default:
                    params.put("mat", "a");
                    break;

            }
            params.put("st", dateTime);

            return NetworkUtils.getNetworkResponse(Constants.buildFeedUrl(NewMessageActivity.this, R.string.group_messages_update_feed), NetworkUtils.getEntity(params));
        }

        @Override
        protected void onPostExecute(String s) {
            super.onPostExecute(s);
            progressBar.setVisibility(View.GONE);
            try {
                Gson gson = new Gson();
                CreateMessageResponse response = gson.fromJson(s, CreateMessageResponse.class);
                if (response != null) {
                    if (response.getRc() == 0) {
                        Constants.IS_GROUP_LIST_LOAD = true;
                        Constants.isMessageUpdate = true;
                        Intent intent = new Intent();
                        // RESULT_OK lets the calling screen know the message changed.
                        setResult(RESULT_OK, intent);
                        finish();
                    } else {
                        Toast.makeText(getApplicationContext(), response.getRm(), Toast.LENGTH_SHORT).show();
                    }
                } else {
                    Toast.makeText(getApplicationContext(), "Unable to send new message. Please try after some time.", Toast.LENGTH_SHORT).show();
                }
            } catch (Exception e) {
                e.printStackTrace();
                Toast.makeText(getApplicationContext(), "Unable to send new message. Please try after some time.", Toast.LENGTH_SHORT).show();
            }
        }
    }

    /**
     * Offers camera, gallery or cancel. The choice is matched by item text, so renaming an item
     * also requires changing its comparison. The gallery answers under request code 200.
     */
    public void selectImage() {
        try {
            final CharSequence[] items = {"Take Photo", "Choose from Library", "Cancel"};

            AlertDialog.Builder builder = new AlertDialog.Builder(this);
            builder.setTitle("Attach Photo!");
            builder.setItems(items, new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int item) {
                    if (items[item].equals("Take Photo")) {
                        initCamera();
                    } else if (items[item].equals("Choose from Library")) {
                        Intent intent = new Intent(NewMessageActivity.this, MultipleImagePickerActivity.class);
                        intent.putExtra(Constants.KEY_UPLOAD, false);
                        intent.putExtra("key_group_members", selectedGroup);
                        startActivityForResult(intent,
                                200);
                    } else if (items[item].equals("Cancel")) {
                        dialog.dismiss();
                    }
                }
            });
            builder.show();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }


    /**
     * Creates the target image file and records its path before launching the camera, so the
     * request-code-2 result can find the photo. If no camera app resolves or the file cannot be
     * created, nothing is launched.
     */
    private void initCamera() {
        Intent takePictureIntent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
        if (takePictureIntent.resolveActivity(getPackageManager()) != null) {
            File photoFile = null;
            try {
                photoFile = Constants.createImageFile(this);
                if (photoFile != null) {
                    mCurrentPhotoPath = photoFile.getAbsolutePath();
                }
            } catch (IOException e) {
                Log.e("selectImage", e.getMessage());
            }
            if (photoFile != null) {
                takePictureIntent.putExtra(MediaStore.EXTRA_OUTPUT,
                        FileUtils.getFileUri(this, photoFile));
                startActivityForResult(takePictureIntent, 2);
            }
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        switch (requestCode) {
            case 1006: {
                if (grantResults.length > 0
                        && grantResults[0] == PackageManager.PERMISSION_GRANTED && ActivityCompat.checkSelfPermission(this, Manifest.permission.CAMERA) == PackageManager.PERMISSION_GRANTED) {
                    initCamera();
                }
                return;
            }
        }
    }

    /**
     * Confirms removal of the current attachment. Delete restores all four attachment buttons,
     * hides the layout that matches attachmentType, and resets that type to 0; cancel only
     * dismisses the dialog.
     */
    private void popUp() {
        try {
            final CharSequence[] items = {"Delete", "Cancel"};

            AlertDialog.Builder builder = new AlertDialog.Builder(this);
            builder.setTitle("Attachment");
            builder.setItems(items, new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int item) {
                    if (items[item].equals("Delete")) {
                        // Send is disabled only when the editor is empty, since text alone is
                        // still a valid message.
                        if (etMessage.getText().toString().isEmpty()) {
                            tvSend.setEnabled(false);
                            tvSend.setTextColor(getResources().getColor(R.color.group_textview_gray));
                        }
                        isAttached = false;
                        ivCamera.setVisibility(View.VISIBLE);
                        ivLocation.setVisibility(View.VISIBLE);
                        ivPolls.setVisibility(View.VISIBLE);
                        ivAttachment.setVisibility(View.VISIBLE);

                        // Removing photos also clears isPhoto and isCamera, so onClick stops
                        // routing send through the photo uploader.
                        if (attachmentType == 8) {
                            layoutPhotoAttachment.setVisibility(View.GONE);
                            isPhoto = false;
                            isCamera = false;
                        } else if (attachmentType == 9) {
                            layoutLocationAttachment.setVisibility(View.GONE);
                        } else if (attachmentType == 10) {
                            if (viewPolls != null) {
                                viewPolls.setVisibility(View.GONE);
                            }
                        } else if (attachmentType == 5) {
                            dateTime = "";
                            tvSchedule.setText("");
                            tvSchedule.setVisibility(View.GONE);
                        } else if (attachmentType == 6) {
                            // Removing a file clears mCurrentFilePath, which is what the edit path
                            // checks to decide whether to upload.
                            mCurrentFilePath = null;
                            layoutFileAttachment.setBackgroundDrawable(null);
                            ivDeleteFile.setVisibility(View.GONE);
                            tvFileAttachment.setText("");
                            tvFileAttachment.setCompoundDrawables(null, null, null, null);
                            tvFileAttachment.setBackgroundDrawable(null);
                            tvFileAttachment.setVisibility(View.GONE);
                            layoutFileAttachmentBase.setVisibility(View.GONE);
                            layoutFileAttachment.setVisibility(View.GONE);
                        }
                        attachmentType = 0;
                        dialog.dismiss();
                    } else if (items[item].equals("Cancel")) {
                        dialog.dismiss();
                    }
                }
            });
            builder.show();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Formats a date with an ordinal day for the schedule label. Days ending in 1, 2 or 3 get
     * "st", "nd" and "rd", except 11, 12 and 13, which get "th"; for example, day 22 becomes
     * "22nd" and day 12 becomes "12th". If parsing fails, today's date is used.
     */
    private String formatDate(String d) {
        String strDate = "";
        SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd");
        Date date = new Date();
        try {
            // SimpleDateFormat.parse(String) needs only a matching prefix, so full "yyyy-MM-dd
            // HH:mm:ss" strings from initView parse too, and their time part is ignored.
            date = sdf.parse(d);
        } catch (ParseException e) {
            e.printStackTrace();
        }
        sdf = new SimpleDateFormat("d");
        strDate = sdf.format(date);

        if (strDate.endsWith("1") && !strDate.endsWith("11"))
            sdf = new SimpleDateFormat("EE, MMM, d'st' yyyy");
        else if (strDate.endsWith("2") && !strDate.endsWith("12"))
            sdf = new SimpleDateFormat("EE, MMM, d'nd' yyyy");
        else if (strDate.endsWith("3") && !strDate.endsWith("13"))
            sdf = new SimpleDateFormat("EE, MMM, d'rd' yyyy");
        else
            sdf = new SimpleDateFormat("EE, MMM, d'th' yyyy");

        return sdf.format(date);
    }

    /**
     * Reduces a server "yyyy-MM-dd HH:mm:ss" value to its date part. If parsing fails, the current
     * date is returned instead.
     */
    private String formatUpdateDate(String d) {
        SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");

        Date date = new Date();
        try {
            date = sdf.parse(d);
        } catch (ParseException e) {
            e.printStackTrace();
        }

        sdf = new SimpleDateFormat("yyyy-MM-dd");
        return sdf.format(date);
    }

    /**
     * Extracts a 12-hour time with an AM/PM marker; for example, a time part of 14:05:00 becomes
     * "02:05 PM". If parsing fails, the current time is used.
     */
    private String formatUpdateTime(String d) {
        SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");

        Date date = new Date();
        try {
            date = sdf.parse(d);
        } catch (ParseException e) {
            e.printStackTrace();
        }
        sdf = new SimpleDateFormat("hh:mm aa");
        return sdf.format(date);
    }

    /**
     * Binds the views and listeners. It then either prefills everything from the edited message or
     * prepares a new message with group selection; this depends on isMessageEdit and on messages
     * or mGroups being set first.
     */
    public void initView() {

        layoutGroupName = (LinearLayout) findViewById(R.id.layout_group_name);
        tvMembers = (TextView) findViewById(R.id.tv_members);

        etMessage = (EditText) findViewById(R.id.et_message);
        layoutFileAttachmentBase = (LinearLayout) findViewById(R.id.layout_file_attachment_base);
        layoutFileAttachment = (LinearLayout) findViewById(R.id.layout_file_attachment);
        layoutQuestionAttachment = (LinearLayout) findViewById(R.id.layout_question_attachment);
        layoutLocationAttachment = (LinearLayout) findViewById(R.id.layout_location_attachment);
        layoutPhotoAttachment = (LinearLayout) findViewById(R.id.layout_photo_attachment);
        ivCamera = (ImageView) findViewById(R.id.iv_camera);
        ivLocation = (ImageView) findViewById(R.id.iv_location);
        ivPolls = (ImageView) findViewById(R.id.iv_polls);
        ivAttachment = (ImageView) findViewById(R.id.iv_attachment);
        ivEvent = (ImageView) findViewById(R.id.iv_events);
        tvSchedule = (TextView) findViewById(R.id.tv_schedule);
        layoutLocation = (LinearLayout) findViewById(R.id.layout_location);
        layoutAddress = (LinearLayout) findViewById(R.id.layout_address);
        ivDeleteFile = (ImageView) findViewById(R.id.iv_delete_file);
        tvFileAttachment = (TextView) findViewById(R.id.tv_file_attachment);
        tvLocation = (TextView) findViewById(R.id.tv_location);
        tvAddress = (TextView) findViewById(R.id.tv_address);
        tvChars = (TextView) findViewById(R.id.tv_chars);
        tvSend = (TextView) findViewById(R.id.tv_send);
        attachmentLayout = (LinearLayout) findViewById(R.id.layout_attachment);
        layoutAdminBottomBar = (RelativeLayout) findViewById(R.id.layout_bottom);
        layoutMemberBottomBar = (LinearLayout) findViewById(R.id.layout_member_bottom_bar);
        etMemberReply = (EditText) findViewById(R.id.et_member_reply);
        tvMemberReply = (TextView) findViewById(R.id.tv_member_reply);
        ivImportant = (ImageView) findViewById(R.id.iv_important);
        tvSend.setOnClickListener(this);
        ivCamera.setOnClickListener(this);
        ivLocation.setOnClickListener(this);
        ivPolls.setOnClickListener(this);
        ivAttachment.setOnClickListener(this);
        ivEvent.setOnClickListener(this);
        ivImportant.setOnClickListener(this);
        etMessage.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {

                // In edit mode any non-empty text enables send, because the target group is fixed.
                if (isMessageEdit) {
                    if (s.length() > 0) {
                        tvSend.setTextColor(getResources().getColor(R.color.blue));
                        tvSend.setEnabled(true);
                    } else {
                        tvSend.setTextColor(getResources().getColor(R.color.group_textview_gray));
                        tvSend.setEnabled(false);
                    }
                } else {
                    // In new mode the state changes only after a group is chosen; while the
                    // placeholder shows, the send state is left as it was.
                    String memberText = tvMembers.getText().toString();
                    if (!memberText.equalsIgnoreCase("Select groups")) {
                        if (s.length() > 0 && memberText != null && !memberText.isEmpty()) {
                            tvSend.setTextColor(getResources().getColor(R.color.blue));
                            tvSend.setEnabled(true);
                        } else {
                            tvSend.setTextColor(getResources().getColor(R.color.group_textview_gray));
                            tvSend.setEnabled(false);
                        }
                    }
                }
                // Remaining-character counter: with 800 allowed, typing 720 characters shows 80,
                // while 600 characters keeps the counter invisible.
                int counts = maxLength - s.length();
                if (counts <= 99) {
                    tvChars.setVisibility(View.VISIBLE);
                    tvChars.setText(String.valueOf(counts));
                } else {
                    tvChars.setVisibility(View.INVISIBLE);
                }

                // This check runs last, so whitespace-only or empty text always ends with send
                // disabled, whatever the branches above decided.
                if (TextUtils.isEmpty(s.toString().trim())) {
                    tvSend.setTextColor(getResources().getColor(R.color.group_textview_gray));
                    tvSend.setEnabled(false);
                }
            }
        });

        // The member reply box shows a photo icon while empty and the word "Send" once there is
        // text.
        etMemberReply.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {

            }

            @Override
            public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {
                if (charSequence.length() == 0) {
                    tvMemberReply.setCompoundDrawablesWithIntrinsicBounds(R.drawable.ic_groupchat_messages_photo, 0, 0, 0);
                    tvMemberReply.setText("");
                } else {
                    tvMemberReply.setCompoundDrawablesWithIntrinsicBounds(0, 0, 0, 0);
                    tvMemberReply.setText("Send");
                }
            }

            @Override
            public void afterTextChanged(Editable editable) {

            }
        });

        tvMemberReply.setOnClickListener(this);

        // Edit mode hides group selection, loads the existing text and relabels the send button
        // "Update".
        if (isMessageEdit) {
            layoutGroupName.setVisibility(View.GONE);
            etMessage.setText(messages.getMessage());
            tvSend.setText("Update");
            if (!TextUtils.isEmpty(etMessage.getText())) {
                tvSend.setEnabled(true);
                tvSend.setTextColor(getResources().getColor(R.color.blue));
            } else {
                tvSend.setEnabled(false);
                tvSend.setTextColor(getResources().getColor(R.color.group_textview_gray));
            }

            // Restores the original attachment according to its type label, so that sending
            // without changes keeps it.
            if (messages.getAttachmentTypeLabel() != null) {
                if (messages.getAttachmentTypeLabel().equalsIgnoreCase("photo")) {
                    layoutPhotoAttachment.removeAllViews();
                    isPhoto = true;
                    isCamera = false;
                    pts = messages.getPhotoList();
                    if (pts != null && !pts.isEmpty()) {
                        imageCount = pts.size();
                        layoutPhotoAttachment.setVisibility(View.VISIBLE);
                        layoutPhotoAttachment.addView(getUpdateImageGrid());
                        layoutPhotoAttachment.invalidate();
                        ivCamera.setVisibility(View.VISIBLE);
                        ivLocation.setVisibility(View.GONE);
                        ivPolls.setVisibility(View.GONE);
                        ivAttachment.setVisibility(View.GONE);
                        isAttached = true;
                        attachmentType = 8;
                        if (tvMembers.getText().toString().equalsIgnoreCase("Select Groups")) {
                            tvSend.setEnabled(false);
                            tvSend.setTextColor(getResources().getColor(R.color.gray));
                        } else {
                            tvSend.setEnabled(true);
                            tvSend.setTextColor(getResources().getColor(R.color.blue));
                        }
                    }
                } else if (messages.getAttachmentTypeLabel().equalsIgnoreCase("mcq")) {

                    String type = "";
                    // The question type is inferred: if both the first and second options are
                    // non-empty it is a poll, otherwise a comments question.
                    if (!TextUtils.isEmpty(messages.getOption1()) && !TextUtils.isEmpty(messages.getOption2())) {
                        type = "Multiple Choice";
                    } else {
                        type = "Comments";
                    }
                    questions = new Questions(type, messages.getQuestion(), messages.getOption1(), messages.getOption2(), messages.getOption3(), messages.getOption4(), false);
                    if (questions != null) {
                        updateQuestionAttachment();
                        ivCamera.setVisibility(View.GONE);
                        ivLocation.setVisibility(View.GONE);
                        ivPolls.setVisibility(View.VISIBLE);
                        ivAttachment.setVisibility(View.GONE);
                        attachmentType = 10;
                        isAttached = true;
                    }
                } else if (messages.getAttachmentTypeLabel().equalsIgnoreCase("location")) {
                    // Latitude and longitude arrive as strings and are parsed only when non-empty.
                    // Unparsed values keep their previous value of 0.0, which blocks attaching.
                    location = messages.getLocation();
                    address = messages.getAddress();
                    if (!TextUtils.isEmpty(messages.getLatitude())) {
                        lat = Double.parseDouble(messages.getLatitude());
                    }
                    if (!TextUtils.isEmpty(messages.getLongitude())) {
                        lng = Double.parseDouble(messages.getLongitude());
                    }
                    mapType = messages.getMapType();
                    if (mapType == null || mapType.isEmpty()) {
                        mapType = "roadmap";
                    }

                    if (lat != 0.0 && lng != 0.0) {
                        attachLocation();
                        attachmentType = 9;
                        isAttached = true;
                        ivCamera.setVisibility(View.GONE);
                        ivLocation.setVisibility(View.VISIBLE);
                        ivPolls.setVisibility(View.GONE);
                        ivAttachment.setVisibility(View.GONE);
                    }
                } else if (messages.getAttachmentTypeLabel().equalsIgnoreCase("attachment")) {
                    attachmentType = 6;
                    isAttached = true;
                    ivCamera.setVisibility(View.GONE);
                    ivLocation.setVisibility(View.GONE);
                    ivPolls.setVisibility(View.GONE);
                    ivAttachment.setVisibility(View.VISIBLE);
                    // The stored attachment string is split on five underscores and its last piece
                    // is taken as the file name, then URL-decoded. For example,
                    // "abc_____report%20v2.pdf" gives "report v2.pdf".
                    String[] array = messages.getAttachment().split("_____");
                    if (array != null && array.length > 0) {
                        fileName = array[array.length - 1];
                        if (!TextUtils.isEmpty(fileName)) {
                            try {
                                fileName = URLDecoder.decode(fileName, "UTF-8");
                            } catch (Exception ex) {
                                ex.printStackTrace();
                            }
                            String type = FileUtils.getFileExtension(fileName);
                            StringBuilder builder = new StringBuilder();
                            // Names longer than 30 characters are shortened the same way as in
                            // attachFile, to 18 + "..." + 7 characters.
                            if (fileName.length() > 30) {
                                builder.append(fileName.substring(0, 18));
                                builder.append("...");
                                builder.append(fileName.substring(fileName.length() - 7));
                            } else {
                                builder.append(fileName);
                            }
                            tvFileAttachment.setText(builder.toString());
                            tvFileAttachment.setCompoundDrawablesWithIntrinsicBounds(ImageUtils.getFileAttachmentDrawable(attachmentLayout.getContext(), type), null, null, null);
                        }
                    } else {
                        tvFileAttachment.setText(messages.getAttachment());
                        tvFileAttachment.setCompoundDrawablesWithIntrinsicBounds(ImageUtils.getFileAttachmentDrawable(attachmentLayout.getContext(), FileUtils.getFileExtension("")), null, null, null);
                    }

                    attachFile();
                }
            }

            // Restores the schedule when the message has iso "1" and a schedule time. date and
            // time are rebuilt from it so the schedule picker opens prefilled.
            if (!TextUtils.isEmpty(messages.getIsScheduleOn()) && messages.getIsScheduleOn().equalsIgnoreCase("1") && !TextUtils.isEmpty(messages.getScheduleTime())) {
                dateTime = messages.getScheduleTime();
                date = formatUpdateDate(dateTime);
                time = formatUpdateTime(dateTime);
                ivEvent.setImageDrawable(ContextCompat.getDrawable(this, R.drawable.ic_groupchat_messages_events_sel));
                tvSchedule.setVisibility(View.VISIBLE);
                tvSchedule.setText("* Scheduled: " + formatDate(dateTime) + " " + time);
                tvSchedule.setTextSize(14f);

                isScheduleOn = "1";
                tvSend.setEnabled(true);
                tvSend.setTextColor(getResources().getColor(R.color.blue));
            }
        } else {
            layoutGroupName.setVisibility(View.VISIBLE);
            layoutGroupName.setOnClickListener(this);
            String memberText = tvMembers.getText().toString();
            if (etMessage.getText().length() > 0 && memberText != null && !memberText.isEmpty()) {
                tvSend.setEnabled(true);
                tvSend.setTextColor(getResources().getColor(R.color.blue));
            } else {
                tvSend.setEnabled(false);
                tvSend.setTextColor(getResources().getColor(R.color.group_textview_gray));
            }
            // Placeholder meaning "no group chosen". Other code compares it ignoring case, so
            // "Select groups" and "Select Groups" count the same.
            tvMembers.setText("Select groups");

            // When the caller passes exactly one group, it is preselected and its id becomes
            // groupId, so the group picker can be skipped.
            if (mGroups != null && mGroups.size() == 1) {
                groupId = mGroups.get(0).getGroupId();
                String name = mGroups.get(0).getName();
                tvMembers.setText(name);
            }
        }

        ((InputMethodManager) getSystemService(Activity.INPUT_METHOD_SERVICE)).hideSoftInputFromWindow(etMemberReply.getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
    }

    /**
     * Builds the thumbnail grid for newly picked images. One or two images use the two-image
     * layout, with the second slot hidden for one, three and four have their own layouts, and five
     * or more use the five-image layout. It returns null when there are no paths.
     */
    private View getImageGrid() {
        if (imagesPath != null && imagesPath.size() != 0) {
            LayoutInflater inflater = getLayoutInflater();
            inflater = LayoutInflater.from(this);
            View imgView = inflater.inflate(R.layout.stagged_grid_image_layout, null);
            View linear = null;

            switch (imagesPath.size()) {
                case 1:
                    linear = imgView.findViewById(R.id.layout_two_images);
                    linear.findViewById(R.id.image_2).setVisibility(View.GONE);
                    break;
                case 2:
                    linear = imgView.findViewById(R.id.layout_two_images);
                    break;
                case 3:
                    linear = imgView.findViewById(R.id.layout_three_images);
                    break;
                case 4:
                    linear = imgView.findViewById(R.id.layout_four_images);
                    break;
                default:
                    linear = imgView.findViewById(R.id.layout_five_images);
                    break;
            }

            linear.setVisibility(View.VISIBLE);

            for (int i = 0; i < imagesPath.size(); i++) {
                Uri uri = Uri.parse(imagesPath.get(i));
                // Image views are looked up by the resource name "image_" + position, so the first
                // path fills image_1, the second image_2, and so on.
                ImageView imageView = (ImageView) linear.findViewById(getResources().getIdentifier("image_" + (i + 1), "id", getPackageName()));
                Glide.with(this).load(uri)
                        .placeholder(R.drawable.default_image_landscape)
                        .fitCenter()
                        .into(imageView);
            }

            return imgView;
        }

        return null;
    }

    /**
     * Same grid as getImageGrid, but filled from the edited message's photos, with each photo's
     * image string used as the Glide source.
     */
    private View getUpdateImageGrid() {
        if (pts != null && pts.size() != 0) {
            LayoutInflater inflater = getLayoutInflater();
            inflater = LayoutInflater.from(this);
            View imgView = inflater.inflate(R.layout.stagged_grid_image_layout, null);
            View linear = null;

            switch (pts.size()) {
                case 1:
                    linear = imgView.findViewById(R.id.layout_two_images);
                    linear.findViewById(R.id.image_2).setVisibility(View.GONE);
                    break;
                case 2:
                    linear = imgView.findViewById(R.id.layout_two_images);
                    break;
                case 3:
                    linear = imgView.findViewById(R.id.layout_three_images);
                    break;
                case 4:
                    linear = imgView.findViewById(R.id.layout_four_images);
                    break;
                default:
                    linear = imgView.findViewById(R.id.layout_five_images);
                    break;
            }

            linear.setVisibility(View.VISIBLE);

            for (int i = 0; i < pts.size(); i++) {
                String pid = pts.get(i).getPhotoId();
                Uri uri = Uri.parse(pts.get(i).getImage());
                ImageView imageView = (ImageView) linear.findViewById(getResources().getIdentifier("image_" + (i + 1), "id", getPackageName()));
                Glide.with(this).load(uri)
                        .placeholder(R.drawable.default_image_landscape)
                        .fitCenter()
                        .into(imageView);
            }

            return imgView;
        }

        return null;
    }

    /**
     * Writes the bitmap as a PNG at quality 100 to the external storage root. Its path goes into
     * images, for upload, and into tempImages, so cleanup can delete it.
     */
    private void saveToStorage(Bitmap bitmapImage, String imageName) {
        imageName = imageName + ".png";
        File directory = Environment.getExternalStorageDirectory();
        File mypath = new File(directory, imageName);

        FileOutputStream fos = null;
        try {
            fos = new FileOutputStream(mypath);
            bitmapImage.compress(Bitmap.CompressFormat.PNG, 100, fos);
            images.add(mypath.getAbsolutePath());
            tempImages.add(mypath.getAbsolutePath());
            fos.flush();
            // The stream is flushed and closed only on success; the catch block only prints the
            // stack trace.
            fos.close();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Creates a photo message through a multipart upload to the create feed. A camera photo is
     * sent as the single file at mCurrentPhotoPath; gallery images are sent as a list, with
     * phcount replaced by the real count, for example "3" for three images. The final "0" argument
     * is the message id for a new message.
     */
    private void createNewMessage() {
        Map<String, String> params = new HashMap<>();
        params.put("i", getResources().getString(R.string.instanceName));
        params.put("uid", Constants.GroupUID);
        params.put("gid", groupId);
        params.put("iso", isScheduleOn);
        params.put("tz", TimeZone.getDefault().getID());
        params.put("ms", Constants.getEncodedValue(etMessage.getText().toString().trim()));
        params.put("idm", "0");
        params.put("loca", location);
        params.put("addr", address);
        params.put("imp", isImportant ? "1" : "0");
        params.put("token", FeedSecurity.getToken());
        if (attachmentType == 8) {
            params.put("mat", "photo");
            params.put("Photo", "image");
            params.put("phcount", "image");
        }

        params.put("st", dateTime);
        params.put("msid", "0");
        params.put("islph", "0");

        String url = Constants.buildFeedUrl(this, R.string.group_messages_create_feed);
        if (isPhoto) {
            if (isCamera) {
                params.put("phcount", "1");
                new PhotoUploader(this, this, 4, url, params, mCurrentPhotoPath, mimeType, "0").execute();
            } else {
                params.put("phcount", String.valueOf(images.size()));
                new PhotoUploader(this, this, 3, url, params, images, true, "0").execute();
            }
        } else {
            // The progress bar is shown here only for the non-photo upload path.
            progressBar.setVisibility(View.VISIBLE);
            new PhotoUploader(this, this, 6, url, params, "0").execute();
        }
    }

    /**
     * Creates a file message by uploading the local copy from writeFile, together with its MIME
     * type, to the create feed.
     */
    private void createAttachmentMessage() {
        Map<String, String> params = new HashMap<>();
        params.put("i", getResources().getString(R.string.instanceName));
        params.put("uid", Constants.GroupUID);
        params.put("gid", groupId);
        params.put("iso", isScheduleOn);
        params.put("tz", TimeZone.getDefault().getID());
        params.put("ms", Constants.getEncodedValue(etMessage.getText().toString()));
        params.put("idm", "0");
        params.put("loca", location);
        params.put("addr", address);
        params.put("imp", isImportant ? "1" : "0");
        params.put("mat", "file");
        params.put("att", "image");

        params.put("phcount", "image");

        params.put("st", dateTime);
        params.put("msid", "0");
        params.put("islph", "0");
        params.put("token", FeedSecurity.getToken());

        String url = Constants.buildFeedUrl(this, R.string.group_messages_create_feed);
        new PhotoUploader(this, this, 5, url, params, mCurrentFilePath, mimeType, "0").execute();
    }


    /**
     * Re-uploads new photos for an edited message to the update feed and passes the original
     * message id to PhotoUploader.
     */
    private void updateNewMessage() {
        Map<String, String> params = new HashMap<>();
        params.put("i", getResources().getString(R.string.instanceName));
        params.put("uid", Constants.GroupUID);
        params.put("msid", messages.getMessageId());
        params.put("gid", messages.getGroupId());
        params.put("iso", isScheduleOn);
        params.put("tz", TimeZone.getDefault().getID());
        params.put("ms", Constants.getEncodedValue(etMessage.getText().toString().trim()));
        params.put("idm", "0");
        params.put("loca", location);
        params.put("addr", address);
        params.put("imp", isImportant ? "1" : "0");
        params.put("token", FeedSecurity.getToken());
        params.put("uph", uph);
        if (attachmentType == 8) {
            params.put("mat", "photo");
            params.put("Photo", "image");
            params.put("phcount", "image");
        }

        params.put("st", dateTime);
        params.put("msid", "0");

        String url = Constants.buildFeedUrl(this, R.string.group_messages_update_feed);
        if (isPhoto) {
            if (isCamera) {
                params.put("phcount", "1");
                new PhotoUploader(this, this, 4, url, params, mCurrentPhotoPath, mimeType, messages.getMessageId()).execute();
            } else {
                params.put("phcount", String.valueOf(images.size()));
                new PhotoUploader(this, this, 3, url, params, images, true, messages.getMessageId()).execute();
            }
        } else {
            progressBar.setVisibility(View.VISIBLE);
            new PhotoUploader(this, this, 6, url, params, messages.getMessageId()).execute();
        }
    }

    /**
     * Re-uploads a replaced file for an edited message, using the update feed and the original
     * message id.
     */
    private void updateAttachmentMessage() {
        Map<String, String> params = new HashMap<>();
        params.put("i", getResources().getString(R.string.instanceName));
        params.put("uid", Constants.GroupUID);
        params.put("msid", messages.getMessageId());
        params.put("gid", messages.getGroupId());
        params.put("iso", isScheduleOn);
        params.put("tz", TimeZone.getDefault().getID());
        params.put("ms", Constants.getEncodedValue(etMessage.getText().toString()));
        params.put("idm", "0");
        params.put("loca", location);
        params.put("addr", address);
        params.put("imp", isImportant ? "1" : "0");
        params.put("mat", "file");
        params.put("att", "image");

        params.put("phcount", "image");

        params.put("st", dateTime);
        params.put("msid", "0");
        params.put("islph", "0");
        params.put("token", FeedSecurity.getToken());

        String url = Constants.buildFeedUrl(this, R.string.group_messages_update_feed);

        new PhotoUploader(this, this, 5, url, params, mCurrentFilePath, mimeType, messages.getMessageId()).execute();
    }

    @Override
    public void onPhotoUpload(String state) {
        progressBar.setVisibility(View.GONE);
        isPhoto = false;
        isCamera = false;
        try {
            Gson gson = new Gson();
            CreateMessageResponse response = gson.fromJson(state, CreateMessageResponse.class);
            if (response != null) {
                if (response.getRc() == 0) {
                    Constants.isMessageUpdate = true;
                    Constants.IS_GROUP_LIST_LOAD = true;
                    Constants.isMessageUpdate = true;
                    Constants.IS_GROUP_LIST_LOAD = true;
                    toggleAttachment(true);
                    if (isCamera) {
                        File f = new File(mCurrentPhotoPath);
                        if (f.exists()) {
                            f.delete();
                        }
                        mCurrentPhotoPath = null;
                    } else {
                        // The local copy of an uploaded file is deleted after a successful send.
                        if (!TextUtils.isEmpty(mCurrentFilePath)) {
                            File f = new File(mCurrentFilePath);
                            if (f.exists()) {
                                f.delete();
                            }
                            mCurrentPhotoPath = null;
                        }
                    }
                    // New messages increment the sent counter and toast "sent"; edits set
                    // RESULT_OK for the caller and toast "updated".
                    if (!isMessageEdit) {
                        int count = DataManager.getInstance().getInt("key_messages_sent", 0);
                        count += 1;
                        DataManager.getInstance().setInt("key_messages_sent", count);
                        if (selectedGroup != null) {
                            for (GroupMember groupMember : selectedGroups) {
                                int unreadCount = groupMember.getUnreadCount() + 1;
                                GroupDB.setUnreadCount(groupMember.getGroupId(), unreadCount, false);
                            }
                        }
                        Toast.makeText(this, "Message sent successfully.", Toast.LENGTH_SHORT).show();
                    } else {
                        Toast.makeText(this, "Message updated successfully.", Toast.LENGTH_SHORT).show();
                        setResult(RESULT_OK, new Intent());
                    }
                    // doCleanUp runs after finish(), and finish() does not stop the rest of this
                    // method, so the fields are still reset and temp files are still deleted.
                    finish();
                    doCleanUp();
                } else {
                    Toast.makeText(this, response.getRm(), Toast.LENGTH_SHORT).show();
                }
            } else {
                Toast.makeText(this, "Unable to send new message. Please try after some time.", Toast.LENGTH_SHORT).show();
            }
        } catch (Exception e) {
            e.printStackTrace();
            Toast.makeText(this, "Unable to send new message. Please try after some time.", Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * Shows only the layout that matches attachmentType when isVisible is true. Passing false
     * hides all four attachment layouts.
     */
    private void toggleAttachment(boolean isVisible) {
        layoutPhotoAttachment.setVisibility(attachmentType == 8 && isVisible ? View.VISIBLE : View.GONE);
        layoutQuestionAttachment.setVisibility(attachmentType == 10 && isVisible ? View.VISIBLE : View.GONE);
        layoutLocationAttachment.setVisibility(attachmentType == 9 && isVisible ? View.VISIBLE : View.GONE);
        layoutFileAttachmentBase.setVisibility(attachmentType == 6 && isVisible ? View.VISIBLE : View.GONE);
    }

    /**
     * Returns every field and control to the empty new-message state and deletes the files listed
     * in tempImages.
     */
    private void doCleanUp() {
        if (etMessage != null) {
            etMessage.setText("");
        }
        location = "";
        address = "";
        lat = 0.0;
        lng = 0.0;
        questions = null;
        attachmentType = 0;
        isAttached = false;
        imgProfile64String = null;
        mCurrentPhotoPath = null;
        date = "";
        time = "";
        dateTime = "";
        isScheduleOn = "0";
        tvMembers.setText("Select Groups");
        selectedGroups = null;
        if (layoutPhotoAttachment != null) {
            layoutPhotoAttachment.setVisibility(View.GONE);
        }

        if (layoutQuestionAttachment != null) {
            layoutQuestionAttachment.setVisibility(View.GONE);
        }

        if (layoutLocationAttachment != null) {
            layoutLocationAttachment.setVisibility(View.GONE);
        }

        if (ivCamera != null) {
            ivCamera.setVisibility(View.VISIBLE);
        }
        if (ivLocation != null) {
            ivLocation.setVisibility(View.VISIBLE);
        }
        if (ivPolls != null) {
            ivPolls.setVisibility(View.VISIBLE);
        }
        if (ivEvent != null) {
            ivEvent.setVisibility(View.VISIBLE);
            ivEvent.setImageDrawable(ContextCompat.getDrawable(this, R.drawable.ic_groupchat_messages_events));
        }

        if (isImportant) {
            ivImportant.setImageResource(R.drawable.ic_important_inactive);
            etMessage.setBackgroundColor(ContextCompat.getColor(this, R.color.white));
            isImportant = false;
        }

        isPhoto = false;
        isCamera = false;

        if (tvFileAttachment != null) {
            tvFileAttachment.setVisibility(View.GONE);
        }

        // delete() returns false for missing files, so running this again from onDestroy does no
        // harm; each result is logged.
        if (tempImages != null && !tempImages.isEmpty()) {
            for (String s : tempImages) {
                File f = new File(s);
                boolean fBol = f.delete();
                Log.e("msgdebug", "Temp File deletion status: " + fBol);
            }
        }
    }

    @Override
    protected void onDestroy() {
        // Deletes the temporary images when the activity is destroyed, even if the message was
        // never sent.
        super.onDestroy();
        if (tempImages != null && !tempImages.isEmpty()) {
            for (String s : tempImages) {
                File f = new File(s);
                boolean fBol = f.delete();
                Log.e("msgdebug", "On Destroy Temp File deletion status: " + fBol);
            }
        }
    }

    @Override
    public void onMapReady(GoogleMap googleMap) {
        this.googleMap = googleMap;
        if (this.googleMap == null) {
            Toast.makeText(this, "Sorry! unable to create maps", Toast.LENGTH_SHORT).show();
        } else {
            this.googleMap.getUiSettings().setZoomControlsEnabled(false);
            this.googleMap.getUiSettings().setMyLocationButtonEnabled(false);

            if (mapType.equalsIgnoreCase("hybrid")) {
                this.googleMap.setMapType(GoogleMap.MAP_TYPE_SATELLITE);
            } else {
                this.googleMap.setMapType(GoogleMap.MAP_TYPE_NORMAL);
            }

            if (lat != 0.0 && lng != 0.0) {
                LatLng latlng = new LatLng(lat, lng);
                MarkerOptions markerOptions = new MarkerOptions()
                        .position(latlng);
                markerOptions.icon(BitmapDescriptorFactory
                        .fromResource(R.drawable.ic_marker_pin));

                CameraPosition cameraPosition = new CameraPosition.Builder()
                        .target(latlng)
                        .zoom(14f)
                        .build();

                this.googleMap.animateCamera(CameraUpdateFactory.newCameraPosition(cameraPosition));
                this.googleMap.addMarker(markerOptions);
            }
        }
    }

    /**
     * Copies the picked document into the app-specific downloads folder under fileName and returns
     * its size as computed by FileUtils.getFileSize. It also sets mimeType, file and
     * mCurrentFilePath. If anything in the copy throws, it logs the error and returns 0.0.
     */
    private double writeFile(Uri data) {
        byte[] buffer = new byte[1024];
        if (data != null) {
            mimeType = getContentResolver().getType(data);
            Log.e("msgdebug", "mimeType: " + mimeType);
        }
        double fileSize = 0.0;
        try {
            // When the provider supplied no display name, the copy is named "file_" followed by a
            // yyyyMMdd_HHmmss timestamp.
            if (TextUtils.isEmpty(fileName)) {
                StringBuilder builder = new StringBuilder();
                SimpleDateFormat simpleDateFormat = new SimpleDateFormat("yyyyMMdd_HHmmss");
                String timestamp = simpleDateFormat.format(new Date());
                builder.append("file");
                builder.append("_");
                builder.append(timestamp);
                fileName = builder.toString();
            }
            File externalFile = null;

            externalFile = getExternalFilesDir(Environment.DIRECTORY_DOWNLOADS);
            if (externalFile != null) {
                if (!externalFile.exists()) {
                    externalFile.mkdir();
                }
            } else {
                externalFile = getExternalFilesDir(Environment.DIRECTORY_DOWNLOADS);
            }
            // The name comes from the content provider, so it is resolved through
            // resolveInDirectory; a name that escapes the folder throws, and the catch returns
            // 0.0.
            file = resolveInDirectory(externalFile, fileName);
            if (!file.exists()) {
                file.createNewFile();
            }
            InputStream in = getContentResolver().openInputStream(data);
            OutputStream out = new FileOutputStream(file);
            int length;

            // Copies the content in 1 KB chunks; copyOfRange writes exactly the bytes read in each
            // pass. The loop ends when read returns 0 or -1.
            while ((length = in.read(buffer)) > 0) {
                out.write(Arrays.copyOfRange(buffer, 0, Math.max(0, length)));
            }
            // The size and path are recorded only after the whole stream has been copied.
            fileSize = FileUtils.getFileSize(file.length());
            mCurrentFilePath = file.getAbsolutePath();
            in.close();
            out.close();
        } catch (Exception e) {
            Log.e("Something went wrong.", e.getMessage());
            e.printStackTrace();
        }

        return fileSize;
    }

    /**
     * Resolves a name inside a directory and rejects any result whose canonical path lies outside
     * it. For example, "../x" resolves to the parent folder and throws IOException. The trailing
     * separator keeps a sibling folder whose name starts the same way from passing the prefix
     * test. A null directory is compared against the canonical working directory.
     */
    private File resolveInDirectory(File directory, String name) throws IOException {
        File target = new File(directory, name);
        String basePath = (directory != null ? directory : new File("")).getCanonicalPath();
        if (!basePath.endsWith(File.separator)) {
            basePath = basePath + File.separator;
        }
        if (!target.getCanonicalPath().startsWith(basePath)) {
            throw new IOException("Invalid file name: " + name);
        }
        return target;
    }

    /**
     * Shows a plain message dialog with a single OK button that dismisses it; any failure is only
     * printed.
     */
    private void showAlert(String message) {
        try {
            AlertDialog.Builder builder = new AlertDialog.Builder(this);
            builder.setMessage(message);
            builder.setPositiveButton("OK", new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    dialog.dismiss();
                }
            });
            AlertDialog alert = builder.create();
            alert.show();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
