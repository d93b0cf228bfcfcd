/*
 * Shows a list of login entries downloaded from a configured URL and opens CustomLoginActivity for
 * the chosen entry, unless a stored username shows the user is already signed in. onResume starts
 * the download while no list is held. onGsonListReceived wraps the results in empty placeholder
 * entries and calls setView to draw the rows. Returning from the login screen closes this screen
 * once a username has been stored.
 */
package com.talredex.Mirivex.Custom_Login;

import android.content.Intent;
import android.os.Bundle;
import android.os.Parcelable;
import android.text.TextUtils;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.Toast;

import com.google.gson.reflect.TypeToken;
import com.talredex.Mirivex.Common.Activity.BaseFrameActivity;
import com.talredex.Mirivex.Custom_Login.model.LoginModel;
import com.talredex.Mirivex.FeedDownloader.DownloadOrRetreiveTask;
import com.talredex.Mirivex.FeedDownloader.OnGsonListRetreivedListener;
import com.talredex.Mirivex.R;
import com.talredex.Mirivex.UI.CurvedList.CurvedListAdapter;
import com.talredex.Mirivex.UI.CurvedList.CurvedListItem;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

public class CustomDirectoryLogin extends BaseFrameActivity implements OnGsonListRetreivedListener {

    private LinearLayout itemList;
    private List<LoginModel> loginUsers;
    private View directoryLayout;
    /**
     * Color names passed to CurvedListAdapter for the rows.
     */
    protected String resources[] = {"black", "black", "white", "black", "gray", "black"};

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentPane(R.layout.activity_pauls_custom_directory);
        itemList = (LinearLayout) findViewById(R.id.user_list);
        directoryLayout = findViewById(R.id.custom_directory_layout);
        directoryLayout.setVisibility(View.INVISIBLE);
        String title = getIntent().getExtras().getString("Title", null);
        if (title != null) {
            setActivityTitle(title);
        }
        // A stored username skips the list: the login screen opens and this screen finishes.
        if (mPrefs.getString("pauls_username", null) != null) {
            Intent intent = new Intent(context, CustomLoginActivity.class);
            intent.putExtra("Title", getActivityTitle().toString());
            startActivityForResult(intent, 0);
            finish();
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Fetches only while no list is held, so a failed download is retried on the next resume.
        if (loginUsers == null) {
            retrieveLoginData();
        }
    }

    private void retrieveLoginData() {
        progressBar.setVisibility(View.VISIBLE);
        String url = getResources().getString(R.string.directory_login_url);
        String feedName = "pauls_login_feed";
        String filename = "pauls_login";
        Type typeOfT = new TypeToken<ArrayList<LoginModel>>() {
        }.getType();
        // Results come back through onGsonListReceived, with this activity as the listener.
        DownloadOrRetreiveTask downloadOrRetreiveTask = new DownloadOrRetreiveTask(context, "pauls_login", feedName, filename, url, typeOfT, true, this);
        downloadOrRetreiveTask.execute();
    }

    private void setView() {
        progressBar.setVisibility(View.GONE);
        final List<CurvedListItem> curvedListItems = new ArrayList<>();
        // With the two placeholders added, a size above 2 means at least one downloaded entry;
        // otherwise only the empty layout is shown.
        if (loginUsers != null && loginUsers.size() > 2) {
            for (LoginModel loginModel : loginUsers) {
                CurvedListItem item = new CurvedListItem();
                item.setTitle(loginModel.getTitlename());
                curvedListItems.add(item);
            }
            CurvedListAdapter adapter = new CurvedListAdapter(this, curvedListItems, resources, true);

            for (int i = 0; i < adapter.getCount(); i++) {
                View view = adapter.getView(i, null, null);
                // The tag carries the entry itself, which the click handler reads back.
                view.setTag(loginUsers.get(i));
                if (i == 0) {
                    // Hides the leading placeholder row.
                    view.setVisibility(View.GONE);
                }
                // Entries without a URL get no arrow and no click handler.
                if (TextUtils.isEmpty(loginUsers.get(i).getUrl())) {
                    view.findViewById(R.id.ui_curvedlist_arrowimage).setVisibility(View.GONE);
                } else {
                    view.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            LoginModel loginDetail = (LoginModel) v.getTag();
                            Intent intent = new Intent(v.getContext(), CustomLoginActivity.class);
                            intent.putExtra("Title", getActivityTitle());
                            intent.putExtra("loginDetail", loginDetail);
                            CustomDirectoryLogin.this.startActivityForResult(intent, 0);
                        }
                    });
                }
                itemList.addView(view);

                // With exactly one downloaded entry (size 3, index 1), this screen closes without
                // animation and clicks that row directly, so the list never becomes visible.
                if (loginUsers.size() == 3 && i == 1) {
                    finish();
                    overridePendingTransition(0, 0);
                    view.performClick();
                    return;
                }

            }
        }
        directoryLayout.setVisibility(View.VISIBLE);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Closes once the login screen has stored a username; otherwise the list stays open.
        if (mPrefs.getString("pauls_username", null) != null)
            finish();
    }

    @Override
    public void onGsonListReceived(ArrayList<?> pojoList, int statusCode) {
        // A non-200 status or a null list shows a toast and leaves loginUsers null.
        if (statusCode != 200 || pojoList == null) {
            Toast.makeText(context, "Unable to fetch data from server", Toast.LENGTH_SHORT).show();
        } else {
            loginUsers = new ArrayList<>();
            // Empty entries go at both ends; setView hides the first one and counts both when
            // checking the size.
            loginUsers.add(new LoginModel());
            loginUsers.addAll((Collection<? extends LoginModel>) pojoList);
            loginUsers.add(new LoginModel());
            setView();
        }
    }

    @Override
    public ArrayList<? extends Parcelable> getModelList() {
        return new ArrayList<>();
    }

    @Override
    public Parcelable.Creator getModelCreator() {
        return LoginModel.CREATOR;
    }
}
