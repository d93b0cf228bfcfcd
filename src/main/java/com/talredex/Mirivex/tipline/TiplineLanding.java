/*
 * Downloads the tipline categories, lists each one as a styled row, and opens
 * Activity_TipLine_Report for the tapped one. onCreate sets the title and calls retrieveFeed,
 * which shows the progress bar and runs a DownloadOrRetreiveTask that reports back through
 * onGsonReceived. On a 200 status with data, that callback reveals the header views and computes
 * the shared row padding and background. It then stores the categories in tipLines and only
 * afterwards sets the adapter, whose holders read those fields. Any other result shows "No Data".
 */
package com.talredex.Mirivex.tipline;

import android.content.Intent;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffColorFilter;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.v4.content.ContextCompat;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.TypedValue;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.talredex.Mirivex.ApplicationController.ApplicationController;
import com.talredex.Mirivex.Common.Activity.BaseFrameActivity;
import com.talredex.Mirivex.FeedDownloader.DownloadOrRetreiveTask;
import com.talredex.Mirivex.FeedDownloader.OnGsonRetreivedListener;
import com.talredex.Mirivex.R;
import com.talredex.Mirivex.Utils.Utils;

import java.util.List;

public class TiplineLanding extends BaseFrameActivity implements OnGsonRetreivedListener {

    protected RecyclerView recyclerView;
    private List<TipLine> tipLines;
    /**
     * A single drawable is shared as the background of every row; it is built in onGsonReceived
     * before the adapter exists.
     */
    private Drawable background;
    /**
     * Holds 12dp converted to pixels by Utils.dipConverter, used for row padding and for the gap
     * below each row.
     */
    private int _10DP;

    TextView emptyText;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentPane(R.layout.activity_tipline_main);
        // A Title extra overrides the default tipline title; with no extras at all, the string
        // resource is used.
        if (getIntent().getExtras() != null)
            setActivityTitle(getIntent().getExtras().getString("Title", getString(R.string.tipline)));
        else
            setActivityTitle(R.string.tipline);
        emptyText = (TextView) findViewById(R.id.empty_text);
        findViewById(R.id.tipline_header_line).setBackgroundColor(getResources().getColor(R.color.mirivex_blue));
        recyclerView = (RecyclerView) findViewById(R.id.tipline_recyclerview);
        recyclerView.setLayoutManager(new LinearLayoutManager(this));
        retrieveFeed();
    }

    private void retrieveFeed() {
        // The progress bar stays visible until onGsonReceived runs, which hides it on both success
        // and failure.
        progressBar.setVisibility(View.VISIBLE);
        String url = Utils.buildFeedUrl(context, R.string.tipline_safe_category_feed);
        DownloadOrRetreiveTask task = new DownloadOrRetreiveTask(context, "group_user_ist",
                null, "group_user_list", url, tipLines, TipLine.class,true,this);
        task.execute();
    }

    @Override
    public void onGsonReceived(Object data, int status) {
        progressBar.setVisibility(View.GONE);
        // Anything other than status 200 with non-null data is treated as empty, and the header
        // views are left untouched.
        if(status!=200||data==null){
            emptyText.setVisibility(View.VISIBLE);
            emptyText.setText("No Data");
            return;
        }
        emptyText.setVisibility(View.GONE);
        findViewById(R.id.tv_tipline_header_text).setVisibility(View.VISIBLE);
        findViewById(R.id.tipline_header_logo).setVisibility(View.VISIBLE);
        findViewById(R.id.tv_tipline_header_text2).setVisibility(View.VISIBLE);
        findViewById(R.id.tipline_header_line).setVisibility(View.VISIBLE);
        _10DP = Utils.dipConverter(this, 12f);
        // The corner radius is the screen density truncated to an int, times 15. Density 2.0 gives
        // 30, but density 1.5 truncates to 1 and gives 15. All four gradient colors are the same
        // light grey.
        background = Utils.getGradientRoundRect(Utils.RowType.MIDDLEROW, R.color.black, ((int) ApplicationController.density) * 15,
                new int[]{Color.rgb(241, 241, 241), Color.rgb(241, 241, 241), Color.rgb(241, 241, 241), Color.rgb(241, 241, 241)}, 1);

        // The response root is a TipLine whose categories list holds the rows. It is assigned
        // before setAdapter because getItemCount reads tipLines.
        tipLines = ((TipLine)data).getCategories();
        recyclerView.setVisibility(View.VISIBLE);
        recyclerView.setAdapter(new TiplineAdapter());
    }

    /**
     * Each entry carries a title, a category ID and an IsRequired string, which the report screen
     * receives unchanged; categories is read only on the root object.
     */
    private class TipLine {
        List<TipLine> categories;
        String title;
        int categoryId;
        String IsRequired;

        public String getTitle() {
            return title;
        }

        public int getCategoryId() {
            return categoryId;
        }

        public String getIsRequired() {
            return IsRequired;
        }

        public List<TipLine> getCategories() {
            return categories;
        }
    }


    class TiplineAdapter extends RecyclerView.Adapter<TiplineAdapter.TipLineHolder> {
        @NonNull
        @Override
        public TipLineHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
            // Rows are plain TextViews created in code and styled entirely in TipLineHolder.
            TextView tv = new TextView(parent.getContext());
            return new TipLineHolder(tv);
        }

        @Override
        public void onBindViewHolder(@NonNull final TipLineHolder holder, int position) {

            holder.tvTitle.setText(tipLines.get(position).getTitle());
            holder.tvTitle.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The entry is looked up with getAdapterPosition at click time rather than the
                    // bound position, so a recycled holder sends the ID, title and IsRequired of
                    // its current row.
                    Intent intent = new Intent(v.getContext(),Activity_TipLine_Report.class);
                    intent.putExtra("issuecategory", tipLines.get(holder.getAdapterPosition()).getCategoryId());
                    intent.putExtra("Title", tipLines.get(holder.getAdapterPosition()).getTitle());
                    intent.putExtra("IsRequired", tipLines.get(holder.getAdapterPosition()).getIsRequired());
                    startActivity(intent);
                }
            });
        }


        @Override
        public int getItemCount() {
            return tipLines.size();
        }

        class TipLineHolder extends RecyclerView.ViewHolder {

            TextView tvTitle;

            private TipLineHolder(View itemView) {
                super(itemView);
                tvTitle = (TextView) itemView;
                // background and _10DP must already be set; this holds because the adapter is
                // attached only after onGsonReceived assigns them.
                tvTitle.setBackgroundDrawable(background);
                LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
                        ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT
                );
                params.bottomMargin = _10DP;
                tvTitle.setLayoutParams(params);
                tvTitle.setPadding(_10DP, _10DP, _10DP, _10DP);
                tvTitle.setTextColor(Color.BLACK);
                tvTitle.setTextSize(TypedValue.COMPLEX_UNIT_SP, 20f);
                tvTitle.setCompoundDrawablesWithIntrinsicBounds(null, null, ContextCompat.getDrawable(context, R.drawable.arrow_forward), null);
                ContextCompat.getDrawable(context, R.drawable.arrow_forward).setColorFilter(new PorterDuffColorFilter(
                        getResources().getColor(R.color.black), PorterDuff.Mode.SRC_IN));

                // setElevation exists only from API 21, so older devices get a flat row.
                if(Build.VERSION.SDK_INT>=Build.VERSION_CODES.LOLLIPOP){
                    tvTitle.setElevation(20f);
                }
            }
        }
    }
}
