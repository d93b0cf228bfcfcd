/*
 * Shows a group's photos one per page in a swipeable full-screen pager, and lets the user delete
 * or share the current one. onCreate reads the group member, photo list and start position from
 * the launching intent, and closes the screen if any is missing. A page-change listener keeps
 * currentPhoto in step with the visible page, which the delete and share actions then use.
 * Deletion runs on a background task that posts to the feed server and, on success, removes the
 * photo from the local GroupDB. Saving to the gallery needs the write-storage permission,
 * requested with code 1005.
 */
package com.mirivex.groupchat.ui.activities.photo;

import android.Manifest;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.v4.app.ActivityCompat;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.support.v7.app.AlertDialog;
import android.support.v7.app.AppCompatActivity;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.google.gson.Gson;
import com.mirivex.groupchat.mvp.data.Group;
import com.mirivex.groupchat.mvp.data.GroupMember;
import com.mirivex.groupchat.mvp.data.Photos;
import com.mirivex.groupchat.mvp.database.GroupDB;
import com.mirivex.groupchat.security.FeedSecurity;
import com.mirivex.groupchat.ui.custom.TouchImageView;
import com.mirivex.groupchat.ui.fragments.DeleteImageFragment;
import com.mirivex.groupchat.utilities.Constants;
import com.mirivex.groupchat.utilities.ImageAttachmentUtil;
import com.mirivex.groupchat.utilities.ImageUtils;
import com.mirivex.groupchat.utilities.NetworkUtils;
import com.talredex.Mirivex.ApplicationController.ApplicationController;
import com.talredex.Mirivex.R;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

