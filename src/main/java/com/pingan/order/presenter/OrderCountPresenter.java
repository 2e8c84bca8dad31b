/*
 * Fetches account statistics for OrderCountActivity. When a connection exists it shows a progress
 * dialog and requests the counts; on either outcome it closes the dialog before showing the
 * AccountDto or the error message.
 */
package com.pingan.order.presenter;

import com.pingan.R;
import com.pingan.util.NetworkUtil;
import com.pingan.common.listener.OnLoadListener;
import com.pingan.common.mainthread.MainThreadRunner;
import com.pingan.order.dto.AccountDto;
import com.pingan.order.request.AccountStatsBiz;
import com.pingan.order.ui.activity.OrderCountActivity;

public class OrderCountPresenter extends MainThreadRunner {

    OrderCountActivity activity;

    public OrderCountPresenter(OrderCountActivity activity) {
        this.activity = activity;
    }

    /**
     * 加载账户统计信息
     */
    public void loadOrderCount() {

        // Offline, only the connection message is shown and no dialog opens.
        if (NetworkUtil.isConnected(activity.getContext())) {

            activity.showProgressDialog("");

            new AccountStatsBiz().getCount(new OnLoadListener() {
                @Override
                public void onSuccess(Object result) {

                    // The result must be an AccountDto, or this cast throws.
                    onCountLoaded((AccountDto) result);
                }

                public void onCountLoaded(AccountDto accountDto) {

                    activity.dismissProgressDialog();
                    activity.showAccount(accountDto);
                }

                @Override
                public void onFail(long errorCode, String errorMsg) {

                    activity.dismissProgressDialog();
                    activity.showMessage(errorMsg);
                }
            });
        } else {
            activity.showMessage(R.string.network_connect_error);
        }
    }
}
