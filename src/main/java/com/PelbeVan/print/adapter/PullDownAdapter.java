package com.PelbeVan.print.adapter;

import android.content.Context;
import android.widget.ArrayAdapter;

import com.PelbeVan.print.R;

import java.util.List;

/**
 * Spinner choices given as plain strings; the same one-line row is used closed and dropped down.
 */
public class PullDownAdapter extends ArrayAdapter<String> {

    public PullDownAdapter(Context context, List<String> data) {
        super(context, R.layout.item_pull_down, R.id.text, data);
        setDropDownViewResource(R.layout.item_pull_down);
    }
}
