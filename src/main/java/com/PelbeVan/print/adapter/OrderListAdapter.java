/*
 * Binds one day's orders into a RecyclerView through the BaseRecyclerViewAdapter and
 * BaseRecyclerViewHolder pair, building one OrderViewHolder per row in onCreateViewHolder and
 * filling it in onBindViewHolder. Binding maps the platform type to an icon and the numeric order
 * status to a label through getStatusText, and puts fixed symbols in front of the serial number
 * and the total. setAdapterData replaces the list and redraws all rows. getAdapterItem lets a
 * click handler read the order at the clicked position.
 */
package com.PelbeVan.print.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.PelbeVan.print.R;
import com.PelbeVan.print.bean.order.OrderListVo;
import com.mivonia.view.calendar.BaseRecyclerViewAdapter;
import com.mivonia.view.calendar.BaseRecyclerViewHolder;

import java.util.List;

/**
 * Orders of one day: platform icon, day serial number, status, time, address and total. The click
 * listener is handed to each holder on bind, so it may be set after the adapter is attached.
 */
public class OrderListAdapter extends BaseRecyclerViewAdapter<OrderListVo> {

    private LayoutInflater inflater;
    private List<OrderListVo> adapterData;

    public OrderListAdapter(Context context, List<OrderListVo> adapterData) {
        // May be null; getItemCount then reports no rows until setAdapterData supplies a list.
        this.adapterData = adapterData;
        inflater = LayoutInflater.from(context);
    }

    public void setAdapterData(List<OrderListVo> adapterData) {
        this.adapterData = adapterData;
        // A full refresh, so RecyclerView rebinds every visible row without item animations.
        notifyDataSetChanged();
    }

    public OrderListVo getAdapterItem(int position) {
        return adapterData.get(position);
    }

    @Override
    public BaseRecyclerViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return new OrderViewHolder(inflater.inflate(R.layout.item_order_list, parent, false));
    }

    @Override
    public void onBindViewHolder(BaseRecyclerViewHolder holder, int position) {
        // The cast holds because onCreateViewHolder only ever builds OrderViewHolder.
        OrderViewHolder viewHolder = (OrderViewHolder) holder;
        viewHolder.setOnItemClickListener(onItemClickListener);
        OrderListVo vo = adapterData.get(position);
        // Platform types as in the order details: 1 美团, 2 饿了么, 3 饿百.
        switch (vo.getPlatformType()) {
            case 2:
                viewHolder.icon.setImageResource(R.drawable.w_elema);
                break;
            case 3:
                viewHolder.icon.setImageResource(R.drawable.w_baidu);
                break;
            // Type 1 and any unknown type end up here.
            default:
                viewHolder.icon.setImageResource(R.drawable.w_meituan);
                break;
        }
        // Example: serial 12 shows as #12, and a total of 35.5 shows as the currency sign, a
        // space, then 35.5.
        viewHolder.serialNo.setText("#" + vo.getSerialNo());
        viewHolder.orderStatus.setText(getStatusText(vo.getOrderStatus()));
        viewHolder.orderTime.setText(vo.getOrderCreateTime());
        viewHolder.address.setText(vo.getUserAddress());
        viewHolder.total.setText("￥ " + vo.getTotalFee());
    }

    /**
     * The same grouping as the order list tabs: 10 and 7 in progress, 20 cancelled, 40 done.
     */
    private String getStatusText(int orderStatus) {
        // Example: status 7 and status 10 both give the in-progress label. Any status other than
        // 7, 10, 20 or 40 gives an empty string, which leaves the status view blank.
        switch (orderStatus) {
            case 7:
            case 10:
                return "进行中";
            case 20:
                return "已取消/退单";
            case 40:
                return "已完成";
            default:
                return "";
        }
    }

    @Override
    public int getItemCount() {
        return adapterData != null ? adapterData.size() : 0;
    }

    /**
     * Looks up the six child views once per holder, so onBindViewHolder only sets their contents.
     */
    class OrderViewHolder extends BaseRecyclerViewHolder {
        ImageView icon;
        TextView serialNo;
        TextView orderStatus;
        TextView orderTime;
        TextView address;
        TextView total;

        OrderViewHolder(View itemView) {
            super(itemView);
            icon = (ImageView) itemView.findViewById(R.id.icon);
            serialNo = (TextView) itemView.findViewById(R.id.serialNo);
            orderStatus = (TextView) itemView.findViewById(R.id.orderStatus);
            orderTime = (TextView) itemView.findViewById(R.id.orderTime);
            address = (TextView) itemView.findViewById(R.id.address);
            total = (TextView) itemView.findViewById(R.id.total);
        }
    }
}
