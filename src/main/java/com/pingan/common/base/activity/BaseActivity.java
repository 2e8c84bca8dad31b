/*
 * Base screen for the app's activities. The int-layout setContentView applies the status bar
 * colour. onCreate builds one shared progress dialog. The progress, message and toast helpers then
 * show, retitle and dismiss that dialog. initToolbar binds the toolbar views, so it must run after
 * the layout is set. Analytics pause and resume follow the lifecycle, and the dialog is closed
 * before the activity is destroyed. The string toast helpers route through runOnUiThread so
 * background callers can use them.
 */
package com.pingan.common.base.activity;

import android.content.Context;
import android.os.Bundle;
import android.support.annotation.ColorRes;
import android.support.annotation.Nullable;
import android.support.annotation.StringRes;
import android.support.v4.content.ContextCompat;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageButton;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.pingan.R;
import com.pingan.common.dialog.SweetAlertDialog;
import com.pingan.util.StatusBarHelper;
import com.pingan.util.ToastUtils;
import com.umeng.analytics.MobclickAgent;

public abstract class BaseActivity extends AppCompatActivity {

    /**
     * The toolbar fields stay null until initToolbar runs, and only initToolbar assigns them.
     */
    protected Toolbar toolbar;
    protected RelativeLayout leftClickLayout;
    protected ImageButton leftImageButton;
    protected TextView titleTextView;
    /**
     * Created in onCreate, so any helper that reaches it before super.onCreate finishes sees null.
     */
    protected SweetAlertDialog progressDialog;

    /**
     * 初始化视图
     */
     protected abstract void initViews();

    /**
     * 初始化数据（数据加载）
     */
     protected abstract void initData();

    /**
     * Only this layout-id overload is overridden, so the setContentView(View) variants do not
     * recolour the status bar.
     */
    @Override
    public void setContentView(int layoutResID) {
        super.setContentView(layoutResID);
        // Runs after the content is attached; subclasses change the colour by overriding
        // setupStatusBar.
        setupStatusBar();
    }

