/*
 * Full-screen popup that shows one tip text with a close button. The constructor inflates the
 * layout and wires the close button to dismiss. showTip only sets the text from a string resource
 * id; the caller still has to show the popup.
 */
package com.pingan.order.ui.activity;

import android.content.Context;
import android.graphics.drawable.BitmapDrawable;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.pingan.R;

public class TipsPopupWindow extends PopupWindow{
    private Context context;
    private TextView tipText;

    public TipsPopupWindow(Context context) {
        super(context);
        this.context = context;
        LayoutInflater lf = LayoutInflater.from(context);
        View view = lf.inflate(R.layout.show_tips, null);
        tipText = (TextView) view.findViewById(R.id.show_tips);
        ImageButton close = (ImageButton)view.findViewById(R.id.close_tips);
        close.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
            }
        });

        setContentView(view);
        setWidth(FrameLayout.LayoutParams.MATCH_PARENT);
        setHeight(FrameLayout.LayoutParams.MATCH_PARENT);
        // A background drawable set together with outside-touchable and focusable lets a touch
        // outside the content or the back key dismiss the popup.
        setBackgroundDrawable(new BitmapDrawable());
        setOutsideTouchable(true);
        setFocusable(true);
    }

    public void showTip(int id) {
        tipText.setText(context.getResources().getText(id));
    }

}
