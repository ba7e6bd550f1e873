/*
 * Fills a list of store rows for one delivery platform. Each row gets an icon chosen once for the
 * whole list by the platform value given at construction, plus the store's id and bind time read
 * from its StoreVo. setAdapterData swaps the list and asks the list view to redraw. getCount
 * treats a null list as empty, so the adapter may be built before any data arrives.
 */
package com.PelbeVan.print.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.PelbeVan.print.R;
import com.PelbeVan.print.bean.StoreVo;

import java.util.List;

/**
 * Stores bound on one delivery platform. platform is the platform of the whole list (0 美团, 1 饿了么,
 * 2 饿百), as BindingListActivity's AUTHORIZATION values, and picks the row icon.
 */
public class BindingListAdapter extends BaseAdapter {

    private LayoutInflater inflater;
    private List<StoreVo> adapterData;
    /**
     * Fixed for the adapter's life because there is no setter, so a list for another platform
     * needs a new adapter.
     */
    private int platform;

    public BindingListAdapter(Context context, List<StoreVo> adapterData, int platform) {
        this.adapterData = adapterData;
        this.platform = platform;
        inflater = LayoutInflater.from(context);
    }

    public void setAdapterData(List<StoreVo> adapterData) {
        this.adapterData = adapterData;
        notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        // A null list counts as zero rows, so getView and getItem are not asked for any position
        // until a list is set.
        return adapterData != null ? adapterData.size() : 0;
    }

    @Override
    public StoreVo getItem(int position) {
        return adapterData.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        if (convertView == null) {
            // Inflated with attachToRoot false because the ListView adds the row itself; a
            // recycled row is reused as it is, and every view in it is reset below.
            convertView = inflater.inflate(R.layout.item_binding_list, parent, false);
        }
        ImageView icon = (ImageView) convertView.findViewById(R.id.icon);
        TextView storeId = (TextView) convertView.findViewById(R.id.storeId);
        TextView bindTime = (TextView) convertView.findViewById(R.id.bindTime);
        StoreVo storeVo = adapterData.get(position);
        // Any value other than 1 or 2, including 0 and unknown values, falls to the default icon.
        switch (platform) {
            case 1:
                icon.setImageResource(R.drawable.w_elema);
                break;
            case 2:
                icon.setImageResource(R.drawable.w_baidu);
                break;
            default:
                icon.setImageResource(R.drawable.w_meituan);
                break;
        }
        storeId.setText("门店ID: " + storeVo.getStoreId());
        bindTime.setText("绑定时间: " + storeVo.getBindTime());
        return convertView;
    }
}
