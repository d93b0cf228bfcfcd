/*
 * Shows a tree of HTML reference entries, one level per screen. A screen either renders one
 * entry's HTML in a WebView or lists its child entries, opening a new instance of itself for the
 * chosen child. Entries arrive in the "data" intent extra; without it, the top level is downloaded
 * from the custom-text feed and delivered to onGsonReceived. setView skips any level that has
 * exactly one child by forwarding to that child and finishing. Links in the WebView for pdf,
 * mailto and tel go to other apps.
 */
package com.talredex.Mirivex.HtmlReferences.Activity;

import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.Html;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.mirivex.groupchat.ui.custom.DividerItemDecoration;
import com.talredex.Mirivex.ActivityPicker;
import com.talredex.Mirivex.Common.Activity.BaseFrameActivity;
import com.talredex.Mirivex.FeedDownloader.BasicNameValuePair;
import com.talredex.Mirivex.FeedDownloader.DownloadOrRetreiveTask;
import com.talredex.Mirivex.FeedDownloader.OnGsonRetreivedListener;
import com.talredex.Mirivex.HtmlReferences.Model.HTMLData;
import com.talredex.Mirivex.R;
import com.talredex.Mirivex.Utils.Utils;

import java.util.ArrayList;
import java.util.List;

public class HtmlReferencesActivity extends BaseFrameActivity implements OnGsonRetreivedListener {

    TextView textView, emptyText;
    WebView webView;
    RecyclerView recyclerView;
    ImageView refHeader;

    private LinearLayout mContentView;
    private String title;

    /**
     * Zero means the ID was not given: it is then left out of the feed query, and the header
     * lookup falls back as described in setView.
     */
    private int mid = 0, smid = 0;

    /**
     * Replaced in onCreate by the intent extra, which may be null, or in onGsonReceived by a fresh
     * Levels.
     */
    HTMLData.Levels htmlData = new HTMLData.Levels();

    private FrameLayout mCustomViewContainer;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentPane(R.layout.activity_html_references);

        // getInt returns 0 when the key is missing; getExtras itself is expected to be non-null.
        mid = getIntent().getExtras().getInt("ModuleID");
        smid = getIntent().getExtras().getInt("SubModuleID");
        title = getIntent().getExtras().getString("Title");
        // Html.fromHtml turns a title that carries markup into plain text for the title bar.
        if (!TextUtils.isEmpty(title))
            setActivityTitle(String.valueOf(Html.fromHtml(title)));
        recyclerView = (RecyclerView) findViewById(R.id.recycler_view);
        emptyText = (TextView) findViewById(R.id.custom_empty_text);
        webView = (WebView) findViewById(R.id.web_view);
        webView.clearCache(true);

