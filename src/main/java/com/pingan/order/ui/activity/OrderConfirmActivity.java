/*
 * Lets the user photograph proof of use for a coupon passed in the launching intent, add a remark,
 * and hand both to ConfirmCouponPresenter for upload and confirmation. onCreate checks the coupon
 * first and only then builds the views and data. The coupon's source picks one of two payloads,
 * vasCYY or vasPAHCZ, and useCyyInfo records that choice so that getVerificationCode reads the
 * matching code from then on. Photo paths live in imageAdapter. Each capture or removal saves a
 * draft through the presenter, keyed by the code, while the close button and the back key delete
 * that draft. The presenter reports back through onImageCaptured and submitOrder.
 */
package com.pingan.order.ui.activity;

import android.content.Intent;
import android.content.res.Configuration;
import android.os.Bundle;
import android.support.v4.content.ContextCompat;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.LinearLayoutCompat;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.text.style.ForegroundColorSpan;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.pingan.R;
import com.pingan.log.Logger;
import com.pingan.common.base.activity.BaseActivity;
import com.pingan.common.location.LocationManager;
import com.pingan.common.widget.Spanny;
import com.pingan.order.dto.CouponDto;
import com.pingan.order.dto.VasPahczDto;
import com.pingan.order.presenter.ConfirmCouponPresenter;
import com.pingan.order.ui.adapter.ImageGridAdapter;
import com.pingan.util.CommonUtils;
import com.pingan.util.StringUtils;

import java.io.File;
import java.util.ArrayList;

/**
 * 上传消费凭证
 */
public class OrderConfirmActivity extends BaseActivity implements View.OnClickListener {

    public EditText remarkEdit;
    private TextView typeView;
    private TextView codeView;
    private TextView markView;
    private LinearLayoutCompat topLayout;
    private Button confirmButton;
    private RecyclerView recyclerView;
    /**
     * Holds the photo paths. Its last grid cell is the capture cell rather than a photo.
     */
    public ImageGridAdapter imageAdapter;

