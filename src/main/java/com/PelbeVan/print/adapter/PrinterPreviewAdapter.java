/*
 * Builds a print preview list in which each entity becomes one row: types 0 and 1 show their
 * image, and type 2 lays out a small ticket with logo, text blocks, an item table, barcode,
 * remarks and an optional date. Three loaders share one pattern: the row shows a grayscale copy,
 * and the original bitmap is written back onto the entity or its ticket when loading completes.
 * Those entity and ticket bitmaps stay unset until their loads finish. Rows are read from the list
 * given to the constructor, and getAdapterData returns that same list.
 */
package com.PelbeVan.print.adapter;

import android.content.Context;
import android.graphics.Bitmap;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.PelbeVan.print.R;
import com.PelbeVan.print.bean.PrintEntity;
import com.PelbeVan.print.bean.SmallTicket;
import com.PelbeVan.print.bean.SmallTicketItem;
import com.gprinter.command.GpUtils;
import com.mivonia.base.base.BaseActivity;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.listener.SimpleImageLoadingListener;

import java.util.List;

public class PrinterPreviewAdapter extends BaseAdapter {

    private List<PrintEntity> data;

    private LayoutInflater inflater;

    private Context context;

    private ImageLoader instance = ImageLoader.getInstance();

    private DisplayImageOptions options;


