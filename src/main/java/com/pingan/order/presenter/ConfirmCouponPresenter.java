/*
 * Runs the coupon confirmation screen for OrderConfirmActivity. A photo is taken with the camera
 * app, then compressed together with a location address and added to the gallery. uploadImages
 * fetches an upload domain and token once, uploads every path and hands the finished URL list to
 * activity.submitOrder. confirmCoupon builds the request from the coupon, the remark, the image
 * URLs and the stored coordinates; on success it deletes the locally saved draft and moves on to
 * OrderCompleteActivity. Drafts of code, images and remark are kept in a RestoreOrderStore so they
 * survive between visits.
 */
package com.pingan.order.presenter;

import android.content.Intent;
import android.net.Uri;
import android.provider.MediaStore;

import com.pingan.R;
import com.pingan.log.Logger;
import com.pingan.util.CommonUtils;
import com.pingan.util.NetworkUtil;
import com.pingan.util.FileUtils;
import com.pingan.util.PrefUtil;
import com.pingan.util.RequestDecorator;
import com.pingan.util.StringUtils;
import com.pingan.util.FileUriUtils;
import com.pingan.common.listener.OnLoadListener;
import com.pingan.common.location.LocationManager;
import com.pingan.common.location.QiniuUploader;
import com.pingan.common.mainthread.MainThreadRunner;
import com.pingan.libs.okhttp.biz.QiniuTokenBiz;
import com.pingan.libs.okhttp.listener.UploadPicListener;
import com.pingan.order.dto.CouponDto;
import com.pingan.order.entity.ConfirmCouponReq;
import com.pingan.order.entity.ConfirmCouponResponse;
import com.pingan.order.entity.RestoreOrder;
import com.pingan.order.entity.SubmitReq;
import com.pingan.order.request.ConfirmCouponBiz;
import com.pingan.order.storage.RestoreOrderStore;
import com.pingan.order.ui.activity.OrderCompleteActivity;
import com.pingan.order.ui.activity.OrderConfirmActivity;
import com.pingan.user.session.SessionManager;

import java.io.File;
import java.util.ArrayList;

import org.json.JSONException;
import org.json.JSONObject;

public class ConfirmCouponPresenter extends MainThreadRunner {

    /**
     * 拍照请求码
     */
    public static final int REQUEST_IMAGE_CAPTURE = 0x02;

    OrderConfirmActivity activity;

    /**
     * Holds drafts keyed by coupon code; saveOrder, loadOrder and deleteOrder all go through this
     * one store.
     */
    private RestoreOrderStore orderStore;

    /**
     * Empty until the first token fetch succeeds. Both must be non-empty for uploadImages to skip
     * fetching. Nothing in this class clears them, so later batches reuse the same pair.
     */
    private String uploadDomain = "";
    private String uploadToken = "";

    /**
     * Set once every image in a batch has uploaded. After that, uploadImages reports the stored
     * URLs instead of uploading again, as long as the paths are still those of that batch.
     */
    private boolean allUploaded = false;
    /**
     * Copy of the paths of the last batch that fully uploaded. It is compared with equals, so both
     * the order and the content of the paths must match for a reuse.
     */
    private ArrayList<String> uploadedPaths = new ArrayList<String>();

    /**
     * Static, so all instances share the list and it outlives this presenter. uploadEachImage
     * starts a new list for each batch, so late results of an earlier batch are not counted.
     */
    public static ArrayList<String> uploadedUrls = new ArrayList<String>();

    /**
     * Creating the store opens the default Realm instance on the calling thread.
     */
    public ConfirmCouponPresenter(OrderConfirmActivity activity) {
        this.activity = activity;

        orderStore = new RestoreOrderStore();
    }

