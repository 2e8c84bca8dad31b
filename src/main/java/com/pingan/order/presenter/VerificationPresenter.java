/*
 * Lets the order-complete screen add a proof photo after a coupon is confirmed. takePhoto starts
 * the camera and stores the target path in preferences. compressAndUpload then compresses that
 * photo with a location address, gets an upload domain and token if none is held, and uploads the
 * file. The returned URL is registered with the server for the order ids in
 * activity.confirmResponse, and on success it is added to the screen's assets. Failures of the
 * token fetch or of the upload clear the token pair, so the next attempt fetches a new one.
 */
package com.pingan.order.presenter;

import android.content.Intent;
import android.provider.MediaStore;
import android.widget.Toast;

import com.pingan.R;
import com.pingan.log.Logger;
import com.pingan.util.CommonUtils;
import com.pingan.util.NetworkUtil;
import com.pingan.util.FileUtils;
import com.pingan.util.PrefUtil;
import com.pingan.util.ToastUtils;
import com.pingan.util.FileUriUtils;
import com.pingan.common.listener.OnLoadListener;
import com.pingan.common.location.LocationManager;
import com.pingan.common.location.QiniuUploader;
import com.pingan.common.mainthread.MainThreadRunner;
import com.pingan.libs.okhttp.biz.CertificateUploadBiz;
import com.pingan.libs.okhttp.biz.QiniuTokenBiz;
import com.pingan.libs.okhttp.listener.UploadPicListener;
import com.pingan.order.ui.activity.OrderCompleteActivity;
import com.pingan.user.session.SessionManager;

import java.io.File;

import org.json.JSONException;
import org.json.JSONObject;

public class VerificationPresenter extends MainThreadRunner {

    /**
     * 拍照请求码
     */
    public static final int REQUEST_IMAGE_CAPTURE = 0x02;

    /**
     * An empty value means no token is held. Any token or upload failure resets both to empty.
     */
    private String uploadDomain = "";
    private String uploadToken = "";

    private OrderCompleteActivity activity;
    /**
     * Sends each uploaded URL to the server; one instance serves every upload.
     */
    private CertificateUploadBiz uploader;

    public VerificationPresenter(OrderCompleteActivity activity) {
        this.activity = activity;

        uploader = new CertificateUploadBiz();
    }

    /**
     * 获取上传token并上传
     */
    public void ensureTokenAndUpload(final String path) {

        // 如果已经获取到上传域名和token，则开始上传，否则重新获取
        if (!uploadDomain.equals("") && !uploadToken.equals("")) {

            uploadPicture(path);
        } else {

            // The fetch completes later, and uploadPicture starts only from onTokenReceived.
            new QiniuTokenBiz().getToken(new OnLoadListener() {

                @Override
                public void onSuccess(Object result) {

                    onTokenReceived((JSONObject) result);
                }

                public void onTokenReceived(JSONObject jsonObject) {

                    try {

                        // Both keys are required. If either is missing, a JSONException clears the
                        // pair, no upload starts and the failure is shown.
                        uploadDomain = jsonObject.getString("domain");
                        uploadToken = jsonObject.getString("token");

                        Logger.logStep("TAG_PZ", "获取token成功并开始上传");

                        // 开始上传图片
                        uploadPicture(path);
                    } catch (JSONException e) {

                        e.printStackTrace();

                        uploadDomain = "";
                        uploadToken = "";
                        activity.showMessage("凭证上传失败");
                    }
                }

                @Override
                public void onFail(long errorCode, String errorMsg) {

                    // The server's error is only logged; the user sees a fixed message instead.
                    Logger.logValues("TAG_Order", errorMsg);

                    uploadDomain = "";
                    uploadToken = "";
                    activity.showMessage("凭证上传失败");
                }
            });
        }
    }