public class PhotoViewPagerActivity extends AppCompatActivity implements View.OnClickListener {
    private RelativeLayout layoutTopBar;
    private RelativeLayout layoutBottomBar;
    /**
     * Photos received through the intent extras; page positions index straight into this list.
     */
    private ArrayList<Photos> photoList;
    private MyPagerAdapter adapter;
    private TextView tvPhotoCount;
    private GroupMember groupMember;
    private GroupDB db;
    private String gid;
    /**
     * Id of the message the photos belong to; only the whole-message delete request sends it to
     * the server.
     */
    private String msgId =null;
    /**
     * Photo on the visible page, read by the delete and share handlers; kept current by
     * onPageSelected.
     */
    private Photos currentPhoto = null;
    /**
     * Chooses which delete UI onClick shows: true gives a plain confirm dialog, false gives the
     * fragment that also offers deleting the whole message.
     */
    private boolean isDeleteEnabled = true;
    /**
     * Set once the write-storage permission is known to be granted, and passed on to
     * ImageAttachmentUtil.getUri when sharing.
     */
    private boolean isPermission =false;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.groupchat_photo_pager);
        db = GroupDB.getInstance();
        Bundle extras = getIntent().getExtras();
        if (extras != null) {
            groupMember = extras.getParcelable("key_group_members");
            photoList = extras.getParcelableArrayList("key_photo_list");

            // finish() alone does not stop onCreate, so the return is needed to keep the code
            // below from dereferencing null or reading an empty list.
            if (groupMember == null || photoList == null || photoList.isEmpty()) {
                finish();
                return;
            }
            // Bundle.getBoolean and getInt default to false and 0 when the key is absent, so a
            // missing position opens the first photo.
            isDeleteEnabled = extras.getBoolean("isDeleteEnabled");
            gid = groupMember.getGroupId();
            int position = extras.getInt("position");
            msgId = extras.getString("message_id", "");
            // position must lie within photoList, or get throws IndexOutOfBoundsException before
            // the pager is built.
            currentPhoto = photoList.get(position);
            ViewPager pager = (ViewPager) findViewById(R.id.pager);
            adapter =  new MyPagerAdapter();
            pager.setAdapter(adapter);
            // The listener is attached after setCurrentItem, so the start page never triggers
            // onPageSelected; currentPhoto and the count label are set directly instead.
            pager.setCurrentItem(position);
            pager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {

                @Override
                public void onPageSelected(int pos) {
                    currentPhoto = photoList.get(pos);
                    // Evaluated left to right, so pos + 1 is integer addition before
                    // concatenation: pos 2 of 5 photos shows "3/5", not "21/5".
                    tvPhotoCount.setText(pos + 1 + "/" + photoList.size());
                    // Marks the newly selected photo through GroupDB.updatePhotos, keyed by its
                    // group id and photo id.
                    db.updatePhotos(currentPhoto.getGroupId(), currentPhoto.getPhotoId());
                }

                @Override
                public void onPageScrollStateChanged(int arg0) {
                }

                @Override
                public void onPageScrolled(int arg0, float arg1, int arg2) {

                }
            });

            layoutTopBar = (RelativeLayout) findViewById(R.id.layout_topbar);
            layoutBottomBar = (RelativeLayout) findViewById(R.id.layout_bottombar);
            ImageView ivDelete = (ImageView) findViewById(R.id.iv_delete);
            ImageView ivBack = (ImageView) findViewById(R.id.common_topbar_leftarrow);
            ImageView ivshare = (ImageView) findViewById(R.id.common_topbar_sharebutton);
            tvPhotoCount = (TextView) findViewById(R.id.tv_photo_count);
            // Exact, case-sensitive match: only a member whose role label is "Leader" sees the
            // delete button.
            if(groupMember.getRoleLabel().equals("Leader"))
                ivDelete.setVisibility(View.VISIBLE);
            else
                ivDelete.setVisibility(View.GONE);
            ivDelete.setOnClickListener(this);
            ivBack.setOnClickListener(this);
            ivshare.setOnClickListener(this);

            tvPhotoCount.setText(position + 1 + "/" + photoList.size());
        } else {
            finish();
        }
    }

    /**
     * Shows dialog for deleting photo.
     */
    private void showDeleteDialog() {
        // Hides the soft keyboard, if one is showing, before the dialog fragment opens.
        InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
        if (imm != null && getCurrentFocus()!=null && getCurrentFocus().getWindowToken()!=null)
            imm.hideSoftInputFromWindow(getCurrentFocus().getWindowToken(), 0);

        // The callback gets the id of the view tapped in the fragment; progress is shown before
        // the branch.
        DeleteImageFragment.getInstance(id -> {
            try {
                adapter.showProgress();
                if (id == R.id.tv_remove_photo) {
                    new DeletePhotoTask().execute(currentPhoto.getPhotoId());
                } else if (id == R.id.tv_remove_message) {
                    // An empty id tells DeletePhotoTask to delete the whole message rather than
                    // one photo.
                    new DeletePhotoTask().execute("");
                } else if (id == R.id.tv_cancel) {

                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }).show(getSupportFragmentManager(), "Popup");
    }

    @Override
    public void onClick(View view) {
        try {
            int id = view.getId();
            if (id == R.id.iv_delete) {
                // When deletion is disabled, the fragment offers a photo-or-message choice;
                // otherwise a yes/no dialog deletes only the current photo, with no progress bar.
                if (!isDeleteEnabled) {
                   showDeleteDialog();
                } else {
                    AlertDialog.Builder builder = new AlertDialog.Builder(this);
                    builder.setMessage("Are you sure you want to delete the photo?");
                    builder.setPositiveButton("Delete",
                            new DialogInterface.OnClickListener() {
                                public void onClick(DialogInterface dialog, int id) {
                                    dialog.dismiss();
                                    new DeletePhotoTask().execute(currentPhoto.getPhotoId());
                                }
                            });
                    builder.setNegativeButton("No",
                            new DialogInterface.OnClickListener() {
                                public void onClick(DialogInterface dialog, int id) {
                                    dialog.dismiss();
                                }
                            });
                    builder.create().show();
                }
            } else if (id == R.id.common_topbar_leftarrow) {
                finish();
            } else if (id == R.id.common_topbar_sharebutton) {
                shareImage();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Non-static inner task, so it reads the activity's fields (msgId, groupMember, gid) and
     * reports results on the main thread in onPostExecute.
     */
    class DeletePhotoTask extends AsyncTask<String, Void, String> {
        private String photoId;

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
        }


        @Override
        protected String doInBackground(String... params) {
            String photoResponse = null;
            // Kept in a field so onPostExecute can remove the same id from the local database.
            photoId = params[0];
            // TextUtils.isEmpty treats null and "" alike, so either one takes the message-deletion
            // path.
            if (TextUtils.isEmpty(photoId)) {
                photoResponse = deleteMessageRequest();
            } else {
                photoResponse = deletePhotoRequest(photoId);
            }
            return photoResponse;
        }


        @Override
        protected void onPostExecute(String result) {
            super.onPostExecute(result);
            try {
                final Gson gson = new Gson();
                // Gson returns null for a null response, which falls into the "Unable to delete
                // message." branch below.
                Group group = gson.fromJson(result, Group.class);
                if (group != null) {
                    // An rc of 0 means success; any other code shows the server's rm text and
                    // keeps the screen open.
                    if (group.getRc() == 0) {
                        Toast.makeText(getApplicationContext(), "Deleted!", Toast.LENGTH_SHORT).show();
                        // Static flag in Constants, set so other code can tell that photos
                        // changed.
                        Constants.isPhotoUpdate = true;
                        // In the whole-message path photoId is the empty string, and that is what
                        // is passed here.
                        db.deletePhotosFromMessage(photoId, groupMember.getGroupId());
                        PhotoViewPagerActivity.this.finish();
                    } else {
                        Toast.makeText(getApplicationContext(), group.getRm(), Toast.LENGTH_SHORT).show();
                    }
                } else {
                    Toast.makeText(getApplicationContext(), "Unable to delete message.", Toast.LENGTH_SHORT).show();
                }
                // Runs on success and failure alike; after success the activity is already
                // finishing.
                adapter.hideProgress();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        /**
         * Posts gid, the user id, t=1, the message id and a FeedSecurity token to the
         * message-delete endpoint, returning the raw response body.
         */
        private String deleteMessageRequest() {

            Map<String, String> parameter = new HashMap<>();

            parameter.put("gid", groupMember.getGroupId());
            parameter.put("uid", Constants.GroupUID);
            parameter.put("t", "1");
            parameter.put("id", msgId);
            parameter.put("token", FeedSecurity.getToken());
            String url = Constants.buildFeedUrl(PhotoViewPagerActivity.this, R.string.group_messages_events_delete);
            String result = NetworkUtils.getNetworkResponse(url, NetworkUtils.getEntity(parameter));
            return result;
        }

    }

    /**
     * Posts gid, user id, pid and action=delete to the photo-update endpoint; unlike the message
     * request, no token is added.
     */
    private String deletePhotoRequest(String photoId) {

        Map<String, String> parameter = new HashMap<>();

        parameter.put("gid", gid);
        parameter.put("uid", Constants.GroupUID);
        parameter.put("pid", photoId);
        parameter.put("action", "delete");
        String url = Constants.buildFeedUrl(PhotoViewPagerActivity.this, R.string.group_photos_update_feed);
        String result = NetworkUtils.getNetworkResponse(url, NetworkUtils.getEntity(parameter));
        return result;
    }

    /**
     * One page per photo. progressBar holds the bar of the most recently instantiated page, and
     * ViewPager also builds pages next to the visible one.
     */
    private class MyPagerAdapter extends PagerAdapter {
        private ProgressBar progressBar;
        @Override
        public int getCount() {
            // Returning 0 for a null or empty list keeps the pager from asking for pages it cannot
            // build.
            if (photoList!=null && !photoList.isEmpty())    {
                return photoList.size();
            } else{
                return 0;
            }
        }

        @Override
        public Object instantiateItem(ViewGroup container, int position) {
            LayoutInflater inflater = (LayoutInflater) getSystemService(LAYOUT_INFLATER_SERVICE);
            // Inflated without a parent, then added to the container by hand, as PagerAdapter
            // requires.
            RelativeLayout layout = (RelativeLayout) inflater.inflate(R.layout.groupchat_photo_viewpager_item, null, false);
            TouchImageView ivMovie = (TouchImageView) layout.findViewById(R.id.iv_photo);
            progressBar = (ProgressBar) layout.findViewById(R.id.delete_progress_bar);
            // Tapping the photo toggles both bars together, hiding or showing the top and bottom
            // controls.
            ivMovie.setOnClickListener(v -> {
                layoutTopBar.setVisibility(layoutTopBar.getVisibility() == View.VISIBLE ? View.GONE : View.VISIBLE);
                layoutBottomBar.setVisibility(layoutBottomBar.getVisibility() == View.VISIBLE ? View.GONE : View.VISIBLE);
            });
            container.addView(layout);
            if (photoList.get(position) != null) {
                // Each photo is marked in GroupDB whenever its page is built, including neighbours
                // built ahead of being shown.
                db.updatePhotos(photoList.get(position).getGroupId(), photoList.get(position).getPhotoId());
                // Prefers the larger image2x URL, falls back to image, and loads nothing if both
                // are null or empty; the load is sized to the screen's width and height.
                if (photoList.get(position).getImage2x() != null && !photoList.get(position).getImage2x().isEmpty()) {
                    ImageUtils.displayImage(ivMovie, photoList.get(position).getImage2x(), (int) ApplicationController.screenWidth, (int) ApplicationController.screenHeight,  R.drawable.default_image_landscape);
                } else if (photoList.get(position).getImage() != null && !photoList.get(position).getImage().isEmpty()) {
                    ImageUtils.displayImage(ivMovie, photoList.get(position).getImage(), (int) ApplicationController.screenWidth, (int) ApplicationController.screenHeight, R.drawable.default_image_landscape);
                }
            }
            return layout;
        }

        @Override
        public void destroyItem(ViewGroup container, int position, Object object) {
            // instantiateItem returns the layout itself as the page key, so the key can be cast
            // and removed directly.
            container.removeView((RelativeLayout) object);
        }

        @Override
        public boolean isViewFromObject(View view, Object object) {
            // An identity check is enough because each page's key object is its own view.
            return (view == object);
        }

        @Override
        public int getItemPosition(Object object) {
            // The default returns POSITION_UNCHANGED, so notifyDataSetChanged would not rebuild
            // existing pages.
            return super.getItemPosition(object);
        }

        public void showProgress(){
            if (progressBar!=null)  {
                progressBar.setVisibility(View.VISIBLE);
            }
        }

        public void hideProgress(){
            if (progressBar!=null)  {
                progressBar.setVisibility(View.GONE);
            }
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        // If request is cancelled, the result arrays are empty.
        switch (requestCode) {
            // Matches the request code used in shareImage.
            case 1005:
                if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    // On grant, this records the permission and reopens the share dialog so the
                    // user can pick an action again.
                    if (ActivityCompat.checkSelfPermission(this, Manifest.permission.WRITE_EXTERNAL_STORAGE) == PackageManager.PERMISSION_GRANTED) {
                        isPermission = true;
                        shareImage();
                    }
                }
                break;
        }
    }

    private String getBestImageUrl(Photos photo) {
        String url = photo.getImage2x();
        // Same preference as the pager: image2x unless it is null or empty, else image.
        return TextUtils.isEmpty(url) ? photo.getImage() : url;
    }

    public void shareImage(){
        // Choices are matched by their label text below, so each label here must match its
        // comparison string exactly.
        final CharSequence[] items = { "Save to Gallery","Share", "Cancel" };
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setTitle("Share Photo");
        builder.setItems(items, new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int item) {
                if (items[item].equals("Save to Gallery")) {
                    if (ActivityCompat.checkSelfPermission(PhotoViewPagerActivity.this, Manifest.permission.WRITE_EXTERNAL_STORAGE) == PackageManager.PERMISSION_GRANTED) {
                        isPermission = true;
                        // Saves straight away only when the permission is already held; otherwise
                        // the request below goes out and nothing is saved yet.
                        ImageUtils.saveImageToStorage(getBestImageUrl(currentPhoto));
                    } else {
                        // no permission yet; the result arrives in onRequestPermissionsResult()
                        ActivityCompat.requestPermissions(PhotoViewPagerActivity.this,
                                new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE}, 1005);
                    }
                } else if (items[item].equals("Share")) {
                    // Sharing does not request the permission; whatever isPermission holds is
                    // passed to getUri.
                    new GetPhotoPathTask().execute(getBestImageUrl(currentPhoto));
                } else if (items[item].equals("Cancel")) {
                    dialog.dismiss();
                }
            }
        });
        builder.show();
    }

    /**
     * Resolves the image URL to a content Uri off the main thread, then fires a share intent; a
     * null Uri ends silently.
     */
    class GetPhotoPathTask extends AsyncTask<String, Void, Uri> {
        private String url;
        private Uri saveUri;

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
        }

        @Override
        protected Uri doInBackground(String... params) {
            url = params[0];
            Uri path = ImageAttachmentUtil.getUri(PhotoViewPagerActivity.this, url, isPermission);
            return path;
        }

        @Override
        protected void onPostExecute(Uri uri) {
            super.onPostExecute(uri);
            saveUri = uri;
            if (saveUri != null) {
                Intent share = new Intent(android.content.Intent.ACTION_SEND);
                share.setType("image/*");
                share.putExtra(Intent.EXTRA_STREAM, saveUri);
                // Grants the receiving app access to the Uri for this intent only.
                share.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
                share.addFlags(Intent.FLAG_GRANT_WRITE_URI_PERMISSION);
                try {
                    startActivity(share);
                } catch (ActivityNotFoundException e) {
                    Toast.makeText(getBaseContext(), "No application found to share.", Toast.LENGTH_SHORT).show();
                }
            }
        }
    }
}
