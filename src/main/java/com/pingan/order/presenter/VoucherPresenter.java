/*
 * Drives the voucher photo flow on the order detail screen: take a photo, compress it together
 * with the stored address, upload it to Qiniu storage, then register the picture URL against the
 * orders. The state shared across calls is the cached upload domain and token, cleared after any
 * token or upload failure so the next attempt fetches them again. The other shared value is the
 * verification code from the last loaded order, which uploadPhoto requires. A normal sequence is
 * loadVerificationCode, capturePhoto, then compressAndUpload, which continues through
 * uploadWithToken or uploadPhoto.
 */
package com.pingan.order.presenter;

import android.content.Intent;
import android.provider.MediaStore;
import android.widget.Toast;

import com.pingan.R;
import com.pingan.log.Logger;
import com.pingan.common.config.ErrorCode;
import com.pingan.common.listener.OnLoadListener;
import com.pingan.common.location.LocationManager;
import com.pingan.common.location.QiniuUploader;
import com.pingan.common.mainthread.MainThreadRunner;
import com.pingan.libs.okhttp.biz.CertificateUploadBiz;
import com.pingan.libs.okhttp.biz.QiniuTokenBiz;
import com.pingan.libs.okhttp.listener.UploadPicListener;
import com.pingan.order.dto.OrderDto;
import com.pingan.order.request.OrderDetailBiz;
import com.pingan.order.ui.activity.OrderDetailActivity;
import com.pingan.user.session.SessionManager;
import com.pingan.util.CommonUtils;
import com.pingan.util.FileUriUtils;
import com.pingan.util.FileUtils;
import com.pingan.util.NetworkUtil;
import com.pingan.util.PrefUtil;
import com.pingan.util.StringUtils;
import com.pingan.util.ToastUtils;

import java.io.File;

import org.json.JSONException;
import org.json.JSONObject;

public class VoucherPresenter extends MainThreadRunner {
    /**
     * Request code given to startActivityForResult in capturePhoto; the camera result comes back
     * to detailActivity with this value.
     */
    public static final int REQUEST_IMAGE_CAPTURE = 2;

    private OrderDetailActivity detailActivity;
    /**
     * Upload domain and token cached between uploads; an empty value means both must be fetched
     * before uploadPhoto can use them.
     */
    private String uploadDomain = "";
    private String uploadToken = "";
    /**
     * Set only by a successful order load; uploadPhoto refuses to run while it is empty and passes
     * it to the uploader.
     */
    private String verificationCode = "";

    public VoucherPresenter(OrderDetailActivity activity) {
        detailActivity = activity;
    }

    /**
     * Fetches the first id in detailActivity.orderIds, so that list must be non-empty. Besides
     * showing the order it refreshes verificationCode, and it runs again after a voucher is
     * registered.
     */
    public void loadVerificationCode() {
        if(NetworkUtil.isNetworkConnected(detailActivity.getContext())) {
            detailActivity.showProgressDialog("");
            OrderDetailBiz biz = new OrderDetailBiz();
            biz.fetchOrderDetail(detailActivity.orderIds.get(0), SessionManager.getInstance().getToken(), new OnLoadListener() {
                @Override
                public void onSuccess(Object data) {
                    onOrderLoaded((OrderDto) data);
                }

                public void onOrderLoaded(OrderDto data) {
                    detailActivity.dismissProgressDialog();
                    verificationCode = data.verificationCode;
                    detailActivity.showOrder(data);
                }

                @Override
                public void onFail(long code, String message) {
                    detailActivity.dismissProgressDialog();
                    detailActivity.showMessage(message);
                }
            });
        } else {
            detailActivity.showMessage(R.string.network_connect_error);
        }

    }

    /**
     * Fetches the upload domain and token first when either one is empty. If that fetch fails,
     * both are cleared, nothing is uploaded and the failure is shown.
     */
    public void uploadWithToken(final String file) {
        if(uploadDomain.equals("") || uploadToken.equals("")) {
            QiniuTokenBiz request = new QiniuTokenBiz();
            request.getToken(new OnLoadListener() {
                @Override
                public void onSuccess(Object data) {
                    onTokenLoaded((JSONObject) data);
                }

                public void onTokenLoaded(JSONObject result) {
                    try {
                        // A missing domain or token key throws JSONException, which lands in the
                        // catch below and clears both values.
                        uploadDomain = result.getString("domain");
                        uploadToken = result.getString("token");
                        Logger.i("TAG_PZ", "获取token成功并开始上传");
                        // Uploading starts only after both values are stored, since uploadPhoto
                        // reads them from the fields.
                        uploadPhoto(file);
                    } catch (JSONException e) {
                        e.printStackTrace();
                        uploadDomain = "";
                        uploadToken = "";
                        detailActivity.showMessage("凭证上传失败");
                    }
                }

                @Override
                public void onFail(long code, String message) {
                    Logger.e("TAG_Order", message);
                    uploadDomain = "";
                    uploadToken = "";
                    detailActivity.showMessage("凭证上传失败");
                }
            });
        } else {
            uploadPhoto(file);
        }
    }

