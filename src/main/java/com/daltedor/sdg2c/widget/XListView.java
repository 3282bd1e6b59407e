/*
 * Adds a stretchable header and footer to a ListView and drives them from its own touch events.
 * While the finger moves, the drag distance divided by OFFSET_RATIO grows the header's height at
 * the top of the list or the footer's bottom margin at its end. On release, a drag past
 * mHeaderHeight or mPullLoadDelta starts refresh or load-more and notifies the IXListViewListener.
 * A Scroller then animates the height or margin back, and computeScroll applies it frame by frame.
 * The list is its own scroll listener, tracking the item count for the end checks and auto load.
 */
package com.daltedor.sdg2c.widget;

import android.content.Context;
import android.graphics.Color;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.DecelerateInterpolator;
import android.widget.AbsListView;
import android.widget.LinearLayout;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.Scroller;
import android.widget.TextView;

/**
 * ListView with pull-to-refresh (drag the top down) and load-more (drag the bottom up, tap the
 * footer, or reach the end when auto load is on). The header is the list's one header view, so
 * item click positions are shifted by one. Both indicators stay on until stopRefresh and
 * stopLoadMore are called.
 */
public class XListView extends ListView implements AbsListView.OnScrollListener {

    /**
     * Shared by header and footer: normal, past the release threshold, and busy.
     */
    private static final int STATE_NORMAL = 0;
    private static final int STATE_READY = 1;
    private static final int STATE_LOADING = 2;

    /**
     * Tells computeScroll whether the running Scroller animates the header height or the footer
     * margin.
     */
    private static final int SCROLL_BACK_HEADER = 0;
    private static final int SCROLL_BACK_FOOTER = 1;
    private static final int SCROLL_DURATION = 400;
    /**
     * Drag is damped: 90 px of finger movement changes the header or footer by 50 px.
     */
    private static final float OFFSET_RATIO = 1.8f;

    /**
     * -1 means no previous Y is known; the next event only records its position.
     */
    private float mLastY = -1;
    private Scroller mScroller;
    private int mScrollBack;
    private IXListViewListener mListener;

    // Header: mHeaderContainer's height is the visible part, mHeaderContent sits at its bottom.
    private LinearLayout mHeaderContainer;
    private LinearLayout mHeaderContent;
    private ProgressBar mHeaderProgress;
    private TextView mHeaderHint;
    private TextView mHeaderTime;
    /**
     * Both the pull distance that arms a refresh and the height the header rests at while
     * refreshing.
     */
    private int mHeaderHeight;
    private int mHeaderState = STATE_NORMAL;
    private boolean mEnablePullRefresh = true;
    private boolean mPullRefreshing = false;

    // Footer: dragging up grows the bottom margin of mFooterContent.
    private LinearLayout mFooterView;
    private LinearLayout mFooterContent;
    private ProgressBar mFooterProgress;
    private TextView mFooterHint;
    /**
     * Footer margin past which a release starts load-more.
     */
    private int mPullLoadDelta;
    private int mFooterState = STATE_NORMAL;
    /**
     * Off by default, and the footer content stays hidden until setPullLoadEnable(true).
     */
    private boolean mEnablePullLoad;
    private boolean mPullLoading;
    private boolean mIsFooterReady = false;
    private boolean mEnableAutoLoad = false;

    /**
     * Count from onScroll with header and footer rows included, so mTotalItemCount - 1 is the
     * footer's position once the footer is added.
     */
    private int mTotalItemCount;

    public XListView(Context context) {
        super(context);
        initWithContext(context);
    }

