/*
 * Lists the gifts of a VasPahczDto and tracks how many of each the user picks against a shared
 * quota held in vas.totalCount. In count mode, when type is "V_3" and duplicate is "T", rows carry
 * plus and minus buttons. In every other case a tap on a row toggles a single pick. Picks are kept
 * in selectedCounts by adapter position, and each change moves one unit between a row and
 * vas.totalCount before reporting the remaining quota to the listener. getSelectedGifts turns the
 * map back into gift objects.
 */
package com.pingan.order.ui.adapter;

import android.support.v4.content.ContextCompat;
import android.util.SparseIntArray;
import android.view.View;

import com.chad.library.adapter.base.BaseMultiItemQuickAdapter;
import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;
import com.pingan.R;
import com.pingan.order.dto.VasPahczDto;

import java.util.ArrayList;
import java.util.List;

public class GiftItemAdapter extends BaseMultiItemQuickAdapter<VasPahczDto.Gift, BaseViewHolder> {
    private VasPahczDto vas;
    /**
     * A missing key means not picked, and lookups use -1 as the default to detect this. The minus
     * button deletes a key instead of storing 0.
     */
    private SparseIntArray selectedCounts = new SparseIntArray();//key为选择位置，value为数量
    private String duplicateFlag;
    private GiftSelectionListener selectionListener;

    public interface GiftSelectionListener {
        void onSelectionChanged(int remaining);
    }

    public void setGiftSelectionListener(GiftSelectionListener listener) {
        this.selectionListener = listener;
    }

    @Override
    protected void convert(BaseViewHolder holder, VasPahczDto.Gift gift) {
        bindGift(holder, gift);
    }

    public GiftItemAdapter(VasPahczDto vas) {
        // The gifts list of vas is the adapter's data itself, so the positions in selectedCounts
        // index into it.
        super(vas.gifts);
        this.vas = vas;
        this.duplicateFlag = vas.duplicate;
        // The layout for NORMAL rows is fixed here from the mode, and bindGift picks its branch
        // from the same test. A null type or duplicate makes equals throw NullPointerException.
        if (isCountMode()) {
            addItemType(VasPahczDto.Gift.NORMAL, R.layout.item_gift_count);
        } else {
            addItemType(VasPahczDto.Gift.NORMAL, R.layout.item_gift_check);
        }
        addItemType(VasPahczDto.Gift.DISABLE, R.layout.item_gift_disable);
    }

    //数量选择模式，不受点击事件影响
    private boolean isCountMode() {
        return vas.type.equals("V_3") && vas.duplicate.equals("T");
    }

    /**
     * item绑定
     *
     * @param holder 视图
     */
    protected void bindGift(final BaseViewHolder holder, final VasPahczDto.Gift giftItem) {
        holder.setText(R.id.gift_name, giftItem.name);
        switch (holder.getItemViewType()) {
            case VasPahczDto.Gift.NORMAL:
                if (isCountMode()) {
                    if (selectedCounts.get(holder.getLayoutPosition(), -1) != -1) {
                        //已选中--更新已选数量
                        holder.setText(R.id.gift_select, selectedCounts.get(holder.getLayoutPosition())+"");
                    } else {
                        holder.setText(R.id.gift_select, "0");
                    }
                    //增加加减按钮点击事件
                    holder.addOnClickListener(R.id.gift_add).addOnClickListener(R.id.gift_reduce);
                } else {
                    View layout = holder.getView(R.id.gift_layout);
                    if (selectedCounts.get(holder.getLayoutPosition(), -1) == -1) {
                        //未选中
                        holder.setChecked(R.id.gift_check, false);
                        layout.setBackgroundColor(ContextCompat.getColor(mContext, R.color.common_color_white));
                    } else {
                        //已选中
                        holder.setChecked(R.id.gift_check, true);
                        // Setting a drawable background can replace the view's padding with the
                        // drawable's own, so the four values are saved first and restored after.
                        int paddingBottom = layout.getPaddingBottom();
                        int paddingTop = layout.getPaddingTop();
                        int paddingRight = layout.getPaddingRight();
                        int paddingLeft = layout.getPaddingLeft();
                        layout.setBackgroundResource(R.drawable.gift_selected_bg);
                        layout.setPadding(paddingLeft, paddingTop, paddingRight, paddingBottom);
                    }
                }
                break;
            default:
                break;
        }

        //添加item点击事件
        setOnItemClickListener(new OnItemClickListener() {
            @Override
            public void onItemClick(BaseQuickAdapter adapter, View view, int position) {
                //数量模式下，item点击事件无效；不可选的礼品（类型2）也无效
                if (!isCountMode() && getItem(position).getItemType() != VasPahczDto.Gift.DISABLE) {
                    if (selectedCounts.get(position, -1) != -1) {
                        //已选中--取消选中
                        selectedCounts.delete(position);
                        vas.totalCount++;
                    } else {
                        // A row is picked only while the quota is above 0. With totalCount 1, one
                        // pick drops it to 0, and more picks are ignored until one is undone.
                        if (vas.totalCount > 0) {//可以添加
                            selectedCounts.put(position, 1);//开始都为1
                            vas.totalCount--;
                        }
                    }
                    notifyItemChanged(position);
                    // The selection listener must be set before the user taps, since it is called
                    // without a null check.
                    selectionListener.onSelectionChanged(vas.totalCount);
                }
            }
        });

        //增加加减按钮点击事件
        setOnItemChildClickListener(new OnItemChildClickListener() {
            @Override
            public void onItemChildClick(BaseQuickAdapter adapter, View view, int position) {
                switch (view.getId()) {
                    case R.id.gift_add:
                        // With count 2 and totalCount 3, a tap gives count 3 and totalCount 2. At
                        // totalCount 0 nothing changes and no callback fires.
                        if (vas.totalCount > 0) {
                            if (selectedCounts.get(position, -1) == -1) {
                                selectedCounts.put(position, 1);
                            } else {
                                selectedCounts.put(position, selectedCounts.get(position)+1);
                            }
                            vas.totalCount--;
                            notifyItemChanged(position);
                            selectionListener.onSelectionChanged(vas.totalCount);
                        }
                        break;
                    case  R.id.gift_reduce:
                        if (selectedCounts.get(position, -1) != -1) {
                            // At 1 the key is removed rather than set to 0, which keeps "absent"
                            // meaning "not picked" for the bind and click checks.
                            if (selectedCounts.get(position) == 1) {
                                selectedCounts.delete(position);
                            } else {
                                selectedCounts.put(position, selectedCounts.get(position)-1);
                            }
                            vas.totalCount++;
                            notifyItemChanged(position);
                            selectionListener.onSelectionChanged(vas.totalCount);
                        }
                        break;
                    default:
                        break;
                }
            }
        });
    }

    /**
     * 返回已选的所有礼品
     * @return 已选礼品集
     */
    public List<VasPahczDto.Gift> getSelectedGifts() {
        // The count is written into the gift objects in the adapter data, and those same objects
        // are returned. They come in ascending position order, because SparseIntArray keeps its
        // keys sorted.
        List<VasPahczDto.Gift> giftList = new ArrayList<>();
        for (int i=0; i<selectedCounts.size(); i++) {
            VasPahczDto.Gift selected = mData.get(selectedCounts.keyAt(i));
            selected.count = selectedCounts.get(selectedCounts.keyAt(i));
            giftList.add(selected);
        }
        return giftList;
    }
}
