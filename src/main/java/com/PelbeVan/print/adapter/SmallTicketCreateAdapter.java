/*
 * Backs the editable line list of a small ticket: each row edits one SmallTicketItem's product
 * name, unit price, quantity (edit3) and amount (edit4) and writes changes straight into that
 * item. Price and quantity changes recompute the amount as quantity times price; the amount
 * watcher then stores it and notifies the optional TextChangedListener. The name field offers
 * suggestions from the item DAO for the logged-in user, rebuilt by onResume, and the quantity
 * spinner offers 1 to 99. The price and amount watchers share beforeText and isChanged, so a
 * refused edit is reverted without its own setText being checked again.
 */
package com.PelbeVan.print.adapter;

import android.content.Context;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.AutoCompleteTextView;
import android.widget.BaseAdapter;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.Spinner;
import android.widget.TextView;

import com.PelbeVan.print.R;
import com.PelbeVan.print.bean.SmallTicketItem;
import com.PelbeVan.print.bean.User;
import com.PelbeVan.print.db.dao.ItemDao;
import com.PelbeVan.print.util.MyDataSave;
import com.mivonia.base.base.BaseActivity;
import com.mivonia.base.base.MyToast;

import java.text.DecimalFormat;
import java.text.DecimalFormatSymbols;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

public class SmallTicketCreateAdapter extends BaseAdapter {
	private LayoutInflater inflater;
	private List<SmallTicketItem> data;
	private Context context;
	private List<String> listData = new ArrayList<String>();
	private ItemDao itemDao;
	private User loginUser;
	private boolean isChanged = false;
	/**
	 * Shared by the price and amount watchers. Each one fills it in beforeTextChanged just before
	 * its own afterTextChanged reads it; the revert's setText fills it again with the refused
	 * text, so a refusal stores it in the item before that.
	 */
	private String beforeText = "";
	/**
	 * Always formats with two decimals and a dot separator whatever the device locale, e.g. 7.5
	 * becomes "7.50".
	 */
	DecimalFormat  df   = new DecimalFormat("0.00", DecimalFormatSymbols.getInstance(Locale.US));
	private boolean deleteModel = false;
	private SmallTicketPullDownAdapter suggestionAdapter;
	private PullDownAdapter pullDownAdapter;
	private TextChangedListener textChangedListener;

	public SmallTicketCreateAdapter(Context context, List<SmallTicketItem> data) {

		this.context = context;
		this.data = data;
		inflater = LayoutInflater.from(this.context);
		itemDao = new ItemDao(context);
		MyDataSave myDataSave = new MyDataSave(context);
		loginUser = myDataSave.getLoginUser();
		// Spinner values "1" to "99"; the value n sits at index n - 1, which getView relies on.
		for (int i = 1; i < 100; i++) {
			listData.add(i+"");
		}
		pullDownAdapter = new PullDownAdapter(context, listData);
		onResume();

	}

	public void onResume() {
		// Reads loginUser's id, so a logged-in user must exist before construction; top items are
		// placed ahead of the rest, and only rows bound after this call get the new suggestion
		// adapter.
		List<SmallTicketItem> smallTicketItems = itemDao.getTop(loginUser.getUserId());
		List<SmallTicketItem> list = itemDao.get(loginUser.getUserId());
		if(smallTicketItems.size()>0) {
			list.addAll(0, smallTicketItems);
		}
		suggestionAdapter = new SmallTicketPullDownAdapter(context, list);
	}

	public int getCount() {
		return data.size();
	}

	public Object getItem(int position) {
		return data.get(position);
	}

	public long getItemId(int position) {
		return position;
	}

	// consumes clicks on the delete layout
	private View.OnClickListener clickListener = new View.OnClickListener() {

		@Override
		public void onClick(View v) {

		}
	};

	public interface TextChangedListener {
		public void onTextChanged();
	}

