/*
 * Grid of image paths followed by one camera tile, each image having a clear button. The adapter
 * only reports taps and clear requests to the listener; the listener decides what to change.
 * addPath, removePath and setPaths change the data without refreshing the view, while replacePaths
 * refreshes it. toAssets wraps each path in an AssetDto as its picUrl.
 */
package com.pingan.order.ui.adapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.pingan.R;
import com.pingan.common.location.ImageLoaderUtils;
import com.pingan.order.dto.AssetDto;

import java.util.ArrayList;

public class ImageGridAdapter extends RecyclerView.Adapter<ImageGridAdapter.GridViewHolder> {

    private Context context;
    /**
     * Starts as an empty list, and getPaths hands out this live list, not a copy.
     */
    private ArrayList<String> paths;
    private ImageGridListener listener;

    class GridViewHolder extends RecyclerView.ViewHolder {
        public View rootView;
        public ImageView image;
        public ImageView clearButton;

        public GridViewHolder(View view) {
            super(view);
            rootView = view;
            image = (ImageView) view.findViewById(R.id.item_im);
            clearButton = (ImageView) view.findViewById(R.id.item_clear);
        }
    }

    public interface ImageGridListener {
        void onItemClick(View view, int position);

        void onItemRemove(View view, int position);
    }

    public ImageGridAdapter(Context context) {
        super();
        this.context = context;
        paths = new ArrayList<>();
    }
    
    public ArrayList<String> getPaths() {
        return paths;
    }

    public void setPaths(ArrayList<String> paths) {
        // A null list is allowed by getItemCount, which then shows only the camera tile, but
        // addPath and replacePaths would throw NullPointerException on it.
        this.paths = paths;
    }

    public void addPath(String path){
        paths.add(path);
    }

    public void removePath(int i){
        // The int argument selects ArrayList.remove(int), so this removes by index, not by value.
        paths.remove(i);
    }

    public GridViewHolder newGridViewHolder(ViewGroup parent, int viewType) {
        return new GridViewHolder(LayoutInflater.from(parent.getContext())
                .inflate(R.layout.item_gridview, parent, false));
    }

    public void replacePaths(ArrayList<String> list){
        // Contents are copied into the existing list, so a list taken earlier from getPaths sees
        // the new paths.
        paths.clear();
        paths.addAll(list);
        notifyDataSetChanged();
    }

    public ArrayList<AssetDto> toAssets() {
        ArrayList<AssetDto> assets = new ArrayList<>();
        for(String path: paths) {
            AssetDto asset = new AssetDto();
            asset.picUrl = path;
            assets.add(asset);
        }
        return assets;
    }

    /**
     * Positions below the path count show the image and its clear button. The last position shows
     * the camera icon with the clear button INVISIBLE, so the tile keeps its layout space.
     */
    public void bindGridItem(final GridViewHolder holder, final int position) {
        if (paths != null && position < paths.size()) {
            ImageLoaderUtils.displayImageWithDefault(paths.get(position), holder.image);
            holder.clearButton.setVisibility(View.VISIBLE);
            holder.clearButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // The position is captured at bind time, so it is correct only until the list
                    // changes and the grid is rebound.
                    listener.onItemRemove(view, position);
                }
            });
        } else {
            holder.clearButton.setVisibility(View.INVISIBLE);
            holder.image.setImageResource(R.mipmap.img_camera);
        }

        holder.rootView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Images and the camera tile both report onItemClick, so the listener tells them
                // apart by comparing the position with the path count.
                listener.onItemClick(view, position);
            }
        });

    }

    @Override
    public GridViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return newGridViewHolder(parent, viewType);
    }

    @Override
    public void onBindViewHolder(GridViewHolder holder, int position) {
        bindGridItem(holder, position);
    }

    @Override
    public int getItemCount() {
        // Three paths give 4 items: three images and the camera tile.
        return paths == null ? 1 : paths.size() + 1;
    }

    public void setListener(ImageGridListener listener) {
        this.listener = listener;
    }
}
