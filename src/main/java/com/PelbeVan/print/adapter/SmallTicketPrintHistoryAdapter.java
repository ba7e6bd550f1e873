/*
 * Lists saved small tickets by name and remarks, with a checkbox per row, on top of
 * SelectorAdapter, which owns the adapterData list. getView binds the texts and hands the row and
 * its checkbox to SelectorAdapter's four-argument getView, returning its result. The swipe menu
 * appears only after a caller passes its list view to initMoreMenu. The data methods change
 * adapterData and then redraw.
 */
package com.PelbeVan.print.adapter;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.TextView;

import com.PelbeVan.print.R;
import com.PelbeVan.print.bean.SmallTicketDB;
import com.mivonia.base.adapter.SelectorAdapter;
import com.mivonia.view.swipemenulistview.SwipeMenu;
import com.mivonia.view.swipemenulistview.SwipeMenuCreator;
import com.mivonia.view.swipemenulistview.SwipeMenuItem;
import com.mivonia.view.swipemenulistview.SwipeMenuListView;

import java.util.List;

public class SmallTicketPrintHistoryAdapter extends SelectorAdapter<SmallTicketDB> {
    private Context context;
    private LayoutInflater inflater;

    public SmallTicketPrintHistoryAdapter(Context context,List<SmallTicketDB> data) {
        super(context,data);
        this.context = context;
        inflater = LayoutInflater.from(context);

    }
    /**
     * Converts dp to whole pixels, e.g. 72dp at density 2.0 gives 144.
     */
    private int dp2px(int dp) {
        return (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, dp, context.getResources().getDisplayMetrics());
    }

    /**
     * Gives each swipe menu two 72dp items in this order: the paint icon on the editor_text_menu
     * color, then the preview icon on light gray.
     */
    public void initMoreMenu(SwipeMenuListView smlView){
        smlView.setMenuCreator(new SwipeMenuCreator() {
            @Override
            public void create(SwipeMenu menu) {
                ColorDrawable paintBackground = new ColorDrawable(context.getResources().getColor(R.color.editor_text_menu));
                SwipeMenuItem paint = new SwipeMenuItem(context);
                paint.setBackground(paintBackground);
                  // set item width
                paint.setWidth(dp2px(72));
                  // set a icon
                paint.setIcon(R.drawable.item_paint);
                  // add to menu
                menu.addMenuItem(paint);

                ColorDrawable previewBackground = new ColorDrawable(Color.LTGRAY);
                SwipeMenuItem preview = new SwipeMenuItem(context);
                preview.setBackground(previewBackground);
                  // set item width
                preview.setWidth(dp2px(72));
                  // set a icon
                preview.setIcon(R.drawable.preview);

                menu.addMenuItem(preview);
            }
        });
    }
    @Override
    public int getCount() {
        return adapterData!=null?adapterData.size():0;
    }

    @Override
    public SmallTicketDB getItem(int position) {
        return adapterData.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // Inflates only when no view is recycled; the child views are looked up again on every
        // bind, because no holder is stored.
        if(convertView==null)convertView = inflater.inflate(R.layout.item_small_ticket_print_history,null);
        TextView tvTitle = (TextView) convertView.findViewById(R.id.title);
        TextView tvSubtitle = (TextView) convertView.findViewById(R.id.subtitle);
        CheckBox checkBox = (CheckBox) convertView.findViewById(R.id.checkBox);
        SmallTicketDB smallTicketDB = adapterData.get(position);
        tvTitle.setText(smallTicketDB.getName());
        tvSubtitle.setText(smallTicketDB.getRemarks());
        // The checkbox is not set here; it is passed to the superclass call.
        return super.getView(position, convertView, parent,checkBox);
    }

    @Override
    public void setAdapterData(List<SmallTicketDB> data) {
        this.adapterData = data;
        notifyDataSetChanged();
    }
    public void removeAdapterData(int position){
        adapterData.remove(position);
        notifyDataSetChanged();
    }
    public void clearAdapterData(){
        adapterData.clear();
        notifyDataSetChanged();
    }
}
