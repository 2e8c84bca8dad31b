/*
 * Fills each order_record_item row from an OrderDto: service name, creation time, comment score as
 * text and as a star rating, status text, price and thumbnail. The base adapter calls convert for
 * each row, and convert delegates to bindRecord.
 */
package com.pingan.order.ui.adapter;


import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;
import com.pingan.R;
import com.pingan.common.location.ImageLoaderUtils;
import com.pingan.order.dto.OrderDto;

import java.util.List;

public class OrderRecordAdapter extends BaseQuickAdapter<OrderDto, BaseViewHolder> {
    public OrderRecordAdapter(List<OrderDto> data) {
        super(R.layout.order_record_item, data);
    }

    @Override
    protected void convert(BaseViewHolder baseViewHolder, OrderDto orderDto) {
        bindRecord(baseViewHolder, orderDto);
    }

    protected void bindRecord(BaseViewHolder holder, OrderDto orderDto) {
        // comment and status are dereferenced without checks, so both must be non-null on every
        // order. The score is joined to "" so it is set as text.
        holder.setText(R.id.record_name,orderDto.serviceName)
                .setText(R.id.record_time,orderDto.createDt)
                .setText(R.id.record_point,orderDto.comment.score + "")
                .setText(R.id.record_status,orderDto.status.getValue())
                .setText(R.id.record_price,orderDto.price)
                .setRating(R.id.record_star,orderDto.comment.score);
        ImageLoaderUtils.displayImageWithDefault(orderDto.thumbnailUrl, holder.getView(R.id.record_img));
    }
}
