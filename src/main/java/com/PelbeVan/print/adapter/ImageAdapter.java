/*
 * Feeds a GridView with thumbnails of MyImages, loading each path through Universal Image Loader
 * with options that scale to the cell. Unlike the other list adapters, the cell count is its own
 * field. It starts as the list size, or zero for a null list, and is replaced by setItemCount, so
 * the grid can show fewer cells than the list holds.
 */
package com.PelbeVan.print.adapter;

import android.content.Context;
import android.graphics.Bitmap;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;

import com.PelbeVan.print.R;
import com.PelbeVan.print.bean.MyImages;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;

import java.util.List;

/**
 * Thumbnails of one material type for a GridView. The cell count starts at the list size and
 * follows setItemCount after that.
 */
public class ImageAdapter extends BaseAdapter {

    private LayoutInflater inflater;
    private List<MyImages> images;
    /**
     * getView and getItem read images at every position below this count, so the count must stay
     * within the list size.
     */
    private int itemCount;
    private DisplayImageOptions options;

    public ImageAdapter(Context context, List<MyImages> images) {
        this.images = images;
        itemCount = images != null ? images.size() : 0;
        inflater = LayoutInflater.from(context);
        // EXACTLY decodes each bitmap scaled down to the target view size, so large originals cost
        // less memory in small cells.
        options = new DisplayImageOptions.Builder()
                .showImageOnLoading(R.drawable.ic_empty)
                .showImageForEmptyUri(R.drawable.ic_empty)
                .showImageOnFail(R.drawable.ic_error)
                .imageScaleType(ImageScaleType.EXACTLY)
                .cacheInMemory(true)
                .cacheOnDisk(true)
                .bitmapConfig(Bitmap.Config.RGB_565)
                .build();
    }

    /**
     * Does not notify the grid, so the caller calls notifyDataSetChanged afterwards. Example: a
     * 9-image list starts with 9 cells, and setItemCount(4) then shows only the first 4.
     */
    public void setItemCount(int itemCount) {
        this.itemCount = itemCount;
    }

    @Override
    public int getCount() {
        return itemCount;
    }

    @Override
    public MyImages getItem(int position) {
        return images.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        if (convertView == null) {
            convertView = inflater.inflate(R.layout.item_grid_image, parent, false);
        }
        ImageView image = (ImageView) convertView.findViewById(R.id.image);
        ImageLoader.getInstance().displayImage(images.get(position).getImagePath(), image, options);
        return convertView;
    }
}
