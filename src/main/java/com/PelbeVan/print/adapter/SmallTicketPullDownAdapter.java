/*
 * Supplies product suggestions to an AutoCompleteTextView, which takes the Filter from getFilter
 * and runs it as the user types. performFiltering computes the matching subset of adapterData on a
 * worker thread. publishResults then replaces showData on the main thread, and getCount, getItem
 * and getView all read showData. When a suggestion is chosen, convertResultToString puts its
 * product name in the text field, while ticking a row's checkbox calls the listener with that
 * row's product instead. setAdapterData resets both lists, so the next filter pass runs against
 * the new data.
 */
package com.PelbeVan.print.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.Filter;
import android.widget.Filterable;
import android.widget.TextView;

import com.PelbeVan.print.R;
import com.PelbeVan.print.bean.SmallTicketItem;

import java.util.ArrayList;
import java.util.List;

/**
 * Product suggestions for an AutoCompleteTextView. The typed text keeps the products whose name
 * contains it (ignoring case); an empty text keeps all. Ticking a row's box reports that product
 * through OnCheckItemListener.
 */
public class SmallTicketPullDownAdapter extends BaseAdapter implements Filterable {

    private LayoutInflater inflater;
    /**
     * All products; showData is the part that matches the last filter text.
     */
    private List<SmallTicketItem> adapterData;
    /**
     * Starts as the same list object as adapterData and becomes a new list after each filter pass;
     * the shown code never changes it in place.
     */
    private List<SmallTicketItem> showData;
    private OnCheckItemListener<SmallTicketItem> onCheckItemListener;
    /**
     * Built on the first call and reused afterwards, so the AutoCompleteTextView keeps a single
     * filter for all its requests.
     */
    private Filter filter;

    public SmallTicketPullDownAdapter(Context context, List<SmallTicketItem> adapterData) {
        this.adapterData = adapterData;
        this.showData = adapterData;
        inflater = LayoutInflater.from(context);
    }

    public void setAdapterData(List<SmallTicketItem> adapterData) {
        this.adapterData = adapterData;
        // The whole new list is shown until the next filter pass narrows it.
        this.showData = adapterData;
        notifyDataSetChanged();
    }

    public void setOnCheckItemListener(OnCheckItemListener<SmallTicketItem> onCheckItemListener) {
        this.onCheckItemListener = onCheckItemListener;
    }

    @Override
    public int getCount() {
        return showData != null ? showData.size() : 0;
    }

    @Override
    public SmallTicketItem getItem(int position) {
        return showData.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        if (convertView == null) {
            convertView = inflater.inflate(R.layout.item_small_ticket_pull_down, parent, false);
        }
        TextView name = (TextView) convertView.findViewById(R.id.name);
        TextView unitPrice = (TextView) convertView.findViewById(R.id.unitPrice);
        CheckBox checkBox = (CheckBox) convertView.findViewById(R.id.checkBox);
        // Final so that the click listener below captures this row's product. The listener is set
        // again on every call, so a recycled row reports its current product.
        final SmallTicketItem item = showData.get(position);
        name.setText(item.getProductName());
        unitPrice.setText(item.getProductPrice());
        // Cleared on every bind so a recycled row never shows a tick left over from the product it
        // showed before. The tick only marks the click and is not kept per product.
        checkBox.setChecked(false);
        checkBox.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (onCheckItemListener != null) {
                    onCheckItemListener.onCheckItem(item);
                }
            }
        });
        return convertView;
    }

    @Override
    public Filter getFilter() {
        if (filter == null) {
            filter = new Filter() {
                @Override
                protected FilterResults performFiltering(CharSequence constraint) {
                    // Example: with products Cola and Cold Tea, the typed text " Co " is trimmed
                    // and lowercased to co and keeps both products, while tea keeps only Cold Tea.
                    // A product with a null name matches only the empty text.
                    List<SmallTicketItem> all = adapterData != null ? adapterData : new ArrayList<SmallTicketItem>();
                    List<SmallTicketItem> result = new ArrayList<>();
                    String text = constraint == null ? "" : constraint.toString().trim().toLowerCase();
                    for (SmallTicketItem item : all) {
                        String productName = item.getProductName();
                        if (text.length() == 0 || (productName != null && productName.toLowerCase().contains(text))) {
                            result.add(item);
                        }
                    }
                    FilterResults results = new FilterResults();
                    results.values = result;
                    results.count = result.size();
                    return results;
                }

                @Override
                protected void publishResults(CharSequence constraint, FilterResults results) {
                    // results.values is the list built in performFiltering, so the unchecked cast
                    // holds.
                    showData = (List<SmallTicketItem>) results.values;
                    // An empty result is reported to the observers as invalidated rather than
                    // changed.
                    if (results.count > 0) {
                        notifyDataSetChanged();
                    } else {
                        notifyDataSetInvalidated();
                    }
                }

                @Override
                public CharSequence convertResultToString(Object resultValue) {
                    // Called with the chosen item, whose product name becomes the field's text.
                    return ((SmallTicketItem) resultValue).getProductName();
                }
            };
        }
        return filter;
    }

    /**
     * Set through setOnCheckItemListener; checkbox clicks that come before it is set are ignored.
     */
    public interface OnCheckItemListener<T> {
        void onCheckItem(T t);
    }
}
