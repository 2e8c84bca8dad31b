/*
 * Connects MainActivity to the agency, bill-list and logout requests, and to the order detail and
 * order record screens. Each request method hands an OnLoadListener to AgencyBiz, BillListBiz or
 * UserBiz, and that listener pushes the result or the failure text back into the activity. The
 * navigation methods first check connectivity and, when offline, only show the network error
 * string. The order query parameters are built the same way for the direct list load and for the
 * record screen, and pageNo is shared by both.
 */
package com.pingan.main.presenter;

import android.content.Intent;

import com.pingan.R;
import com.pingan.log.Logger;
import com.pingan.common.listener.OnLoadListener;
import com.pingan.main.ui.activity.MainActivity;
import com.pingan.order.dto.PageData;
import com.pingan.order.dto.StatusType;
import com.pingan.order.request.BillListBiz;
import com.pingan.order.ui.activity.OrderDetailActivity;
import com.pingan.order.ui.activity.OrderRecordActivity;
import com.pingan.user.account.AgencyBiz;
import com.pingan.user.account.UserBiz;
import com.pingan.user.dto.AgencyDto;
import com.pingan.user.session.SessionManager;
import com.pingan.common.location.ActivityNavigator;
import com.pingan.util.NetworkUtil;
import com.pingan.util.PrefUtil;
import com.pingan.util.StringUtils;
import com.pingan.common.mainthread.MainThreadRunner;
import com.tencent.bugly.crashreport.CrashReport;

import java.util.HashMap;

public class MainPresenter extends MainThreadRunner {

    private MainActivity view;
    /**
     * Sent as the "pageNo" parameter by both query builders; nothing in this class reassigns it,
     * so every request built here asks for page 1.
     */
    private int pageNo = 1;

    public MainPresenter(MainActivity view) {
        this.view = view;
    }

    /**
     * On success, showAgencyInfo fills the drawer and ends in onLoadFinished, which dismisses the
     * progress dialog opened in onResume; on failure the dialog is dismissed here instead, so
     * either outcome closes it.
     */
    public void loadAgencyInfo() {
        new AgencyBiz().getInfo(new OnLoadListener() {

            @Override
            public void onSuccess(Object object) {
                // The cast assumes getInfo delivers an AgencyDto; any other type would throw
                // ClassCastException in this callback.
                onAgencyLoaded((AgencyDto) object);
            }

            public void onAgencyLoaded(final AgencyDto dto) {
                Logger.log("TAG_Order", "获取商户信息成功");
                view.showAgencyInfo(dto);
            }

            @Override
            public void onFail(long errorId, final String status) {
                Logger.log("TAG_Order", "获取商户信息失败:" + status);
                view.dismissProgressDialog();
                view.showMessage(status);
            }
        });
    }

    public void openOrderDetail(long id) {
        // Offline, the detail screen is never opened, so it always starts with a network
        // available.
        if (NetworkUtil.isNetworkAvailable(view.getContext())) {
            Intent intent = new Intent(view, OrderDetailActivity.class);
            intent.putExtra("order_id", id);
            view.startActivity(intent);
            view.overridePendingTransition(R.anim.slide_right_in, R.anim.slide_left_out);
        } else {
            view.showMessage(R.string.network_connect_error);
        }
    }

