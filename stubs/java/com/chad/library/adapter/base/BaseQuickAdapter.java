// Stand-in for BaseRecyclerViewAdapterHelper 2.x (not served): a RecyclerView adapter over a data
// list, with item clicks, child clicks and a load-more footer.
package com.chad.library.adapter.base;

import android.content.Context;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

/**
 * Data items take positions 0..size-1. While load more is on and there is data, one footer item
 * follows them; binding it in the default state switches it to loading and asks the
 * RequestLoadMoreListener for the next page (posted, so never inside a layout pass).
 */
public abstract class BaseQuickAdapter<T, K extends BaseViewHolder> extends RecyclerView.Adapter<K> {
    /**
     * The library's load-more footer uses view type 0x222, so code that tests for that number will
     * not match here.
     */
    private static final int FOOTER_VIEW_TYPE = -0x4c4d;

    private static final int LOAD_MORE_DEFAULT = 0;
    private static final int LOAD_MORE_LOADING = 1;
    private static final int LOAD_MORE_FAIL = 2;
    private static final int LOAD_MORE_END = 3;

    /**
     * How often the full-page check waits for a pending layout before it decides anyway.
     */
    private static final int FULL_PAGE_CHECK_RETRIES = 5;

    protected Context mContext;
    protected List<T> mData;

    private final int mLayoutResId;
    private RecyclerView mRecyclerView;
    private OnItemClickListener mOnItemClickListener;
    private OnItemChildClickListener mOnItemChildClickListener;

    private RequestLoadMoreListener mLoadMoreListener;
    private boolean mLoadMoreEnabled = true;
    private int mLoadMoreState = LOAD_MORE_DEFAULT;
    /** Only the most recently posted load-more request may run. */
    private int mLoadMoreTicket;
    private boolean mFullPageCheckPending;
    private int mFullPageCheckTicket;

    public interface OnItemClickListener {
        void onItemClick(BaseQuickAdapter adapter, View view, int position);
    }

    public interface OnItemChildClickListener {
        void onItemChildClick(BaseQuickAdapter adapter, View view, int position);
    }

    public interface RequestLoadMoreListener {
        void onLoadMoreRequested();
    }

    public BaseQuickAdapter(int layoutResId, List<T> data) {
        this.mLayoutResId = layoutResId;
        this.mData = data == null ? new ArrayList<T>() : data;
    }

    public BaseQuickAdapter(List<T> data) {
        this(0, data);
    }

    protected abstract void convert(K helper, T item);

    public List<T> getData() {
        return mData;
    }

    /**
     * Returns the data item at position, or null when position is outside the data.
     */
    public T getItem(int position) {
        if (position >= 0 && position < mData.size()) {
            return mData.get(position);
        }
        return null;
    }

    /**
     * Replaces the data (null means empty) and starts load more afresh, unless a
     * disableLoadMoreIfNotFullPage check is still waiting to decide.
     */
    public void setNewData(List<T> data) {
        mData = data == null ? new ArrayList<T>() : data;
        mLoadMoreState = LOAD_MORE_DEFAULT;
        mLoadMoreTicket++;
        // The library's setNewData always turns load more back on when a listener is set; here a
        // pending full-page check keeps it off until the check decides.
        if (!mFullPageCheckPending) {
            mLoadMoreEnabled = true;
        }
        notifyDataSetChanged();
    }

    /**
     * Appends the items after the current data. A null or empty collection changes nothing.
     */
    public void addData(Collection<? extends T> newData) {
        // The library passes the collection straight to addAll, which throws on null; this stub
        // returns instead.
        if (newData == null || newData.isEmpty()) {
            return;
        }
        int count = newData.size();
        boolean footerBefore = isFooterShown();
        int start = mData.size();
        mData.addAll(newData);
        if (!footerBefore && isFooterShown()) {
            count++;
        }
        notifyItemRangeInserted(start, count);
    }

    public void setOnItemClickListener(OnItemClickListener listener) {
        mOnItemClickListener = listener;
    }