    /**
     * 把图片列表上传到服务器
     */
    public void uploadImages(final String verificationCode, final ArrayList<String> paths) {

        // Without a connection only a message is shown: no dialog opens and nothing is uploaded.
        if (NetworkUtil.isConnected(activity.getContext())) {

            // The dialog starts at 0%, and uploadEachImage raises the percentage as each URL
            // arrives.
            activity.showProgressDialog(activity.getStringById(R.string.pic_loading) + "(0%)");

            // A new upload runs unless the last batch finished with the same paths in the same
            // order.
            if (!allUploaded || !paths.equals(uploadedPaths)) {

                // 如果已经获得了token，那么开始上传
                if (!uploadDomain.equals("") && !uploadToken.equals("")) {

                    // The domain and token from an earlier fetch are reused here.
                    uploadEachImage(verificationCode, paths);
                } else {

                    // 如果token不存在，那么先获取token
                    new QiniuTokenBiz().getToken(new OnLoadListener() {
                        @Override
                        public void onSuccess(Object result) {

                            onTokenReceived((JSONObject) result);
                        }

                        public void onTokenReceived(JSONObject jsonObject) {

                            try {

                                // getString throws JSONException when a key is missing, which
                                // leads to the catch: the dialog closes and nothing is uploaded.
                                // If domain is read but token is not, uploadToken stays empty, so
                                // the next call fetches again.
                                uploadDomain = jsonObject.getString("domain");
                                uploadToken = jsonObject.getString("token");

                                // 开始上传图片
                                uploadEachImage(verificationCode, paths);
                            } catch (JSONException e) {

                                e.printStackTrace();

                                activity.dismissProgressDialog();
                                activity.showMessage("凭证图片上传失败");
                            }
                        }

                        @Override
                        public void onFail(long errorCode, String errorMsg) {

                            // A failed fetch leaves the domain and token as they were, so a later
                            // call tries the fetch again.
                            activity.dismissProgressDialog();
                            activity.showMessage("凭证图片上传失败");
                        }
                    });
                }
            } else {

                // When the same paths are already uploaded, the stored URLs are handed back at 95%.
                Logger.logValues("TAG_Order", "需上传图片数：" + paths.size() + "|已上传数：" + uploadedUrls.size());

                // 如果图片已全部上传
                if (paths.size() == uploadedUrls.size()) {

                    // Sizes are compared because uploadedUrls is static and another presenter's
                    // batch may have replaced it. When the sizes differ, nothing is submitted.
                    activity.updateProgressTitle(activity.getStringById(R.string.pic_loading) + "(95%)");

                    // 图片已经全部上传成功，通知界面
                    activity.submitOrder(uploadedUrls);
                }
            }

        } else {
            // The state is left unchanged when offline.
            activity.showMessage(R.string.network_connect_error);
        }
    }

    /**
     * 上传每张图片
     */
    public void uploadEachImage(final String verificationCode, final ArrayList<String> paths) {

        // A new list first, so the count compares only this batch's URLs against paths.size().
        final ArrayList<String> batchUrls = new ArrayList<String>();
        // Replacing the shared list makes callbacks from older batches see batchUrls !=
        // uploadedUrls, so they return early.
        uploadedUrls = batchUrls;
        // Cleared so that uploadImages will not reuse results while this batch is still running.
        allUploaded = false;

        // 把每张图片都上传
        for (String path : paths) {

            File picture = new File(path.replace("file://", ""));

            // All uploads start together, one per path. URLs are added in the order they complete,
            // so uploadedUrls may not follow the order of paths.
            QiniuUploader.uploadPic(
                    activity.getContext(),
                    uploadDomain,
                    uploadToken,
                    verificationCode,
                    picture,
                    new UploadPicListener() {
                        @Override
                        public void onComplete(String url) {

                            // This is an identity check, not equals: a callback from a batch that
                            // has since been replaced is dropped.
                            if (batchUrls != uploadedUrls) {
                                return;
                            }
                            uploadedUrls.add(url);

                            Logger.logValues("TAG_Order", "需上传图片数：" + paths.size() + "|已上传数：" + uploadedUrls.size());

                            // 如果图片已全部上传
                            if (paths.size() == uploadedUrls.size()) {

                                // Marking the batch done, with a copy of paths, lets a repeat
                                // uploadImages call with equal paths skip uploading.
                                allUploaded = true;
                                uploadedPaths = new ArrayList<String>(paths);

                                // 图片已经全部上传成功，通知界面
                                activity.submitOrder(uploadedUrls);
                            } else {

                                // Progress is the share of finished uploads, truncated. With 3
                                // paths, one finished upload gives 1/3*100 = 33.33, which is shown
                                // as 33%.
                                activity.updateProgressTitle(activity.getStringById(R.string.pic_loading) + "("
                                        + (int) ((double) uploadedUrls.size() / paths.size() * 100)
                                        + "%)");
                            }
                        }

                        @Override
                        public void onFail(int responseCode, String msg) {

                            if (batchUrls != uploadedUrls) {
                                return;
                            }
                            // The other uploads of the batch are not cancelled. Because the failed
                            // image never adds a URL, this batch cannot reach paths.size() and so
                            // never submits.
                            activity.dismissProgressDialog();
                            activity.showMessage("上传凭证失败");
                        }
                    }
            );
        }
    }