    public XListView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initWithContext(context);
    }

    public XListView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        initWithContext(context);
    }

    private int dp(float value) {
        return (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, value, getResources().getDisplayMetrics());
    }

    private void initWithContext(Context context) {
        mScroller = new Scroller(context, new DecelerateInterpolator());
        // A later setOnScrollListener call on this list would replace this listener, stopping the
        // count updates and auto load.
        super.setOnScrollListener(this);
        mHeaderHeight = dp(60);
        mPullLoadDelta = dp(50);

        // header
        mHeaderContainer = new LinearLayout(context);
        mHeaderContainer.setGravity(Gravity.BOTTOM);
        // Height 0 hides the header until it is pulled.
        mHeaderContainer.setLayoutParams(new AbsListView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, 0));
        mHeaderContent = new LinearLayout(context);
        mHeaderContent.setGravity(Gravity.CENTER);
        // The content has a fixed height and the container has bottom gravity, so a growing
        // container reveals the content from its lower edge up.
        mHeaderContainer.addView(mHeaderContent, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, mHeaderHeight));
        mHeaderProgress = new ProgressBar(context);
        mHeaderProgress.setVisibility(View.GONE);
        mHeaderContent.addView(mHeaderProgress, new LinearLayout.LayoutParams(dp(24), dp(24)));
        LinearLayout texts = new LinearLayout(context);
        texts.setOrientation(LinearLayout.VERTICAL);
        texts.setGravity(Gravity.CENTER);
        texts.setPadding(dp(10), 0, 0, 0);
        mHeaderHint = newText(context, 14);
        mHeaderHint.setText("下拉刷新");
        texts.addView(mHeaderHint);
        mHeaderTime = newText(context, 12);
        mHeaderTime.setVisibility(View.GONE);
        texts.addView(mHeaderTime);
        mHeaderContent.addView(texts);
        // Added in the constructor, ahead of any setAdapter call.
        addHeaderView(mHeaderContainer);

        // footer
        mFooterView = new LinearLayout(context);
        mFooterContent = new LinearLayout(context);
        mFooterContent.setGravity(Gravity.CENTER);
        mFooterView.addView(mFooterContent, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, dp(50)));
        mFooterProgress = new ProgressBar(context);
        mFooterProgress.setVisibility(View.GONE);
        mFooterContent.addView(mFooterProgress, new LinearLayout.LayoutParams(dp(24), dp(24)));
        mFooterHint = newText(context, 14);
        mFooterHint.setPadding(dp(10), 0, 0, 0);
        mFooterHint.setText("查看更多");
        mFooterContent.addView(mFooterHint);
        mFooterContent.setVisibility(View.GONE);
    }

    private TextView newText(Context context, int sp) {
        TextView textView = new TextView(context);
        textView.setTextSize(TypedValue.COMPLEX_UNIT_SP, sp);
        textView.setTextColor(Color.parseColor("#999999"));
        return textView;
    }

    @Override
    public void setAdapter(ListAdapter adapter) {
        // The footer is added once, before the first adapter, so it is always the last row.
        if (!mIsFooterReady) {
            mIsFooterReady = true;
            addFooterView(mFooterView);
        }
        super.setAdapter(adapter);
    }

    public void setPullRefreshEnable(boolean enable) {
        mEnablePullRefresh = enable;
        // INVISIBLE keeps the container's layout while hiding its contents; with pull refresh off,
        // the touch code no longer grows it.
        mHeaderContent.setVisibility(enable ? View.VISIBLE : View.INVISIBLE);
    }

    public void setPullLoadEnable(boolean enable) {
        mEnablePullLoad = enable;
        if (!mEnablePullLoad) {
            mFooterContent.setVisibility(View.GONE);
            mFooterContent.setOnClickListener(null);
        } else {
            // Re-enabling clears any load still marked as running, so a new load can start.
            mPullLoading = false;
            mFooterContent.setVisibility(View.VISIBLE);
            setFooterState(STATE_NORMAL);
            mFooterContent.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    startLoadMore();
                }
            });
        }
    }

    /**
     * When on, load-more starts by itself once the last row comes into view.
     */
    public void setAutoLoadEnable(boolean enable) {
        mEnableAutoLoad = enable;
    }

    public void stopRefresh() {
        if (mPullRefreshing) {
            mPullRefreshing = false;
            // With the flag cleared, resetHeaderHeight animates the header all the way back to 0.
            resetHeaderHeight();
        }
    }

    public void stopLoadMore() {
        if (mPullLoading) {
            mPullLoading = false;
            setFooterState(STATE_NORMAL);
        }
    }

    /**
     * Shown under the header hint as the last refresh time.
     */
    public void setRefreshTime(String time) {
        mHeaderTime.setText("最近更新：" + time);
        mHeaderTime.setVisibility(View.VISIBLE);
    }

    public void setXListViewListener(IXListViewListener listener) {
        mListener = listener;
    }

    private void setHeaderState(int state) {
        // Skipping a repeated state avoids resetting the text on every move event.
        if (state == mHeaderState) return;
        if (state == STATE_LOADING) {
            mHeaderProgress.setVisibility(View.VISIBLE);
            mHeaderHint.setText("正在加载...");
        } else {
            mHeaderProgress.setVisibility(View.GONE);
            mHeaderHint.setText(state == STATE_READY ? "松开刷新数据" : "下拉刷新");
        }
        mHeaderState = state;
    }

    private void setFooterState(int state) {
        mFooterState = state;
        if (state == STATE_LOADING) {
            mFooterProgress.setVisibility(View.VISIBLE);
            mFooterHint.setText("正在加载...");
        } else {
            mFooterProgress.setVisibility(View.GONE);
            mFooterHint.setText(state == STATE_READY ? "松开载入更多" : "查看更多");
        }
    }

    private int getVisibleHeight() {
        return mHeaderContainer.getLayoutParams().height;
    }

    private void setVisibleHeight(int height) {
        ViewGroup.LayoutParams lp = mHeaderContainer.getLayoutParams();
        // Negative values, from dragging back up, are clamped to 0.
        lp.height = Math.max(height, 0);
        mHeaderContainer.setLayoutParams(lp);
    }

    private int getBottomMargin() {
        return ((LinearLayout.LayoutParams) mFooterContent.getLayoutParams()).bottomMargin;
    }

    private void setBottomMargin(int margin) {
        LinearLayout.LayoutParams lp = (LinearLayout.LayoutParams) mFooterContent.getLayoutParams();
        lp.bottomMargin = Math.max(margin, 0);
        mFooterContent.setLayoutParams(lp);
    }

    private void updateHeaderHeight(float delta) {
        // The cast drops the fraction of each damped step.
        setVisibleHeight((int) delta + getVisibleHeight());
        if (mEnablePullRefresh && !mPullRefreshing) {
            setHeaderState(getVisibleHeight() > mHeaderHeight ? STATE_READY : STATE_NORMAL);
        }
        // Keeps the header row at the top while it grows, instead of the list scrolling.
        setSelection(0);
    }

    private void resetHeaderHeight() {
        int height = getVisibleHeight();
        if (height == 0) return;
        // While refreshing and pulled no further than the content, the header stays as it is.
        if (mPullRefreshing && height <= mHeaderHeight) return;
        // Settle target is mHeaderHeight while refreshing, else 0; e.g. with mHeaderHeight at 60
        // px, a refresh released at 90 px animates from 90 to 60.
        int finalHeight = 0;
        if (mPullRefreshing && height > mHeaderHeight) {
            finalHeight = mHeaderHeight;
        }
        mScrollBack = SCROLL_BACK_HEADER;
        // The Scroller only computes values; computeScroll applies them to the header each frame.
        mScroller.startScroll(0, height, 0, finalHeight - height, SCROLL_DURATION);
        invalidate();
    }

    private void updateFooterHeight(float delta) {
        int height = getBottomMargin() + (int) delta;
        if (mEnablePullLoad && !mPullLoading) {
            // The state follows the margin this move would give, so the hint flips when the drag
            // crosses mPullLoadDelta.
            setFooterState(height > mPullLoadDelta ? STATE_READY : STATE_NORMAL);
        }
        setBottomMargin(height);
    }

    private void resetFooterHeight() {
        int bottomMargin = getBottomMargin();
        if (bottomMargin > 0) {
            mScrollBack = SCROLL_BACK_FOOTER;
            // The margin always returns to 0, even while a load is running.
            mScroller.startScroll(0, bottomMargin, 0, -bottomMargin, SCROLL_DURATION);
            invalidate();
        }
    }

    private void startRefresh() {
        mPullRefreshing = true;
        setHeaderState(STATE_LOADING);
        if (mListener != null) {
            mListener.onRefresh();
        }
    }

    private void startLoadMore() {
        // Guards against a second load when a tap, a release and auto load overlap.
        if (!mEnablePullLoad || mPullLoading) return;
        mPullLoading = true;
        setFooterState(STATE_LOADING);
        if (mListener != null) {
            mListener.onLoadMore();
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        // If no ACTION_DOWN has set mLastY since the last gesture ended, this event supplies it so
        // the first move has no jump.
        if (mLastY == -1) {
            mLastY = ev.getRawY();
        }
        switch (ev.getAction()) {
            case MotionEvent.ACTION_DOWN:
                mLastY = ev.getRawY();
                break;
            case MotionEvent.ACTION_MOVE:
                float deltaY = ev.getRawY() - mLastY;
                mLastY = ev.getRawY();
                // The header comes first: at the top, a downward drag, or any drag while the
                // header is open, resizes it, so dragging back up shrinks it.
                if (mEnablePullRefresh && getFirstVisiblePosition() == 0
                        && (getVisibleHeight() > 0 || deltaY > 0)) {
                    updateHeaderHeight(deltaY / OFFSET_RATIO);
                } else if (mEnablePullLoad && !mPullLoading && getLastVisiblePosition() == mTotalItemCount - 1
                        && (getBottomMargin() > 0 || deltaY < 0)) {
                    // Moving up gives a negative delta, so the sign is flipped to grow the margin.
                    updateFooterHeight(-deltaY / OFFSET_RATIO);
                }
                break;
            default:
                // Any action other than down or move, including up and cancel, ends the gesture.
                mLastY = -1;
                if (getFirstVisiblePosition() == 0) {
                    // Refresh starts before the reset, so resetHeaderHeight sees mPullRefreshing
                    // and settles at mHeaderHeight instead of 0.
                    if (mEnablePullRefresh && !mPullRefreshing && getVisibleHeight() > mHeaderHeight) {
                        startRefresh();
                    }
                    resetHeaderHeight();
                }
                if (getLastVisiblePosition() == mTotalItemCount - 1) {
                    if (mEnablePullLoad && getBottomMargin() > mPullLoadDelta) {
                        startLoadMore();
                    }
                    // The footer margin is reset whether or not a load started.
                    resetFooterHeight();
                }
                break;
        }
        // The list still handles every event, so it scrolls normally when neither end is being
        // pulled.
        return super.onTouchEvent(ev);
    }

    @Override
    public void computeScroll() {
        // True while the Scroller is still animating; the last call applies the final value.
        if (mScroller.computeScrollOffset()) {
            if (mScrollBack == SCROLL_BACK_HEADER) {
                setVisibleHeight(mScroller.getCurrY());
            } else {
                setBottomMargin(mScroller.getCurrY());
            }
            // Requests the next frame, which calls computeScroll again.
            postInvalidate();
        }
        super.computeScroll();
    }

    @Override
    public void onScrollStateChanged(AbsListView view, int scrollState) {
        // getCount includes the header and footer, so this fires when the last row, the footer
        // once setAdapter has added it, is visible and scrolling has stopped.
        if (scrollState == OnScrollListener.SCROLL_STATE_IDLE && mEnableAutoLoad
                && getLastVisiblePosition() == getCount() - 1) {
            startLoadMore();
        }
    }

    @Override
    public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
        mTotalItemCount = totalItemCount;
    }

    /**
     * Implemented by the screen that owns the list.
     */
    public interface IXListViewListener {
        void onRefresh();

        void onLoadMore();
    }
}
