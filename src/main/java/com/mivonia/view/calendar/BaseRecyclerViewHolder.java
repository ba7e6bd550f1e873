/*
 * Connects a list row's view to click and long-click callbacks and reports each event with the
 * row's adapter position. The constructor makes the holder itself the view's listener, so
 * callbacks set later through the setters still take effect. With no click callback set, a click
 * does nothing.
 */
package com.mivonia.view.calendar;

import android.support.v7.widget.RecyclerView;
import android.view.View;

public class BaseRecyclerViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener, View.OnLongClickListener {
    private OnRecyclerViewItemClickListener onItemClickListener = null;
    private OnRecyclerViewItemLongClickListener onItemLongClickListener = null;

    public BaseRecyclerViewHolder(View itemView) {
        super(itemView);
        itemView.setOnClickListener(this);
        itemView.setOnLongClickListener(this);
    }

    public void setOnItemClickListener(OnRecyclerViewItemClickListener onItemClickListener) {
        this.onItemClickListener = onItemClickListener;
    }

    public void setOnItemLongClickListener(OnRecyclerViewItemLongClickListener onItemLongClickListener) {
        this.onItemLongClickListener = onItemLongClickListener;
    }

    @Override
    public void onClick(View v) {
        if (onItemClickListener != null) {
            // getAdapterPosition returns RecyclerView.NO_POSITION while the adapter is updating,
            // so listeners have to check for it, as CalendarAdapter does.
            onItemClickListener.onItemClick(v, getAdapterPosition());
        }
    }

    @Override
    public boolean onLongClick(View v) {
        if (onItemLongClickListener != null) {
            return onItemLongClickListener.onItemLongClick(v, getAdapterPosition());
        }
        // With no long-click callback, the long press is still reported as handled.
        return true;
    }

    public interface OnRecyclerViewItemClickListener {
        void onItemClick(View v, int pos);
    }

    public interface OnRecyclerViewItemLongClickListener {
        boolean onItemLongClick(View v, int pos);
    }

}
