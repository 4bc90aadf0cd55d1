/*
 * Adds load-more to a PullRefreshLayout. After the first layout it finds the first ListView or
 * RecyclerView child and attaches a scroll listener, while dispatchTouchEvent records where each
 * gesture goes down and up. On scroll-state changes and move events, canLoad checks that the list
 * is at its bottom, that no load is running and that the gesture went upward; loadData then sets
 * the loading flag and calls OnLoadListener.onLoad. The caller must call setLoading(false) when
 * loading ends, or canLoad stays false and no further load fires.
 */
package com.torrorix.tpms.customViews.layouts;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.widget.AbsListView;
import android.widget.ListView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.recyclerview.widget.StaggeredGridLayoutManager;

import com.baoyz.widget.PullRefreshLayout;

public class MySwipeRefreshLayout extends PullRefreshLayout {

    /**
     * dX/dY hold the ACTION_DOWN position and uX/uY the ACTION_UP position; isPullUp compares only
     * the Y values.
     */
    private int dX = 0, dY = 0, uX = 0, uY = 0;
    private View mViewFooter;

    private ListView mListView;
    private RecyclerView mRecyclerView;

    private OnLoadListener mOnLoadListener;
    /**
     * Set on ACTION_UP when the finger moved on both axes, and cleared on each ACTION_MOVE.
     * loadData calls onLoad only while it is true.
     */
    private boolean isMove = false;
    /**
     * Blocks a second onLoad until setLoading(false) is called.
     */
    private boolean isLoading = false;
    private int mTouchSlop;
    //滚动到底部时 item 的数量
    private int mItemCount = -1;//-1 代表我不需要 滚动到底部时 item 固定数量

    public MySwipeRefreshLayout(Context context) {
        super(context);
    }

    public MySwipeRefreshLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        super.onLayout(changed, l, t, r, b);

