// Stands in for the Android support library (android.support.v7.widget.RecyclerView): binds every item through its adapter, no recycling.
package android.support.v7.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.util.SparseArray;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;

import java.util.ArrayList;

/**
 * Content moves through this view's own scrollX and scrollY, so getScrollY() reports the offset
 * and scrollTo really moves the list. The library keeps its own scroll at zero, offsets the
 * children, and only logs a warning on scrollTo.
 */
public class RecyclerView extends ViewGroup {
    public static final int HORIZONTAL = 0;
    public static final int VERTICAL = 1;
    public static final int NO_POSITION = -1;
    public static final long NO_ID = -1;
    public static final int SCROLL_STATE_IDLE = 0;
    public static final int SCROLL_STATE_DRAGGING = 1;

    private Adapter mAdapter;
    private LayoutManager mLayout;
    private final State mState = new State();
    private final ArrayList<ViewHolder> mHolders = new ArrayList<>();
    private final ArrayList<ItemDecoration> mItemDecorations = new ArrayList<>();
    private final ArrayList<OnItemTouchListener> mOnItemTouchListeners = new ArrayList<>();
    private final ArrayList<OnScrollListener> mScrollListeners = new ArrayList<>();
    private OnItemTouchListener mActiveOnItemTouchListener;
    private ItemAnimator mItemAnimator;
    /**
     * Every change or insert rebuilds and rebinds all items with no animation. The library rebinds
     * only the affected, visible items and animates them.
     */
    private final AdapterDataObserver mObserver = new AdapterDataObserver() {
        @Override
        public void onChanged() {
            rebuild();
        }

        @Override
        public void onItemRangeInserted(int positionStart, int itemCount) {
            rebuild();
        }
    };
    private int mContentMain;
    private int mPendingScrollPosition = NO_POSITION;
    private int mPendingScrollOffset;
    private int mFirstVisible = NO_POSITION;
    private int mLastVisible = NO_POSITION;
    private final int mTouchSlop;
    private float mDownX, mDownY, mLastX, mLastY;
    private boolean mDragging;
    private int mScrollState = SCROLL_STATE_IDLE;

    public RecyclerView(Context context) {
        this(context, null);
    }

