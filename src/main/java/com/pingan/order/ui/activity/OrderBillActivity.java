/*
 * Shows a bill summary (counts and amounts awaiting approval and failed) above a paged list of
 * payment terms. OrderBillPresenter fetches both and calls back into showBillAmount, showPayments
 * and showError. The summary and the first page are requested together behind one progress dialog,
 * which checkLoadingDone closes only once both have returned. Further pages load as the list
 * scrolls, tracked by currentPage and totalPages. Tapping a settled payment term or either summary
 * row opens OrderRecordActivity with a map of filter parameters under requestRecord.
 */
package com.pingan.order.ui.activity;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.pingan.R;
import com.pingan.common.base.activity.BaseActivity;
import com.pingan.order.dto.BillAmountDto;
import com.pingan.order.dto.PageData;
import com.pingan.order.dto.PaymentTermDto;
import com.pingan.order.dto.StatusType;
import com.pingan.order.presenter.OrderBillPresenter;
import com.pingan.order.ui.adapter.OrderPaymentAdapter;

import java.util.HashMap;

public class OrderBillActivity extends BaseActivity implements View.OnClickListener {
    private RecyclerView recyclerView;
    private OrderPaymentAdapter paymentAdapter = null;
    private OrderBillPresenter presenter;

    private RelativeLayout toApprovedLayout;
    private RelativeLayout approvedFailLayout;

    private TextView toApprovedCount;
    private TextView toApprovedAmount;
    private TextView approvedFailCount;
    private TextView approvedFailAmount;

