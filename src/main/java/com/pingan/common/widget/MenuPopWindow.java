/*
 * Builds a filter pop-up with two radio groups, one for a date range and one for a status, and
 * reports the choice through OnFilterListener when the confirm button is pressed. The constructor
 * inflates the layout and attaches the listeners. It then checks the starting buttons through
 * initData, so the check listeners fill mDayPos, the dates, labelDate and currentStatus before
 * anything is shown. Preset ranges are computed from today by getLastDays, and a custom range
 * comes back from DoubleDatePickerWindow through onDateSet. The class is a PopupWindow, but its
 * show and dismiss-listener methods forward to an inner pop created last in the constructor.
 */
package com.pingan.common.widget;

import android.content.Context;
import android.graphics.drawable.BitmapDrawable;
import android.support.annotation.IdRes;
import android.support.v4.content.ContextCompat;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.DatePicker;
import android.widget.PopupWindow;
import android.widget.RadioButton;
import android.widget.RadioGroup;

import com.pingan.R;
import com.pingan.log.Logger;
import com.pingan.util.CommonUtils;
import com.pingan.order.dto.StatusType;

import java.util.Calendar;

public class MenuPopWindow extends PopupWindow implements DoubleDatePickerWindow.OnDateSetListener {
    private Context mContext;
    /**
     * The window that is actually shown. It stays null until initPopuptWindow runs at the end of
     * the constructor.
     */
    private PopupWindow pop = null;
    private View mParent;//属于那一个parent ，可以是rootview 也可以是 普通的view。
    /**
     * Text handed to onConfirm. The seven-day and thirty-day options and onDateSet overwrite it,
     * but checking the custom option by itself does not.
     */
    private String labelDate = "近30天";
    private RadioGroup groupDate;
    private RadioButton rbSeven;
    private RadioButton rbThirty;
    private RadioButton rbCustom;

    /**
     * Maps characters one by one. U+3000 becomes an ASCII space, and any char strictly between
     * U+FF00 and U+FF5F is shifted down by 65248, so U+FF21 (65313) becomes 65, 'A'. All other
     * chars are kept, and a null input throws from toCharArray.
     */
    public static String ToDBC(String input) {
        char c[] = input.toCharArray();
        for (int i = 0; i < c.length; i++) {
            if (c[i] == '\u3000') {
                c[i] = ' ';
            } else if (c[i] > '\uFF00' && c[i] < '\uFF5F') {
                c[i] = (char) (c[i] - 65248);

            }
        }
        return new String(c);
    }

