/*
 * Lets the user check a coupon code either by scanning a QR code with the camera or by typing it,
 * then hands the code to the presenter for lookup. onCreate runs initViews, which adds the scanner
 * view to the content frame, and then initData, which wires the click listeners, limits decoding
 * to QR codes and creates the presenter. onResume starts the camera and onPause stops it. A
 * decoded scan is written into the input field and sent by simulating a click on the confirm
 * button, so typed and scanned codes pass through the same check in onClick. showMessage resumes
 * the preview so scanning can go on after a message.
 */
package com.pingan.order.ui.activity;

import android.media.Ringtone;
import android.media.RingtoneManager;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;

import com.google.zxing.BarcodeFormat;
import com.google.zxing.Result;
import com.pingan.R;
import com.pingan.common.base.activity.BaseActivity;
import com.pingan.order.presenter.CouponScanPresenter;
import com.pingan.util.CodeTransformation;

import java.util.ArrayList;
import java.util.List;

import me.dm7.barcodescanner.zxing.ZXingScannerView;

public class ScannerActivity extends BaseActivity
        implements View.OnClickListener, ZXingScannerView.ResultHandler {
    private ZXingScannerView scannerView;
    private EditText codeInput;
    private Button confirmButton;
    private CouponScanPresenter codeVerifier;

    private boolean flashOn = false;
    private boolean autoFocus = true;
    private ArrayList<Integer> selectedFormats = null;
    /**
     * -1 is passed to startCamera as it stands. This field, flashOn and autoFocus are applied in
     * startCamera, and all of them are written out in onSaveInstanceState.
     */
    private int cameraId = -1;


    @Override
    public void onCreate(Bundle state) {
        super.onCreate(state);
        setContentView(R.layout.activity_scanner);
        initViews();
        initData();
    }

    @Override
    protected void initViews() {
        initToolbar("扫码核销");
        ViewGroup contentFrame = (ViewGroup) findViewById(R.id.content_frame);
        this.codeInput = (EditText) findViewById(R.id.scanner_code);
        codeInput.setTransformationMethod(new CodeTransformation());
        this.confirmButton = (Button) findViewById(R.id.btnCofirm);
        //create scanner
        scannerView = new ZXingScannerView(this);
        contentFrame.addView(scannerView);
    }

    @Override
    protected void initData() {
        leftClickLayout.setOnClickListener(this);
        confirmButton.setOnClickListener(this);
        setScanFormats();
        codeVerifier = new CouponScanPresenter(this);
    }

    @Override
    public void onResume() {
        super.onResume();
        startCamera();
    }

    /**
     * The result handler is registered before the camera starts, so decoded results reach
     * handleResult. Both Exception and Error are caught and reported with a camera-permission
     * toast, so a camera that cannot be opened does not end the activity.
     */
    public void startCamera() {

        try {
            this.scannerView.setResultHandler(this);
            this.scannerView.startCamera(cameraId);
            this.scannerView.setFlash(flashOn);
            this.scannerView.setAutoFocus(autoFocus);
        } catch (Exception e) {
            showToastOnUiThread("没有打开相机权限");
            e.printStackTrace();
        } catch (Error e) {
            showToastOnUiThread("没有打开相机权限");
            e.printStackTrace();
        }
    }

    @Override
    public void onSaveInstanceState(Bundle state) {
        super.onSaveInstanceState(state);

        state.putBoolean("FLASH_STATE", this.flashOn);
        state.putBoolean("AUTO_FOCUS_STATE", this.autoFocus);
        state.putIntegerArrayList("SELECTED_FORMATS", this.selectedFormats);
        state.putInt("CAMERA_ID", this.cameraId);
    }

    @Override
    public void handleResult(Result rawResult) {
        // If the scan matches the text already in the field, it is not submitted again. Only
        // scannerView.resumeCameraPreview(this) is called.
        if (rawResult.getText().toString().equals(codeInput.getText().toString())) {
            scannerView.resumeCameraPreview(this);
            return;
        }
        // The notification sound is best effort: any exception from looking up or playing the
        // ringtone is swallowed, so submission goes ahead without it.
        try {
            Uri notification = RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION);
            Ringtone r = RingtoneManager.getRingtone(getApplicationContext(), notification);
            r.play();
        } catch (Exception e) {
        }
        // The field is filled before performClick because onClick reads the code back from the
        // field, not from the scan result.
        codeInput.setText(rawResult.getText().toString());
        confirmButton.performClick();
        return;
    }

    /**
     * Only QR_CODE is enabled. The null check matters because this runs from initData, which works
     * only after initViews has created scannerView.
     */
    public void setScanFormats() {
        List<BarcodeFormat> scanFormats = new ArrayList<BarcodeFormat>();
        scanFormats.add(BarcodeFormat.QR_CODE);
        if (scannerView != null) {
            scannerView.setFormats(scanFormats);
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        // Stopping the camera here pairs with startCamera in onResume, so the camera is held only
        // while the activity is in the foreground.
        scannerView.stopCamera();
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.left_click:
            finish();
            overridePendingTransition(R.anim.slide_left_in, R.anim.slide_right_out);
            break;
            case R.id.btnCofirm :
                // The code is upper-cased before both the check and the query, so "ab12" and
                // "AB12" are treated the same. A code that fails the check goes through
                // showMessage, which also resumes the preview.
                if (codeVerifier.isValidCode(codeInput.getText().toString().toUpperCase())) {
                    codeVerifier.queryCoupon(codeInput.getText().toString().toUpperCase());
                } else {
                    showMessage("二维码无法识别");
                }
                break;
            default:
                break;
        }
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        overridePendingTransition(R.anim.slide_left_in, R.anim.slide_right_out);
    }

    @Override
    public void showMessage(String message) {
        // The progress dialog is dismissed first, so a message that ends a pending query also
        // clears its spinner.
        dismissProgressDialog();
        super.showMessage(message);
        scannerView.resumeCameraPreview(this);//continue to scan
    }
}
