/*
 * Renders each entry as a title-and-checkbox row, recycling views through a ViewHolder kept in the
 * view tag, while SelectorAdapter handles checkbox state and clicks.
 */
package com.mivonia.base.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.TextView;

import com.mivonia.base.R;

import java.util.List;

public class LanguageListAdapter<T> extends SelectorAdapter {
    public LanguageListAdapter(Context context, List adapterData) {
        super(context, adapterData);
    }
    @Override
    public android.view.View getView(int position, android.view.View convertView, android.view.ViewGroup parent) {
        ViewHolder holder;
        if (convertView == null) {
            convertView = inflater.inflate(R.layout.base_item_language, parent, false);
            // The ViewHolder constructor stores itself as the view's tag, which the recycled-view
            // branch below reads back.
            holder = new ViewHolder(convertView);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }

        // SelectorAdapter is extended raw here, so getItem returns Object and the row label comes
        // from its toString().
        holder.title.setText(getItem(position).toString());
        return super.getView(position, convertView, parent, holder.checkBox);
    }

    public class ViewHolder {
        TextView title;
        CheckBox checkBox;
        public ViewHolder(View view) {
            checkBox = (CheckBox) view.findViewById(R.id.checkBox);
            title = (TextView) view.findViewById(R.id.title);
            view.setTag(this);
        }
    }


}
