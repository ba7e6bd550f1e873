/*
 * Lists print history entries, with a two-action swipe menu on every row. The constructor installs
 * the menu creator on the given SwipeMenuListView and builds one set of image options that every
 * load uses. getView chooses what a row shows from the entity type: image entries go through
 * loadImage, which shows a grayscale copy and stores the loaded bitmap back on the entity, while
 * text entries show the content of getPureText. setAdapterData swaps in a whole new list and
 * redraws, and getAdapterData returns that same list reference.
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
import com.gprinter.command.GpUtils;
import com.mivonia.view.swipemenulistview.SwipeMenu;
import com.mivonia.view.swipemenulistview.SwipeMenuCreator;
import com.mivonia.view.swipemenulistview.SwipeMenuItem;
import com.mivonia.view.swipemenulistview.SwipeMenuListView;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.listener.SimpleImageLoadingListener;

import java.util.List;

public class PrinterHistoryAdapter extends BaseAdapter {

    private List<PrintEntity> data;

    private LayoutInflater inflater;

    private Context context;

    /**
     * One loader serves all rows, so cancelDisplayTask in getView can stop a load that a recycled
     * row started for an earlier position.
     */
    private ImageLoader instance = ImageLoader.getInstance();

    private DisplayImageOptions options;

    public PrinterHistoryAdapter(Context context, List<PrintEntity> data,SwipeMenuListView swipeMenuListView) {
        this.context = context;
        this.data = data;
        this.inflater = LayoutInflater.from(context);
        initMoreMenu(swipeMenuListView);
        // Placeholders cover loading, empty uris and failures; RGB_565 decodes at 2 bytes per
        // pixel instead of ARGB_8888's 4, with no alpha.
        options = new DisplayImageOptions.Builder()
                .showImageOnLoading(R.drawable.ic_empty)
                .showImageForEmptyUri(R.drawable.ic_empty)
                .showImageOnFail(R.drawable.ic_error)
                .bitmapConfig(Bitmap.Config.RGB_565)
                .build();
    }

    private void initMoreMenu(SwipeMenuListView swipeMenuListView) {
        // Items are added in order, so the grey insert item is at index 0 and the red delete item
        // at index 1, each 90dp wide.
        SwipeMenuCreator creator = new SwipeMenuCreator() {

            @Override
            public void create(SwipeMenu menu) {
                // create "add" item
                ColorDrawable background = new ColorDrawable(Color.LTGRAY);
                SwipeMenuItem addItem = new SwipeMenuItem(
                        context);
                addItem.setBackground(background);

                // set item width
                addItem.setWidth(dp2px(90));
                addItem.setIcon(R.drawable.insert_pressed);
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
        swipeMenuListView.setMenuCreator(creator);
    }

    /**
     * Converts using the current screen density and truncates the result, e.g. 90dp at density 2.0
     * gives 180px and at 1.5 gives 135px.
     */
    private int dp2px(int dp) {
        return (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, dp,
                context.getResources().getDisplayMetrics());
    }

    @Override
    public int getCount() {
        // A null list counts as empty, so the list view asks for no rows.
        return data != null ? data.size() : 0;
    }

    @Override
    public Object getItem(int position) {
        return data.get(position);
    }

    public List<PrintEntity> getAdapterData(){
        return data;
    }

    public void setAdapterData(List<PrintEntity> data){
        // The new list is kept by reference; later changes to it only show after another
        // notifyDataSetChanged.
        this.data=data;
        notifyDataSetChanged();
    }

    @Override
    public long getItemId(int position) {
        // Ids are positions, so they shift when entries are removed or the list is replaced.
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        if (convertView == null) {
            convertView = inflater.inflate(R.layout.printer_linked_list_item, parent, false);
            // The constructor stores the holder as the row's tag, which is how the next line finds
            // it for new and recycled rows alike.
            ViewHolder holder = new ViewHolder(convertView);
        }
        ViewHolder holder = (ViewHolder) convertView.getTag();
        PrintEntity printEntity = data.get(position);
        // Types 0 and 1 both load the image path and clear a recycled row's text. Type 4 stops a
        // recycled row's load, hides the image and needs getPureText to be non-null.
        if(printEntity.getPrintEntityType()==1){
            holder.content.setText(null);
            loadImage(printEntity.getImagePath(), holder, position);
        }else if(printEntity.getPrintEntityType()==0){
            holder.content.setText(null);
            loadImage(printEntity.getImagePath(), holder, position);
        }else if(printEntity.getPrintEntityType()==4){
            instance.cancelDisplayTask(holder.imageView);
            holder.imageView.setVisibility(View.GONE);
            holder.content.setText(printEntity.getPureText().getContent());
        }
        return convertView;
    }

    /**
     * The row shows a grayscale copy while the entity keeps the original loaded bitmap. The entity
     * at position is taken at bind time, so a list changed before loading finishes is not indexed.
     */
    private void loadImage(String imagePath, final ViewHolder viewHolder, final int position) {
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
                // Made visible again because a type 4 entry bound earlier to this recycled row may
                // have hidden the image.
                viewHolder.imageView.setVisibility(View.VISIBLE);
                printEntity.setImageBitmap(loadedImage);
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
