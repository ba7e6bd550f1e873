package com.PelbeVan.print.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;

import com.PelbeVan.print.R;
import com.PelbeVan.print.bean.SmallTicketDB;

import java.util.List;

/**
 * Saved ticket templates. Same rows as the print history (name and remarks), but a template is
 * opened by tapping its row, so the selection checkbox is hidden.
 */
public class SmallTicketHistoryAdapter extends SmallTicketPrintHistoryAdapter {

    public SmallTicketHistoryAdapter(Context context, List<SmallTicketDB> data) {
        super(context, data);
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        View view = super.getView(position, convertView, parent);
        view.findViewById(R.id.checkBox).setVisibility(View.GONE);
        return view;
    }
}