        WebSettings webSettings = webView.getSettings();
        webSettings.setJavaScriptEnabled(true);
        webSettings.setDomStorageEnabled(true);
        webSettings.enableSmoothTransition();

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            // From Lollipop on, this lets a secure page load resources over plain http.
            webSettings.setMixedContentMode(WebSettings.MIXED_CONTENT_ALWAYS_ALLOW);
        }

        refHeader = (ImageView) findViewById(R.id.custom_text_header);

        LinearLayoutManager mLayoutManager = new LinearLayoutManager(this);
        recyclerView.setLayoutManager(mLayoutManager);
        recyclerView.addItemDecoration(new DividerItemDecoration(this, R.drawable.line_divider_light));

        // A child entry passed by setView or the adapter; it is absent on the first screen, which
        // then fetches the feed.
        htmlData = (HTMLData.Levels) getIntent().getExtras().getSerializable("data");

        if (htmlData != null) {
            // An entry with no children is shown as HTML only if it has a description; with
            // neither, no view is switched.
            if (htmlData.getLevel() == null) {
                if (htmlData.getDescription() != null) {
                    refHeader.setVisibility(View.GONE);
                    webView.setWebViewClient(new WebViewClient() {
                        @Override
                        public boolean shouldOverrideUrlLoading(WebView view, final String url) {
                            // Only an exact suffix matches: a link ending in "a.pdf?x=1" falls
                            // through to loadUrl.
                            if (url.endsWith(".pdf")) {
                                Intent target = new Intent(Intent.ACTION_VIEW);
                                target.setDataAndType(Uri.parse(url), "application/pdf");
                                if (target.resolveActivity(getPackageManager()) != null) {
                                    startActivity(target);
                                } else {
                                    Toast.makeText(getApplicationContext(), "no pdf viewer installed", Toast.LENGTH_SHORT).show();
                                }
                            } else if (url.startsWith("mailto:")) {
                                Intent mailTo = new Intent(Intent.ACTION_SENDTO, Uri.parse(url));
                                startActivity(mailTo);
                            } else if (url.startsWith("tel:")) {
                                Intent callTo = new Intent(Intent.ACTION_DIAL, Uri.parse(url));
                                startActivity(callTo);
                            } else {
                                view.loadUrl(url);
                            }
                            return true;
                        }
                    });
                    webView.getSettings().setJavaScriptEnabled(true);
                    // The feed URL serves as base, so relative links and images in the description
                    // resolve against it.
                    webView.loadDataWithBaseURL(Utils.buildFeedUrl(context, R.string.customtext_feed), htmlData.getDescription(), "text/html", "UTF-8", null);
                    webView.setVisibility(View.VISIBLE);
                    recyclerView.setVisibility(View.GONE);
                }
            } else {
                setView();
            }
        } else {
            retrieveFeed();
        }

    }

    @Override
    public void onResume() {
        // Passes the lifecycle on so the WebView pauses its processing while the screen is hidden.
        if (webView != null)
            webView.onResume();
        super.onResume();
    }

    @Override
    protected void onPause() {
        if (webView != null)
            webView.onPause();
        super.onPause();
    }

    @Override
    public void onBackPressed() {
        // Back first steps through pages loaded by loadUrl before leaving the screen.
        if (webView.canGoBack()) {
            webView.goBack();
        } else
            super.onBackPressed();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (webView != null) {
            webView.clearHistory();
            webView.removeAllViews();
            webView.destroy();
        }
        // Nulling the field makes the null checks in onResume and onPause skip it.
        webView = null;
    }

    void retrieveFeed() {
        // Hidden again in setView or onGsonReceived.
        progressBar.setVisibility(View.VISIBLE);
        List params = new ArrayList();
        // Example: mid=5 and smid=0 send only mid=5.
        if (mid > 0)
            params.add(new BasicNameValuePair("mid", mid + ""));

        if (smid > 0)
            params.add(new BasicNameValuePair("smid", smid + ""));

        String feedUrl = Utils.buildFeedUrl(context, R.string.customtext_feed, params);

        // The result comes back later through onGsonReceived on this activity.
        new DownloadOrRetreiveTask(context, "html_references", null,
                "html_references", feedUrl, new HTMLData(), HTMLData.class,
                true, HtmlReferencesActivity.this).execute();
    }

    private void setView() {
        // With a single child the level is skipped: the child opens with the same IDs, this screen
        // finishes, and the transition animation is turned off.
        if (htmlData.getLevel().size() == 1) {
            Intent intent = new Intent(context, HtmlReferencesActivity.class);
            intent.putExtra("data", htmlData.getLevel().get(0));
            intent.putExtra("Title", htmlData.getLevel().get(0).getTitle());
            intent.putExtra("ModuleID", mid);
            intent.putExtra("SubModuleID", smid);
            startActivity(intent);
            finish();
            overridePendingTransition(0, 0);
        } else {
            Drawable headerImage = null;
            // Example: mid=7, smid=3 gives "htmlreferenceheader_3"; smid=0 gives
            // "htmlreferenceheader_7"; mid equal to ActivityPicker.HTML_REFERENCE gives plain
            // "htmlreferenceheader".
            if (mid != ActivityPicker.HTML_REFERENCE) {
                if (smid > 0)
                    headerImage = Utils.getCustomDrawable(context, "htmlreferenceheader_" + smid);
                else
                    headerImage = Utils.getCustomDrawable(context, "htmlreferenceheader_" + mid);
            } else {
                headerImage = Utils.getCustomDrawable(context, "htmlreferenceheader");
            }
            if (headerImage != null) {
                refHeader.setVisibility(View.VISIBLE);
                refHeader.setBackgroundDrawable(headerImage);
            } else
                refHeader.setVisibility(View.GONE);
            // Applied whether or not a header was found, to whatever background the view currently
            // has.
            refHeader.setBackgroundDrawable(Utils.resizeToXXhdpi(context, refHeader.getBackground()));
            recyclerView.setAdapter(new ReferenceAdapter());
            progressBar.setVisibility(View.GONE);
        }
    }


    class ReferenceAdapter extends RecyclerView.Adapter<ReferenceAdapter.ViewHolder> {

        @Override
        public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            View v = LayoutInflater.from(parent.getContext()).inflate(R.layout.links_links_row, null);
            ViewHolder vh = new ViewHolder(v);
            return vh;
        }

        @Override
        public void onBindViewHolder(ViewHolder holder, final int position) {
            // The click handler reads the entry at click time, using the captured position.
            holder.title.setText(htmlData.getLevel().get(position).getTitle());
            holder.title.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // A child with an empty description and no children would open a blank screen,
                    // so a toast is shown instead.
                    if (TextUtils.isEmpty(htmlData.getLevel().get(position).getDescription()) && (htmlData.getLevel().get(position).getLevel() == null ||
                            htmlData.getLevel().get(position).getLevel().isEmpty())) {
                        Toast.makeText(context, "No data found", Toast.LENGTH_SHORT).show();
                        return;
                    }
                    Intent intent = new Intent(v.getContext(), HtmlReferencesActivity.class);
                    intent.putExtra("data", htmlData.getLevel().get(position));
                    intent.putExtra("Title", htmlData.getLevel().get(position).getTitle());
                    intent.putExtra("ModuleID", mid);
                    intent.putExtra("SubModuleID", smid);
                    startActivity(intent);
                }
            });

        }


        @Override
        public int getItemCount() {
            // Only htmlData is null-checked; the adapter is attached only from setView, which runs
            // only when getLevel() is non-null.
            return htmlData == null ? 0 : htmlData.getLevel().size();
        }

        class ViewHolder extends RecyclerView.ViewHolder {
            TextView title;

            public ViewHolder(View itemView) {
                super(itemView);
                title = (TextView) itemView.findViewById(R.id.links_row_title);
            }
        }
    }

    @Override
    public void onGsonReceived(Object objectRetrieved, int statusCode) {
        // Accepted only with status 200 and a non-null level list; any other result hides every
        // content view and shows "No Data".
        if (statusCode == 200 && objectRetrieved != null && ((HTMLData) objectRetrieved).getLevel() != null) {
            HTMLData temp = (HTMLData) objectRetrieved;
            // Wraps the feed's top-level list in a Levels, so setView treats the root and child
            // screens alike.
            htmlData = new HTMLData.Levels();
            htmlData.setLevel(temp.getLevel());
            setView();

        } else {
            refHeader.setVisibility(View.GONE);
            recyclerView.setVisibility(View.GONE);
            webView.setVisibility(View.GONE);
            emptyText.setVisibility(View.VISIBLE);
            emptyText.setText("No Data");
        }
        // Hidden in both branches, even where setView has already hidden it.
        progressBar.setVisibility(View.GONE);

    }
}
