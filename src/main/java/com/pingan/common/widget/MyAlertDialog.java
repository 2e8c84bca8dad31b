/*
 * Builds a confirm dialog from the dialog_alert layout with an optional title, an optional message
 * and up to two buttons. The Builder setters only record values. Each create() call makes a fresh
 * dialog, hides any part left unset, and wires every shown button to call its listener and then
 * dismiss. The dialog class adds nothing beyond Dialog, so all the behaviour lives in create().
 */
package com.pingan.common.widget;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.TextView;

import com.pingan.R;
import com.pingan.util.StringUtils;

/**
 * 通用确认对话框。点击按钮先回调监听（可为空），再关闭对话框；未设置的按钮不显示。
 */
public class MyAlertDialog extends Dialog {

    public MyAlertDialog(Context context) {
        super(context);
    }

    public static class Builder {
        private Context context;
        private String title;
        private String message;
        /**
         * Defaults to true, so the back key closes the dialog unless setCancelable(false) is
         * called.
         */
        private boolean cancelable = true;
        private String positiveText;
        private String negativeText;
        private DialogInterface.OnClickListener positiveListener;
        private DialogInterface.OnClickListener negativeListener;

        public Builder(Context context) {
            this.context = context;
        }

        public Builder setTitle(String title) {
            this.title = title;
            return this;
        }

        public Builder setMessage(String message) {
            this.message = message;
            return this;
        }

        public Builder setCancelable(boolean cancelable) {
            this.cancelable = cancelable;
            return this;
        }

        /**
         * A null listener still shows the button; pressing it then only dismisses the dialog.
         */
        public Builder setPositiveButton(String text, DialogInterface.OnClickListener listener) {
            this.positiveText = text;
            this.positiveListener = listener;
            return this;
        }

        public Builder setNegativeButton(String text, DialogInterface.OnClickListener listener) {
            this.negativeText = text;
            this.negativeListener = listener;
            return this;
        }

        /**
         * Resolves the resource id through the builder's context at call time, then delegates to
         * the String version.
         */
        public Builder setNegativeButton(int textResId, DialogInterface.OnClickListener listener) {
            return setNegativeButton(context.getString(textResId), listener);
        }

        public MyAlertDialog create() {
            final MyAlertDialog dialog = new MyAlertDialog(context);
            // Requested before setContentView below, because a window feature must be set before
            // content is added.
            dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            View view = LayoutInflater.from(context).inflate(R.layout.dialog_alert, null);
            TextView titleView = (TextView) view.findViewById(R.id.dialog_title);
            TextView messageView = (TextView) view.findViewById(R.id.dialog_message);
            Button negativeButton = (Button) view.findViewById(R.id.dialog_negative);
            Button positiveButton = (Button) view.findViewById(R.id.dialog_positive);

            // Title and message are hidden when StringUtils.isEmpty reports them empty. Buttons
            // are hidden only when their text is null, so an empty string still gives a visible
            // blank button.
            if (StringUtils.isEmpty(title)) {
                titleView.setVisibility(View.GONE);
            } else {
                titleView.setText(title);
            }
            if (StringUtils.isEmpty(message)) {
                messageView.setVisibility(View.GONE);
            } else {
                messageView.setText(message);
            }

            // 确定按钮
            if (positiveText == null) {
                positiveButton.setVisibility(View.GONE);
            } else {
                positiveButton.setText(positiveText);
                positiveButton.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // positiveListener is read from the builder when the button is clicked.
                        // Calling setPositiveButton again on the same builder after create
                        // therefore changes which listener this dialog calls, but not the button
                        // label.
                        if (positiveListener != null) {
                            positiveListener.onClick(dialog, DialogInterface.BUTTON_POSITIVE);
                        }
                        // Dismissal always follows the listener, so a listener that returns
                        // normally never has to close the dialog itself.
                        dialog.dismiss();
                    }
                });
            }

            // 取消按钮
            if (negativeText == null) {
                negativeButton.setVisibility(View.GONE);
            } else {
                negativeButton.setText(negativeText);
                negativeButton.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        if (negativeListener != null) {
                            negativeListener.onClick(dialog, DialogInterface.BUTTON_NEGATIVE);
                        }
                        dialog.dismiss();
                    }
                });
            }

            dialog.setContentView(view);
            dialog.setCancelable(cancelable);
            return dialog;
        }
    }
}
