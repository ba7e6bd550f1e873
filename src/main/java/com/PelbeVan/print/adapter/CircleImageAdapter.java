/*
 * Supplies image cells for a grid of MyImages, loading each picture by its path through the shared
 * Universal Image Loader instance with one set of display options built in the constructor. The
 * list is held by reference: getAdapterData returns the same list object, and setAdapterData only
 * replaces the reference without notifying. After changing or replacing the list, the caller asks
 * the grid to redraw.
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

import java.util.List;

/**
 * Circle images for the staggered grid. Each cell keeps the image's own aspect ratio, so the
 * columns take uneven heights.
 */
public class CircleImageAdapter extends BaseAdapter {

    private LayoutInflater inflater;
    private List<MyImages> adapterData;
    private DisplayImageOptions options;

    public CircleImageAdapter(Context context, List<MyImages> adapterData) {
        this.adapterData = adapterData;
        inflater = LayoutInflater.from(context);
        // Shows ic_empty while loading or when the path is empty, and ic_error when loading fails.
        // Bitmaps are cached in memory and on disk and decoded as RGB_565, which takes two bytes
        // per pixel instead of four and has no alpha.
        options = new DisplayImageOptions.Builder()
                .showImageOnLoading(R.drawable.ic_empty)
                .showImageForEmptyUri(R.drawable.ic_empty)
                .showImageOnFail(R.drawable.ic_error)
                .cacheInMemory(true)
                .cacheOnDisk(true)
                .bitmapConfig(Bitmap.Config.RGB_565)
                .build();
    }

    public List<MyImages> getAdapterData() {
        return adapterData;
    }

    public void setAdapterData(List<MyImages> adapterData) {
        this.adapterData = adapterData;
    }

    @Override
    public int getCount() {
        return adapterData != null ? adapterData.size() : 0;
    }

    @Override
    public MyImages getItem(int position) {
        return adapterData.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        if (convertView == null) {
            convertView = inflater.inflate(R.layout.item_circle_image, parent, false);
        }
        ImageView image = (ImageView) convertView.findViewById(R.id.image);
        // displayImage sets the loading placeholder at once and fills the view later, so getView
        // returns without waiting for the picture.
        ImageLoader.getInstance().displayImage(adapterData.get(position).getImagePath(), image, options);
        return convertView;
    }
}
