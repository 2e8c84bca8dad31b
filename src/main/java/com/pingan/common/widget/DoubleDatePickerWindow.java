/*
 * Pops up two date pickers for a start date and an end date, and returns both through
 * OnDateSetListener when confirm is pressed. The constructor inflates popwindow_double_date, seeds
 * the pickers with zero-based months, optionally hides their day columns, and wires the confirm
 * and cancel buttons. Both buttons dismiss the window, but only confirm calls the listener.
 */
package com.pingan.common.widget;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.DatePicker;
import android.widget.PopupWindow;

import com.pingan.R;

/**
 * 起止日期选择窗口。传入的月份从 0 开始（与 DatePicker 一致），回调给出的月份为 1..12。
 */
public class DoubleDatePickerWindow extends PopupWindow {

    /**
     * 日期选择回调，月份为 1..12
     */
    public interface OnDateSetListener {
        void onDateSet(DatePicker startDatePicker, int startYear, int startMonthOfYear, int startDayOfMonth,
                       DatePicker endDatePicker, int endYear, int endMonthOfYear, int endDayOfMonth);
    }

    private DatePicker startDatePicker;
    private DatePicker endDatePicker;
    private OnDateSetListener mListener;

    public DoubleDatePickerWindow(Context context, OnDateSetListener listener,
                                  int startYear, int startMonthOfYear, int startDayOfMonth,
                                  int endYear, int endMonthOfYear, int endDayOfMonth,
                                  boolean isDayVisible) {
        super(context);
        this.mListener = listener;

        View view = LayoutInflater.from(context).inflate(R.layout.popwindow_double_date, null);
        startDatePicker = (DatePicker) view.findViewById(R.id.date_start);
        endDatePicker = (DatePicker) view.findViewById(R.id.date_end);
        Button confirm = (Button) view.findViewById(R.id.date_confirm);
        Button cancel = (Button) view.findViewById(R.id.date_cancel);

        // Months go straight to DatePicker, so they must be zero-based: 11 means December. With a
        // null change listener, the picker values are read only when confirm is pressed.
        startDatePicker.init(startYear, startMonthOfYear, startDayOfMonth, null);
        endDatePicker.init(endYear, endMonthOfYear, endDayOfMonth, null);

        // 不显示日时隐藏“日”选择框
        if (!isDayVisible) {
            hideDay(startDatePicker);
            hideDay(endDatePicker);
        }

        confirm.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // 清除焦点，让手动输入的值生效
                startDatePicker.clearFocus();
                endDatePicker.clearFocus();
                if (mListener != null) {
                    // getMonth() is zero-based, hence the + 1: a picker set to March returns 2 and
                    // the listener receives 3.
                    mListener.onDateSet(startDatePicker, startDatePicker.getYear(),
                            startDatePicker.getMonth() + 1, startDatePicker.getDayOfMonth(),
                            endDatePicker, endDatePicker.getYear(),
                            endDatePicker.getMonth() + 1, endDatePicker.getDayOfMonth());
                }
                // Dismissal follows the listener call, so the window is still showing while the
                // listener runs.
                dismiss();
            }
        });
        cancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
            }
        });

        setContentView(view);
        // The window spans the full screen width, and its height fits the pickers and buttons.
        setWidth(ViewGroup.LayoutParams.MATCH_PARENT);
        setHeight(ViewGroup.LayoutParams.WRAP_CONTENT);
        // 背景不为空，点击外部和返回键才能关闭
        setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        setOutsideTouchable(true);
        setFocusable(true);
    }

    /**
     * 隐藏 DatePicker 中的“日”选择框，找不到时不处理
     */
    private void hideDay(DatePicker datePicker) {
        // Looks up the platform id named day in the android package. getIdentifier returns 0 when
        // no such id exists, and the picker may also lack that view. In either case the day column
        // stays visible.
        int dayId = Resources.getSystem().getIdentifier("day", "id", "android");
        if (dayId != 0) {
            View dayView = datePicker.findViewById(dayId);
            if (dayView != null) {
                dayView.setVisibility(View.GONE);
            }
        }
    }
}