        // The lookup waits for layout because children are attached after construction. Once a
        // list is found, it is skipped on later layouts.
        if (mListView == null && mRecyclerView == null) {
            getView();
        }
    }

    private void getView() {
        if (getChildCount() > 0) {
            // Only the first direct child that is a ListView or RecyclerView is used.
            View v = getListView();
            if (v instanceof ListView) {
                mListView = (ListView) v;
                // setOnScrollListener replaces any listener already on the ListView, whereas the
                // RecyclerView branch uses addOnScrollListener, which keeps other listeners.
                mListView.setOnScrollListener(new AbsListView.OnScrollListener() {
                    @Override
                    public void onScrollStateChanged(AbsListView view, int scrollState) {

                        // Checked when scrolling starts or stops, so a fling that settles on the
                        // last item can start a load.
                        if (canLoad()) {
                            //判断是否需要加载数据
                            loadData();
                        }
                    }

                    @Override
                    public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {

                    }
                });
            } else if (v instanceof RecyclerView) {
                mRecyclerView = (RecyclerView) v;
                mRecyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
                    @Override
                    public void onScrolled(@NonNull RecyclerView recyclerView, int dx, int dy) {
                        super.onScrolled(recyclerView, dx, dy);
                    }

                    @Override
                    public void onScrollStateChanged(@NonNull RecyclerView recyclerView, int newState) {
                        super.onScrollStateChanged(recyclerView, newState);
                        //判断是否需要加载数据
                        if (canLoad()) {
                            loadData();
                        }
                    }
                });
            }
        }
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        //判断是否是上拉
        int action = ev.getAction();
        // getAction is not masked, so pointer-down and pointer-up events for a second finger match
        // none of these cases.
        switch (action) {
            case MotionEvent.ACTION_DOWN:
                dX = (int) ev.getX();
                dY = (int) ev.getY();
                break;
            case MotionEvent.ACTION_MOVE:
                // isMove is cleared before canLoad is checked. While a move is in progress,
                // loadData from this branch does not reach onLoad; an ACTION_UP must set isMove
                // first.
                isMove = false;
                if (canLoad()) {
                    //判断是否需要加载数据
                    loadData();
                }
                break;
            case MotionEvent.ACTION_UP:
                uX = (int) ev.getX();
                uY = (int) ev.getY();
                // Both axes must change. A swipe from (100, 800) to (100, 300) keeps the same X,
                // so isMove stays false.
                if (uX != dX && uY != dY) {
                    isMove = true;
                }
                break;
        }

        // The event is always passed on, so the pull-to-refresh handling and the children still
        // receive it.
        return super.dispatchTouchEvent(ev);
    }

    /**
     * 是否满足加载条件
     */
    private boolean canLoad() {
        // All three conditions must hold; isLoading stops repeat loads while one is in flight.
        return isBottom() && !isLoading && isPullUp();
    }

    /**
     * 判断是否滑动到底部
     */
    private boolean isBottom() {
        boolean isBottom = false;

        // For a ListView, the bottom is reached when the last visible position equals count - 1.
        // With mItemCount above 0, the adapter must also hold at least that many items; for
        // example, a limit of 20 with 15 items never counts as bottom.
        if (mListView != null && mListView.getAdapter() != null) {

            if (mItemCount > 0) {
                //有设定固定item
                if (mListView.getAdapter().getCount() >= mItemCount) {
                    //当前Adapter item 数目有那么多时
                    if (mListView.getLastVisiblePosition() == (mListView.getAdapter().getCount() - 1)) {
                        isBottom = true;
                    }
                } else {
                    //不满足 就不加载
                }
            } else {
                //没有设定固定item 原样判断即可
                if (mListView.getLastVisiblePosition() == (mListView.getAdapter().getCount() - 1)) {
                    isBottom = true;
                }
            }
        } else if (mRecyclerView != null) {
            //判断是否有数据
            RecyclerView.Adapter adapter = mRecyclerView.getAdapter();
            // For a RecyclerView, the bottom can only be reported when mItemCount was set above 0
            // and the adapter holds at least that many items. With the default -1 this returns
            // false.
            if (adapter != null && mItemCount > 0 && adapter.getItemCount() >= mItemCount) {
                //有设定固定item 而且有数据 才加载
                RecyclerView.LayoutManager layoutManager = mRecyclerView.getLayoutManager();

                // GridLayoutManager extends LinearLayoutManager, so grids are caught by this first
                // branch.
                if (layoutManager instanceof LinearLayoutManager) {
                    //线性布局
                    LinearLayoutManager linearLayoutManager = (LinearLayoutManager) layoutManager;
                    //判断是否滑动到底部
                    if (linearLayoutManager.findLastVisibleItemPosition() == (adapter.getItemCount() - 1))
                        isBottom = true;
                } else if (layoutManager instanceof GridLayoutManager) {
                    //网格布局
                    GridLayoutManager gridLayoutManager = (GridLayoutManager) layoutManager;
                    //判断是否滑动到底部
                    if (gridLayoutManager.findLastVisibleItemPosition() == (adapter.getItemCount() - 1))
                        isBottom = true;
                } else if (layoutManager instanceof StaggeredGridLayoutManager) {
                    //瀑布流布局
                    StaggeredGridLayoutManager staggeredGridLayoutManager = (StaggeredGridLayoutManager) layoutManager;
                    staggeredGridLayoutManager.findLastVisibleItemPositions(null);
                    //TODO 上一页 count 无法判断
                }
            }
        }

        return isBottom;
    }

    public void setItemCount(int itemCount) {
        mItemCount = itemCount;
    }

    /**
     * 判断是否是上拉
     */
    private boolean isPullUp() {
        // For example, down at y = 800 and up at y = 300 gives 500, which must be at least
        // mTouchSlop.
        return (dY - uY) >= mTouchSlop;
    }

    private void loadData() {
        if (mOnLoadListener != null) {
            // onLoad fires only after an ACTION_UP that moved on both axes.
            if (isMove)//当我上来之后在有上滑
            {
                //设置状态
                setLoading(true);
                //加载数据
                mOnLoadListener.onLoad();
            }
        }
    }

    public boolean getIsLoading() {
        return isLoading;
    }

    public void setLoading(boolean isLoading) {
        this.isLoading = isLoading;
        // Ending a load, or any call when no ListView was found, zeros both stored Y positions.
        if (!isLoading || mListView == null) {
            uY = 0;
            dY = 0;
        }
    }

    public void setOnLoadListener(OnLoadListener onLoadListener) {
        this.mOnLoadListener = onLoadListener;
    }

    /**
     * 获取ListView子对象
     */
    public View getListView() {
        // Returns the first direct child that is a ListView or RecyclerView, or null if there is
        // none. Lists nested deeper are not found.
        int childs = getChildCount();
        if (childs > 0) {
            for (int i = 0; i < childs; i++) {
                View childView = getChildAt(i);
                if (childView instanceof ListView) {
                    return childView;
                } else if (childView instanceof RecyclerView) {
                    return childView;
                }
            }
        }
        return null;
    }

    public interface OnLoadListener {
        void onLoad();
    }

}
