/*
 * Adapter for a drop-down list of service names that highlights the row at selectedPosition.
 * setSelectedPosition stores the index and refreshes the list. findPositionByServiceId maps a
 * service id to its row so a caller can select it by id.
 */
package com.pingan.order.ui.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.pingan.R;
import com.pingan.order.dto.OrderPandectDto;

import java.util.ArrayList;

public class ServiceDropDownAdapter extends BaseAdapter {
    private ArrayList<OrderPandectDto> items;
    private Context context;
    /**
     * Starts at 0, so the first row is highlighted until another is chosen. A value of -1 skips
     * the colouring in bindDropDownView.
     */
    private int selectedPosition = 0;

    public void setSelectedPosition(int selectedPosition) {
        this.selectedPosition = selectedPosition;
        notifyDataSetChanged();
    }

    public ServiceDropDownAdapter(Context context, ArrayList<OrderPandectDto> orderPandectDtos) {
        this.context = context;
        this.items = orderPandectDtos;
    }

    @Override
    public int getCount() {
        return items.size();
    }

    @Override
    public OrderPandectDto getItem(int position) {
        return getItemAt(position);
    }

    public OrderPandectDto getItemAt(int position) {
        return items.get(position);
    }

    public int findPositionByServiceId(long sid) {
        // Linear scan that returns the first row with a matching id, or -1 when none matches.
        for (int i = 0; i < items.size(); i ++) {
            OrderPandectDto item = items.get(i);
            if (item.serviceId == sid) {
                return i;
            }
        }
        return -1;
    }

    @Override
    public long getItemId(int position) {
        // The row id is just the position, so ids change when the list changes.
        return position;
    }

    @Override
    public View getView(int position, View view, ViewGroup parent) {
        DropDownViewHolder holder;
        // A recycled view keeps its holder in its tag, so findViewById runs only when a new row is
        // inflated.
        if (view != null) {
            holder = (DropDownViewHolder)view.getTag();
        } else {
            // Inflating with a null parent ignores the root's layout parameters from XML.
            view = LayoutInflater.from(context).inflate(R.layout.item_list_drop_down, null);
            holder = new DropDownViewHolder(view);
            view.setTag(holder);
        }
        bindDropDownView(position, holder);
        return view;
    }

    private void bindDropDownView(int position, DropDownViewHolder holder) {
        holder.text.setText(items.get(position).serviceName);
        // With -1 the colours are left untouched, so a recycled row keeps the colours it had.
        if(selectedPosition != -1){
            if(selectedPosition == position){
                holder.text.setTextColor(context.getResources().getColor(R.color.colorAccent));
                holder.text.setBackgroundResource(R.color.check_bg);
            } else {
                holder.text.setTextColor(context.getResources().getColor(R.color.drop_down_unselected));
                holder.text.setBackgroundResource(R.color.common_color_white);
            }
        }
    }

    static class DropDownViewHolder {
        public TextView text;

        DropDownViewHolder(View view) {
            this.text = (TextView) view.findViewById(R.id.drop_text);
        }
    }

}
