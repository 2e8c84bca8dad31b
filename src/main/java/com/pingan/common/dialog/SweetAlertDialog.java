/*
 * Shows a dialog from the dialog_progress layout with a title and an optional progress bar. Title
 * and type may be set before the dialog is created. The setters always store the value but touch
 * the views only after onCreate has looked them up, and onCreate then re-applies both stored
 * values.
 */
package com.pingan.common.dialog;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.pingan.R;
import com.pingan.util.StringUtils;

/**
 * 提示框，PROGRESS_TYPE 时显示进度条。标题和类型在视图创建前设置时先保存，onCreate 中再应用。
 */
public class SweetAlertDialog extends Dialog {

    public static final int NORMAL_TYPE = 0;
    /**
     * Only this value makes changeAlertType show the progress bar; every other type, NORMAL_TYPE
     * included, hides it.
     */
    public static final int PROGRESS_TYPE = 5;

    private int alertType;
    private String titleText;
    private ProgressBar progressBar;
    private TextView titleTextView;

    public SweetAlertDialog(Context context, int alertType) {
        super(context);
        this.alertType = alertType;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Must come before setContentView, because the window feature has to be requested before
        // content is added.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.dialog_progress);
        progressBar = (ProgressBar) findViewById(R.id.dialog_progress_bar);
        titleTextView = (TextView) findViewById(R.id.dialog_progress_title);
        // 应用创建前保存的标题和类型
        setTitleText(titleText);
        changeAlertType(alertType);
    }

    /**
     * 设置标题，空标题时隐藏标题控件
     */
    public SweetAlertDialog setTitleText(String text) {
        titleText = text;
        if (titleTextView != null) {
            if (StringUtils.isEmpty(text)) {
                titleTextView.setVisibility(View.GONE);
            } else {
                titleTextView.setVisibility(View.VISIBLE);
                titleTextView.setText(text);
            }
        }
        return this;
    }

    /**
     * 改变提示框类型，只有进度类型显示进度条
     */
    public void changeAlertType(int alertType) {
        this.alertType = alertType;
        if (progressBar != null) {
            progressBar.setVisibility(alertType == PROGRESS_TYPE ? View.VISIBLE : View.GONE);
        }
    }
}
