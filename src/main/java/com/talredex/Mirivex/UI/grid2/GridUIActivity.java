/*
 * Shows the app's modules as a four-column grid of icon tiles with a bottom bar, an info button
 * and a hidden entry to group chat on the logo. insertMenuIcon fills the icon map and may turn on
 * tile borders, and setView later builds the adapter from that map and the sorted modules, once
 * only. setupRecyclerView and ItemDecorationAlbumColumns split the spacing so every column keeps
 * the same width. createAnimations chains a grid slide-in, a bottom-bar slide-up and two height
 * changes in updateViewHeight, which needs the adapter and params that setView sets.
 */
package com.talredex.Mirivex.UI.grid2;

import android.content.Intent;
import android.graphics.Rect;
import android.os.Bundle;
import android.os.Handler;
import android.support.annotation.Nullable;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.TranslateAnimation;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.mirivex.groupchat.mvp.DataManager;
import com.mirivex.groupchat.ui.activities.group.GroupListActivity;
import com.mirivex.groupchat.ui.activities.group.GroupWelcome;
import com.talredex.Mirivex.Config.Model.Config;
import com.talredex.Mirivex.Config.Model.Module;
import com.talredex.Mirivex.ThemeManager.ThemeManager;
import com.talredex.Mirivex.UI.BottomBar;
import com.talredex.Mirivex.UI.UIActivity;
import com.talredex.Mirivex.UI.grid2.adapter.GridAdapter;
import com.talredex.Mirivex.UI.grid2.adapter.base.ClickableItemTarget;
import com.talredex.Mirivex.UI.grid2.adapter.base.ItemClickListener;
import com.talredex.Mirivex.UI.grid2.adapter.delegate.base.DelegatingAdapter;
import com.talredex.ui.R;

import java.util.List;

import timber.log.Timber;

@SuppressWarnings({"WeakerAccess"})
public class GridUIActivity extends UIActivity implements ItemClickListener<Module> {
    private static boolean animate = true;
    protected Animation aniMoveUpwardBottomBar;
    private GridAdapter adapter;
    private RecyclerView recyclerView;
    private BottomBar bb;
    private ImageView infoView;
    private RelativeLayout layout_2;
    private RelativeLayout.LayoutParams params;
    // Height of the recycler view captured when the grid animation starts; updateViewHeight
    // shrinks the grid from it and later restores it.
    private int gridHeight;
    private TranslateAnimation aniMoveDownwardsGridView;
    // Stays 1 until onCreate reads the display density; the 106 and 120 values in updateViewHeight
    // are scaled by it into pixels.
    private float density = 1;
    private boolean showLogoLine;
    // Set to true only in the grid branch of insertMenuIcon, so that method must run before
    // setView for the tiles to get borders and the single grid spacing.
    private boolean showIconBorder;