	public View getView(final int position, View convertView, ViewGroup parent) {
		// A fresh view is inflated on every bind, so each field carries only the watchers and
		// listeners added below, never ones from an earlier row.
		View view = inflater.inflate(R.layout.small_ticket_item, null);
		TextView index = (TextView) view.findViewById(R.id.index);
		final SmallTicketItem item = data.get(position);
		final AutoCompleteTextView nameEdit = (AutoCompleteTextView) view.findViewById(R.id.edit1);
		final Spinner quantitySpinner = (Spinner)view.findViewById(R.id.edit3);
		final EditText amountEdit = (EditText) view.findViewById(R.id.edit4);
		ImageView subtractItem = (ImageView) view.findViewById(R.id.subtractItem);
		LinearLayout deleteLayout = (LinearLayout) view.findViewById(R.id.deleteLayout);
		deleteLayout.setOnClickListener(clickListener);
		// Outside delete mode the layout is hidden; in delete mode its visibility is left as
		// inflated.
		if(deleteModel){
			deleteLayout.setVerticalGravity(0);
		}else{
			deleteLayout.setVisibility(View.GONE);
		}
		subtractItem.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// The sole remaining row is blanked instead of removed, so the list keeps one row
				// here.
				if(position==0 && data.size()==1){
					data.set(position,new SmallTicketItem());
					notifyDataSetChanged();
				}else{
					data.remove(position);
					notifyDataSetChanged();
				}

			}
		});
		String productName = item.getProductName();
		nameEdit.setText(productName);
		nameEdit.addTextChangedListener(new TextWatcher() {
			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {

			}

			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {

			}

			@Override
			public void afterTextChanged(Editable s) {
				item.setProductName(s.toString());
			}
		});
		nameEdit.setAdapter(suggestionAdapter);
		nameEdit.setOnLongClickListener(new View.OnLongClickListener() {

			@Override
			public boolean onLongClick(View v) {
				nameEdit.showDropDown();
				return false;
			}
		});

		final EditText priceEdit = (EditText) view.findViewById(R.id.edit2);
		priceEdit.setText(item.getProductPrice());
		priceEdit.addTextChangedListener(new TextWatcher() {


			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after){
				beforeText = s.toString();
			}

			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count){

			}

			@Override
			public void afterTextChanged(Editable s) {
				// Set just before a revert; skips the pass fired by that revert's own setText,
				// then resets.
				if (isChanged) {
					isChanged = false;
					return;
				}
				String text = s.toString();

				// A lone "." is read as "0." only for the checks below; the stored price keeps the
				// typed text.
				if(text.trim().length()>0 && ".".equals(text)){
					text = "0.";
				}
				// Prices above 999.99 are refused, e.g. typing "1000" restores the previous text
				// and puts the cursor at the end.
				if(text.trim().length()>0 && Double.parseDouble(text)>999.99){
					isChanged = true;
					item.setProductPrice(beforeText);
					priceEdit.setText(beforeText);
					priceEdit.setSelection(priceEdit.length());
					return;
				}
				if(text.indexOf(".")>=0) {
					// Counts digits after the first dot; "12.345" has three and is refused, while
					// "12.34" passes.
					if (text.length() - text.indexOf(".") - 1 > 2) {
						isChanged = true;
						item.setProductPrice(beforeText);
						priceEdit.setText(beforeText);
						priceEdit.setSelection(priceEdit.length());
						return;
					}
				}
				try {
					String number = quantitySpinner.getSelectedItem().toString();
					if(text!=null&&text.length()>0) {
						// Setting the amount fires the amount watcher, which stores it in the item
						// and notifies textChangedListener. Example: quantity "3" and price "2.5"
						// give "7.50"; an empty price gives "0.0".
						amountEdit.setText(df.format(Double.parseDouble(number)*Double.parseDouble(text)));
					}else {
						amountEdit.setText("0.0");
					}
				}catch (Exception e){

				}
				item.setProductPrice(s.toString());

			}
		});
		quantitySpinner.setAdapter(pullDownAdapter);
		String quantityText = item.getEdit3();
		// Restores the stored quantity by index, e.g. "3" selects index 2; text that is not a
		// whole number leaves the default selection.
		if(quantityText!=null&&quantityText.length()>0) {
			try {
				int number = Integer.parseInt(quantityText);
				quantitySpinner.setSelection(number - 1);
			} catch (Exception e) {
			}
		}
		String amountText = item.getEdit4();

		amountEdit.setText(amountText);
		amountEdit.addTextChangedListener(new TextWatcher() {

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after){
				beforeText = s.toString();
			}

			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {

			}

			@Override
			public void afterTextChanged(Editable s) {
				if (isChanged) {
					isChanged = false;
					return;
				}
				String text = s.toString();
				// Amounts have no upper bound, only the two-decimal rule.
				if(text.indexOf(".")>=0) {
					if (text.length() - text.indexOf(".") - 1 > 2) {
						isChanged = true;
						item.setEdit4(beforeText);
						amountEdit.setText(beforeText);
						amountEdit.setSelection(amountEdit.length());
						return;
					}
				}
				item.setEdit4(s.toString());
				if(textChangedListener!=null) textChangedListener.onTextChanged();
			}
		});

		nameEdit.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				// Each setText below runs the matching watcher, so picking a suggestion stores
				// name and price in the item and recomputes the amount.
				SmallTicketItem smallTicketItem= (SmallTicketItem) parent.getItemAtPosition(position);
				nameEdit.setText(smallTicketItem.getProductName());
				priceEdit.setText(smallTicketItem.getProductPrice());
				try {
					String number = quantitySpinner.getSelectedItem().toString();
					amountEdit.setText(df.format(Double.parseDouble(smallTicketItem.getProductPrice())*Double.parseDouble(number)));
				}catch (Exception e){

				}
				// Reloads suggestions from the DAO and redraws every row, which gives each row the
				// new suggestion adapter.
				onResume();
				notifyDataSetChanged();
			}
		});
		quantitySpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
			@Override
			public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
				// Android also reports the spinner's first selection here, so edit3 gets a value
				// on first bind even without a user pick.
				String number = parent.getItemAtPosition(position).toString();
				item.setEdit3(number);
				String unitPrice = priceEdit.getText().toString();
				if(unitPrice!=null&&unitPrice.length()>0) {
					try {
						amountEdit.setText(df.format(Double.parseDouble(number)*Double.parseDouble(unitPrice)));
					}catch (Exception e){
					}
				}
			}

			@Override
			public void onNothingSelected(AdapterView<?> parent) {
			}
		});

		index.setText(position+1+"");
		return view;

	}

	public void addAdapterData(SmallTicketItem smallTicketItem){
		// Refused once the list holds 51 rows, so this method grows it to 51 at most; the list
		// overload has no limit.
		if(data.size()>50){
			MyToast.showToast(context,"条目到达最大值",0);
		}else {
			data.add(smallTicketItem);
			notifyDataSetChanged();
		}
	}

	public void addAdapterData(List<SmallTicketItem> smallTicketItems){
		data.addAll(smallTicketItems);
		notifyDataSetChanged();
	}

	public void insertAdapterData(List<SmallTicketItem> smallTicketItems){
		// Removes rows that BaseActivity.isEmpty reports for name, price and amount; i = -1
		// restarts the scan at 0 after the loop increment, since a removal shifts later rows down.
		for(int i=0;i<data.size();i++) {
			SmallTicketItem item = data.get(i);
			if (BaseActivity.isEmpty(item.getProductName(),item.getProductPrice(),item.getEdit4())) {
				data.remove(i);
				i=-1;
			}
		}
		data.addAll(smallTicketItems);
		notifyDataSetChanged();
	}

	public void toggleDeleteModel(){
		deleteModel = !deleteModel;
		notifyDataSetChanged();
	}

	/**
	 * Removes the last row, or blanks the only row and notifies the listener since its amount is
	 * gone.
	 */
	public void subtractData(){
		if (data.size()>1) {
			data.remove(data.size() - 1);
		}else {
			data.set(0, new SmallTicketItem());
			if(textChangedListener!=null) textChangedListener.onTextChanged();
		}
		notifyDataSetChanged();

	}

	public void clearAdapterData(){
		data.clear();
		notifyDataSetChanged();
	}

	/**
	 * Returns the list the adapter draws, not a copy, so changes made by the caller need
	 * notifyDataSetChanged.
	 */
	public List<SmallTicketItem> getAdapterData(){
		return data;
	}

	public void setTextChangedListener(TextChangedListener listener) {
		this.textChangedListener = listener;
	}

}
