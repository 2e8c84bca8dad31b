/*
 * Shows a paged list of orders filtered by a parameter map from the intent extra "requestRecord".
 * initData fills in the token and page 1, and adds the filter menu's default dates when there is
 * no payment term and the date range is incomplete. It then asks OrderListPresenter for the first
 * page. Results come back through onPageLoaded and onLoadFailed, which drive the adapter's
 * load-more footer using pageNo and pageCount. Confirming a filter in MenuPopWindow calls
 * onConfirm, which rewrites the dates, status and page and reloads from page 1.
 */
package com.pingan.order.ui.activity;

import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.Gravity;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.pingan.R;
import com.pingan.common.base.activity.BaseActivity;
import com.pingan.common.widget.MenuPopWindow;
import com.pingan.order.dto.OrderDto;
import com.pingan.order.dto.PageData;
import com.pingan.order.dto.StatusType;
import com.pingan.order.presenter.OrderListPresenter;
import com.pingan.order.ui.adapter.OrderRecordAdapter;
import com.pingan.user.session.SessionManager;
import com.pingan.util.CommonUtils;
import com.pingan.util.StringUtils;

import java.util.HashMap;

/**
 * 订单记录
 */
public class OrderRecordActivity extends BaseActivity implements View.OnClickListener,
        MenuPopWindow.OnFilterListener {

    private RecyclerView recyclerView;
    private OrderRecordAdapter recordAdapter = null;

    private TextView filterView;
    private TextView dateView;
    private RelativeLayout dateLayout;
    /**
     * The same map is changed in place and sent with every request, so values such as status
     * persist between loads.
     */
    private HashMap<String, String> requestParams;

    private MenuPopWindow filterMenu;
    /**
     * The 1-based page last requested. pageCount is the total from the most recent loaded page and
     * stays 0 until the first page arrives.
     */
    private int pageNo = 1;
    private int pageCount = 0;

    private OrderListPresenter recordPresenter;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_order_record);

        // Without the extra, nothing beyond the layout is set up.
        if (getIntent() != null && getIntent().getSerializableExtra("requestRecord") != null) {
            requestParams = (HashMap<String, String>) getIntent().getSerializableExtra("requestRecord");
            // An empty map is only reported. The screen still initializes, and initData then skips
            // the first load.
            if (requestParams == null || !(requestParams.size() > 0)) {
                CommonUtils.reportError(this, "OrderRecordActivity request is null", "onCreate");
            }

            initViews();
            initData();
        }
    }

    @Override
    protected void initViews() {
        recyclerView = (RecyclerView) findViewById(R.id.recycler_view);
        dateLayout = (RelativeLayout) findViewById(R.id.date_layout);

        String paymentTerm = requestParams.get("paymentTerm");
        // A payment term means a monthly bill, so the date row is hidden and the title is built
        // from the term's year and month.
        if (StringUtils.isNotEmpty(paymentTerm)) {
            dateLayout.setVisibility(View.GONE);
            StringBuilder titleDate = new StringBuilder();
            titleDate.append(paymentTerm.replace(".", "年")).append("月账单");
            initToolbar(titleDate.toString());
        } else {
            initToolbar("订单记录");
        }

        filterView = (TextView) findViewById(R.id.main_filter);
        dateView = (TextView) findViewById(R.id.tv_select_date);

        String labelDate = getIntent().getStringExtra("label_datetime");
        if (StringUtils.isNotEmpty(labelDate)) {
            dateView.setText(labelDate);
        }

        recyclerView.setLayoutManager(new LinearLayoutManager(this));
        if (recordAdapter == null) {
            recordAdapter = new OrderRecordAdapter(null);
        }
        recyclerView.setAdapter(recordAdapter);

        // When the extras are absent, the menu opens with day index 2 and status index 1.
        int daySelect = getIntent().getIntExtra("order_day_select_pos", 2);
        int statusSelect = getIntent().getIntExtra("order_status_select_pos", 1);
        filterMenu = new MenuPopWindow(this, titleTextView, daySelect, statusSelect);
        filterMenu.setOnFilterListener(this);
    }

    @Override
    protected void initData() {
        // bind listeners
        leftClickLayout.setOnClickListener(this);
        filterView.setOnClickListener(this);

        recordPresenter = new OrderListPresenter(this);
        if (requestParams != null && requestParams.size() > 0) {
            if (StringUtils.isEmpty(requestParams.get("token"))) {
                requestParams.put("token", SessionManager.getInstance().getToken());
            }
            requestParams.put("pageNo", "1");

            // The non-short-circuit & and | evaluate all three lookups but give the same result as
            // && and ||. Default dates are written only when there is no payment term and at least
            // one date bound is missing.
            if (StringUtils.isEmpty(requestParams.get("paymentTerm")) &
                    (StringUtils.isEmpty(requestParams.get("verifyStartDt")) |
                            StringUtils.isEmpty(requestParams.get("verifyEndDt")))) {
                requestParams.put("verifyStartDt", filterMenu.getStartDate());
                requestParams.put("verifyEndDt", filterMenu.getEndDate());
            }
            // false marks this as a first-page load, so the adapter's data is replaced rather than
            // appended.
            recordPresenter.loadOrders(requestParams, false);
        }

        recordAdapter.setOnItemClickListener(new BaseQuickAdapter.OnItemClickListener() {
            @Override
            public void onItemClick(BaseQuickAdapter adapter, View view, int position) {
                // show order info
                OrderDto info = (OrderDto) adapter.getItem(position);
                // The detail opens only when the tapped position holds an item.
                if (info != null) {
                    recordPresenter.openOrderDetail(info.id);
                }
            }
        });

        recordAdapter.setOnLoadMoreListener(new BaseQuickAdapter.RequestLoadMoreListener() {
            @Override
            public void onLoadMoreRequested() {
                // pageNo advances before the check. For example, with pageCount 3 and pageNo 3, it
                // becomes 4, which is greater than 3, so the footer ends and no request is sent.
                pageNo++;
                if (pageNo > pageCount) {
                    recordAdapter.loadMoreEnd();

                } else {
                    requestParams.put("pageNo", "" + pageNo);
                    recordPresenter.loadOrders(requestParams, true);
                }
            }
        }, recyclerView);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.main_filter:
                filterMenu.showAtLocation(Gravity.BOTTOM, 0, 0);
                break;
            case R.id.left_click:
                finish();
                overridePendingTransition(R.anim.slide_left_in, R.anim.slide_right_out);
                break;
        }
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        overridePendingTransition(R.anim.slide_left_in, R.anim.slide_right_out);
    }

    /**
     * Shows a loaded page of orders.
     *
     * @param pageData   the loaded page
     * @param isLoadMore whether the page is appended to the list
     */
    public void onPageLoaded(PageData pageData, boolean isLoadMore) {
        // The page count is refreshed on every load, so the load-more bound follows the latest
        // response.
        pageCount = pageData.pageCount;
        if (!isLoadMore) {
            // A first page that does not fill the screen turns load-more off.
            recordAdapter.disableLoadMoreIfNotFullPage(recyclerView);
            if (!(pageData.items != null && pageData.items.size() > 0)) {
                showToastOnUiThread("暂无数据");
            }
            // A null or empty item list still replaces the old data, after the no-data message.
            recordAdapter.setNewData(pageData.items);

        } else {
            recordAdapter.addData(pageData.items);
            recordAdapter.loadMoreComplete();
            // For example, loading page 3 of 3 ends the footer right away, so scrolling further
            // sends no request.
            if (pageNo >= pageCount) {
                recordAdapter.loadMoreEnd();
            }
        }
    }

    public void onLoadFailed(String message, boolean isLoadMore) {
        if (isLoadMore) {
            // Only a load-more failure marks the footer as failed; a first-page failure just shows
            // the message. The retry asks for the same page.
            pageNo--;
            recordAdapter.loadMoreFail();
        }
        showToastOnUiThread(message);
    }

    @Override
    public void onConfirm(int daySelect, String startDate, String endDate, int statusSelect,
                          StatusType status, String labelDate) {
        // refresh date
        dateView.setText(labelDate);

        // Ignored until initData has created the presenter; the map is created here if it does not
        // exist yet.
        if (recordPresenter != null) {
            if (requestParams == null) {
                requestParams = new HashMap<>();
            }
            // The token is always refreshed from the session here, whereas initData only fills it
            // when it is empty.
            requestParams.put("token", SessionManager.getInstance().getToken());

            requestParams.put("verifyStartDt", startDate);
            requestParams.put("verifyEndDt", endDate);
            requestParams.put("pageNo", "1");
            // Resetting pageNo makes the next load-more ask for page 2 of the new filter.
            pageNo = 1;

            // Status is written only when present and non-empty. Otherwise the status from an
            // earlier choice stays in the map.
            if (status != null && StringUtils.isNotEmpty(status.toString())) {
                requestParams.put("status", status.toString());
            }
            recordPresenter.loadOrders(requestParams, false);
        }
    }
}
