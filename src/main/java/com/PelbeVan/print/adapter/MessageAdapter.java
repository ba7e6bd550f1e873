/*
 * Builds inbox rows from MyMessage objects, filling the title, content and receive time and
 * setting the unread marker for each message. The list is held by reference, and setAdapterData
 * only swaps it, so the caller notifies the list view afterwards. A null list counts as no rows.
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
import com.PelbeVan.print.bean.MyMessage;

import java.util.List;

/**
 * Inbox rows: title, content and receive time, with a dot on messages not yet read (read == 0).
 */
public class MessageAdapter extends BaseAdapter {

    private LayoutInflater inflater;
    private List<MyMessage> adapterData;

    public MessageAdapter(Context context, List<MyMessage> adapterData) {
        this.adapterData = adapterData;
        inflater = LayoutInflater.from(context);
    }

    public void setAdapterData(List<MyMessage> adapterData) {
        this.adapterData = adapterData;
    }

    @Override
    public int getCount() {
        return adapterData != null ? adapterData.size() : 0;
    }

    @Override
    public MyMessage getItem(int position) {
        return adapterData.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        if (convertView == null) {
            // A recycled row is reused as it is; every child view is set again below, so nothing
            // from its previous message remains.
            convertView = inflater.inflate(R.layout.item_message, parent, false);
        }
        TextView title = (TextView) convertView.findViewById(R.id.title);
        TextView content = (TextView) convertView.findViewById(R.id.content);
        TextView receiveTime = (TextView) convertView.findViewById(R.id.receiveTime);
        ImageView unread = (ImageView) convertView.findViewById(R.id.unread);
        MyMessage message = adapterData.get(position);
        title.setText(message.getTitle());
        content.setText(message.getContent());
        receiveTime.setText(message.getReceiveTime());
        // INVISIBLE rather than GONE keeps the marker's space, so read and unread rows line up.
        // The visibility is set both ways because rows are recycled, and any read value other than
        // 0 counts as read.
        unread.setVisibility(message.getRead() == 0 ? View.VISIBLE : View.INVISIBLE);
        return convertView;
    }
}
