/*
 * A ListView adapter that shows each BusinStaticVo as one row with its date and its fee after the
 * yuan sign. The list is held by reference. setAdapterData swaps it and asks the list to redraw,
 * and a null list shows as zero rows.
 */
package com.PelbeVan.print.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.PelbeVan.print.R;
import com.PelbeVan.print.bean.order.BusinStaticVo;

import java.util.List;

/**
 * One row per day of the turnover statistics: the date and that day's takings.
 */
public class TurnoverStatisticeAdapter extends BaseAdapter {

    private LayoutInflater inflater;
    /**
     * May be null, and getCount treats null as empty. getItem and getView do not check for null;
     * the list only calls them for positions below getCount.
     */
    private List<BusinStaticVo> adapterData;

    public TurnoverStatisticeAdapter(Context context, List<BusinStaticVo> adapterData) {
        this.adapterData = adapterData;
        inflater = LayoutInflater.from(context);
    }

    public void setAdapterData(List<BusinStaticVo> adapterData) {
        this.adapterData = adapterData;
        notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        return adapterData != null ? adapterData.size() : 0;
    }

    @Override
    public BusinStaticVo getItem(int position) {
        return adapterData.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        if (convertView == null) {
            // Rows are recycled: a view is inflated only when none is passed in, and both text
            // fields are then refilled for the current position.
            convertView = inflater.inflate(R.layout.item_turnover_statistice, parent, false);
        }
        TextView date = (TextView) convertView.findViewById(R.id.date);
        TextView fee = (TextView) convertView.findViewById(R.id.fee);
        BusinStaticVo vo = adapterData.get(position);
        date.setText(vo.getDate());
        // The fee is joined as-is after the currency sign and a space, so a fee of 12.5 shows as
        // "￥ 12.5".
        fee.setText("￥ " + vo.getFee());
        return convertView;
    }
}