    public PrinterPreviewAdapter(Context context, List<PrintEntity> data) {
        this.context = context;
        this.data = data;
        this.inflater = LayoutInflater.from(context);
        // These options are shared by all three loaders: placeholders for loading, empty uris and
        // failures, and RGB_565 decoding at 2 bytes per pixel.
        options = new DisplayImageOptions.Builder()
                .showImageOnLoading(R.drawable.ic_empty)
                .showImageForEmptyUri(R.drawable.ic_empty)
                .showImageOnFail(R.drawable.ic_error)
                .bitmapConfig(Bitmap.Config.RGB_565)
                .build();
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

    public List<PrintEntity> getAdapterData() {
        return data;
    }

    @Override
    public long getItemId(int position) {
        // Ids are positions.
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // A fresh row is inflated on every call and convertView is ignored, so each row starts
        // from the layout's default visibilities and the GONE calls below never need undoing.
        View rowView = inflater.inflate(R.layout.printer_preview_item, null);
        // The constructor tags rowView with the holder, so the next line assigns back the same
        // holder.
        ViewHolder holder = new ViewHolder(rowView);
        holder = (ViewHolder) rowView.getTag();
        PrintEntity printEntity = data.get(position);

        // Types 0 and 1 are handled the same way; any type other than 0, 1 and 2 gets the bare
        // inflated row.
        if (printEntity.getPrintEntityType() == 0) {
            String imagePath = printEntity.getImagePath();
            // Visibility is set before loading so the loading placeholder shows while the load
            // runs.
            holder.imageView.setVisibility(View.VISIBLE);
            loadImage(holder.imageView, imagePath, position);
        } else if (printEntity.getPrintEntityType() == 1) {
            String imagePath = printEntity.getImagePath();
            holder.imageView.setVisibility(View.VISIBLE);
            loadImage(holder.imageView, imagePath, position);
        } else if (printEntity.getPrintEntityType() == 2) {
            SmallTicket smallTicket = printEntity.getSmallTicket();
            // The ticket container is made visible only here; image rows leave it at the layout's
            // default.
            holder.layout.setVisibility(View.VISIBLE);
            // The logo loads from its path, and its original bitmap is stored on the ticket for
            // printing once loading completes.
            if (isEmpty(smallTicket.getLogoPath())) {
                holder.logo.setVisibility(View.GONE);
            } else {
                holder.logo.setVisibility(View.VISIBLE);
                loadImageLogo(holder.logo, smallTicket.getLogoPath(), position);
            }
            holder.topEditor.setText(smallTicket.getTopEditor());
            holder.bigTitle.setText(smallTicket.getBigTitle());
            // The text is set first and the view is hidden only when the value is empty; subtitle,
            // head, total and tail follow the same pattern.
            if (isEmpty(smallTicket.getBigTitle())) {
                holder.bigTitle.setVisibility(View.GONE);
            }
            holder.subtitle.setText(smallTicket.getSubtitle());
            if (isEmpty(smallTicket.getSubtitle())) {
                holder.subtitle.setVisibility(View.GONE);
            }
            holder.head.setText(smallTicket.getHead());
            if (isEmpty(smallTicket.getHead())) {
                holder.head.setVisibility(View.GONE);
            }
            // Resource 0 is never inflated because SmallTicketAdapter overrides getView with its
            // own layout; a new adapter is built on each bind because the row itself is new.
            SmallTicketAdapter adapter = new SmallTicketAdapter(context, 0, smallTicket.getItems());
            holder.listView.setAdapter(adapter);
            holder.total.setText(smallTicket.getTotal());
            if (isEmpty(smallTicket.getTotal())) {
                holder.total.setVisibility(View.GONE);
            }
            holder.tail.setText(smallTicket.getTail());
            if (isEmpty(smallTicket.getTail())) {
                holder.tail.setVisibility(View.GONE);
            }
            if (BaseActivity.isEmpty(smallTicket.getBarcodePath())) {
                holder.barcode.setVisibility(View.GONE);
            } else {
                holder.barcode.setVisibility(View.VISIBLE);
                loadImageBarcode(holder.barcode, smallTicket.getBarcodePath(), position);
            }
            if (isEmpty(smallTicket.getBottonRemarks())) {
                holder.bottonRemarks.setVisibility(View.GONE);
            } else {
                holder.bottonRemarks.setVisibility(View.VISIBLE);
                holder.bottonRemarks.setText(smallTicket.getBottonRemarks());
            }
            // Shows the ticket's stored print date, or the literal pattern text as a placeholder
            // when none is set.
            if(smallTicket.isShowDate()){
                if (smallTicket.getPrintDate() != null) {
                    holder.printerDate.setText(smallTicket.getPrintDate());
                }else{
                    holder.printerDate.setText("yyyy-MM-dd HH:mm:ss");
                }
                holder.printerDate.setVisibility(View.VISIBLE);
            }else{
                holder.printerDate.setVisibility(View.GONE);
            }

        }

        return rowView;
    }

    /**
     * A null result is ignored. The view gets a grayscale copy and the entity keeps the original.
     * The entity at position is taken at bind time, so a list changed before loading ends is not
     * indexed.
     */
    private void loadImage(final ImageView imageView, String imagePath, final int position) {
        final PrintEntity printEntity = data.get(position);
        instance.displayImage(imagePath, imageView, options, new SimpleImageLoadingListener() {

            @Override
            public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {
                if(loadedImage==null){
                    return;
                }
                Bitmap grayBitmap = GpUtils.toGrayscale(loadedImage);
                imageView.setImageBitmap(grayBitmap);
                printEntity.setImageBitmap(loadedImage);
            }
        });
    }

    private void loadImageLogo(final ImageView imageView, String imagePath, final int position) {
        // Same flow as loadImage, but the original goes to the ticket's logo bitmap, reached
        // through the entity captured at bind time; a null result leaves any earlier logo bitmap
        // in place.
        final PrintEntity printEntity = data.get(position);
        instance.displayImage(imagePath, imageView, options, new SimpleImageLoadingListener() {

            @Override
            public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {
                if(loadedImage==null){
                    return;
                }
                Bitmap grayBitmap = GpUtils.toGrayscale(loadedImage);
                imageView.setImageBitmap(grayBitmap);
                printEntity.getSmallTicket().setLogoBitmap(loadedImage);
            }
        });
    }

    private void loadImageBarcode(final ImageView imageView, String imagePath, final int position) {
        // Same flow as loadImageLogo, storing the original as the ticket's barcode bitmap.
        final PrintEntity printEntity = data.get(position);
        instance.displayImage(imagePath, imageView, options, new SimpleImageLoadingListener() {

            @Override
            public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {
                if(loadedImage==null){
                    return;
                }
                Bitmap grayBitmap = GpUtils.toGrayscale(loadedImage);
                imageView.setImageBitmap(grayBitmap);
                printEntity.getSmallTicket().setBarcodeBitmap(loadedImage);
            }
        });
    }

    /**
     * Holds every view that either row kind may need. Both kinds come from one layout, and getView
     * toggles visibility to choose which part shows.
     */
    private class ViewHolder {
        TextView content;
        ImageView imageView;
        ProgressBar progress;
        LinearLayout layout;
        ImageView logo;
        TextView topEditor;
        TextView bigTitle;
        TextView subtitle;
        TextView head;
        ListView listView;
        TextView total;
        TextView tail;
        ImageView barcode;
        TextView printerDate;
        TextView bottonRemarks;

        public ViewHolder(View rowView) {
            content = (TextView) rowView.findViewById(R.id.content);
            imageView = (ImageView) rowView.findViewById(R.id.imageView);
            progress = (ProgressBar) rowView.findViewById(R.id.progress);
            layout = (LinearLayout) rowView.findViewById(R.id.layout);
            logo = (ImageView) rowView.findViewById(R.id.logo);
            topEditor = (TextView) rowView.findViewById(R.id.topEditor);
            bigTitle = (TextView) rowView.findViewById(R.id.bigTitle);
            subtitle = (TextView) rowView.findViewById(R.id.subtitle);
            head = (TextView) rowView.findViewById(R.id.head);
            listView = (ListView) rowView.findViewById(R.id.listView);
            total = (TextView) rowView.findViewById(R.id.total);
            tail = (TextView) rowView.findViewById(R.id.tail);
            barcode = (ImageView) rowView.findViewById(R.id.barcode);
            printerDate = (TextView) rowView.findViewById(R.id.printerDate);
            bottonRemarks = (TextView) rowView.findViewById(R.id.bottonRemarks);
            // Tagging here is what lets getView read the holder back with getTag.
            rowView.setTag(this);
        }
    }

    /**
     * Renders each ticket item as four columns in its own item layout and reuses convertView when
     * one is offered. getItem reads the item list passed to its constructor, here the ticket's
     * getItems.
     */
    private class SmallTicketAdapter extends ArrayAdapter<SmallTicketItem> {

        public SmallTicketAdapter(Context context, int resource, List<SmallTicketItem> objects) {
            super(context, resource, objects);
        }
        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            if (convertView == null) {
                convertView = inflater.inflate(R.layout.small_ticket_prevew_item, parent, false);
            }
            TextView productNameView = ((TextView) convertView.findViewById(R.id.edit1));
            TextView productPriceView = ((TextView) convertView.findViewById(R.id.edit2));
            TextView quantityView = ((TextView) convertView.findViewById(R.id.edit3));
            TextView amountView = ((TextView) convertView.findViewById(R.id.edit4));
            SmallTicketItem smallTicketItem = getItem(position);
            productNameView.setText(smallTicketItem.getProductName());
            productPriceView.setText(smallTicketItem.getProductPrice());
            quantityView.setText(smallTicketItem.getEdit3());
            amountView.setText(smallTicketItem.getEdit4());
            return convertView;
        }
    }

    /**
     * Varargs wrapper that passes its arguments straight to BaseActivity.isEmpty, so it behaves
     * exactly like the direct call in getView.
     */
    public boolean isEmpty(String... c) {
        return BaseActivity.isEmpty(c);
    }
}