    /**
     * 上传图片
     *
     * @param path 图片路径
     */
    public void uploadPicture(String path) {

        // 开始上传
        if (NetworkUtil.isConnected(activity.getContext())) {

            File picture = new File(path.replace("file://", ""));

            // The verification code comes from activity.confirmResponse, which must be set before
            // any upload, since the order ids used after it come from there too.
            QiniuUploader.uploadPic(
                    activity.getContext(),
                    uploadDomain,
                    uploadToken,
                    activity.confirmResponse.getVerificationCode(),
                    picture,
                    new UploadPicListener() {
                        @Override
                        public void onFail(int responseCode, String msg) {

                            // Clearing the pair makes the next compressAndUpload fetch a new
                            // token.
                            uploadDomain = "";
                            uploadToken = "";

                            // 上传失败
                            activity.dismissProgressDialog();
                            activity.showMessage("凭证上传失败");
                        }

                        @Override
                        public void onComplete(final String url) {

                            // 上传成功了，那么告诉服务器吧
                            uploader.uploadCertificate(
                                    SessionManager.getInstance().getToken(),
                                    activity.confirmResponse.getOrderIds(),
                                    url,
                                    new OnLoadListener() {
                                        @Override
                                        public void onSuccess(Object result) {

                                            // The server returns a Long status code that is not
                                            // inspected, so any successful response adds the
                                            // asset.
                                            onUploadSucceeded((Long) result);
                                        }

                                        public void onUploadSucceeded(Long statusCode) {

                                            activity.dismissProgressDialog();
                                            // url comes from the enclosing upload callback, so the
                                            // asset added is the file that was just uploaded.
                                            activity.addAsset(url);

                                            ToastUtils.show(activity.getContext(), "凭证上传成功", Toast.LENGTH_SHORT);
                                        }

                                        @Override
                                        public void onFail(long errorCode, String errorMsg) {

                                            // Registration failures keep the token pair, because
                                            // the upload itself succeeded.
                                            activity.dismissProgressDialog();
                                            activity.showMessage(errorMsg);
                                        }
                                    }
                            );
                        }
                    }
            );
        } else {

            // Closes the dialog that compressAndUpload opened.
            activity.dismissProgressDialog();
            activity.showMessage("网络连接失败，凭证上传失败");
        }
    }

    /**
     * 打开照相机
     */
    public void takePhoto() {

        // The camera opens only when online; offline, a message is shown instead.
        if (NetworkUtil.isConnected(activity.getContext())) {

            // 首先创建照片文件
            File photoFile = FileUtils.createImageFile(activity.getContext());

            // A null file does nothing: no camera opens and no message appears.
            if (photoFile != null) {

                Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
                intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
                intent.putExtra(MediaStore.EXTRA_OUTPUT, FileUriUtils.getFileUri(activity, photoFile));
                // This is the same preference key that ConfirmCouponPresenter uses, so
                // compressAndUpload reads whichever photo path was saved last.
                PrefUtil.getInstance(activity.getContext()).putString("currentFileName", photoFile.getAbsolutePath());

                activity.startActivityForResult(intent, REQUEST_IMAGE_CAPTURE);
                activity.overridePendingTransition(R.anim.slide_right_in, R.anim.slide_left_out);
            }
        } else {

            activity.dismissProgressDialog();
            activity.showMessage("网络连接失败，不可进行凭证拍摄");
        }
    }

    /**
     * 压缩并且上传图片
     */
    public void compressAndUpload() {

        // The dialog opened here is closed by whichever success or failure path runs later.
        activity.showProgressDialog("");

        String address = PrefUtil.getInstance(activity.getContext()).getString("bdAddress", "");
        String filePath = PrefUtil.getInstance(activity.getContext()).getString("currentFileName", "");

        Logger.logStep("TAG_PZ", "凭证地址1：" + address);

        try {

            // 地址为空时最多四次请求定位
            int max = 3;
            int i = 0;

            // Makes up to four location requests with no wait between them; an empty address still
            // goes on to compression.
            while (address.equals("") && i <= max) {

                i++;

                LocationManager.getInstance().requestLocation();
                address = PrefUtil.getInstance(activity.getContext()).getString("bdAddress", "");
            }

            Logger.logStep("TAG_PZ", "凭证地址2：" + address);
            Logger.logStep("TAG_PZ", "开始压缩图片");

            if (!filePath.equals("")) {

                File file = CommonUtils.compressImage(
                        new File(filePath.replace("file://", "")),
                        address,
                        true);

                // ensureTokenAndUpload repeats this same check, so either branch ends in
                // uploadPicture once a token is held.
                if (!uploadDomain.equals("") && !uploadToken.equals("")) {

                    Logger.logStep("TAG_PZ", "开始上传图片");

                    // 如果已经获得了token，那么开始上传
                    uploadPicture(file.getAbsolutePath());
                } else {

                    Logger.logStep("TAG_PZ", "重新获取token");

                    // 如果token不存在，那么先获取token
                    ensureTokenAndUpload(file.getAbsolutePath());
                }
            } else {

                // The throw routes a missing path to the catch, which closes the dialog and shows
                // the capture failure.
                throw new Exception("file path is null");
            }
        } catch (Exception e) {

            e.printStackTrace();

            activity.dismissProgressDialog();
            activity.showMessage("凭证图片拍摄失败");
        }
    }
}