    @Override
    public void insertMenuIcon() {
        Config config = configFeedParser.getParsedData();
        // The round icon set is used only when neither the primary UI nor a non-empty secondary UI
        // equals "grid", ignoring case; otherwise the tile set is used.
        if (!(config.getPrimaryUI().equalsIgnoreCase("grid") || (!TextUtils.isEmpty(config.getSecondaryUI()) &&
                config.getSecondaryUI().equalsIgnoreCase("grid")))) {
            putMenuIconDrawable(86, R.drawable.ic_round_notifications_icon);
            putMenuIconDrawable(1, R.drawable.ic_round_news_icon);
            putMenuIconDrawable(2, R.drawable.ic_round_athletics_icon);
            putMenuIconDrawable(3, R.drawable.ic_round_events_icon);
            putMenuIconDrawable(4, R.drawable.ic_round_admissions_icon);
            putMenuIconDrawable(5, R.drawable.ic_round_admissions_icon);
            putMenuIconDrawable(6, R.drawable.checklist_tile);
            putMenuIconDrawable(7, R.drawable.ic_round_map_icon);
            putMenuIconDrawable(8, R.drawable.ic_round_twitter_icon);
            putMenuIconDrawable(10, R.drawable.ic_round_multimedia_icon);
            putMenuIconDrawable(11, R.drawable.ic_round_academics_icon);
            putMenuIconDrawable(16, R.drawable.ic_round_links_icon);
            putMenuIconDrawable(17, R.drawable.ic_round_handbook_icon);
            putMenuIconDrawable(22, R.drawable.ic_round_admissions_icon);
            putMenuIconDrawable(23, R.drawable.library_tile);
            putMenuIconDrawable(26, R.drawable.ic_round_emergency_icon);
            putMenuIconDrawable(30, R.drawable.blog_tile);
            putMenuIconDrawable(55, R.drawable.ic_round_handbook_icon);
            putMenuIconDrawable(35, R.drawable.faithservice_tile);
            putMenuIconDrawable(57, R.drawable.ic_round_facebook_icon);
        } else {
            // Passed to GridAdapter in setView and also stops setupRecyclerView from doubling the
            // grid spacing.
            showIconBorder = true;
            putMenuIconDrawable(1, R.drawable.campusnews_tile);
            putMenuIconDrawable(2, R.drawable.athletics_tile);
            putMenuIconDrawable(3, R.drawable.events_tile);
            putMenuIconDrawable(4, R.drawable.admissions_tile);
            putMenuIconDrawable(5, R.drawable.admissions_tile);
            putMenuIconDrawable(6, R.drawable.checklist_tile);
            putMenuIconDrawable(7, R.drawable.maps_tile);
            putMenuIconDrawable(8, R.drawable.twitter_tile);
            putMenuIconDrawable(9, R.drawable.polls_tile);
            putMenuIconDrawable(10, R.drawable.multimedia_tile);
            putMenuIconDrawable(11, R.drawable.courses_tile);
            putMenuIconDrawable(12, R.drawable.bulletins_tile);
            putMenuIconDrawable(13, R.drawable.chat_tile);
            putMenuIconDrawable(14, R.drawable.weather_tile);
            putMenuIconDrawable(15, R.drawable.directory_tile);
            putMenuIconDrawable(16, R.drawable.links_tile);
            putMenuIconDrawable(17, R.drawable.references_tile);
            putMenuIconDrawable(18, R.drawable.admissions_tile);
            putMenuIconDrawable(19, R.drawable.campustour_tile);
            putMenuIconDrawable(20, R.drawable.alumni_tile);
            putMenuIconDrawable(21, R.drawable.radio_tile);
            putMenuIconDrawable(22, R.drawable.admissions_tile);
            putMenuIconDrawable(23, R.drawable.library_tile);
            putMenuIconDrawable(24, R.drawable.customlogo);
            putMenuIconDrawable(26, R.drawable.emergency_tile);
            putMenuIconDrawable(30, R.drawable.blog_tile);
            putMenuIconDrawable(55, R.drawable.handbook_tile);
            putMenuIconDrawable(35, R.drawable.faithservice_tile);
            putMenuIconDrawable(57, R.drawable.facebook_tile);
            putMenuIconDrawable(58, R.drawable.linkedin_tile);
            putMenuIconDrawable(59, R.drawable.campusaccess_tile);
            putMenuIconDrawable(39, R.drawable.customlogo);
            putMenuIconDrawable(36, R.drawable.customlogo);
            putMenuIconDrawable(54, R.drawable.d2l_tile);
        }
    }

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);
        setContentView(R.layout.grid2ui);
        // The logo line stays hidden until the grid animation ends, and only appears if this
        // resource flag is true.
        showLogoLine = getResources().getBoolean(R.bool.showgridLogoLine);
        density = getResources().getDisplayMetrics().density;
        layout_2 = findViewById(R.id.grid_relative_layout);
        recyclerView = findViewById(R.id.recycler_view);
        // The bottom bar is added in code, aligned to the parent's bottom edge, and later made
        // visible and slid up when the grid animation ends.
        bb = new BottomBar(this, true);
        RelativeLayout.LayoutParams vlp = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.WRAP_CONTENT);
        vlp.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
        layout_2.addView(bb, vlp);
        infoView = findViewById(R.id.grid_ui_infoView);
        infoView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                switchToInfo();
            }
        });
        ImageView logoView = findViewById(R.id.grid_ui_logoView);
        // Seven taps on the logo within three seconds open the group chat
        logoView.setOnClickListener(new View.OnClickListener() {


            // The tap count lives in the listener and is shared with the delayed reset runnable
            // below.
            private int tapCount = 0;
            private Handler handler = new Handler();

            @Override
            public void onClick(View v) {
                tapCount++;
                // Only the first tap schedules the three-second reset, so the window is counted
                // from that first tap and later taps do not extend it.
                if (tapCount == 1) {
                    handler.postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            tapCount = 0;
                            handler.removeCallbacks(null);
                        }
                    }, 3000);

                } else if (tapCount >= 7) {
                    handler.removeCallbacks(null);
                    // A non-empty stored "key_uid" picks the group list; a missing or empty one
                    // sends the user to the welcome screen instead.
                    String token = DataManager.getInstance().getString("key_uid", null);
                    Intent intent;
                    if (!TextUtils.isEmpty(token)) {
                        intent = new Intent(context, GroupListActivity.class);
                    } else {
                        intent = new Intent(context, GroupWelcome.class);
                    }

                    startActivity(intent);
                    // Resets the count right away so that an eighth tap does not open the screen a
                    // second time.
                    tapCount = 0;
                }
            }
        });
    }

    @Override
    public synchronized void setView() {
        List<Module> data = getSortedListModules();
        if (menuIcons == null || data == null || data.isEmpty()) {
            return;
        }
        if (adapter != null) {
            return;
        }

        adapter = new GridAdapter(menuIcons, showIconBorder);
        // Keeps the recycler's layout params for updateViewHeight, which changes their height
        // during the animations.
        params = (RelativeLayout.LayoutParams) recyclerView.getLayoutParams();
        bb.setupBottomBarResources();
        setupRecyclerView(recyclerView);
        setupAdapter(recyclerView);
        // The adapter gets its items only after it is attached to the recycler view and its click
        // listener is set.
        adapter.refactorItems(data);
        ThemeManager.changeTheme(this, layout_2);

    }

    // Uses one spacing value both for the gap between tiles and for the left and right margins, so
    // the outer gutter equals the inner gap; without tile borders that value is doubled.
    protected void setupRecyclerView(RecyclerView recyclerView) {
        if (recyclerView != null) {
            recyclerView.setLayoutManager(new GridLayoutManager(this, 4));
            int gridSpacingPx = getResources().getDimensionPixelSize(R.dimen.grid_item_spacing);
            if (!showIconBorder) {
                gridSpacingPx = gridSpacingPx * 2;
            }

            recyclerView.addItemDecoration(new ItemDecorationAlbumColumns(gridSpacingPx, 4));
            RelativeLayout.LayoutParams lp = (RelativeLayout.LayoutParams) recyclerView.getLayoutParams();
            lp.rightMargin = gridSpacingPx;
            lp.leftMargin = gridSpacingPx;
            recyclerView.setLayoutParams(lp);
        }
    }

    protected void setupAdapter(RecyclerView recyclerView) {

        // The listener and setup are applied only when the adapter is newly attached, so calling
        // this again with the same adapter changes nothing.
        if (recyclerView.getAdapter() != adapter) {
            recyclerView.setAdapter(adapter);


            if (this.adapter instanceof ClickableItemTarget) {
                ((ClickableItemTarget) adapter).setItemClickListener(this);
            }
            if (adapter instanceof DelegatingAdapter) {
                ((DelegatingAdapter) adapter).setup();
            }

        }

    }

    @Override
    public void onClick(Module item, int position, View v) {
        super.onItemClick(item);
    }

    // Must be called after setView, because both listeners reach updateViewHeight, which uses the
    // adapter and the saved params.
    protected void createAnimations() {

        // Moves the grid from one parent height above its place down into place over 2000 ms after
        // a 100 ms delay; fill-after keeps it at the final position.
        aniMoveDownwardsGridView =
                new TranslateAnimation(Animation.RELATIVE_TO_SELF, 0.0f, Animation.RELATIVE_TO_SELF,
                        0.0f, Animation.RELATIVE_TO_PARENT, -1f, Animation.RELATIVE_TO_SELF, 0.0f);
        aniMoveDownwardsGridView.setDuration(2000);
        aniMoveDownwardsGridView.setStartOffset(100);
        aniMoveDownwardsGridView.setFillAfter(true);

        aniMoveDownwardsGridView.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {
                // Captures the full height before shrinking it, so the end of the bottom-bar
                // animation can put it back.
                gridHeight = recyclerView.getHeight();
                updateViewHeight(true);
            }

            @Override
            public void onAnimationRepeat(Animation animation) {
            }

            @Override
            public void onAnimationEnd(Animation animation) {
                bb.setVisibility(View.VISIBLE);
                infoView.setVisibility(View.VISIBLE);
                if (showLogoLine) {
                    findViewById(R.id.grid_ui_lineView).setVisibility(View.VISIBLE);
                }
                // The bottom bar only starts its slide once the grid has landed, so the two
                // animations run one after the other.
                bb.startAnimation(aniMoveUpwardBottomBar);
            }
        });

        // Slides the bottom bar up from half of its own height below its place over 350 ms.
        this.aniMoveUpwardBottomBar =
                new TranslateAnimation(Animation.RELATIVE_TO_PARENT, 0.0f, Animation.RELATIVE_TO_SELF,
                        0.0f, Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF, 0.0f);
        aniMoveUpwardBottomBar.setDuration(350);

        aniMoveUpwardBottomBar.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation arg0) {

            }

            @Override
            public void onAnimationRepeat(Animation arg0) {
            }

            @Override
            public void onAnimationEnd(Animation arg0) {
                // Restores the full grid height and adds bottom padding after the bar arrives.
                updateViewHeight(false);
            }
        });
    }

    // With isStart true, cuts the grid to a whole number of rows of 106 density-scaled pixels that
    // fits inside gridHeight; with false, restores gridHeight and adds 120 density-scaled pixels
    // of bottom padding.
    private void updateViewHeight(boolean isStart) {
        if (isStart) {
            int total = adapter.getItemCount();
            // Integer division runs first, then the 0.5 is added and rounded: 10 items give 10 / 4
            // = 2, and 2.5 rounds to 3 rows.
            int rows = Math.round((total / 4) + 0.5f);
            Timber.d("total rows: " + rows);
            Timber.d("Grid Height: " + gridHeight);
            int top = recyclerView.getPaddingTop();
            float itemHeight = 106 * density;
            int height = (int) (itemHeight * rows);
            // Drop rows until the grid fits into the available height
            while (height > gridHeight) {
                itemHeight = 106 * density;
                height = (int) (itemHeight * --rows);
                Timber.d("item Height: " + height);
            }
            Timber.d("final Height: " + height + " rows: " + rows);
            // Adds the top padding back on, because the row heights count only the tile area.
            params.height = height + top;
            // Keeps the top padding but sets left, right and bottom padding to 0, which the end
            // branch then replaces with the 120-pixel bottom padding.
            recyclerView.setPadding(0, top, 0, 0);


        } else {
            params.height = gridHeight;
            float padding = 120 * density;
            recyclerView.setPadding(recyclerView.getPaddingLeft(), recyclerView.getPaddingTop(), recyclerView.getPaddingRight(), (int) padding);

        }
        recyclerView.setLayoutParams(params);
    }

    @Override
    public boolean isCoverflowSort() {
        return false;
    }

    // Splits the horizontal gap so that every column loses the same total width: with a 400 px
    // parent, 8 px spacing and 4 columns, frameWidth is (400 - 24) / 4 = 94 and padding is 100 -
    // 94 = 6.
    public class ItemDecorationAlbumColumns extends RecyclerView.ItemDecoration {

        private int mSizeGridSpacingPx;
        private int mGridSize;

        /**
         * Carries state from one call to the next, so the second column's offsets depend on that
         * row's first-column item having been measured just before it.
         */
        private boolean mNeedLeftSpacing = false;

        public ItemDecorationAlbumColumns(int gridSpacingPx, int gridSize) {
            mSizeGridSpacingPx = gridSpacingPx;
            mGridSize = gridSize;
        }

        @Override
        public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {

            int frameWidth = (int) ((float) (parent.getWidth() - mSizeGridSpacingPx * (mGridSize - 1)) / mGridSize);
            int padding = parent.getWidth() / mGridSize - frameWidth;
            int itemPosition = ((RecyclerView.LayoutParams) view.getLayoutParams()).getViewAdapterPosition();
            // Only the first row has no top gap; each later row is offset by the full spacing.
            if (itemPosition < mGridSize) {
                outRect.top = 0;
            } else {
                outRect.top = mSizeGridSpacingPx;
            }
            // Following the 400 px example, the four columns get left/right offsets of 0/6, 2/4,
            // 4/2 and 6/0, so each column totals 6 px and the tiles stay equal in width.
            if (itemPosition % mGridSize == 0) {
                outRect.left = 0;
                outRect.right = padding;
                mNeedLeftSpacing = true;
            } else if ((itemPosition + 1) % mGridSize == 0) {
                mNeedLeftSpacing = false;
                outRect.right = 0;
                outRect.left = padding;
            } else if (mNeedLeftSpacing) {
                mNeedLeftSpacing = false;
                // Takes the column's 6 px share minus the 4 px half-gap given to its right
                // neighbour; for a two-column grid it uses the other rule.
                outRect.left = mSizeGridSpacingPx - padding;
                if ((itemPosition + 2) % mGridSize == 0) {
                    outRect.right = mSizeGridSpacingPx - padding;
                } else {
                    outRect.right = mSizeGridSpacingPx / 2;
                }
            } else if ((itemPosition + 2) % mGridSize == 0) {
                mNeedLeftSpacing = false;
                outRect.left = mSizeGridSpacingPx / 2;
                outRect.right = mSizeGridSpacingPx - padding;
            } else {
                mNeedLeftSpacing = false;
                outRect.left = mSizeGridSpacingPx / 2;
                outRect.right = mSizeGridSpacingPx / 2;
            }
            // Vertical gaps come only from the top offset, so no item gets a bottom offset.
            outRect.bottom = 0;
        }
    }
}