    /**
     * Callers must already have set uploadDomain and uploadToken, because this method does not
     * check them. It uploads the file to storage, then sends the returned URL with all of
     * detailActivity.orderIds to CertificateUploadBiz.
     */
    public void uploadPhoto(final String file) {
        if(NetworkUtil.isNetworkConnected(detailActivity.getContext()) && StringUtils.isNotEmpty(verificationCode)) {
            File photo = new File(file.replace("file://", ""));
            QiniuUploader.uploadPic(detailActivity.getContext(), uploadDomain, uploadToken, verificationCode, photo, new UploadPicListener() {
                @Override
                public void onComplete(String picUrl) {
                    CertificateUploadBiz request = new CertificateUploadBiz();
                    // Sends every id in orderIds, not only the first one that loadVerificationCode
                    // uses.
                    request.uploadCertificate(SessionManager.getInstance().getToken(), detailActivity.orderIds, picUrl, new OnLoadListener() {
                        @Override
                        public void onSuccess(Object data) {
                            onVoucherUploaded((Long)data);
                        }

                        public void onVoucherUploaded (Long result) {
                            detailActivity.dismissProgressDialog();
                            // Reloading the order refreshes the shown order and the cached
                            // verificationCode once the certificate is stored.
                            loadVerificationCode();
                            ToastUtils.showToast(detailActivity.getContext(), "凭证上传成功", Toast.LENGTH_SHORT);
                        }

                        @Override
                        public void onFail(long code, String message) {
                            detailActivity.dismissProgressDialog();
                            detailActivity.showMessage(message);
                            // For ErrorCode.CODE_900 the order is reloaded as well; any other
                            // failure only shows the message.
                            if(code == ErrorCode.CODE_900) loadVerificationCode();
                        }
                    });
                }

                @Override
                public void onFail(int responseCode, String responseInfo) {
                    // A failed storage upload also drops the cached domain and token, so the next
                    // attempt fetches new ones.
                    uploadDomain = "";
                    uploadToken = "";
                    detailActivity.dismissProgressDialog();
                    detailActivity.showMessage("凭证上传失败");
                }
            });
        } else {
            detailActivity.showMessage("网络连接失败，凭证上传失败");
        }
    }

    public void capturePhoto() {
        if(NetworkUtil.isNetworkConnected(detailActivity.getContext())) {
            // If createImageFile returns null, the method does nothing and shows no message.
            File file = FileUtils.createImageFile(detailActivity.getContext());
            if(file != null) {
                Intent takePictureIntent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
                takePictureIntent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
                takePictureIntent.putExtra(MediaStore.EXTRA_OUTPUT, FileUriUtils.getFileUri(detailActivity, file));
                // The path is saved in preferences under currentFileName, where compressAndUpload
                // reads it back.
                PrefUtil.getPrefs(detailActivity.getContext()).putString("currentFileName", file.getAbsolutePath());
                detailActivity.startActivityForResult(takePictureIntent, REQUEST_IMAGE_CAPTURE);
                detailActivity.overridePendingTransition(R.anim.slide_right_in, R.anim.slide_left_out);
            }
        } else {
            detailActivity.showMessage("网络连接失败，不可进行凭证拍摄");
        }
    }

    /**
     * 1、获取当前位置  无论是否获取到 都把文件压缩上传
     * 2、压缩图片
     * 3、上传图片
     */
    public void compressAndUpload() {
        detailActivity.showProgressDialog("");
        // bdAddress and currentFileName both come from preferences; an empty currentFileName means
        // capturePhoto saved no photo path.
        String adress = PrefUtil.getPrefs(detailActivity.getContext()).getString("bdAddress","");
        String currentFileName = PrefUtil.getPrefs(detailActivity.getContext()).getString("currentFileName","");
        Logger.i("TAG_PZ", "凭证地址1："+adress);

        int num = 0;

        try {
            // Runs at most four times while the address is empty (num goes 0, 1, 2, 3), calling
            // requestLocation and rereading bdAddress each time; an address still empty after that
            // is passed on as is.
            while (adress.equals("")&&num<=3) {
                LocationManager.getInstance().requestLocation();
                adress = PrefUtil.getPrefs(detailActivity.getContext()).getString("bdAddress","");
                num ++;
            }
            Logger.i("TAG_PZ", "凭证地址2："+adress);

            Logger.i("TAG_PZ", "开始压缩图片");
            // A missing path becomes an exception so the catch below closes the dialog and reports
            // the capture failure.
            if(currentFileName.equals("")) throw new Exception("file path is null");
            File file = new File(currentFileName.replace("file://", ""));
            // compressImage returns the file to upload, and the path of that returned file, not
            // the original one, is passed on.
            file = CommonUtils.compressImage(file, adress, true);

            // Both branches end in uploadPhoto; this check only decides whether a token fetch
            // comes first.
            if(uploadDomain.equals("") || uploadToken.equals("")) {
                Logger.i("TAG_PZ", "重新获取token");
                uploadWithToken(file.getAbsolutePath());
            } else {
                Logger.i("TAG_PZ", "开始上传图片");
                uploadPhoto(file.getAbsolutePath());
            }
        } catch (Exception e) {
            e.printStackTrace();
            // Only exceptions thrown on this thread reach here; failures inside the asynchronous
            // callbacks are handled by those callbacks.
            detailActivity.dismissProgressDialog();
            detailActivity.showMessage("凭证图片拍摄失败");
        }
    }

}
