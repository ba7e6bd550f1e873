/*
 * Holds the item click and long-click callbacks for subclasses. The setters only store them, and
 * CalendarAdapter copies the click callback into each view holder it creates, so the callback must
 * be set before any holders exist.
 */
package com.mivonia.view.calendar;

import android.support.v7.widget.RecyclerView;

public abstract class BaseRecyclerViewAdapter<B> extends RecyclerView.Adapter<BaseRecyclerViewHolder> {

    protected BaseRecyclerViewHolder.OnRecyclerViewItemClickListener onItemClickListener = null;
    protected BaseRecyclerViewHolder.OnRecyclerViewItemLongClickListener onItemLongClickListener = null;

    public void setOnItemClickListener(BaseRecyclerViewHolder.OnRecyclerViewItemClickListener onItemClickListener) {
        this.onItemClickListener = onItemClickListener;
    }

    public void setOnItemLongClickListener(BaseRecyclerViewHolder.OnRecyclerViewItemLongClickListener onItemLongClickListener) {
        this.onItemLongClickListener = onItemLongClickListener;
    }
}
