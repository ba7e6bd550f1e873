/*
 * Shows a list of string labels as RecyclerView rows and tracks one selected position. A tap
 * stores that position and rebinds every row, so only the tapped row gets MyCalendarView's
 * selected background. It then passes the tapped label to the CalendarSelectListener.
 * getSelectItemData turns the selection into an int by stripping non-digits. Position -1 means
 * nothing is selected, and both getters read it as position 0.
 */
package com.mivonia.view.calendar;

import android.content.Context;
import android.support.annotation.NonNull;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.mivonia.view.R;

import java.util.List;

public class CalendarAdapter extends BaseRecyclerViewAdapter {

    private LayoutInflater inflater;
    private List<String> adapterData;
    /**
     * While this is -1, onBindViewHolder sets no background on any row.
     */
    private int selectPosition = -1;
    private Context context;
    private MyCalendarView calendarView;

    public CalendarAdapter(MyCalendarView calendarView, List<String> adapterData) {
        this.calendarView = calendarView;
        context = calendarView.getContext();
        this.adapterData = adapterData;
        inflater = LayoutInflater.from(context);
        // This must run in the constructor. Each CalendarViewHolder copies onItemClickListener
        // when it is created, so a holder built before this call would have no click callback.
        initItemClick();
    }

    private void initItemClick() {
        setOnItemClickListener(new BaseRecyclerViewHolder.OnRecyclerViewItemClickListener() {
            @Override
            public void onItemClick(View v, int pos) {
                // A tap while the list is being updated has no position.
                if (pos == RecyclerView.NO_POSITION) {
                    return;
                }
                selectPosition = pos;
                // Rebinding all rows is what clears the old highlight and draws the new one.
                notifyDataSetChanged();
                if (calendarSelectListener != null) {
                    calendarSelectListener.onSelectItem(adapterData.get(pos));
                }
            }
        });
    }

    public void setAdapterData(List<String> adapterData) {
        this.adapterData = adapterData;
        notifyDataSetChanged();
    }

    public void setSelectPosition(int selectPosition) {
        // This does not refresh the list. The new selection shows on the next bind, for example
        // after setAdapterData.
        this.selectPosition = selectPosition;
    }

    public int getSelectPosition() {
        return selectPosition == -1 ? 0 : selectPosition;
    }

    public int getSelectItemData() {
        if (selectPosition == -1) {
            // Only the digits are kept before parsing, so a label such as "3月" gives 3. A label
            // with no digits, or an empty list, throws; every caller in MyCalendarView makes this
            // call inside a try block.
            return Integer.parseInt(adapterData.get(0).replaceAll("\\D+", ""));
        }
        return Integer.parseInt(adapterData.get(selectPosition).replaceAll("\\D+", ""));
    }

    private CalendarSelectListener calendarSelectListener;

    public void setCalendarSelectListener(CalendarSelectListener calendarSelectListener) {
        this.calendarSelectListener = calendarSelectListener;

    }

    @NonNull
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View view = inflater.inflate(R.layout.item_calendar_select, parent, false);
        // The minimum sizes are float attribute values, truncated to whole pixels here.
        view.setMinimumWidth((int) calendarView.itemMinWidth);
        view.setMinimumHeight((int) calendarView.itemMinHeight);
        return new CalendarViewHolder(view);
    }

    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {
        CalendarViewHolder viewHolder = (CalendarViewHolder) holder;
        viewHolder.textView.setText(adapterData.get(position));
        if (selectPosition == -1) {
            return;
        }
        if (selectPosition == position) {
            viewHolder.itemView.setBackgroundDrawable(calendarView.itemSelectBackground);
        } else {
            viewHolder.itemView.setBackgroundDrawable(calendarView.itemBackground);
        }
    }

    @Override
    public int getItemCount() {
        return adapterData.size();
    }

    public class CalendarViewHolder extends BaseRecyclerViewHolder {
        TextView textView;

        public CalendarViewHolder(View itemView) {
            super(itemView);
            textView = itemView.findViewById(R.id.textview);
            // The adapter's callback is copied at creation time, so a later setOnItemClickListener
            // call on the adapter does not reach holders that already exist.
            setOnItemClickListener(onItemClickListener);
        }
    }

    public interface CalendarSelectListener {
        void onSelectItem(String item);
    }
}