    /**
     * currentPage is the last page requested, starting at 1, and totalPages comes from each
     * response. loadCount counts finished initial loads so the dialog waits for both.
     */
    private int currentPage = 1;
    private int totalPages = 0;
    private int loadCount = 0;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_order_bill);
        initViews();
        initData();
    }

    @Override
    protected void initViews() {
        initToolbar("查看账单");
        recyclerView = (RecyclerView) findViewById(R.id.recycler_view);
        toApprovedLayout = (RelativeLayout) findViewById(R.id.to_approved_layout);
        approvedFailLayout = (RelativeLayout) findViewById(R.id.approved_fail_layout);
        toApprovedCount = (TextView) findViewById(R.id.to_approved_count);
        approvedFailCount = (TextView) findViewById(R.id.approved_fail_count);
        toApprovedAmount = (TextView) findViewById(R.id.to_approved_amount);
        approvedFailAmount = (TextView) findViewById(R.id.approved_fail_amount);

        recyclerView.setLayoutManager(new LinearLayoutManager(this));
        if (paymentAdapter == null) {
            paymentAdapter = new OrderPaymentAdapter(null);
        }
        recyclerView.setAdapter(paymentAdapter);
    }

    @Override
    protected void initData() {
        leftClickLayout.setOnClickListener(this);
        toApprovedLayout.setOnClickListener(this);
        approvedFailLayout.setOnClickListener(this);
        presenter = new OrderBillPresenter(this);
        showProgressDialog("");
        presenter.loadBillAmount();
        // Both requests go out before either returns, so the dialog is closed by whichever
        // callback finishes second.
        presenter.loadBills(1, false);

        paymentAdapter.setOnItemClickListener(new BaseQuickAdapter.OnItemClickListener() {
            @Override
            public void onItemClick(BaseQuickAdapter adapter, View view, int position) {
                PaymentTermDto dto = (PaymentTermDto) adapter.getItem(position);
                if (dto != null) {
                    // Only SETTLED terms open the record list, filtered to INNER_APPROVED orders
                    // of that payment term; taps on other statuses do nothing. dto.status must
                    // hold a value here.
                    if (dto.status.equals("SETTLED")) {
                        HashMap<String, String> params = new HashMap<String, String>();
                        params.put("status", StatusType.INNER_APPROVED.toString());
                        params.put("paymentTerm", dto.paymentTerm);
                        Intent intent = new Intent(getBaseContext(), OrderRecordActivity.class);
                        intent.putExtra("requestRecord", params);
                        OrderBillActivity.this.startActivity(intent);
                    }
                }
            }
        });

        paymentAdapter.setOnLoadMoreListener(new BaseQuickAdapter.RequestLoadMoreListener(){
            @Override
            public void onLoadMoreRequested() {
                // The page is advanced before the check; for example, with totalPages 3 and
                // currentPage 3 it becomes 4, no request is made, and the footer shows its end
                // state.
                currentPage++;
                if (currentPage > totalPages) {
                    paymentAdapter.loadMoreEnd();//上拉加载结束
                } else {
                    presenter.loadBills(currentPage, true);
                }
            }
        }, recyclerView);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.left_click:
                finish();
                this.overridePendingTransition(R.anim.slide_left_in, R.anim.slide_right_out);
                break;
            case R.id.to_approved_layout:
                // Each summary row passes a status filter and an order_status_select_pos value for
                // OrderRecordActivity to read: 1 for this row and 3 for the failed row.
                HashMap<String, String> params = new HashMap<String, String>();
                params.put("status", StatusType.TO_APPROVED.toString());
                Intent intent = new Intent(this, OrderRecordActivity.class);
                intent.putExtra("order_status_select_pos", 1);
                intent.putExtra("requestRecord", params);
                this.startActivity(intent);
                break;
            case R.id.approved_fail_layout:
                params = new HashMap<String, String>();
                params.put("status", StatusType.INNER_FALED.toString());
                intent = new Intent(this, OrderRecordActivity.class);
                intent.putExtra("order_status_select_pos", 3);
                intent.putExtra("requestRecord", params);
                this.startActivity(intent);
                break;
        }
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        this.overridePendingTransition(R.anim.slide_left_in, R.anim.slide_right_out);
    }

    /**
     * 显示账单信息
     */
    public void showBillAmount(BillAmountDto amountDto) {

        // Counts are concatenated with an empty string so setText gets text rather than an int,
        // which it would treat as a resource id.
        toApprovedCount.setText(amountDto.toApprove.count + "");
        approvedFailCount.setText(amountDto.approveFailed.count + "");

        toApprovedAmount.setText(amountDto.toApprove.amount);
        approvedFailAmount.setText(amountDto.approveFailed.amount);

        checkLoadingDone();
    }

    /**
     * @param pullToLoad 是否是上拉加载的结果  false-第一次加载数据   true-上拉加载结果
     */
    public void showPayments(PageData<PaymentTermDto> data, boolean pullToLoad) {


        // totalPages is refreshed from every response, so the load-more check uses the latest page
        // count.
        totalPages = data.pageCount;
        if(!pullToLoad){
            // On the initial load, load-more is turned off if the first page does not fill the
            // screen and the list is replaced; an empty or null item list also shows a no-data
            // toast. Only this branch counts toward closing the progress dialog.
            paymentAdapter.disableLoadMoreIfNotFullPage(recyclerView);
            boolean gone = data.items==null||(data.items.size()>0)==false;
            if (gone) {
                showToastOnUiThread("暂无数据");
            }
            paymentAdapter.setNewData(data.items);
            checkLoadingDone();
        }else {
            paymentAdapter.addData(data.items);
            paymentAdapter.loadMoreComplete();
            // After appending, reaching the last page ends load-more at once; for example, page 3
            // of 3 shows the end footer without waiting for another scroll request.
            if(currentPage>=totalPages){
                paymentAdapter.loadMoreEnd();
            }
        }
    }

    public void showError(String error, boolean pullToLoad) {
        if(pullToLoad){
            // Puts the footer into its failed state so the user can trigger loading again; the
            // retry asks for the same page.
            currentPage--;
            paymentAdapter.loadMoreFail();
        }
        showToastOnUiThread(error);
    }

    private void checkLoadingDone() {
        // The first call raises loadCount from 0 to 1; the second call, with loadCount at 1,
        // closes the dialog. Later calls close it again without changing the count.
        if (loadCount >= 1) {
            dismissProgressDialog();
        } else {
            loadCount++;
        }
    }


}
