/*
 * Loads the bill screen for OrderBillActivity: the total bill amount, pages of payment terms with
 * 20 per page, and navigation to an order's detail screen. Each call first checks the network and
 * otherwise only shows a connection error. Requests carry the session token, and results return to
 * the activity through OnLoadListener callbacks.
 */
package com.pingan.order.presenter;

import android.content.Intent;

import com.pingan.R;
import com.pingan.log.Logger;
import com.pingan.util.NetworkUtil;
import com.pingan.common.listener.OnLoadListener;
import com.pingan.common.mainthread.MainThreadRunner;
import com.pingan.order.dto.BillAmountDto;
import com.pingan.order.dto.PageData;
import com.pingan.order.dto.PaymentTermDto;
import com.pingan.order.request.BillListBiz;
import com.pingan.order.ui.activity.OrderBillActivity;
import com.pingan.order.ui.activity.OrderDetailActivity;
import com.pingan.user.session.SessionManager;

public class OrderBillPresenter extends MainThreadRunner {

    /**
     * 每页显示账单数目
     */
    private final String pageSize = "20";

    OrderBillActivity activity;

    public OrderBillPresenter(OrderBillActivity activity) {
        this.activity = activity;
    }

    /**
     * 获取账单金额
     */
    public void loadBillAmount() {

        // No dialog is opened here; onFail dismisses the progress dialog, while onSuccess does
        // not.
        if (NetworkUtil.isConnected(activity.getContext())) {

            // 提交服务器查询账单金额
            new BillListBiz().fetchBillAmount(
                    SessionManager.getInstance().getToken(),
                    new OnLoadListener() {
                        @Override
                        public void onSuccess(Object result) {
                            onAmountLoaded((BillAmountDto) result);
                        }

                        public void onAmountLoaded(BillAmountDto billAmountDto) {

                            Logger.logResult("TAG_Order", "获取账单金额成功");
                            activity.showBillAmount(billAmountDto);
                        }

                        @Override
                        public void onFail(long errorCode, String errorMsg) {

                            Logger.logResult("TAG_Order", "获取账单金额失败");
                            activity.dismissProgressDialog();
                            activity.showMessage(errorMsg);
                        }
                    }
            );
        } else {
            activity.showMessage(R.string.network_connect_error);
        }
    }

    /**
     * 获取账单
     *
     * @param pageNum 页码
     */
    public void loadBills(int pageNum, final boolean append) {

        // pageNum is sent as a string, together with the fixed page size of "20".
        if (NetworkUtil.isConnected(activity.getContext())) {

            // 提交服务器查询账单
            new BillListBiz().fetchPaymentTerms(
                    SessionManager.getInstance().getToken(),
                    String.valueOf(pageNum),
                    pageSize,
                    new OnLoadListener() {
                        @Override
                        public void onSuccess(Object result) {

                            // This is an unchecked cast; a result that is not a PageData fails
                            // here with ClassCastException.
                            onBillsLoaded((PageData<PaymentTermDto>) result);
                        }

                        public void onBillsLoaded(PageData<PaymentTermDto> paymentTermDtoList) {

                            Logger.logResult("TAG_Order", "获取账单成功");
                            // append is passed through unchanged, so the activity decides how the
                            // page joins the list already shown.
                            activity.showPayments(paymentTermDtoList, append);
                        }

                        @Override
                        public void onFail(long errorCode, String errorMsg) {

                            Logger.logResult("TAG_Order", "获取账单失败");
                            activity.dismissProgressDialog();
                            // append is passed to showError as well, so the activity knows which
                            // kind of load failed.
                            activity.showError(errorMsg, append);
                        }
                    }
            );
        } else {
            activity.showMessage(R.string.network_connect_error);
        }
    }

    /**
     * 打开订单详情界面
     *
     * @param orderId 订单ID
     */
    public void openOrderDetail(long orderId) {

        // Offline, the detail screen is not opened and only a message appears.
        if (NetworkUtil.isConnected(activity.getContext())) {

            Intent intent = new Intent(activity, OrderDetailActivity.class);

            // The order id travels as a long extra under "order_id", so the receiver has to read
            // it with getLongExtra.
            intent.putExtra("order_id", orderId);

            activity.startActivity(intent);

            activity.overridePendingTransition(R.anim.slide_right_in, R.anim.slide_left_out);
        } else {
            activity.showMessage(R.string.network_connect_error);
        }
    }
}
