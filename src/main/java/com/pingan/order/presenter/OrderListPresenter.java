/*
 * Loads pages of the order record list and opens order details for OrderRecordActivity. loadOrders
 * sends the caller's query parameters to BillListBiz. It hands the resulting PageData, or the
 * failure message, back to the activity together with the isRefresh flag it was called with. Both
 * actions check connectivity first and show a network error string instead when offline.
 */
package com.pingan.order.presenter;

import android.content.Intent;

import com.pingan.R;
import com.pingan.log.Logger;
import com.pingan.common.listener.OnLoadListener;
import com.pingan.common.mainthread.MainThreadRunner;
import com.pingan.order.dto.PageData;
import com.pingan.order.request.BillListBiz;
import com.pingan.order.ui.activity.OrderDetailActivity;
import com.pingan.order.ui.activity.OrderRecordActivity;
import com.pingan.util.NetworkUtil;

import java.util.HashMap;

public class OrderListPresenter extends MainThreadRunner {
    OrderRecordActivity recordActivity;

    public OrderListPresenter(OrderRecordActivity activity) {
        recordActivity = activity;
    }

    /**
     * isRefresh is not used here; it is carried unchanged into onPageLoaded or onLoadFailed so the
     * activity can tell which kind of load finished.
     */
    public void loadOrders(HashMap<String, String> params, final boolean isRefresh) {
        if(NetworkUtil.isNetworkConnected(recordActivity.getContext())) {
            recordActivity.showProgressDialog("");
            BillListBiz request = new BillListBiz();
            request.fetchBillList(params, new OnLoadListener() {
                @Override
                public void onSuccess(Object data){
                    // The raw PageData cast is unchecked; the item type depends on what
                    // BillListBiz delivers.
                    onOrdersLoaded((PageData) data);
                }

                public void onOrdersLoaded (PageData result) {
                    Logger.d("TAG_Order","订单列表加载成功");
                    // The dialog is dismissed on both success and failure, so the activity
                    // callbacks only have to handle data or the message.
                    recordActivity.dismissProgressDialog();
                    recordActivity.onPageLoaded(result, isRefresh);
                }

                @Override
                public void onFail(long code, String message){
                    Logger.d("TAG_Order","订单列表加载失败");
                    recordActivity.dismissProgressDialog();
                    recordActivity.onLoadFailed(message, isRefresh);
                }
            });
        } else {
            recordActivity.showMessage(R.string.network_connect_error);
        }
    }

    /**
     * Passes the id as a long extra named order_id and plays a slide transition; it refuses to
     * open the screen while offline even though no request is made here.
     */
    public void openOrderDetail(long orderId) {
        if(NetworkUtil.isNetworkConnected(recordActivity.getContext())) {
            Intent intent = new Intent(recordActivity, OrderDetailActivity.class);
            intent.putExtra("order_id", orderId);
            recordActivity.startActivity(intent);
            recordActivity.overridePendingTransition(R.anim.slide_right_in, R.anim.slide_left_out);
        } else {
            recordActivity.showMessage(R.string.network_connect_error);
        }
    }
}
