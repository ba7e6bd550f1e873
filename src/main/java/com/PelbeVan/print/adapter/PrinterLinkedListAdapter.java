/*
 * Lists linked print entries, each shown as an image, with an edit and a delete action in a swipe
 * menu. The constructor installs the menu creator on the given SwipeMenuListView and builds the
 * shared display options. Every getView call loads the entry's image path into the row. When
 * loading completes, the row shows a grayscale copy, and only the first time does the entity
 * receive a bitmap, decoded from the cached or local file or else the loaded one. Later binds of
 * the same entity refresh the row but keep that first stored bitmap.
 */
package com.PelbeVan.print.adapter;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.PelbeVan.print.R;
import com.PelbeVan.print.bean.PrintEntity;
import com.PelbeVan.print.util.ImageTools;
import com.gprinter.command.GpUtils;
import com.mivonia.view.swipemenulistview.SwipeMenu;
import com.mivonia.view.swipemenulistview.SwipeMenuCreator;
import com.mivonia.view.swipemenulistview.SwipeMenuItem;
import com.mivonia.view.swipemenulistview.SwipeMenuListView;
import com.nostra13.universalimageloader.cache.disc.DiskCache;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.listener.SimpleImageLoadingListener;

import java.io.File;
import java.util.List;

public class PrinterLinkedListAdapter extends BaseAdapter {

    private List<PrintEntity> data;

    private LayoutInflater inflater;

    private Context context;

    private ImageLoader instance = ImageLoader.getInstance();

    private DisplayImageOptions options;


    public PrinterLinkedListAdapter(Context context, List<PrintEntity> data, SwipeMenuListView moreMenu) {
        this.context = context;
        this.data = data;
        this.inflater = LayoutInflater.from(context);
        initMoreMenu(moreMenu);
        // Placeholders cover loading, empty uris and failures; RGB_565 stores 2 bytes per pixel
        // instead of 4.
        options = new DisplayImageOptions.Builder()
                .showImageOnLoading(R.drawable.ic_empty)
                .showImageForEmptyUri(R.drawable.ic_empty)
                .showImageOnFail(R.drawable.ic_error)
                .bitmapConfig(Bitmap.Config.RGB_565)
                .build();
    }

    private void initMoreMenu(SwipeMenuListView moreMenu) {
        // Items are added in order, so the edit item is at index 0 and the red delete item at
        // index 1, each 90dp wide.
        SwipeMenuCreator creator = new SwipeMenuCreator() {

            @Override
            public void create(SwipeMenu menu) {
                // create "edit" item
                ColorDrawable background = new ColorDrawable(context.getResources()
                        .getColor(R.color.editor_text_menu));
                SwipeMenuItem addItem = new SwipeMenuItem(
                        context);
                addItem.setBackground(background);

                // set item width
                addItem.setWidth(dp2px(90));
                addItem.setIcon(R.drawable.item_paint);
                // add to menu
                menu.addMenuItem(addItem);

                // create "delete" item
                ColorDrawable deleteBackground = new ColorDrawable(Color.RED);
                SwipeMenuItem deleteItem = new SwipeMenuItem(
                        context);

                deleteItem.setBackground(deleteBackground);

                // set item width
                deleteItem.setWidth(dp2px(90));
                // set icon

                deleteItem.setIcon(R.drawable.item_delete);
                // add to menu
                menu.addMenuItem(deleteItem);
            }
        };

// set creator
        moreMenu.setMenuCreator(creator);
    }

    /**
     * For example, 90dp at density 3.0 gives 270px; the cast drops any fraction.
     */
    private int dp2px(int dp) {
        return (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, dp,
                context.getResources().getDisplayMetrics());
    }

    @Override
    public int getCount() {
        // A null list counts as zero rows.
        return data != null ? data.size() : 0;
    }

    @Override
    public Object getItem(int position) {
        return data.get(position);
    }

    public List<PrintEntity> getAdapterData(){
        return data;
    }

    /**
     * Replaces the list by reference and redraws; entities in the new list keep any bitmap already
     * stored on them, so loadImage does not decode them again.
     */
    public void setAdapterData(List<PrintEntity> data){
        this.data=data;
        notifyDataSetChanged();
    }

    @Override
    public long getItemId(int position) {
        // Ids are positions and change when the list changes.
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        if (convertView == null) {
            // Inflated without a parent, so the layout params on the item layout's root are not
            // applied.
            convertView = inflater.inflate(R.layout.printer_linked_list_item, null);
            // The constructor tags the row with the holder, so the next line reads the same holder
            // back for new and recycled rows.
            ViewHolder holder = new ViewHolder(convertView);
        }
        ViewHolder holder = (ViewHolder) convertView.getTag();
        // This runs on every bind, including when a recycled row is bound again while scrolling.
        loadImage(data.get(position).getImagePath(), holder, position);

        return convertView;
    }

    private void loadImage(String imagePath, final ViewHolder viewHolder, final int position) {
        // the entity at position is taken at bind time, so a list changed before loading ends is not indexed
        final PrintEntity printEntity = data.get(position);
        instance.displayImage(imagePath, viewHolder.imageView, options, new SimpleImageLoadingListener() {

            @Override
            public void onLoadingStarted(String imageUri, View view) {
            }

            @Override
            public void onLoadingFailed(String imageUri, View view, FailReason failReason) {
            }

            @Override
            public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {
                Bitmap grayBitmap = GpUtils.toGrayscale(loadedImage);
                viewHolder.imageView.setImageBitmap(grayBitmap);
                // The first stored bitmap is kept: binding the same entity again never decodes the
                // file a second time.
                if(printEntity.getImageBitmap()==null){
                    DiskCache diskCache = instance.getDiskCache();
                    File file = diskCache.get(imageUri);
                    // prefer a full-size decode from the cached or local file over the loaded bitmap;
                    // the disk cache names a file for every uri, cached or not
                    Bitmap bitmap=loadedImage;
                    if (file != null && file.exists()) {
                        bitmap= ImageTools.createBitmap(file.toString());
                    }else if(imageUri.startsWith("file://")){
                        bitmap= ImageTools.createBitmap(imageUri.substring(7));
                    }
                    printEntity.setImageBitmap(bitmap);
                }
            }
        });
    }

    class ViewHolder {
        TextView content;
        ImageView imageView;
        public ViewHolder(View rowView) {
            content = (TextView) rowView.findViewById(R.id.content);
            imageView = (ImageView) rowView.findViewById(R.id.imageView);
            rowView.setTag(this);
        }
    }
}
