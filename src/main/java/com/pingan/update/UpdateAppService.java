/*
 * Background service that fetches and installs the app update described by a NewAppInfo extra.
 * onStartCommand picks per-version temp and final file names in the download directory. A finished
 * APK is installed directly; otherwise downloadApk writes into the temp file, shows a progress
 * notification, and renames the file to the final name when done. Before any install, the APK's
 * package name and signer set must match this app's, or the file is deleted. The static
 * downloading flag is shared with UpdateChecker, which sets it when the user accepts an update;
 * this service clears it when a download ends or the service is destroyed.
 */
package com.pingan.update;

import android.app.NotificationManager;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.Signature;
import android.net.Uri;
import android.os.IBinder;
import android.support.annotation.Nullable;
import android.support.v4.app.NotificationCompat;
import android.widget.Toast;

import com.pingan.R;
import com.pingan.common.config.SystemConstant;
import com.pingan.log.Logger;
import com.pingan.util.FileUtils;
import com.pingan.util.StringUtils;
import com.pingan.util.ToastUtils;
import com.pingan.util.FileUriUtils;
import com.pingan.libs.okhttp.OkHttpHelper;
import com.pingan.libs.okhttp.entity.Progress;
import com.pingan.libs.okhttp.listener.DownloadListener;
import com.pingan.update.dto.NewAppInfo;

import java.io.File;
import java.util.Arrays;
import java.util.HashSet;

public class UpdateAppService extends Service {

    //下载目录
    private String downloadDir;

    private NotificationCompat.Builder notificationBuilder;
    private NotificationManager notificationManager;

    //下载文件
    private File tmpFile;
    /**
     * The download goes to tmpFile under a separate name, so a half-written file never looks like
     * a ready apkFile.
     */
    private File apkFile;

    /**
     * Public and static so UpdateChecker can keep its dialog hidden while an update is fetched. It
     * lives only in process memory.
     */
    public static boolean downloading = false;
    /**
     * Holds the latest start id, so stopSelf(startId) from the async callbacks stops the service
     * only if no newer start has arrived since.
     */
    private int startId = -1;
    /**
     * Last percentage seen, used by updateProgress to skip notifications that would not move the
     * bar forward.
     */
    private int progress = 0;