    public void setOnItemChildClickListener(OnItemChildClickListener listener) {
        mOnItemChildClickListener = listener;
    }

    OnItemChildClickListener getOnItemChildClickListener() {
        return mOnItemChildClickListener;
    }

    public void bindToRecyclerView(RecyclerView recyclerView) {
        // The library throws when an adapter is bound to a RecyclerView a second time; this stub
        // simply rebinds.
        mRecyclerView = recyclerView;
        if (recyclerView.getAdapter() != this) {
            recyclerView.setAdapter(this);
        }
    }

    public void setOnLoadMoreListener(RequestLoadMoreListener listener, RecyclerView recyclerView) {
        boolean footerBefore = isFooterShown();
        mLoadMoreListener = listener;
        mLoadMoreState = LOAD_MORE_DEFAULT;
        mLoadMoreTicket++;
        if (!mFullPageCheckPending) {
            mLoadMoreEnabled = true;
        }
        if (recyclerView != null) {
            mRecyclerView = recyclerView;
        }
        updateFooter(footerBefore);
    }

    /**
     * The page finished loading; the next time the footer is bound it asks again.
     */
    public void loadMoreComplete() {
        // The library's loadMoreComplete also clears an ended state, sets the footer back to
        // default and lets paging resume; here the end state is kept.
        if (mLoadMoreState == LOAD_MORE_END) {
            return;
        }
        mLoadMoreState = LOAD_MORE_DEFAULT;
        notifyFooterChanged();
    }

    /**
     * The page failed; the footer offers a retry on click.
     */
    public void loadMoreFail() {
        if (mLoadMoreState == LOAD_MORE_END) {
            return;
        }
        mLoadMoreState = LOAD_MORE_FAIL;
        notifyFooterChanged();
    }

    /**
     * There are no more pages; the footer says so and nothing is asked until setNewData.
     */
    public void loadMoreEnd() {
        // The library also has a form with a flag that removes the footer instead of showing the
        // end text; only the no-argument form exists here.
        mLoadMoreState = LOAD_MORE_END;
        mLoadMoreTicket++;
        notifyFooterChanged();
    }

    /**
     * Turns load more off now, and once the RecyclerView has been laid out turns it back on only
     * if the data items do not all fit in it. Either way setNewData starts the next data set
     * with load more on.
     */
    public void disableLoadMoreIfNotFullPage(final RecyclerView recyclerView) {
        if (recyclerView == null) {
            return;
        }
        final int ticket = ++mFullPageCheckTicket;
        mFullPageCheckPending = true;
        boolean footerBefore = isFooterShown();
        mLoadMoreEnabled = false;
        updateFooter(footerBefore);
        recyclerView.post(new Runnable() {
            private int retries;

            @Override
            public void run() {
                if (ticket != mFullPageCheckTicket) {
                    return;
                }
                if (recyclerView.isLayoutRequested() && retries++ < FULL_PAGE_CHECK_RETRIES) {
                    recyclerView.post(this);
                    return;
                }
                mFullPageCheckPending = false;
                if (fillsPage(recyclerView)) {
                    boolean before = isFooterShown();
                    mLoadMoreEnabled = true;
                    updateFooter(before);
                }
            }
        });
    }

    @Override
    public int getItemCount() {
        return mData.size() + (isFooterShown() ? 1 : 0);
    }

    @Override
    public int getItemViewType(int position) {
        if (position == mData.size() && isFooterShown()) {
            return FOOTER_VIEW_TYPE;
        }
        return getDefItemViewType(position);
    }

    protected int getDefItemViewType(int position) {
        return 0;
    }

    int getLayoutId(int viewType) {
        return mLayoutResId;
    }

