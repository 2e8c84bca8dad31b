package com.pingan.order.ui.adapter;

import android.support.v4.content.ContextCompat;
import android.text.style.ForegroundColorSpan;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;
import com.pingan.R;
import com.pingan.common.widget.Spanny;
import com.pingan.order.dto.PaymentTermDto;
import com.pingan.util.StringUtils;

import java.util.Calendar;
import java.util.List;

public class OrderPaymentAdapter extends BaseQuickAdapter<PaymentTermDto, BaseViewHolder>{

    public OrderPaymentAdapter(List<PaymentTermDto> data) {
        super(R.layout.order_payment_item, data);
    }

    @Override
    protected void convert(BaseViewHolder baseViewHolder, PaymentTermDto paymentTermDto) {
        bindPayment(baseViewHolder, paymentTermDto);
    }

    protected void bindPayment(BaseViewHolder baseViewHolder, PaymentTermDto paymentTermDto) {
        final StringBuilder sb = new StringBuilder();
        if (StringUtils.isNotEmpty(paymentTermDto.paymentTerm)) {
            // A term of Y.M is shown as Y年M月. An empty term shows an empty label.
            sb.append(paymentTermDto.paymentTerm.replace(".", "年")).append("月");
        }

        baseViewHolder.setText(R.id.bill_paymenttime,sb.toString())
                .setText(R.id.bill_status,paymentTermDto.getStatusValue());

        // status must be non-null.
        if (paymentTermDto.status.equals("SETTLED")) {
            String text = "本月通过审核";
            final Spanny spanny = new Spanny(text)
                    .append(paymentTermDto.count + "", new ForegroundColorSpan(ContextCompat.getColor(mContext, R.color.orange)))
                    .append("单，收入")
                    .append(paymentTermDto.amount, new ForegroundColorSpan(ContextCompat.getColor(mContext, R.color.orange)))
                    .append("元");

            baseViewHolder.setTextColor(R.id.bill_status, ContextCompat.getColor(mContext,R.color.bill_status_settled))
                    .setVisible(R.id.img_arrow, true)
                    .setText(R.id.bill_detail,spanny);
        } else {
            baseViewHolder.setTextColor(R.id.bill_status, ContextCompat.getColor(mContext,R.color.bill_status_unsettled))
                    .setVisible(R.id.img_arrow, false)
                    .setText(R.id.bill_detail,"未出账单，将于" + calculatePaymentMonth(paymentTermDto.paymentTerm) + "月5日出账单");
        }

    }

    /**
     * Returns the month in which the statement is issued, on the 5th. The term is "Y.M", and
     * parseInt throws if a part is not numeric. A term later than the current month is returned as
     * is. Otherwise (a term of an earlier year included) the result is the current month before the
     * 5th, or the next month from the 5th on. For example, in month 12 on day 10 this gives
     * 12 % 12 + 1 = 1.
     */
    private int calculatePaymentMonth(String text) {
        Calendar calendar = Calendar.getInstance();
        int month = calendar.get(Calendar.MONTH)+1;
        int paymentMonth = Integer.parseInt(text.substring(text.lastIndexOf(".")+1));
        int paymentYear = Integer.parseInt(text.substring(0, text.lastIndexOf(".")));
        if (paymentYear * 12 + paymentMonth <= calendar.get(Calendar.YEAR) * 12 + month) {
            if (calendar.get(Calendar.DAY_OF_MONTH) < 5) {
                paymentMonth = month;
            }
            else {
                // 12月之后为次年1月
                paymentMonth = month % 12 + 1;
            }
        }
        return paymentMonth;
    }
}