    private RadioGroup groupStatus;
    private RadioButton rbWait;
    private RadioButton rbPass;
    private RadioButton rbFail;
    private Button confirm;
    private View mCancelView;
    private int mDayPos = 1;   // 1 七天， ２　３０天， ３自定义时间
    private int mStatusPos = 1;  // 1 待审核， ２　审核通过， ３审核失败
    /**
     * startDate and endDate hold year-MM-dd text with no time part. They stay null until a preset
     * option or onDateSet fills them.
     */
    private String startDate;
    private String endDate;
    /**
     * Stays null until a status button is checked, so a statusPos outside 1 to 3 leaves it null.
     */
    private StatusType currentStatus;
    private DoubleDatePickerWindow doubleDatePickerWindow;
    /**
     * dayPos and statusPos use the same 1 to 3 codes as mDayPos and mStatusPos and only choose
     * which buttons start checked.
     */
    public MenuPopWindow(Context mContext, View v, int dayPos, int statusPos) {
        this.mContext = mContext;
        this.mParent = v;

        View view = LayoutInflater.from(mContext).inflate(R.layout.popwindow_menu, null);
        mCancelView = view.findViewById(R.id.view_cancel);
        groupDate = (RadioGroup) view.findViewById(R.id.radio_group_date);
        rbSeven = (RadioButton) view.findViewById(R.id.rb_seven);
        rbThirty = (RadioButton) view.findViewById(R.id.rb_thirty);
        rbCustom = (RadioButton) view.findViewById(R.id.rb_custom);
        groupStatus = (RadioGroup) view.findViewById(R.id.radio_group_status);
        rbWait = (RadioButton) view.findViewById(R.id.rb_wait);
        rbPass = (RadioButton) view.findViewById(R.id.rb_pass);
        rbFail = (RadioButton) view.findViewById(R.id.rb_fail);
        confirm = (Button) view.findViewById(R.id.btn_confirm);

        // Field initializers run before the constructor body, so these listener fields are already
        // set here. They must be attached before initData so that its check calls fire them.
        groupDate.setOnCheckedChangeListener(groupDateListener);
        groupStatus.setOnCheckedChangeListener(groupStatusListener);
        rbCustom.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Builds the picker only if it is missing, then shows it at the bottom of mParent.
                // With no parent, nothing appears.
                if (doubleDatePickerWindow == null) {
                    initCustomDatePicker();
                }
                if (mParent != null) {
                    doubleDatePickerWindow.showAtLocation(mParent, Gravity.BOTTOM, 0, 0);
                }
            }
        });
        confirm.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (mOnFilterListener != null) {
                    // The midnight suffix is appended to whatever startDate and endDate hold at
                    // the moment of the click.
                    mOnFilterListener.onConfirm(mDayPos, startDate + " 00:00:00", endDate + " 00:00:00",
                            mStatusPos, currentStatus,labelDate);
                }

                // Closes the window whether or not a listener is set.
                pop.dismiss();
            }
        });

        mCancelView.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View view, MotionEvent motionEvent) {
                // Any touch on the cancel area closes the window. Returning false leaves the event
                // unconsumed.
                pop.dismiss();
                return false;
            }
        });

        initData(dayPos,statusPos);
        initCustomDatePicker();

        // pop is created last, but the listeners that call pop.dismiss only run on user events
        // after construction.
        initPopuptWindow(mContext, view);

    }

    /**
     * Colors the checked date button white and the others common_text1. The preset options
     * recompute both dates from today, while the custom option only sets mDayPos, so the dates
     * keep their previous values until onDateSet runs.
     */
    private RadioGroup.OnCheckedChangeListener groupDateListener = new RadioGroup.OnCheckedChangeListener() {

        @Override
        public void onCheckedChanged(RadioGroup radioGroup, @IdRes int id) {

            switch (id) {
                case R.id.rb_seven:
                    rbSeven.setTextColor(ContextCompat.getColor(mContext, R.color.common_color_white));
                    rbThirty.setTextColor(ContextCompat.getColor(mContext, R.color.common_text1));
                    rbCustom.setTextColor(ContextCompat.getColor(mContext, R.color.common_text1));
                    getLastDays(7);
                    labelDate = "近7天";
                    mDayPos = 1;
                    break;
                case R.id.rb_thirty:
                    rbSeven.setTextColor(ContextCompat.getColor(mContext, R.color.common_text1));
                    rbThirty.setTextColor(ContextCompat.getColor(mContext, R.color.common_color_white));
                    rbCustom.setTextColor(ContextCompat.getColor(mContext, R.color.common_text1));
                    getLastDays(30);
                    labelDate = "近30天";
                    mDayPos = 2;
                    break;
                case R.id.rb_custom:
                    rbSeven.setTextColor(ContextCompat.getColor(mContext, R.color.common_text1));
                    rbThirty.setTextColor(ContextCompat.getColor(mContext, R.color.common_text1));
                    rbCustom.setTextColor(ContextCompat.getColor(mContext, R.color.common_color_white));
                    mDayPos = 3;
                    break;
            }
        }
    };

    /**
     * Colors the checked status button white and maps it to a StatusType and a matching mStatusPos
     * code.
     */
    private RadioGroup.OnCheckedChangeListener groupStatusListener = new RadioGroup.OnCheckedChangeListener() {
        @Override
        public void onCheckedChanged(RadioGroup radioGroup, @IdRes int id) {
            switch (id) {
                case R.id.rb_wait:
                    rbWait.setTextColor(ContextCompat.getColor(mContext, R.color.common_color_white));
                    rbPass.setTextColor(ContextCompat.getColor(mContext, R.color.common_text1));
                    rbFail.setTextColor(ContextCompat.getColor(mContext, R.color.common_text1));
                    currentStatus=StatusType.TO_APPROVED;
                    mStatusPos=1;
                    break;
                case R.id.rb_pass:
                    rbWait.setTextColor(ContextCompat.getColor(mContext, R.color.common_text1));
                    rbPass.setTextColor(ContextCompat.getColor(mContext, R.color.common_color_white));
                    rbFail.setTextColor(ContextCompat.getColor(mContext, R.color.common_text1));
                    currentStatus=StatusType.INNER_APPROVED;
                    mStatusPos=2;
                    break;
                case R.id.rb_fail:
                    rbWait.setTextColor(ContextCompat.getColor(mContext, R.color.common_text1));
                    rbPass.setTextColor(ContextCompat.getColor(mContext, R.color.common_text1));
                    rbFail.setTextColor(ContextCompat.getColor(mContext, R.color.common_color_white));
                    currentStatus=StatusType.INNER_FALED;
                    mStatusPos=3;
                    break;
            }
        }
    };

    public int getDayPos() {
        return mDayPos;
    }

    public int getStatusPos() {
        return mStatusPos;
    }

    /**
     * A value outside 1 to 3 checks no button, so the matching listener never runs and the fields
     * keep their declared values.
     */
    private void initData(int dayPos, int statusPos) {
        switch (dayPos) {
            case 1:
                groupDate.check(R.id.rb_seven);
                break;
            case 2:
                groupDate.check(R.id.rb_thirty);
                break;
            case 3:
                groupDate.check(R.id.rb_custom);
                break;
        }
        switch (statusPos) {
            case 1:
                groupStatus.check(R.id.rb_wait);
                break;
            case 2:
                groupStatus.check(R.id.rb_pass);
                break;
            case 3:
                groupStatus.check(R.id.rb_fail);
                break;
        }
    }

    private void initCustomDatePicker() {
        // The picker starts with a range from day 1 of the current month to today, using the
        // current Calendar year and month fields.
        doubleDatePickerWindow = new DoubleDatePickerWindow(mContext, this,
                Calendar.getInstance().get(Calendar.YEAR),
                Calendar.getInstance().get(Calendar.MONTH),
                1,
                Calendar.getInstance().get(Calendar.YEAR),
                Calendar.getInstance().get(Calendar.MONTH),
                Calendar.getInstance().get(Calendar.DATE),
                true);
    }
    //调用的监听
    public interface OnFilterListener {
        void onConfirm(int dayPos, String startTime, String endTime, int statusPos, StatusType statusType, String labelDate);
    }
    private OnFilterListener mOnFilterListener;

    public void setOnFilterListener(OnFilterListener onFilterListener) {
        this.mOnFilterListener = onFilterListener;
    }

    /**
     * Builds year-month-day strings, zero-padding the month and day values as received. For
     * example, start values Y, 3, 9 give Y-03-09. labelDate then becomes the two strings joined by
     * " - ".
     */
    @Override
    public void onDateSet(DatePicker startDatePicker, int startYear, int startMonthOfYear,
                          int startDayOfMonth, DatePicker endDatePicker, int endYear,
                          int endMonthOfYear, int endDayOfMonth) {
        StringBuilder startBuilder = new StringBuilder();
        startBuilder.append(startYear).append("-");
        if (startMonthOfYear < 10) {
            startBuilder.append("0");
        }
        startBuilder.append(startMonthOfYear).append("-");
        if (startDayOfMonth < 10) {
            startBuilder.append("0");
        }
        startBuilder.append(startDayOfMonth);
        startDate = startBuilder.toString();
        StringBuilder endBuilder = new StringBuilder();
        endBuilder.append(endYear).append("-");
        if (endMonthOfYear < 10) {
            endBuilder.append("0");
        }
        endBuilder.append(endMonthOfYear).append("-");
        if (endDayOfMonth < 10) {
            endBuilder.append("0");
        }
        endBuilder.append(endDayOfMonth);
        endDate = endBuilder.toString();
        labelDate = startDate + " - " + endDate;

    }

    /**
     * Pixel offset added to y by the three- and four-argument show methods. It stays 0 unless the
     * device reports no hardware keys.
     */
    private int navBarHeight = 0;

    private void initPopuptWindow(final Context context, View view) {
        // Reads the platform's navigation_bar_height dimension from the "android" package by name.
        if (CommonUtils.hasNoHardwareKeys(context)) {
            this.navBarHeight = context.getResources().getDimensionPixelSize(
                    context.getResources().getIdentifier("navigation_bar_height", "dimen", "android"));
        }

        // Full width with wrapped height. The window is focusable and outside-touchable, so a
        // touch outside it dismisses it.
        pop = new PopupWindow(view, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        pop.setBackgroundDrawable(new BitmapDrawable());
        pop.setOutsideTouchable(true);
        pop.setFocusable(true);
        pop.setAnimationStyle(R.style.my_pop_anim_style);
        pop.setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);
    }

    /**
     * 获取最近相隔天数的时间
     *
     * @param distance
     */

    private void getLastDays(int distance) {
        // endDate is taken first because calendar.set below changes this same Calendar.
        Calendar calendar = Calendar.getInstance();
        endDate = getDate(calendar);
        int day = calendar.get(Calendar.DATE);
        // The lenient Calendar rolls negative days into earlier months. On day 5 with distance 7,
        // the day becomes -2, which lands near the end of the previous month.
        calendar.set(Calendar.DATE, day - distance);
        startDate = getDate(calendar);
        Logger.debug("getLastDays:" + distance + "|" + startDate + "---" + endDate);
    }

    private String getDate(Calendar calendar) {
        // Calendar months start at 0, so index 2 becomes 3 and is padded to "03".
        int month = calendar.get(Calendar.MONTH) + 1;
        int day = calendar.get(Calendar.DAY_OF_MONTH);
        String stringAccordMon;
        if (month < 10) {
            stringAccordMon = "0" + month;
        } else {
            stringAccordMon = "" + month;
        }
        String stringDay;
        if (day < 10) {
            stringDay = "0" + day;
        } else {
            stringDay = "" + day;
        }

        return calendar.get(Calendar.YEAR) + "-" + stringAccordMon + "-" + stringDay;
    }

    /**
     * Adds the same midnight suffix that confirm sends.
     */
    public String getStartDate() {
        return startDate+" 00:00:00";
    }

    public String getEndDate() {
        return endDate+" 00:00:00";
    }
    public StatusType getCurrentStatus(){
        return currentStatus;
    }
    /**
     * Forwards to the inner pop, because the inner pop is the window that is shown and dismissed.
     */
    @Override
    public void setOnDismissListener(OnDismissListener onDismissListener) {
        pop.setOnDismissListener(onDismissListener);
    }

    @Override
    public void showAsDropDown(View v) {
        // This overload adds no navBarHeight offset.
        pop.showAsDropDown(v);
    }

    @Override
    public void showAsDropDown(View anchor, int xoff, int yoff) {
        // Adds navBarHeight to the y offset. For example, a navBarHeight of 96 and a yoff of 10
        // give 106.
        pop.showAsDropDown(anchor, xoff, navBarHeight + yoff);
    }

    public void showAtLocation(int gravity, int x, int y) {
        // Does nothing at all when the constructor received a null view.
        if (mParent != null) {
            pop.showAtLocation(mParent, gravity, x, navBarHeight + y);
        }
    }

    @Override
    public void showAtLocation(View parent, int gravity, int x, int y) {
        pop.showAtLocation(parent, gravity, x, navBarHeight + y);
    }
}