    private ConfirmCouponPresenter presenter;
    private CouponDto coupon;
    /**
     * True selects coupon.vasCYY and false selects coupon.vasPAHCZ. It is set in initData from
     * coupon.source and read by getVerificationCode and submitOrder.
     */
    private boolean useCyyInfo = true;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_confirm);

        Logger.e("TAG_PZ", "onCreate");
        // Views and data are built only for a valid coupon. Otherwise only a message shows and
        // presenter stays null, which onBackPressed checks for.
        if (checkCoupon()) {
            initViews();
            initData();
        }
    }

    /**
     * Reads the "coupon_info" parcel into the field and rejects it when it is missing or its
     * source is empty, showing a message for the first check that fails. initData relies on
     * coupon.source being non-empty once this passes.
     */
    private boolean checkCoupon() {
        coupon = getIntent().getParcelableExtra("coupon_info");

        boolean valid = true;
        if (coupon == null) {
            showMessage("券码信息为空");
            valid = false;

        } else if (StringUtils.isEmpty(coupon.source)) {
            showMessage("券码类型为空");
            valid = false;
        }
        return valid;
    }

    @Override
    protected void initViews() {
        initToolbar("上传消费凭证");
        leftImageButton.setBackgroundResource(R.mipmap.btn_close);

        topLayout = (LinearLayoutCompat) findViewById(R.id.confirm_top_layout);
        recyclerView = (RecyclerView) findViewById(R.id.myRecyclerView);
        // Lays out the thumbnails, with the capture cell last, in a three-column grid.
        recyclerView.setLayoutManager(new GridLayoutManager(getContext(), 3));
        imageAdapter = new ImageGridAdapter(this);
        recyclerView.setAdapter(imageAdapter);
        typeView = (TextView) findViewById(R.id.confirm_type);
        remarkEdit = (EditText) findViewById(R.id.confirm_remark);
        codeView = (TextView) findViewById(R.id.confirm_code);
        markView = (TextView) findViewById(R.id.confirm_mark);
        confirmButton = (Button) findViewById(R.id.btn_confirm);
    }

    @Override
    protected void initData() {
        // set listeners
        leftClickLayout.setOnClickListener(this);
        confirmButton.setOnClickListener(this);
        imageAdapter.setListener(imageClickListener);

        presenter = new ConfirmCouponPresenter(this);
        // Location updates start here and are stopped in onDestroy.
        LocationManager.getInstance().start();

        // show coupon info
        if (coupon.source.equals("VAS_PAHCZ")) {
            useCyyInfo = false;
            showPahczInfo();
        } else {
            useCyyInfo = true;
            showCyyInfo();
        }

        // load order data
        presenter.loadOrder(getVerificationCode());
    }

    /**
     * Tapping the last cell starts a capture; tapping any other cell opens that image in the
     * full-screen viewer.
     */
    private ImageGridAdapter.ImageGridListener imageClickListener = new ImageGridAdapter.ImageGridListener() {
        @Override
        public void onItemClick(View v, int pos) {
            // the last item is the "take photo" cell
            if (pos == imageAdapter.getItemCount() - 1) {
                Logger.e("TAG_PZ", "开始拍摄凭证");
                presenter.takePhoto();

            } else {
                // The viewer gets every asset plus the tapped index, so it can open on that image.
                Intent intent = new Intent(getBaseContext(), ShowBigImageActivity.class);
                intent.putParcelableArrayListExtra("order_assets", imageAdapter.toAssets());
                intent.putExtra("order_assets_pos", pos);
                startActivity(intent);
                overridePendingTransition(R.anim.slide_right_in, R.anim.slide_left_out);
            }
        }

        @Override
        public void onItemRemove(View v, int pos) {
            File imageFile = new File(imageAdapter.getPaths().get(pos).replace("file://", ""));
            imageFile.delete();

            imageAdapter.removePath(pos);
            // Re-saves the draft with the shortened list and the current remark, then redraws the
            // grid.
            presenter.saveOrder(getVerificationCode(), imageAdapter.getPaths(), remarkEdit.getText().toString());
            imageAdapter.notifyDataSetChanged();
        }
    };

    @Override
    protected void onResume() {
        Logger.e("TAG_PZ", "onResume");
        super.onResume();
    }

    @Override
    public void onConfigurationChanged(Configuration configuration) {
        super.onConfigurationChanged(configuration);
    }

    /**
     * Appends the summary in orange to the type label only when there is one, then adds a plate
     * row and a single gift row whose count is fixed at 1.
     */
    public void showCyyInfo() {
        refreshCodeText();

        if (StringUtils.isNotEmpty(coupon.vasCYY.summary)) {
            typeView.append(new Spanny().append(" （" + coupon.vasCYY.summary + "）",
                    new ForegroundColorSpan(ContextCompat.getColor(this, R.color.orange))));
        }

        markView.setText(coupon.vasCYY.remark);
        topLayout.addView(createPlateView(coupon.vasCYY.plateNumber));
        topLayout.addView(createGiftView(coupon.vasCYY.name, 1));
    }

    /**
     * Adds a plate row and then one gift row per gift, each with its own count. Unlike the CYY
     * branch, it leaves the type label and the mark text unchanged.
     */
    public void showPahczInfo() {
        refreshCodeText();

        topLayout.addView(createPlateView(coupon.vasPAHCZ.plateNumber));

        for (VasPahczDto.Gift gift : coupon.vasPAHCZ.gifts) {
            topLayout.addView(createGiftView(gift.name, gift.count));
        }
    }

    private void refreshCodeText() {
        // Only the code itself is colored orange, not its label. The code is read through
        // useCyyInfo.
        codeView.setText(new Spanny().append("兑换码：")
                .append(getVerificationCode(), new ForegroundColorSpan(ContextCompat.getColor(this, R.color.orange))));
    }

    /**
     * Without a plate number only the label shows. With one, the number and a usage-restriction
     * note follow the label. The row is kept to a single line and cut off at the end when it is
     * too long.
     */
    private TextView createPlateView(String plateNumber) {
        TextView plate = new TextView(this);
        plate.setPadding(CommonUtils.pxToDp(15.0F, this), CommonUtils.pxToDp(15.0F, this),
                CommonUtils.pxToDp(15.0F, this), CommonUtils.pxToDp(15.0F, this));
        plate.setTextColor(ContextCompat.getColor(this, R.color.common_text1));
        plate.setTextSize(18);
        plate.append("车牌号：");
        if (StringUtils.isNotEmpty(plateNumber)) {
            plate.append(plateNumber);
            plate.append(" （仅限此车辆使用）");
        }
        plate.setMaxLines(1);
        plate.setEllipsize(TextUtils.TruncateAt.END);
        return plate;
    }

    private View createGiftView(String name, int count) {
        TextView gift = new TextView(this);
        gift.setPadding(CommonUtils.pxToDp(15.0F, this), CommonUtils.pxToDp(15.0F, this),
                CommonUtils.pxToDp(15.0F, this), CommonUtils.pxToDp(15.0F, this));
        gift.setTextColor(ContextCompat.getColor(this, R.color.common_text1));
        gift.setTextSize(18);
        // For example, a gift with count 2 renders as its name, five spaces, then "2" with its
        // unit suffix, and only the count part is orange.
        gift.setText(new Spanny(name).append("     ").append(count + "次", new ForegroundColorSpan(
                ContextCompat.getColor(this, R.color.orange))));
        gift.setMaxLines(1);
        gift.setEllipsize(TextUtils.TruncateAt.END);
        return gift;
    }

    public String getVerificationCode() {
        // Before initData sets the flag, its default of true reads vasCYY.
        return useCyyInfo ? coupon.vasCYY.verificationCode : coupon.vasPAHCZ.verificationCode;
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Only a successful result for the presenter's capture request compresses and inserts the
        // photo. Cancelled captures and other request codes are ignored.
        if (resultCode == RESULT_OK) {
            Logger.e("TAG_PZ", "拍摄成功");
            switch (requestCode) {
                case ConfirmCouponPresenter.REQUEST_IMAGE_CAPTURE:
                    Logger.e("TAG_PZ", "code：" + requestCode);
                    presenter.compressAndInsertPhoto();
                    break;
            }
        }
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        // Leaving by the back key discards the saved draft for this code, the same as the close
        // button does. Without a valid coupon there is no presenter and no draft.
        if (presenter != null) {
            presenter.deleteOrder(getVerificationCode());
        }
        overridePendingTransition(R.anim.slide_left_in, R.anim.slide_right_out);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.left_click:
                // The close button discards the draft for this code before it finishes, just as
                // the back key does.
                presenter.deleteOrder(getVerificationCode());
                finish();
                overridePendingTransition(R.anim.slide_left_in, R.anim.slide_right_out);
                break;
            case R.id.btn_confirm:
                // The checks run in order: a remark over 200 characters is rejected first, then at
                // least one photo is required. Upload starts only when both checks pass.
                if (remarkEdit.getText().length() > 200) {
                    showToastOnUiThread("备注长度不能大于200个字符");

                } else if (imageAdapter.getPaths().size() > 0) {
                    // 提交凭证
                    presenter.uploadImages(getVerificationCode(), imageAdapter.getPaths());

                } else {
                    showToastOnUiThread("请拍摄凭证照片");
                }
                break;
        }
    }

    @Override
    protected void onDestroy() {
        Logger.e("TAG_PZ", "销毁");
        super.onDestroy();
        LocationManager.getInstance().stopLocation();
        presenter = null;
    }

    /**
     * Takes the path of a newly inserted photo, appends it, saves the draft with all paths and the
     * remark, then redraws the grid so the new thumbnail shows before the capture cell.
     */
    public void onImageCaptured(String path) {
        imageAdapter.getPaths().add(path);
        presenter.saveOrder(getVerificationCode(), imageAdapter.getPaths(), remarkEdit.getText().toString());
        imageAdapter.notifyDataSetChanged();

        Logger.e("TAG_PZ", "grid == null?" + (imageAdapter == null));
        Logger.e("TAG_PZ", "显示拍摄凭证,path:" + path + "|imagePath size:" + imageAdapter.getPaths().size());
    }

    /**
     * Takes the uploaded image URLs and confirms the coupon with the chosen payload flag, code,
     * remark and the URLs as an array.
     */
    public void submitOrder(ArrayList<String> imageUrls) {
        presenter.confirmCoupon(coupon, useCyyInfo, getVerificationCode(),
                remarkEdit.getText().toString(), imageUrls.toArray(new String[imageUrls.size()]));
    }
}
