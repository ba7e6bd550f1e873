/*
 * A RecyclerView adapter, built on the shared BaseRecyclerViewAdapter, that lists the titles of
 * AdvertisementVO entries. Holders are created from item_tutorial and filled on bind.
 * getItemObject lets a click handler turn a position back into its entry.
 */
package com.PelbeVan.print.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.PelbeVan.print.R;
import com.PelbeVan.print.bean.AdvertisementVO;
import com.mivonia.view.calendar.BaseRecyclerViewAdapter;
import com.mivonia.view.calendar.BaseRecyclerViewHolder;

import java.util.List;

/**
 * Tutorial rows, one title per entry. The click listener is handed to each holder on bind, so it
 * may be set after the adapter is attached.
 */
public class TutorialAdapter extends BaseRecyclerViewAdapter<AdvertisementVO> {

    private LayoutInflater inflater;
    /**
     * Kept by reference and never null-checked, because getItemCount calls size() directly, so the
     * constructor must be given a list.
     */
    private List<AdvertisementVO> adapterData;

    public TutorialAdapter(Context context, List<AdvertisementVO> adapterData) {
        this.adapterData = adapterData;
        inflater = LayoutInflater.from(context);
    }

    public AdvertisementVO getItemObject(int position) {
        return adapterData.get(position);
    }

    @Override
    public BaseRecyclerViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return new TutorialViewHolder(inflater.inflate(R.layout.item_tutorial, parent, false));
    }

    @Override
    public void onBindViewHolder(BaseRecyclerViewHolder holder, int position) {
        TutorialViewHolder viewHolder = (TutorialViewHolder) holder;
        // onItemClickListener is a field of the base adapter. Re-applying it on every bind means a
        // recycled holder always carries the listener current at bind time.
        viewHolder.setOnItemClickListener(onItemClickListener);
        viewHolder.title.setText(adapterData.get(position).getTitle());
    }

    @Override
    public int getItemCount() {
        return adapterData.size();
    }

    /**
     * Non-static inner class that only caches the title view, so each bind skips a view lookup.
     */
    class TutorialViewHolder extends BaseRecyclerViewHolder {
        TextView title;

        TutorialViewHolder(View itemView) {
            super(itemView);
            title = (TextView) itemView.findViewById(R.id.title);
        }
    }
}