    public RecyclerView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public RecyclerView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        mTouchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
        mState.mRecyclerView = this;
    }

    public void setAdapter(Adapter adapter) {
        if (mAdapter != null) {
            mAdapter.unregisterAdapterDataObserver(mObserver);
        }
        mAdapter = adapter;
        if (adapter != null) {
            adapter.registerAdapterDataObserver(mObserver);
        }
        mHolders.clear();
        rebuild();
    }

    public Adapter getAdapter() {
        return mAdapter;
    }

    /**
     * A layout manager that is already attached elsewhere is taken over without complaint. The
     * library throws IllegalArgumentException if it belongs to another RecyclerView.
     */
    public void setLayoutManager(LayoutManager layout) {
        if (mLayout != null) {
            mLayout.mRecyclerView = null;
        }
        mLayout = layout;
        if (layout != null) {
            layout.mRecyclerView = this;
        }
        rebuild();
    }

    public LayoutManager getLayoutManager() {
        return mLayout;
    }

    /**
     * This is ignored, and measuring is the same for either value.
     */
    public void setHasFixedSize(boolean hasFixedSize) {
    }

    /**
     * The animator is stored but never read, so no item change animates whatever animator is set.
     */
    public void setItemAnimator(ItemAnimator animator) {
        mItemAnimator = animator;
    }

    public void addItemDecoration(ItemDecoration decor) {
        mItemDecorations.add(decor);
        setWillNotDraw(false);
        requestLayout();
    }

    public void addOnItemTouchListener(OnItemTouchListener listener) {
        mOnItemTouchListeners.add(listener);
    }

    public void addOnScrollListener(OnScrollListener listener) {
        mScrollListeners.add(listener);
    }

    /**
     * This always brings the item to the top or left edge. The library's LinearLayoutManager
     * scrolls only the least amount that makes the item visible.
     */
    public void scrollToPosition(int position) {
        scrollToPositionWithOffset(position, 0);
    }

    void scrollToPositionWithOffset(int position, int offset) {
        mPendingScrollPosition = position;
        mPendingScrollOffset = offset;
        if (isLaidOut() && !isLayoutRequested()) {
            applyPendingScroll();
        } else {
            requestLayout();
        }
    }

    /** Creates (or reuses, by view type) a holder for every adapter position and binds it. */
    private void rebuild() {
        SparseArray<ArrayList<ViewHolder>> scrap = new SparseArray<>();
        for (ViewHolder holder : mHolders) {
            if (scrap.get(holder.mItemViewType) == null) {
                scrap.put(holder.mItemViewType, new ArrayList<ViewHolder>());
            }
            scrap.get(holder.mItemViewType).add(holder);
            holder.mOwner = null;
            holder.mPosition = NO_POSITION;
        }
        mHolders.clear();
        removeAllViews();
        if (mAdapter != null && mLayout != null) {
            for (int pos = 0; pos < mAdapter.getItemCount(); pos++) {
                int type = mAdapter.getItemViewType(pos);
                ArrayList<ViewHolder> pool = scrap.get(type);
                ViewHolder holder = pool != null && !pool.isEmpty() ? pool.remove(pool.size() - 1) : mAdapter.createViewHolder(this, type);
                holder.mOwner = this;
                mAdapter.bindViewHolder(holder, pos);
                ViewGroup.LayoutParams lp = holder.itemView.getLayoutParams();
                LayoutParams rlp = lp == null ? mLayout.generateDefaultLayoutParams()
                        : lp instanceof LayoutParams ? (LayoutParams) lp : (LayoutParams) generateLayoutParams(lp);
                rlp.mViewHolder = holder;
                mHolders.add(holder);
                // Every item stays attached, even off screen. As a result getChildCount() equals
                // the item count and getChildAt(i) holds position i, whereas the library attaches
                // only the children near the viewport.
                addView(holder.itemView, rlp);
            }
        }
        requestLayout();
    }

    public ViewHolder getChildViewHolder(View child) {
        ViewGroup.LayoutParams lp = child.getLayoutParams();
        return lp instanceof LayoutParams ? ((LayoutParams) lp).mViewHolder : null;
    }

    public int getChildAdapterPosition(View child) {
        ViewHolder holder = getChildViewHolder(child);
        return holder != null ? holder.getAdapterPosition() : NO_POSITION;
    }

    int getChildLayoutPosition(View child) {
        ViewHolder holder = getChildViewHolder(child);
        return holder != null ? holder.mPosition : NO_POSITION;
    }

    /** The child under the point (x, y) in this view's coordinates, or null. */
    public View findChildViewUnder(float x, float y) {
        for (int i = getChildCount() - 1; i >= 0; i--) {
            View child = getChildAt(i);
            float left = child.getLeft() + child.getTranslationX() - getScrollX();
            float top = child.getTop() + child.getTranslationY() - getScrollY();
            if (x >= left && x <= left + child.getWidth() && y >= top && y <= top + child.getHeight()) {
                return child;
            }
        }
        return null;
    }

    Rect getItemDecorInsetsForChild(View child) {
        LayoutParams lp = (LayoutParams) child.getLayoutParams();
        Rect insets = lp.mDecorInsets;
        insets.set(0, 0, 0, 0);
        Rect tmp = new Rect();
        for (ItemDecoration decor : mItemDecorations) {
            tmp.set(0, 0, 0, 0);
            decor.getItemOffsets(tmp, child, this, mState);
            insets.left += tmp.left;
            insets.top += tmp.top;
            insets.right += tmp.right;
            insets.bottom += tmp.bottom;
        }
        return insets;
    }

    private boolean isVertical() {
        return mLayout == null || mLayout.mOrientation == VERTICAL;
    }

    private static int sizeFor(int spec, int content) {
        int mode = MeasureSpec.getMode(spec);
        int size = MeasureSpec.getSize(spec);
        return mode == MeasureSpec.EXACTLY ? size : mode == MeasureSpec.AT_MOST ? Math.min(size, content) : content;
    }

    @Override
    protected void onMeasure(int widthSpec, int heightSpec) {
        if (mLayout == null) {
            setMeasuredDimension(getDefaultSize(getSuggestedMinimumWidth(), widthSpec),
                    getDefaultSize(getSuggestedMinimumHeight(), heightSpec));
            return;
        }
        if (mAdapter != null && mAdapter.getItemCount() != mHolders.size()) {
            // items added to the adapter's data before this layout pass show, as the adapter is read at layout time
            rebuild();
        }
        int padW = getPaddingLeft() + getPaddingRight();
        int padH = getPaddingTop() + getPaddingBottom();
        int[] extent = mLayout.layoutChildren(MeasureSpec.getSize(widthSpec) - padW, MeasureSpec.getSize(heightSpec) - padH, false);
        boolean vertical = isVertical();
        setMeasuredDimension(sizeFor(widthSpec, (vertical ? extent[1] : extent[0]) + padW),
                sizeFor(heightSpec, (vertical ? extent[0] : extent[1]) + padH));
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        if (mLayout == null) {
            return;
        }
        mContentMain = mLayout.layoutChildren(r - l - getPaddingLeft() - getPaddingRight(),
                b - t - getPaddingTop() - getPaddingBottom(), true)[0];
        if (mPendingScrollPosition != NO_POSITION) {
            applyPendingScroll();
        } else {
            scrollBy(0, 0);
        }
        int first = mLayout.findFirstVisibleChildPosition();
        int last = mLayout.findLastVisibleChildPosition();
        if (first != mFirstVisible || last != mLastVisible) {
            mFirstVisible = first;
            mLastVisible = last;
            dispatchOnScrolled(0, 0);
        }
    }

    private void applyPendingScroll() {
        int position = mPendingScrollPosition;
        mPendingScrollPosition = NO_POSITION;
        if (position < 0 || position >= mHolders.size()) {
            return;
        }
        View child = mHolders.get(position).itemView;
        LayoutParams lp = (LayoutParams) child.getLayoutParams();
        if (isVertical()) {
            scrollTo(0, child.getTop() - lp.topMargin - lp.mDecorInsets.top - getPaddingTop() - mPendingScrollOffset);
        } else {
            scrollTo(child.getLeft() - lp.leftMargin - lp.mDecorInsets.left - getPaddingLeft() - mPendingScrollOffset, 0);
        }
    }

    private int maxScroll() {
        return isVertical() ? Math.max(0, mContentMain + getPaddingTop() + getPaddingBottom() - getHeight())
                : Math.max(0, mContentMain + getPaddingLeft() + getPaddingRight() - getWidth());
    }

    /** Scrolls the content along the layout's axis, clamped to its extent. */
    @Override
    public void scrollBy(int x, int y) {
        boolean vertical = isVertical();
        int current = vertical ? getScrollY() : getScrollX();
        int target = Math.max(0, Math.min(current + (vertical ? y : x), maxScroll()));
        if (target != current || (vertical ? getScrollX() : getScrollY()) != 0) {
            super.scrollTo(vertical ? 0 : target, vertical ? target : 0);
            dispatchOnScrolled(vertical ? 0 : target - current, vertical ? target - current : 0);
        }
    }

    @Override
    public void scrollTo(int x, int y) {
        scrollBy(x - getScrollX(), y - getScrollY());
    }

    private void dispatchOnScrolled(int dx, int dy) {
        for (OnScrollListener listener : new ArrayList<>(mScrollListeners)) {
            listener.onScrolled(this, dx, dy);
        }
    }

    private void setScrollState(int state) {
        if (state != mScrollState) {
            mScrollState = state;
            for (OnScrollListener listener : new ArrayList<>(mScrollListeners)) {
                listener.onScrollStateChanged(this, state);
            }
        }
    }

    @Override
    protected int computeVerticalScrollRange() {
        return isVertical() ? mContentMain + getPaddingTop() + getPaddingBottom() : getHeight();
    }

    @Override
    protected int computeHorizontalScrollRange() {
        return isVertical() ? getWidth() : mContentMain + getPaddingLeft() + getPaddingRight();
    }

    @Override
    protected void onDraw(Canvas c) {
        super.onDraw(c);
        for (ItemDecoration decor : mItemDecorations) {
            decor.onDraw(c, this, mState);
        }
    }

    @Override
    public void draw(Canvas c) {
        super.draw(c);
        for (ItemDecoration decor : mItemDecorations) {
            decor.onDrawOver(c, this, mState);
        }
    }

    /** Offers the event to the item touch listeners, as the support library does (DOWN only from intercept). */
    private boolean dispatchOnItemTouch(MotionEvent e, boolean intercept) {
        int action = e.getActionMasked();
        if (mActiveOnItemTouchListener != null && !(intercept && action == MotionEvent.ACTION_DOWN)) {
            mActiveOnItemTouchListener.onTouchEvent(this, e);
            if (action == MotionEvent.ACTION_UP || action == MotionEvent.ACTION_CANCEL) {
                mActiveOnItemTouchListener = null;
            }
            return true;
        }
        mActiveOnItemTouchListener = null;
        if (!intercept && action == MotionEvent.ACTION_DOWN) {
            return false;
        }
        for (OnItemTouchListener listener : new ArrayList<>(mOnItemTouchListeners)) {
            if (listener.onInterceptTouchEvent(this, e) && action != MotionEvent.ACTION_CANCEL) {
                mActiveOnItemTouchListener = listener;
                return true;
            }
        }
        return false;
    }

    /**
     * No velocity is tracked, so lifting the finger stops the scroll at once and the state goes
     * straight to SCROLL_STATE_IDLE. The library can fling and reports a settling state in
     * between.
     */
    private boolean trackDrag(MotionEvent e) {
        float x = e.getX();
        float y = e.getY();
        switch (e.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                mDownX = mLastX = x;
                mDownY = mLastY = y;
                mDragging = false;
                break;
            case MotionEvent.ACTION_MOVE:
                int delta = (int) (isVertical() ? mDownY - y : mDownX - x);
                if (!mDragging && mLayout != null && Math.abs(delta) > mTouchSlop
                        && (isVertical() ? canScrollVertically(delta) : canScrollHorizontally(delta))) {
                    mDragging = true;
                    setScrollState(SCROLL_STATE_DRAGGING);
                    if (getParent() != null) {
                        getParent().requestDisallowInterceptTouchEvent(true);
                    }
                }
                if (mDragging) {
                    scrollBy((int) (mLastX - x), (int) (mLastY - y));
                }
                mLastX = x;
                mLastY = y;
                break;
            default:
                mDragging = false;
                setScrollState(SCROLL_STATE_IDLE);
                break;
        }
        return mDragging;
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent e) {
        return dispatchOnItemTouch(e, true) || trackDrag(e);
    }

    @Override
    public boolean onTouchEvent(MotionEvent e) {
        if (!dispatchOnItemTouch(e, false)) {
            trackDrag(e);
        }
        return true;
    }

    @Override
    public void requestDisallowInterceptTouchEvent(boolean disallowIntercept) {
        for (OnItemTouchListener listener : mOnItemTouchListeners) {
            listener.onRequestDisallowInterceptTouchEvent(disallowIntercept);
        }
        super.requestDisallowInterceptTouchEvent(disallowIntercept);
    }

    @Override
    protected boolean checkLayoutParams(ViewGroup.LayoutParams p) {
        return p instanceof LayoutParams;
    }

    @Override
    protected ViewGroup.LayoutParams generateDefaultLayoutParams() {
        return mLayout != null ? mLayout.generateDefaultLayoutParams()
                : new LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
    }

    @Override
    public ViewGroup.LayoutParams generateLayoutParams(AttributeSet attrs) {
        return new LayoutParams(getContext(), attrs);
    }

    @Override
    protected ViewGroup.LayoutParams generateLayoutParams(ViewGroup.LayoutParams p) {
        return p instanceof MarginLayoutParams ? new LayoutParams((MarginLayoutParams) p) : new LayoutParams(p);
    }

    public static class State {
        RecyclerView mRecyclerView;

        public int getItemCount() {
            return mRecyclerView != null && mRecyclerView.mAdapter != null ? mRecyclerView.mAdapter.getItemCount() : 0;
        }
    }

    public abstract static class Adapter<VH extends ViewHolder> {
        private final ArrayList<AdapterDataObserver> mObservers = new ArrayList<>();

        public abstract VH onCreateViewHolder(ViewGroup parent, int viewType);

        public abstract void onBindViewHolder(VH holder, int position);

        public abstract int getItemCount();

        public int getItemViewType(int position) {
            return 0;
        }

        public long getItemId(int position) {
            return NO_ID;
        }

        public final VH createViewHolder(ViewGroup parent, int viewType) {
            VH holder = onCreateViewHolder(parent, viewType);
            holder.mItemViewType = viewType;
            return holder;
        }

        public final void bindViewHolder(VH holder, int position) {
            holder.mPosition = position;
            onBindViewHolder(holder, position);
        }

        /**
         * Registering an observer twice here makes it get every notice twice, while the library
         * throws IllegalStateException.
         */
        public void registerAdapterDataObserver(AdapterDataObserver observer) {
            mObservers.add(observer);
        }

        /**
         * Removing an observer that is not registered does nothing here, while the library throws
         * IllegalStateException.
         */
        public void unregisterAdapterDataObserver(AdapterDataObserver observer) {
            mObservers.remove(observer);
        }

        public final void notifyDataSetChanged() {
            for (AdapterDataObserver observer : new ArrayList<>(mObservers)) {
                observer.onChanged();
            }
        }

        public final void notifyItemInserted(int position) {
            for (AdapterDataObserver observer : new ArrayList<>(mObservers)) {
                observer.onItemRangeInserted(position, 1);
            }
        }
    }

    public abstract static class AdapterDataObserver {
        public void onChanged() {
        }

        public void onItemRangeInserted(int positionStart, int itemCount) {
        }
    }

    public abstract static class ViewHolder {
        public final View itemView;
        int mPosition = NO_POSITION;
        int mItemViewType;
        RecyclerView mOwner;

        public ViewHolder(View itemView) {
            if (itemView == null) {
                throw new IllegalArgumentException("itemView may not be null");
            }
            this.itemView = itemView;
        }

        public final int getAdapterPosition() {
            return mOwner != null ? mPosition : NO_POSITION;
        }

        public final int getItemViewType() {
            return mItemViewType;
        }
    }

    public static class LayoutParams extends MarginLayoutParams {
        ViewHolder mViewHolder;
        final Rect mDecorInsets = new Rect();

        public LayoutParams(Context c, AttributeSet attrs) {
            super(c, attrs);
        }

        public LayoutParams(int width, int height) {
            super(width, height);
        }

        public LayoutParams(MarginLayoutParams source) {
            super(source);
        }

        public LayoutParams(ViewGroup.LayoutParams source) {
            super(source);
        }

        public int getViewAdapterPosition() {
            return mViewHolder != null ? mViewHolder.getAdapterPosition() : NO_POSITION;
        }
    }

    /**
     * Measures and places every child: one line of items along the orientation, or spanCount columns
     * (rows aligned, or each item under the shortest column when staggered).
     */
    public abstract static class LayoutManager {
        RecyclerView mRecyclerView;
        int mOrientation = VERTICAL;
        int mSpanCount = 1;
        boolean mStaggered;

        public abstract LayoutParams generateDefaultLayoutParams();

        public int getItemCount() {
            return mRecyclerView != null ? mRecyclerView.mState.getItemCount() : 0;
        }

        public int getChildCount() {
            return mRecyclerView != null ? mRecyclerView.getChildCount() : 0;
        }

        public View getChildAt(int index) {
            return mRecyclerView != null ? mRecyclerView.getChildAt(index) : null;
        }

        /** Returns {content extent along the orientation, largest extent across it}. */
        int[] layoutChildren(int width, int height, boolean place) {
            RecyclerView rv = mRecyclerView;
            boolean vertical = mOrientation == VERTICAL;
            int spanSize = (vertical ? width : height) / mSpanCount;
            int[] ends = new int[mSpanCount];
            int rowStart = 0;
            int rowEnd = 0;
            int cross = 0;
            int unspecified = MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED);
            int spanSpec = MeasureSpec.makeMeasureSpec(Math.max(0, spanSize), MeasureSpec.EXACTLY);
            for (int i = 0; i < rv.getChildCount(); i++) {
                View child = rv.getChildAt(i);
                LayoutParams lp = (LayoutParams) child.getLayoutParams();
                Rect insets = rv.getItemDecorInsetsForChild(child);
                int hUsed = lp.leftMargin + lp.rightMargin + insets.left + insets.right;
                int vUsed = lp.topMargin + lp.bottomMargin + insets.top + insets.bottom;
                int span = 0;
                if (mStaggered) {
                    for (int s = 1; s < mSpanCount; s++) {
                        span = ends[s] < ends[span] ? s : span;
                    }
                } else {
                    span = i % mSpanCount;
                    rowStart = span == 0 ? rowEnd : rowStart;
                }
                int start = mStaggered ? ends[span] : rowStart;
                int end;
                if (vertical) {
                    child.measure(getChildMeasureSpec(spanSpec, hUsed, lp.width), getChildMeasureSpec(unspecified, vUsed, lp.height));
                    end = start + child.getMeasuredHeight() + vUsed;
                    cross = Math.max(cross, (mSpanCount == 1 ? 0 : span * spanSize) + child.getMeasuredWidth() + hUsed);
                    if (place) {
                        int left = rv.getPaddingLeft() + span * spanSize + lp.leftMargin + insets.left;
                        int top = rv.getPaddingTop() + start + lp.topMargin + insets.top;
                        child.layout(left, top, left + child.getMeasuredWidth(), top + child.getMeasuredHeight());
                    }
                } else {
                    child.measure(getChildMeasureSpec(unspecified, hUsed, lp.width), getChildMeasureSpec(spanSpec, vUsed, lp.height));
                    end = start + child.getMeasuredWidth() + hUsed;
                    cross = Math.max(cross, (mSpanCount == 1 ? 0 : span * spanSize) + child.getMeasuredHeight() + vUsed);
                    if (place) {
                        int left = rv.getPaddingLeft() + start + lp.leftMargin + insets.left;
                        int top = rv.getPaddingTop() + span * spanSize + lp.topMargin + insets.top;
                        child.layout(left, top, left + child.getMeasuredWidth(), top + child.getMeasuredHeight());
                    }
                }
                ends[span] = end;
                rowEnd = Math.max(rowEnd, end);
            }
            return new int[]{rowEnd, cross};
        }

        boolean isChildVisible(View child) {
            RecyclerView rv = mRecyclerView;
            boolean vertical = mOrientation == VERTICAL;
            int start = vertical ? rv.getScrollY() : rv.getScrollX();
            int end = start + (vertical ? rv.getHeight() : rv.getWidth());
            int childStart = vertical ? child.getTop() : child.getLeft();
            int childEnd = vertical ? child.getBottom() : child.getRight();
            return childEnd > start && childStart < end;
        }

        int findFirstVisibleChildPosition() {
            for (int i = 0; i < getChildCount(); i++) {
                if (isChildVisible(getChildAt(i))) {
                    return mRecyclerView.getChildLayoutPosition(getChildAt(i));
                }
            }
            return NO_POSITION;
        }

        int findLastVisibleChildPosition() {
            for (int i = getChildCount() - 1; i >= 0; i--) {
                if (isChildVisible(getChildAt(i))) {
                    return mRecyclerView.getChildLayoutPosition(getChildAt(i));
                }
            }
            return NO_POSITION;
        }
    }

    public abstract static class ItemDecoration {
        public void onDraw(Canvas c, RecyclerView parent, State state) {
        }

        public void onDrawOver(Canvas c, RecyclerView parent, State state) {
        }

        public void getItemOffsets(Rect outRect, View view, RecyclerView parent, State state) {
            outRect.set(0, 0, 0, 0);
        }
    }

    public interface OnItemTouchListener {
        boolean onInterceptTouchEvent(RecyclerView rv, MotionEvent e);

        void onTouchEvent(RecyclerView rv, MotionEvent e);

        void onRequestDisallowInterceptTouchEvent(boolean disallowIntercept);
    }

    public static class SimpleOnItemTouchListener implements OnItemTouchListener {
        @Override
        public boolean onInterceptTouchEvent(RecyclerView rv, MotionEvent e) {
            return false;
        }

        @Override
        public void onTouchEvent(RecyclerView rv, MotionEvent e) {
        }

        @Override
        public void onRequestDisallowInterceptTouchEvent(boolean disallowIntercept) {
        }
    }

    public abstract static class OnScrollListener {
        public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
        }

        public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
        }
    }

    /**
     * This is empty here, whereas the library's ItemAnimator declares the animate hooks and
     * durations that the list calls.
     */
    public abstract static class ItemAnimator {
    }
}
