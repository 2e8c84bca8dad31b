/*
 * Asks the update server for the latest app info, decides whether this user should be offered it,
 * and shows one reusable update dialog. An accepted result is cached in latestInfo, so later
 * checkUpdate calls reopen the dialog without a new request. The static enabled flag turns checks
 * off for the rest of the process once a non-forced update is dismissed. Choosing download marks
 * UpdateAppService.downloading and starts that service with the info, which keeps the dialog from
 * showing again during the download.
 */
package com.pingan.update;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;

import com.pingan.R;
import com.pingan.log.Logger;
import com.pingan.util.StringUtils;
import com.pingan.common.listener.OnLoadListener;
import com.pingan.common.widget.MyAlertDialog;
import com.pingan.update.dto.NewAppInfo;
import com.pingan.user.session.SessionManager;

import java.util.Arrays;

public class UpdateChecker {

    /**
     * Static, so a dismissal holds across every UpdateChecker instance for the rest of the
     * process.
     */
    private static boolean enabled = true;

    public static void setEnabled(boolean enabled) {

        UpdateChecker.enabled = enabled;
    }

    private Context context;
    //版本更新数据
    private VersionBiz versionBiz;
    /**
     * Stays null until a response passes both the version and the audience checks; while it is
     * null, checkUpdate sends a new request.
     */
    private NewAppInfo latestInfo = null;
    /**
     * Built from the first info shown and then reused, even if a later call passes different info.
     */
    private MyAlertDialog updateDialog = null;

    public UpdateChecker(Context context) {
        this.context = context;
        versionBiz = new VersionBiz();
    }

    /**
     * 检查是否升级
     */
    public void checkUpdate() {

        if (enabled && context != null) {
            if (latestInfo == null) {
                versionBiz.getAppInfo(new OnLoadListener<NewAppInfo>() {

                    @Override
                    public void onSuccess(NewAppInfo newAppInfo) {
                        onAppInfo(newAppInfo);
                    }

                    public void onAppInfo(final NewAppInfo info) {
                        // Cleared first so that an empty or rejected response leaves nothing
                        // cached.
                        latestInfo = null;
                        if (info == null || StringUtils.isEmpty(info.version)) {
                            return;
                        }
                        // 对比版本号
                        if (compareVersion(info.version, "1.4.1") > 0) {
                            // "ALL" offers the update to everyone. "SPECIFIED" offers it only when
                            // the session phone appears in the comma-separated tellPhones, e.g.
                            // "a,b". Any other range value drops the update.
                            if (info.range.equals("ALL") || (info.range.equals("SPECIFIED") && Arrays.asList(info.tellPhones.split(",")).contains(SessionManager.getInstance().getPhone()))) {
                                latestInfo = info;
                            } else {
                                latestInfo = null;
                                return;
                            }
                            // 显示更新窗口
                            showUpdateDialog(info);
                        }
                    }

                    @Override
                    public void onFail(long errorCode, String errorMessage) {
                        Logger.debug(errorCode + "|" + errorMessage);
                    }
                });
            }else {
                showUpdateDialog(latestInfo);
            }
        }
    }

    /**
     * Compares dotted versions part by part as numbers (non-digits ignored, a missing part is 0),
     * so "1.10.0" is newer than "1.4.1".
     */
    private static int compareVersion(String a, String b) {
        // Trace "1.10.0" against "1.4.1": 1−1=0, then 10−4=6, so it returns 6. For "1.4" against
        // "1.4.1", the missing third part becomes "0", giving 0−1=−1. The "0" prefix lets an empty
        // or all-letter part parse as 0.
        String[] x = a.split("\\."), y = b.split("\\.");
        for (int i = 0; i < Math.max(x.length, y.length); i++) {
            int diff = Integer.parseInt("0" + (i < x.length ? x[i] : "").replaceAll("\\D", ""))
                    - Integer.parseInt("0" + (i < y.length ? y[i] : "").replaceAll("\\D", ""));
            if (diff != 0) {
                return diff;
            }
        }
        return 0;
    }

    /**
     * 显示更新信息对话框
     */
    private void showUpdateDialog(final NewAppInfo info) {

        if (context != null) {
            // The dialog is built only once; later calls only try to show it again.
            if (updateDialog == null) {
                MyAlertDialog.Builder dialogBuilder = new MyAlertDialog.Builder(context)
                        .setTitle(String.format(context.getString(R.string.checkupdate_title), info.version))
                        .setMessage(info.description)
                        .setCancelable(false)
                        .setPositiveButton(context.getString(R.string.checkupdate_btn_download), new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {

                                //开启更新服务更新版本
                                dialog.dismiss();
                                // Set before the service starts so that a checkUpdate arriving in
                                // between will not show the dialog again.
                                UpdateAppService.downloading = true;
                                Intent serviceIntent = new Intent(context, UpdateAppService.class);
                                serviceIntent.putExtra("update_info", info);
                                context.startService(serviceIntent);
                            }
                        });
                //非强制更新，显示关闭按钮
                if (!info.isEnforced) {
                    dialogBuilder.setNegativeButton(R.string.checkupdate_btn_cancel, new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            //点击关闭按钮后，如果在本次应用会话期间不再提示更新
                            enabled = false;
                            dialog.dismiss();
                        }
                    });
                }
                updateDialog = dialogBuilder.create();
            }
            // Skips showing if the dialog is already on screen or a download is running.
            if (!updateDialog.isShowing() && !UpdateAppService.downloading) {
                updateDialog.show();
            }
        }
    }
}
