/*
 * RecyclerView adapter that shows asset thumbnails followed by one camera tile. While
 * showAddButton is true, and the constructor sets it true, the item count is the asset count plus
 * one. Tapping the tile calls the listener's onAddClick. Tapping an image opens
 * ShowBigImageActivity with the whole list and the tapped index.
 */
package com.pingan.order.ui.adapter;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.pingan.R;
import com.pingan.common.location.ImageLoaderUtils;
import com.pingan.order.dto.AssetDto;
import com.pingan.order.ui.activity.ShowBigImageActivity;

import java.util.ArrayList;
import java.util.List;

public class AssetAdapter extends RecyclerView.Adapter<AssetAdapter.AssetViewHolder> {

    private Context context;
    private ArrayList<AssetDto> assets;
    private AddClickListener listener;
    private LayoutInflater inflater;
    private boolean showAddButton;

    class AssetViewHolder extends RecyclerView.ViewHolder {
        public View rootView;
        public ImageView image;

        public AssetViewHolder(View view) {
            super(view);
            rootView = view;
            image = (ImageView) view.findViewById(R.id.item_im);
        }
    }

    public interface AddClickListener {
        void onAddClick(View view, int position);
    }

    public AssetAdapter(Context context, List<AssetDto> assets) {
        super();
        this.context = context;
        this.inflater = LayoutInflater.from(context);
        // The list is cast to ArrayList, so a List of another class throws ClassCastException. The
        // ArrayList type is what putParcelableArrayListExtra takes when an image is opened.
        this.assets = (ArrayList<AssetDto>)assets;

        this.showAddButton = true;
    }

    public AssetViewHolder newAssetViewHolder(ViewGroup parent, int viewType) {
        return new AssetViewHolder(LayoutInflater.from(parent.getContext())
                .inflate(R.layout.item_horizontalview, parent, false));
    }

    /**
     * Unlike addAsset, this does not notify the view, so the caller must refresh the list.
     */
    public void setAssets(List<AssetDto> assets) {
        this.assets = (ArrayList<AssetDto>)assets;
    }

    public void addAsset(AssetDto asset){
        assets.add(asset);
        notifyDataSetChanged();
    }

    /**
     * Positions below the asset count show images, and the position equal to the count is the
     * camera tile. With 2 assets the count is 3, and position 2 shows img_camera.
     */
    public void bindAssetItem(final AssetViewHolder holder, final int position) {
        if (position < assets.size()) {
            ImageLoaderUtils.displayImageWithDefault(assets.get(position).picUrl, holder.image);
        } else {
            holder.image.setImageResource(R.mipmap.img_camera);
        }

        holder.rootView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The position is captured at bind time but compared with the size at click time,
                // so the tile is recognised only while the list keeps that length.
                if (showAddButton && assets.size() == position) {
                    listener.onAddClick(view, position);
                } else {
                    Intent intent = new Intent(context,ShowBigImageActivity.class);
                    intent.putParcelableArrayListExtra("order_assets",assets);
                    intent.putExtra("order_assets_pos",position);
                    context.startActivity(intent);
                    ((Activity)context).overridePendingTransition(R.anim.slide_right_in, R.anim.slide_left_out);
                }
            }
        });

    }

    @Override
    public AssetViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return newAssetViewHolder(parent, viewType);
    }

    @Override
    public void onBindViewHolder(AssetViewHolder holder, int position) {
        bindAssetItem(holder, position);
    }

    @Override
    public int getItemCount() {
        // A null list gives 0 items. Otherwise the result is the size plus one for the camera tile
        // while showAddButton is set.
        return assets != null ? showAddButton ? assets.size() + 1 : assets.size() : 0;
    }

    public void setListener(AddClickListener listener) {
        this.listener = listener;
    }
}
