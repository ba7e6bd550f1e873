/*
 * Builds one row per SourceMaterial category in a ListView, showing its name and up to four
 * preview images in fixed slots. getView binds the images through Universal Image Loader and sets
 * the click handlers. A preview opens the viewer at that image's index, while the name and the
 * more link open it with index -1. Both paths go through openImages, which builds a fresh
 * SourceMaterial holding the full image addresses from getImageUrl and starts
 * StandardImageProgrammatic with it.
 */
package com.PelbeVan.print.adapter;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.PelbeVan.print.R;
import com.PelbeVan.print.bean.MyImages;
import com.PelbeVan.print.bean.SourceMaterial;
import com.PelbeVan.print.image.StandardImageProgrammatic;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;

import java.util.List;

/**
 * One row per cloud material category: its name and the first few images. Tapping an image opens
 * StandardImageProgrammatic on that image; tapping the name or "more" opens the category's grid.
 * The server gives image paths relative to the category's imageHost, so the host is put in front
 * of each path before it is shown or handed on.
 */
public class SourceMaterialAdapter extends BaseAdapter {

    /**
     * Preview slots in row order. The array's length caps how many images a row shows, so a
     * category with 7 images shows only the first 4.
     */
    private static final int[] IMAGE_IDS = {R.id.image1, R.id.image2, R.id.image3, R.id.image4};

    /**
     * Held to start the viewer activity as well as to inflate rows. Starting an activity from a
     * non-Activity context without FLAG_ACTIVITY_NEW_TASK fails, so an Activity context is
     * expected.
     */
    private Context context;
    private LayoutInflater inflater;
    private List<SourceMaterial> adapterData;
    private DisplayImageOptions options;

    public SourceMaterialAdapter(Context context, List<SourceMaterial> adapterData) {
        this.context = context;
        this.adapterData = adapterData;
        inflater = LayoutInflater.from(context);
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

    public void setAdapterData(List<SourceMaterial> adapterData) {
        // Only swaps the reference; the caller notifies the list view.
        this.adapterData = adapterData;
    }

    @Override
    public int getCount() {
        return adapterData != null ? adapterData.size() : 0;
    }

    @Override
    public SourceMaterial getItem(int position) {
        return adapterData.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        if (convertView == null) {
            convertView = inflater.inflate(R.layout.item_source_material, parent, false);
        }
        final SourceMaterial material = adapterData.get(position);
        TextView typeName = (TextView) convertView.findViewById(R.id.typeName);
        TextView more = (TextView) convertView.findViewById(R.id.more);
        typeName.setText(material.getTypeName());
        // One listener is shared by the name and the more link and captures this row's material.
        // Both are set again on every bind, so a recycled row opens the right category.
        View.OnClickListener openGrid = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                openImages(material, -1);
            }
        };
        typeName.setOnClickListener(openGrid);
        more.setOnClickListener(openGrid);

        // getImages must not return null here; an empty list hides all four slots.
        List<MyImages> images = material.getImages();
        for (int i = 0; i < IMAGE_IDS.length; i++) {
            ImageView imageView = (ImageView) convertView.findViewById(IMAGE_IDS[i]);
            // Example: with 2 images, slots 0 and 1 show them and slots 2 and 3 become invisible.
            if (i < images.size()) {
                final int index = i;
                imageView.setVisibility(View.VISIBLE);
                ImageLoader.getInstance().displayImage(getImageUrl(material, images.get(i)), imageView, options);
                imageView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        openImages(material, index);
                    }
                });
            } else {
                // INVISIBLE keeps the slot's space so the shown images stay in place. The click
                // listener is cleared so a recycled slot does not open an image it no longer
                // shows.
                imageView.setVisibility(View.INVISIBLE);
                imageView.setOnClickListener(null);
            }
        }
        return convertView;
    }

    /**
     * Hands the viewer a copy of the category with full image addresses, so the cached list keeps
     * its relative paths. index -1 shows the grid only, as StandardImageProgrammatic reads it.
     */
    private void openImages(SourceMaterial material, int index) {
        // The copy starts with only the name and id, and addImages fills it in source order. Index
        // i in the viewer is therefore the same image as slot i in the row.
        SourceMaterial imageData = new SourceMaterial(material.getTypeName(), material.getTypeId());
        for (MyImages image : material.getImages()) {
            imageData.addImages(getImageUrl(material, image));
        }
        Intent intent = new Intent(context, StandardImageProgrammatic.class);
        // The two extra keys must match the keys StandardImageProgrammatic reads.
        intent.putExtra("imageData", imageData);
        intent.putExtra("index", index);
        context.startActivity(intent);
    }

    private String getImageUrl(SourceMaterial material, MyImages image) {
        // With host H and path P the result is H directly followed by P, so any separating slash
        // has to come from the host or the path. A null or empty host leaves the path unchanged.
        String imageHost = material.getImageHost();
        if (TextUtils.isEmpty(imageHost)) {
            return image.getImagePath();
        }
        return imageHost + image.getImagePath();
    }
}
