/*
 * Lists the products of one order in a ListView. Each OrderDetailVo.ProductListBean becomes one
 * row with its name, its quantity after an x and its price after the currency sign. The list is
 * given once at construction and has no setter, and a null list shows no rows.
 */
package com.PelbeVan.print.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.PelbeVan.print.R;
import com.PelbeVan.print.bean.order.OrderDetailVo;

import java.util.List;

/**
 * Products of one order: name, quantity and price.
 */
public class OrderProductAdapter extends BaseAdapter {

    private LayoutInflater inflater;
    private List<OrderDetailVo.ProductListBean> adapterData;

    public OrderProductAdapter(Context context, List<OrderDetailVo.ProductListBean> adapterData) {
        this.adapterData = adapterData;
        inflater = LayoutInflater.from(context);
    }

    @Override
    public int getCount() {
        return adapterData != null ? adapterData.size() : 0;
    }

    @Override
    public OrderDetailVo.ProductListBean getItem(int position) {
        return adapterData.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        if (convertView == null) {
            // A recycled row is reused; all three text views are set again below.
            convertView = inflater.inflate(R.layout.item_order_product, parent, false);
        }
        TextView productName = (TextView) convertView.findViewById(R.id.productName);
        TextView productNum = (TextView) convertView.findViewById(R.id.productNum);
        TextView productPrice = (TextView) convertView.findViewById(R.id.productPrice);
        OrderDetailVo.ProductListBean product = adapterData.get(position);
        productName.setText(product.getProductName());
        // Example: a quantity of 3 shows as x3.
        productNum.setText("x" + product.getProductNum());
        productPrice.setText("￥ " + product.getProductPrice());
        return convertView;
    }
}