    /**
     * 改变状态栏颜色
     */
    protected void setupStatusBar() {
        StatusBarHelper.setColor(this, ContextCompat.getColor(this, R.color.colorPrimary));
    }

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // One dialog instance is reused for every show and dismiss call on this screen.
        progressDialog = new SweetAlertDialog(this, SweetAlertDialog.PROGRESS_TYPE);
        // With cancelable set to false, the back key does not close the dialog; it goes away only
        // through dismissProgressDialog.
        progressDialog.setCancelable(false);
    }

    /**
     * hanlde actions when onResume
     */
    @Override
    protected void onResume() {
        super.onResume();
        // Paired with the onPause call below, so the analytics session covers each period the
        // screen is in the foreground.
        MobclickAgent.onResume(this);
    }

    /**
     * hanlde actions when onPause
     */
    @Override
    protected void onPause() {
        super.onPause();
        MobclickAgent.onPause(this);
    }

    /**
     * hanlde actions when onDestroy
     */
    @Override
    protected void onDestroy() {
        // The dialog is dismissed before super.onDestroy so no dialog window is left attached to
        // the destroyed activity.
        dismissProgressDialog();
        super.onDestroy();
    }

    public void showMessage(final String msg) {
        // Any running progress dialog is closed first, so the message replaces the loading state.
        dismissProgressDialog();
        showToastOnUiThread(msg);
    }

    public void showMessage(int msgId) {
        dismissProgressDialog();
        // getText followed by toString drops any styling in the resource and keeps only the plain
        // text.
        final String msg = getContext().getResources().getText(msgId)
                .toString();
        showToastOnUiThread(msg);
    }

    /**
     * Returns the activity itself, for callers that need a Context.
     */
    public Context getContext() {
        return this;
    }


    /**
     * 初始化toolbar
     *
     * @param title
     */
    public void initToolbar(String title) {
        // The current layout must contain the toolbar, left_click, left_image and toorbar_title
        // ids, so call this after setContentView; otherwise these lookups yield null.
        toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        leftClickLayout = (RelativeLayout) findViewById(R.id.left_click);
        leftImageButton = (ImageButton) findViewById(R.id.left_image);
        titleTextView = (TextView) findViewById(R.id.toorbar_title);
        // title must be non-null. An empty string leaves the title text from the layout unchanged.
        if(!title.equals("")) {
            titleTextView.setText(title);
        }
    }

    /**
     * 初始化header，header只有标题
     *
     * @param title
     */
    public void initToolbarHideBack(String title) {
        initToolbar(title);
        // Only the image is hidden; leftClickLayout stays visible.
        leftImageButton.setVisibility(View.GONE);

    }

    public void showProgressDialog(int resId) {
        if (progressDialog != null & !progressDialog.isShowing()){
            // When the dialog is already showing, this overload leaves its title unchanged.
            progressDialog.setTitleText(getString(resId));
            progressDialog.show();
        }
    }

    public void showProgressDialog(String warnMsgString) {
        // Unlike the resource overload, this one sets the title and calls show even when the
        // dialog is already visible.
        if (progressDialog != null) {
            progressDialog.setTitleText(warnMsgString);
            progressDialog.show();
        }
    }

    public void updateProgressTitle(String t){
        // The text changes whether or not the dialog is on screen, so a running dialog can be
        // retitled in place.
        if (progressDialog != null)
            progressDialog.setTitleText(t);
    }


    public void dismissProgressDialog() {
        if (progressDialog != null && progressDialog.isShowing())
            progressDialog.dismiss();
    }

    /**
     * 改变提示框类型
     * @param type
     */
    public void setProgressAlertType(int type){
        // Depends on progressDialog having been created in onCreate.
        progressDialog.changeAlertType(type);
    }




    /********************** Toast *************************/
    /**
     * Show a Toast with string resource id.
     *
     * @param resId The resource id od the string resource to use.
     *              Can be formatted text.
     */
    protected void showToast(final int resId) {
        // Runs on the calling thread, unlike the OnUiThread variants below.
        ToastUtils.show(this, getString(resId), Toast.LENGTH_SHORT);
    }

    protected void showToastOnUiThread(final String text) {
        //有可能不在主线程里面，用此方法
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                ToastUtils.show(BaseActivity.this, text, Toast.LENGTH_SHORT);
            }
        });
    }

    protected void showLongToastResOnUiThread(final int resId) {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
               ToastUtils.show(BaseActivity.this, getString(resId), Toast.LENGTH_LONG);
            }
        });
    }

    protected void showLongToastOnUiThread(final String text) {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
               ToastUtils.show(BaseActivity.this, text, Toast.LENGTH_LONG);
            }
        });
    }

    protected void showCustomToast(int resId) {
        // Inflated with no parent, so the root layout parameters of common_toast are not applied;
        // the toast is then centred with zero offsets.
        View view = LayoutInflater.from(BaseActivity.this).inflate(R.layout.common_toast, null);
        TextView toastText = (TextView) view.findViewById(R.id.toast_text);
        toastText.setText(getString(resId));

        Toast toast=new Toast(BaseActivity.this);
        toast.setGravity(Gravity.CENTER,0,0);
        toast.setDuration(Toast.LENGTH_SHORT);
        toast.setView(view);
        toast.show();
    }

    protected void showCustomToast(String text) {
        View view = LayoutInflater.from(BaseActivity.this).inflate(R.layout.common_toast, null);
        TextView toastText = (TextView) view.findViewById(R.id.toast_text);
        toastText.setText(text);

        Toast toast=new Toast(BaseActivity.this);
        toast.setGravity(Gravity.CENTER,0,0);
        toast.setDuration(Toast.LENGTH_SHORT);
        toast.setView(view);
        toast.show();
    }

    protected void showCustomToastWithDuration(String text, int duration) {
        View view = LayoutInflater.from(BaseActivity.this).inflate(R.layout.common_toast, null);
        TextView toastText = (TextView) view.findViewById(R.id.toast_text);
        toastText.setText(text);

        Toast toast=new Toast(BaseActivity.this);
        toast.setGravity(Gravity.CENTER,0,0);
        // The duration goes straight to Toast, so it should be Toast.LENGTH_SHORT or
        // Toast.LENGTH_LONG.
        toast.setDuration(duration);
        toast.setView(view);
        toast.show();
    }

    public int getColorRes(@ColorRes int id) {
        // Resolves the colour through Resources directly, unlike setupStatusBar, which uses
        // ContextCompat.
        return getResources().getColor(id);
    }

    public String getStringById(@StringRes int id) {
        return getResources().getString(id);
    }
}