    /**
     * 确定券消费
     */
    public void confirmCoupon(final CouponDto couponDto,
                              boolean isOnlineCoupon,
                              final String code,
                              String remark,
                              String[] images) {

        ConfirmCouponReq request = new ConfirmCouponReq();

        ConfirmCouponReq.VerifyData verifyData = new ConfirmCouponReq.VerifyData();

        SubmitReq submitReq = new SubmitReq();

        // The request nests a SubmitReq inside VerifyData inside ConfirmCouponReq. The source is
        // set for both kinds of coupon.
        verifyData.setSource(couponDto.source);

        // Online coupons carry vasCYY and take the submit id from it. Otherwise vasPAHCZ is sent
        // and the submit id stays unset.
        if (isOnlineCoupon) {

            verifyData.setVasCYY(couponDto.vasCYY);

            submitReq.setId(couponDto.vasCYY.id);
        } else {

            verifyData.setVasPAHCZ(couponDto.vasPAHCZ);
        }

        // decorate's return value is cast back to SubmitReq. The remark and images are set
        // afterwards, on the returned object.
        submitReq = (SubmitReq) RequestDecorator.decorate(this.activity, submitReq);

        // An empty or missing remark is not set on the request.
        if (StringUtils.isNotEmpty(remark)) {
            submitReq.setRemark(remark);
        }

        submitReq.setImages(images);

        verifyData.setSubmitReq(submitReq);

        request.setToken(SessionManager.getInstance().getToken());
        request.setVerifyData(verifyData);

        // The coordinates are read from preferences as strings and default to "0.0" when none are
        // stored.
        String lat = PrefUtil.getInstance(activity.getContext()).getString("bd_lat", "0.0");
        String lng = PrefUtil.getInstance(activity.getContext()).getString("bd_lng", "0.0");

        ConfirmCouponReq.Point point = new ConfirmCouponReq.Point();

        // If either stored value fails to parse, both coordinates are reset to 0, even when lat
        // had already parsed.
        try {

            point.setLat(Double.parseDouble(lat));
            point.setLng(Double.parseDouble(lng));
        } catch (Exception e) {

            point.setLat(0);
            point.setLng(0);
        }

        request.setPoint(point);

        // code serves both as the coupon code for this call and as the key for deleting the saved
        // draft on success.
        new ConfirmCouponBiz().confirmCoupon(
                code,
                request,
                new OnLoadListener() {
                    @Override
                    public void onSuccess(Object result) {

                        onCouponConfirmed((ConfirmCouponResponse) result);
                    }

                    public void onCouponConfirmed(ConfirmCouponResponse response) {

                        // 订单消费成功了，那么要把对应的还原数据删除

                        deleteOrder(code);

                        activity.dismissProgressDialog();

                        Logger.logResult("TAG_Order", "确认消费成功");
                        // The response travels to OrderCompleteActivity as an intent extra, so
                        // ConfirmCouponResponse must be Serializable or Parcelable.
                        Intent intent = new Intent(activity, OrderCompleteActivity.class);
                        intent.putExtra("confirm_coupon_response", response);

                        // 订单消费成功，当前界面不再需要
                        activity.finish();

                        activity.startActivity(intent);

                        activity.overridePendingTransition(R.anim.slide_right_in, R.anim.slide_left_out);
                    }

                    @Override
                    public void onFail(long errorCode, String errorMsg) {

                        activity.dismissProgressDialog();

                        Logger.logResult("TAG_Order", "确认消费失败");
                        // The server's message is shown, and the saved draft is kept because
                        // deleteOrder is not called on this path.
                        activity.showMessage(errorMsg);
                    }
                }
        );
    }