    @Override
    public K onCreateViewHolder(ViewGroup parent, int viewType) {
        mContext = parent.getContext();
        if (viewType == FOOTER_VIEW_TYPE) {
            K holder = createHolder(createFooterView(mContext));
            holder.itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    retryLoadMore();
                }
            });
            return holder;
        }
        View view = LayoutInflater.from(mContext).inflate(getLayoutId(viewType), parent, false);
        final K holder = createHolder(view);
        view.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                int position = holder.getAdapterPosition();
                if (mOnItemClickListener != null && position != RecyclerView.NO_POSITION
                        && position < mData.size()) {
                    mOnItemClickListener.onItemClick(BaseQuickAdapter.this, v, position);
                }
            }
        });
        return holder;
    }

    @Override
    public void onBindViewHolder(K holder, int position) {
        if (holder.getItemViewType() == FOOTER_VIEW_TYPE) {
            bindFooter(holder);
        } else {
            convert(holder, mData.get(position));
        }
    }

    @SuppressWarnings("unchecked")
    private K createHolder(View view) {
        K holder = (K) new BaseViewHolder(view);
        holder.setAdapter(this);
        return holder;
    }

    private boolean isFooterShown() {
        return mLoadMoreListener != null && mLoadMoreEnabled && !mData.isEmpty();
    }

    private void updateFooter(boolean shownBefore) {
        boolean shownNow = isFooterShown();
        if (shownBefore && !shownNow) {
            notifyItemRemoved(mData.size());
        } else if (!shownBefore && shownNow) {
            notifyItemInserted(mData.size());
        }
    }

    private void notifyFooterChanged() {
        if (isFooterShown()) {
            notifyItemChanged(mData.size());
        }
    }

    private static TextView createFooterView(Context context) {
        TextView view = new TextView(context);
        view.setLayoutParams(new RecyclerView.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        view.setGravity(Gravity.CENTER);
        int padding = (int) (16 * context.getResources().getDisplayMetrics().density);
        view.setPadding(padding, padding, padding, padding);
        return view;
    }

    private void bindFooter(K holder) {
        if (mLoadMoreState == LOAD_MORE_DEFAULT) {
            mLoadMoreState = LOAD_MORE_LOADING;
            final int ticket = ++mLoadMoreTicket;
            View target = mRecyclerView != null ? mRecyclerView : holder.itemView;
            target.post(new Runnable() {
                @Override
                public void run() {
                    if (ticket == mLoadMoreTicket && mLoadMoreState == LOAD_MORE_LOADING
                            && isFooterShown()) {
                        mLoadMoreListener.onLoadMoreRequested();
                    }
                }
            });
        }
        ((TextView) holder.itemView).setText(footerText());
    }

    private void retryLoadMore() {
        if (mLoadMoreState != LOAD_MORE_FAIL || !isFooterShown()) {
            return;
        }
        mLoadMoreState = LOAD_MORE_LOADING;
        mLoadMoreTicket++;
        notifyFooterChanged();
        mLoadMoreListener.onLoadMoreRequested();
    }

    private String footerText() {
        switch (mLoadMoreState) {
            case LOAD_MORE_FAIL:
                return "加载失败，点击重试";
            case LOAD_MORE_END:
                return "没有更多数据";
            default:
                return "正在加载...";
        }
    }

    /**
     * True when the data items do not all fit completely in the laid-out RecyclerView.
     */
    private boolean fillsPage(RecyclerView recyclerView) {
        int count = mData.size();
        if (count == 0 || recyclerView.getHeight() == 0 || recyclerView.getChildCount() == 0) {
            return false;
        }
        RecyclerView.LayoutManager manager = recyclerView.getLayoutManager();
        if (manager instanceof LinearLayoutManager) {
            LinearLayoutManager linear = (LinearLayoutManager) manager;
            boolean allVisible = linear.findFirstCompletelyVisibleItemPosition() == 0
                    && linear.findLastCompletelyVisibleItemPosition() == count - 1;
            return !allVisible;
        }
        return recyclerView.canScrollVertically(1) || recyclerView.canScrollVertically(-1)
                || recyclerView.canScrollHorizontally(1) || recyclerView.canScrollHorizontally(-1);
    }
}