    @Override
    public void onCreate() {

        super.onCreate();
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {

        this.startId = startId;
        if (intent != null) {
            NewAppInfo appInfo = intent.getParcelableExtra("update_info");
            if (appInfo != null) {
                //准备下载目录
                downloadDir = FileUtils.getDownloadDir(this).getAbsolutePath();

                //准备下载文件
                tmpFile = new File(downloadDir, String.format(getString(R.string.checkupdate_file_tmp), appInfo.version));
                // Both names are formatted with the version, so each version gets its own files
                // and a finished APK of the same version is reused on a later start.
                apkFile = new File(downloadDir, String.format(getString(R.string.checkupdate_file_apk), appInfo.version));
                // When the directory cannot be made, the service stops without downloading;
                // onDestroy then clears the downloading flag.
                if (!FileUtils.ensureDir(downloadDir)) {
                    stopSelf(startId);
                    return super.onStartCommand(intent, flags, startId);
                }
                if (apkFile.exists()) {
                    downloading = false;
                    installApk(apkFile);
                    stopSelf(startId);
                } else {
                    downloadApk(appInfo.downloadUrl);
                }
            }
        }

        // The null check above covers a sticky restart, which delivers no intent.
        return super.onStartCommand(intent, flags, startId);
    }

    @Override
    public void onDestroy() {

        super.onDestroy();
        // Resetting the flag here also covers stops that never reach the download callbacks.
        downloading = false;
        cancelNotification();
    }

    @Nullable
    @Override
    public IBinder onBind(Intent intent) {

        return null;
    }

    /**
     * 下载安装包
     *
     * @param apkUrl 安装包地址
     */
    private void downloadApk(String apkUrl) {

        if (StringUtils.isNotEmpty(apkUrl)) {
            Logger.debug("开始下载安装包");
            ToastUtils.show(getBaseContext(), "正在下载更新...", Toast.LENGTH_SHORT);
            //显示通知
            showNotification();

            //下载数据
            if (tmpFile.exists()) {
                // Removes a partial file left from an earlier attempt so the download starts from
                // scratch.
                tmpFile.delete();
            }

            // The listener gets the directory and the temp file's name; onSuccess renames the file
            // it is handed to apkFile.
            OkHttpHelper.download(apkUrl, new DownloadListener(downloadDir, tmpFile.getName()) {

                @Override
                public void onSuccess(File apkFile_tmp) {

                    downloading = false;
                    Logger.debug("安装包下载成功");
                    // If the rename fails, apkFile does not exist, so the install below is skipped
                    // and only this log records it.
                    boolean success = apkFile_tmp.renameTo(apkFile);
                    Logger.debug("安装包重命名：" + success);
                    cancelNotification();
                    if (apkFile.exists()) {
                        installApk(apkFile);
                    }
                    stopSelf(startId);
                }

                @Override
                public void onFailure(Exception e) {

                    e.printStackTrace();
                    downloading = false;
                    Logger.debug("安装包下载失败");
                    ToastUtils.show(getBaseContext(), String.format(getString(R.string.common_load_fail),"安装包下载"), Toast.LENGTH_SHORT);
                    cancelNotification();
                    if (tmpFile.exists()) {
                        tmpFile.delete();
                    }
                    stopSelf(startId);
                }

                @Override
                public void onUIProgress(Progress progress) {

                    if (!progress.isFinish()) {
                        // Dividing as double avoids integer truncation to 0. Example: 3,000,000 of
                        // 12,000,000 bytes gives 0.25 × 100 = 25.
                        int percent = (int) (progress.getCurrentBytes() / (double) progress.getTotalBytes() * 100);
                        Logger.debug("安装包进度:" + percent);
                        updateProgress(percent);
                    }
                }
            });
        } else {
            downloading = false;
            Logger.debug("更新地址为空");
            stopSelf(startId);
        }
    }

    /**
     * 安装安装包
     *
     * @param apkFile 安装包文件
     */
    private void installApk(File apkFile) {

        // Checked before building the intent. A file that fails is deleted so the apkFile.exists()
        // shortcut in onStartCommand cannot reuse it.
        if (!isSignedByThisApp(apkFile)) {
            Logger.debug("安装包签名校验失败");
            apkFile.delete();
            return;
        }
        Uri apkUri = FileUriUtils.getFileUri(getBaseContext(), apkFile);
        Intent installIntent = new Intent(Intent.ACTION_VIEW);
        installIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        // Lets the receiving installer read the URI when FileUriUtils returns a content URI.
        installIntent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
        installIntent.setDataAndType(apkUri, "application/vnd.android.package-archive");
        startActivity(installIntent);
    }

    /**
     * 校验安装包的包名和签名与当前应用一致
     *
     * @param apkFile 安装包文件
     */
    private boolean isSignedByThisApp(File apkFile) {

        PackageManager pm = getPackageManager();
        PackageInfo archiveInfo = pm.getPackageArchiveInfo(apkFile.getAbsolutePath(), PackageManager.GET_SIGNATURES);
        // Rejects an unreadable archive, an unsigned one, or one whose package name differs from
        // this app's.
        if (archiveInfo == null || archiveInfo.signatures == null || archiveInfo.signatures.length == 0
                || !getPackageName().equals(archiveInfo.packageName)) {
            return false;
        }
        try {
            PackageInfo installedInfo = pm.getPackageInfo(getPackageName(), PackageManager.GET_SIGNATURES);
            if (installedInfo.signatures == null) {
                return false;
            }
            // Comparing sets ignores order but requires the same signers. An APK with an extra or
            // a missing signature fails.
            return new HashSet<Signature>(Arrays.asList(installedInfo.signatures))
                    .equals(new HashSet<Signature>(Arrays.asList(archiveInfo.signatures)));
        } catch (PackageManager.NameNotFoundException e) {
            // If this app's own package info cannot be found, the APK is treated as not matching.
            return false;
        }
    }

    /**
     * 显示下载安装包通知
     */
    public void showNotification() {

        // A maximum of 100 lets percentage values map straight onto the bar.
        notificationBuilder = new NotificationCompat.Builder(this)
                .setSmallIcon(R.drawable.ic_launcher)
                .setTicker("正在下载...")
                .setContentText("0%")
                .setContentTitle(getString(R.string.app_name) + "更新")
                .setProgress(100, 0, false);
        notificationManager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
        // The id is shared with updateProgress and cancelNotification.
        notificationManager.notify(SystemConstant.NOTIFY_DOWNLOADING, notificationBuilder.build());
    }

    /**
     * 更新下载安装包进度
     *
     * @param percentage 百分比
     */
    public void updateProgress(int percentage) {

        // Only a rise posts a new notification; for example, 40 followed by 40 skips the second
        // notify. The stored value is overwritten either way.
        if (this.progress < percentage) {
            notificationBuilder.setContentText(percentage + "%");
            notificationBuilder.setProgress(100, percentage, false);
            notificationManager.notify(SystemConstant.NOTIFY_DOWNLOADING, notificationBuilder.build());
        }
        this.progress = percentage;
    }

    /**
     * 取消下载安装包通知
     */
    public void cancelNotification() {

        // 未显示过通知时没有通知管理器
        if (notificationManager != null) {
            notificationManager.cancel(SystemConstant.NOTIFY_DOWNLOADING);
        }
    }
}