    /**
     * 打开照相机
     */
    public void takePhoto() {

        // 首先创建照片文件
        File photoFile = FileUtils.createImageFile(activity.getContext());

        // A null file is reported as a storage permission problem.
        if (photoFile != null) {

            Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
            // Grants the camera app read access to the URI from getFileUri.
            intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
            intent.putExtra(MediaStore.EXTRA_OUTPUT, FileUriUtils.getFileUri(activity, photoFile));
            // The path is kept in preferences so that compressAndInsertPhoto can read it back
            // under the same key after the camera returns.
            PrefUtil.getInstance(activity.getContext()).putString("currentFileName", photoFile.getAbsolutePath());

            activity.startActivityForResult(intent, REQUEST_IMAGE_CAPTURE);
            activity.overridePendingTransition(R.anim.slide_right_in, R.anim.slide_left_out);
        } else {

            activity.showMessage("请检查是否开启了存储权限！");
        }
    }

    /**
     * 压缩并且添加到相册
     */
    public void compressAndInsertPhoto() {

        // The location address is read from preferences and passed to compressImage with the
        // photo.
        String address = PrefUtil.getInstance(activity.getContext()).getString("bdAddress", "");
        String filePath = PrefUtil.getInstance(activity.getContext()).getString("currentFileName", "");

        Logger.logStep("TAG_PZ", "凭证地址1：" + address);

        try {

            // 地址为空时最多四次请求定位
            int max = 3;
            int i = 0;

            // Calls requestLocation and rereads the preference, with no wait between tries. The
            // loop stops early once an address appears, and an empty address still goes on to
            // compression.
            while (address.equals("") && i <= max) {

                i++;

                LocationManager.getInstance().requestLocation();
                address = PrefUtil.getInstance(activity.getContext()).getString("bdAddress", "");
            }

            Logger.logStep("TAG_PZ", "凭证地址2：" + address);
            Logger.logStep("TAG_PZ", "开始压缩图片");

            // An empty path means no photo path was saved. The throw sends it to the same failure
            // message as compression errors.
            if (!filePath.equals("")) {

                File file = CommonUtils.compressImage(
                        new File(filePath.replace("file://", "")),
                        address,
                        true);

                // 将该图片添加到相册中
                MediaStore.Images.Media.insertImage(activity.getContentResolver(), file.getAbsolutePath(), file.getName(), null);

                // 通知媒体扫描器扫描该文件
                Intent intent = new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE, Uri.parse("file://" + file.getAbsolutePath()));
                activity.sendBroadcast(intent);

                activity.onImageCaptured("file://" + file.getAbsolutePath());
            } else {

                throw new Exception("file path is null");
            }
        } catch (Exception e) {

            Logger.logStep("TAG_PZ", "压缩错误：" + e.getMessage());

            e.printStackTrace();

            activity.showMessage("凭证图片拍摄失败");
        }
    }

    /**
     * 保存订单
     */
    public void saveOrder(String code, ArrayList<String> imgs, String remark) {

        // The store saves with copyToRealmOrUpdate, so a draft whose primary key already exists is
        // overwritten.
        RestoreOrder order = new RestoreOrder(code, imgs, remark);

        orderStore.save(order);
    }

    /**
     * 删除对应的订单
     */
    public void deleteOrder(String code) {

        // Nothing is removed when no draft matches code.
        orderStore.deleteByCode(code);
    }

    /**
     * 将已经存在的订单脏数据加载到界面上
     */
    public void loadOrder(String code) {

        // The first draft matching code fills the image list and the remark box. Without one, the
        // screen keeps its current contents.
        RestoreOrder order = orderStore.findByCode(code);

        if (order != null) {

            activity.imageAdapter.setPaths(order.getImgs());
            activity.remarkEdit.setText(order.getRemark());
        }
    }
}