    public void openOrderRecord(String startDate, String endDate, StatusType status, String payment_term,
                                String dateTime, int dayPos, int statusPos) {
        if (NetworkUtil.isNetworkAvailable(view.getContext())) {
            // The map is not sent from here: it travels in the intent under "requestRecord", and
            // because HashMap is Serializable, putExtra stores it as a serializable extra for
            // OrderRecordActivity to read.
            HashMap<String, String> params = new HashMap<>();
            params.put("token", SessionManager.getInstance().getToken());
            params.put("verifyStartDt", startDate);
            params.put("verifyEndDt", endDate);
            params.put("pageNo", "" + pageNo);
            // Status is optional; a null status, or one whose toString is empty, leaves the key
            // out entirely rather than sending an empty value.
            if (status != null && StringUtils.isNotEmpty(status.toString())) {
                params.put("status", status.toString());
            }
            if (StringUtils.isNotEmpty(payment_term)) {
                params.put("paymentTerm", payment_term);
            }

            Intent intent = new Intent(view, OrderRecordActivity.class);
            intent.putExtra("requestRecord", params);
            intent.putExtra("order_day_select_pos", dayPos);
            intent.putExtra("order_status_select_pos", statusPos);
            // The label extra is only added when non-empty, so the receiver must handle its
            // absence; the load-more path in MainActivity always passes null here.
            if (StringUtils.isNotEmpty(dateTime))
                intent.putExtra("label_datetime", dateTime);
            view.startActivity(intent);
            view.overridePendingTransition(R.anim.slide_right_in, R.anim.slide_left_out);
        } else {
            view.showMessage(R.string.network_connect_error);
        }
    }

    /**
     * Builds the same parameter map as openOrderRecord but sends it straight to the bill list
     * request; MainActivity calls it with null status and payment term, so only token, dates and
     * pageNo go out.
     */
    public void loadOrders(String startDate, String endDate, StatusType status, String payment_term) {
        HashMap<String, String> params = new HashMap<>();
        params.put("token", SessionManager.getInstance().getToken());
        params.put("verifyStartDt", startDate);
        params.put("verifyEndDt", endDate);
        params.put("pageNo", "" + pageNo);
        if (status != null && StringUtils.isNotEmpty(status.toString())) {
            params.put("status", status.toString());
        }
        if (StringUtils.isNotEmpty(payment_term)) {
            params.put("paymentTerm", payment_term);
        }

        new BillListBiz().fetchBillList(params, new OnLoadListener() {
            @Override
            public void onSuccess(Object object) {
                onOrdersLoaded((PageData) object);
            }

            public void onOrdersLoaded(final PageData pageData) {
                Logger.log("TAG_Order", "订单列表加载成功");
                // Items may be null or empty; showOrders handles that case and still dismisses the
                // progress dialog.
                view.showOrders(pageData.items);
            }

            @Override
            public void onFail(long errorId, String status) {
                Logger.log("TAG_Order", "订单列表加载失败");
                view.dismissProgressDialog();
                view.showMessage(status);
            }
        });
    }

    public void logout() {
        if (NetworkUtil.isNetworkAvailable(view.getContext())) {
            view.showProgressDialog("退出登录中...");
            new UserBiz().logout(new OnLoadListener() {
                @Override
                public void onSuccess(Object object) {
                    onLogoutSuccess((Long) object);
                }

                public void onLogoutSuccess(Long statusId) {
                    view.dismissProgressDialog();
                    Logger.log("TAG_Order", "登出成功");
                    // The phone is read here before it is cleared below, so with a stored phone
                    // "555" the crash report user id becomes "-1-555"; swapping the order would
                    // yield just "-1-".
                    CrashReport.setUserId("-1-" + SessionManager.getInstance().getPhone());
                    SessionManager.getInstance().setLoggedIn(false);
                    SessionManager.getInstance().setPhone("");
                    SessionManager.getInstance().setToken("");
                    // Besides the in-memory session, the stored token and registered phone are
                    // blanked too.
                    PrefUtil.getInstance(view).putString("token", "");
                    PrefUtil.getInstance(view).putString("regPhone", "");

                    // navigate to login
                    ActivityNavigator.LoginNavigator.navigateToLogin(view.getContext());
                }

                @Override
                public void onFail(long errorId, String status) {
                    view.dismissProgressDialog();
                    Logger.log("TAG_Order", "登出失败:" + status);
                    // The failure shows a fixed server error string, not the status text that the
                    // other failures show.
                    view.showMessage(view.getStringById(R.string.server_connect_error));
                }
            });
        } else {
            view.showMessage(R.string.network_connect_error);
        }
    }
}
