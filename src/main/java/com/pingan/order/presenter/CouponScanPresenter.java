/*
 * Turns a scanned verification code into a coupon lookup and then opens the matching screen.
 * queryCoupon checks connectivity, shows a progress dialog and asks CouponDetailBiz with the
 * session token. On success it validates gift-package coupons before starting OrderConfirmActivity
 * or GiftSelectActivity with the coupon as a Parcelable extra. Failures and rejected coupons end
 * as messages on the scanner screen.
 */
package com.pingan.order.presenter;

import android.content.Intent;
import android.text.TextUtils;

import com.pingan.R;
import com.pingan.log.Logger;
import com.pingan.common.listener.OnLoadListener;
import com.pingan.common.mainthread.MainThreadRunner;
import com.pingan.order.dto.CouponDto;
import com.pingan.order.request.CouponDetailBiz;
import com.pingan.order.ui.activity.GiftSelectActivity;
import com.pingan.order.ui.activity.OrderConfirmActivity;
import com.pingan.order.ui.activity.ScannerActivity;
import com.pingan.user.session.SessionManager;
import com.pingan.util.NetworkUtil;
import com.pingan.util.StringUtils;
import com.tencent.bugly.crashreport.CrashReport;

public class CouponScanPresenter extends MainThreadRunner {
    ScannerActivity scannerActivity;

    public CouponScanPresenter(ScannerActivity activity) {
        scannerActivity = activity;
    }

    /**
     * Accepts codes shorter than 100 characters that pass StringUtils.isAlphanumeric; res must be
     * non-null because length() is read first.
     */
    public boolean isValidCode(String res) {
        return res.length() < 100 && StringUtils.isAlphanumeric(res);
    }

    public void queryCoupon(String vcode){
        if(NetworkUtil.isNetworkConnected(scannerActivity.getContext())) {
            scannerActivity.showProgressDialog("");
            CouponDetailBiz request = new CouponDetailBiz();
            request.fetchCoupon(SessionManager.getInstance().getToken(), vcode, new OnLoadListener() {
                @Override
                public void onSuccess(Object data) {
                    onCouponLoaded((CouponDto)data);
                }

                public void onCouponLoaded (CouponDto result) {
                    // The dialog is closed before validation, so the early returns below leave no
                    // spinner behind.
                    scannerActivity.dismissProgressDialog();
                    Logger.d("TAG_Order", "获取优惠券信息成功");
                    // 添加空指针容错处理
                    try {
                        // 校验礼包
                        if (result.source.equals(CouponDto.VAS_PAHCZ)){
                            // Only VAS_PAHCZ coupons are checked: they need at least one gift and
                            // a non-empty verification code, otherwise the scanner shows a message
                            // and no screen opens.
                            if (result.vasPAHCZ == null
                                    || result.vasPAHCZ.gifts == null
                                    || result.vasPAHCZ.gifts.size() <= 0){
                                scannerActivity.showMessage("礼包无礼品");
                                return;
                            }
                            if (TextUtils.isEmpty(result.vasPAHCZ.verificationCode)){
                                scannerActivity.showMessage("找不到该核销码");
                                return;
                            }
                        }
                        Intent intent = new Intent();
                        // Any source other than VAS_CYY, including an unknown one, goes to the
                        // gift selection screen.
                        if(result.source.equals(CouponDto.VAS_CYY)){
                            intent.setClass(scannerActivity, OrderConfirmActivity.class);
                        } else { // 礼包
                            intent.setClass(scannerActivity, GiftSelectActivity.class);
                        }
                        // The coupon travels as a Parcelable extra under the key coupon_info; the
                        // receiving screen has to read the same key.
                        intent.putExtra("coupon_info", result);
                        scannerActivity.startActivity(intent);
                    } catch (Exception e) {
                        e.printStackTrace();
                        // A null source or another runtime failure in the block above lands here;
                        // the coupon's toString is reported to Bugly as a caught exception instead
                        // of crashing the app.
                        CrashReport.postCatchedException(new Throwable("get coupon:"+result.toString()));
                    }
                }

                @Override
                public void onFail(long code, String message) {
                    Logger.d("TAG_Order", "获取优惠券信息失败："+code+"|"+message);
                    scannerActivity.showMessage(message);
                }
            });
        } else {
            scannerActivity.showMessage(R.string.network_connect_error);
        }
    }
}
