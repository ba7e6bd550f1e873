/*
 * Lists products in a swipe-menu list view, one row per SmallTicketItem with name, price, a top
 * marker and a checkbox, and records which rows are ticked. Ticks are kept twice and in step:
 * sparseBoolean maps row position to checked state for redrawing, while selectData holds the
 * ticked items for getSelectData. The constructor installs a delete swipe item, and each
 * data-changing method adjusts both tick records before calling notifyDataSetChanged.
 */
package com.PelbeVan.print.adapter;

import android.content.Context;
import android.graphics.drawable.ColorDrawable;
import android.util.SparseBooleanArray;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.TextView;

import com.PelbeVan.print.R;
import com.PelbeVan.print.bean.SmallTicketItem;
import com.mivonia.base.base.MyToast;
import com.mivonia.view.swipemenulistview.SwipeMenu;
import com.mivonia.view.swipemenulistview.SwipeMenuCreator;
import com.mivonia.view.swipemenulistview.SwipeMenuItem;
import com.mivonia.view.swipemenulistview.SwipeMenuListView;

import java.util.ArrayList;
import java.util.List;

public class ProductLibraryAdapter extends BaseAdapter {
	private LayoutInflater inflater;
	private List<SmallTicketItem> data;
	private Context context;
	private SparseBooleanArray sparseBoolean = new SparseBooleanArray();
	private List<SmallTicketItem> selectData = new ArrayList<SmallTicketItem>();

	public ProductLibraryAdapter(Context context,List<SmallTicketItem> data,SwipeMenuListView smlView) {
		this.context = context;
		this.data = data;
		inflater = LayoutInflater.from(context);
		initMoreMenu(smlView);
	}

	
	/**
	 * Converts dp to whole pixels for this screen, e.g. 55dp at density 2.0 gives 110.
	 */
	private int dp2px(int dp) {
		return (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, dp, context.getResources().getDisplayMetrics());
	}
	private void initMoreMenu(SwipeMenuListView smlView) {
		smlView.setMenuCreator(new SwipeMenuCreator() {
			@Override
			public void create(SwipeMenu menu) {
				// create "delete" item
				ColorDrawable openBackground = new ColorDrawable(context.getResources().getColor(R.color.editor_text_menu));
				SwipeMenuItem item = new SwipeMenuItem(context);
				item.setBackground(openBackground);
				  // set item width
				item.setWidth(dp2px(55));
				  // set a icon
				item.setIcon(R.drawable.item_delete);
				  // add to menu
				menu.addMenuItem(item);
			}
		});
	}

	@Override
	public int getCount() {
		return data!=null?data.size():0;
	}

	@Override
	public Object getItem(int position) {
		return data.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	/**
	 * A view is inflated only when none is recycled; the ViewHolder constructor stores itself as
	 * the view's tag, which the next step reads back.
	 */
	public View getView(final int position, View convertView, ViewGroup parent) {
		ViewHolder holder = null;
		if (convertView == null) {
			convertView = inflater.inflate(R.layout.product_library_item, parent, false);
			new ViewHolder(convertView);
		}
		holder = (ViewHolder)convertView.getTag();

		final SmallTicketItem item = data.get(position);

		holder.checkBox.setChecked(sparseBoolean.get(position, false));
		// setOnClickListener replaces the listener on a recycled checkbox, so a click always acts
		// on the position and item of the current binding.
		holder.checkBox.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// the limit only blocks new selections, unchecking is always allowed
				if(selectData.size()>20 && ((CheckBox) v).isChecked()) {
					CheckBox checkBox = (CheckBox) v;
					if (checkBox.isChecked()) checkBox.setChecked(false);
					MyToast.showToast(context, "条目到达最大值", 0);
				}else {
					boolean isChecked = ((CheckBox) v).isChecked();
					if (isChecked) {
						selectData.add(item);
					} else {
						selectData.remove(item);
					}
					sparseBoolean.put(position, isChecked);
				}
			}
		});
		holder.name.setText(item.getProductName());
		holder.unitPrice.setText(item.getProductPrice());
		// Any top value other than 1 hides the marker, which also clears one left on a recycled
		// row.
		if(item.getTop()==1){
			holder.top.setVisibility(View.VISIBLE);
		}else{
			holder.top.setVisibility(View.GONE);
		}
		return convertView;
	}

	public void setAdapterData(List<SmallTicketItem> data){
		this.data = data;
		selectData.clear();
		sparseBoolean.clear();
		notifyDataSetChanged();
	}

	public void addAdapterData(SmallTicketItem smallTicketItem){
		// Inserting at index 0 moves every row down, so ticks are cleared instead of shifted.
		data.add(0,smallTicketItem);
		selectData.clear();
		sparseBoolean.clear();
		notifyDataSetChanged();
	}

	public void removeAdapterData(int position){
		SmallTicketItem item = data.get(position);
		selectData.remove(item);
		data.remove(position);
		// Later rows move up one, and their ticks with them.
		SparseBooleanArray shifted = new SparseBooleanArray();
		// Example: ticks at 1, 3 and 5 with row 3 removed become ticks at 1 and 4.
		for (int i = 0; i < sparseBoolean.size(); i++) {
			int key = sparseBoolean.keyAt(i);
			if (key != position) shifted.put(key > position ? key - 1 : key, sparseBoolean.valueAt(i));
		}
		sparseBoolean = shifted;
		notifyDataSetChanged();
	}
	/**
	 * Replaces only the first row whose product name matches; with no match the list stays the
	 * same but is still redrawn.
	 */
	public void updateAdapterData(SmallTicketItem item){
		for(int i=0; i<data.size();i++){
			SmallTicketItem existing = data.get(i);
			if(existing.getProductName().equals(item.getProductName())){
				data.set(i,item);
				break;
			}
		}
		notifyDataSetChanged();
	}

	/**
	 * Ticks the first row with the same id and adds the given object, not the row's own, to
	 * selectData; an unmatched id changes nothing.
	 */
	public void selectedItem(SmallTicketItem smallTicketItem) {
		for(int i=0; i<data.size();i++) {
			SmallTicketItem item = data.get(i);
			if (item.getId()==smallTicketItem.getId()) {
				selectData.add(smallTicketItem);
				sparseBoolean.put(i, true);
				notifyDataSetChanged();
				break;
			}
		}
	}

	public List<SmallTicketItem> getSelectData() {
		return selectData;
	}

	
	private static class ViewHolder {
		public TextView name;
		public TextView unitPrice;
		public CheckBox checkBox;
		public ImageView top;
		public ViewHolder(View convertView) {
			name = (TextView) convertView.findViewById(R.id.name);
			unitPrice = (TextView) convertView.findViewById(R.id.unitPrice);
			checkBox = (CheckBox) convertView.findViewById(R.id.checkBox);
			top = (ImageView) convertView.findViewById(R.id.top);
			convertView.setTag(this);
		}
	}
}
