/*
 * Lets the logged-in user keep a product library of names and unit prices, held in a local
 * per-user table and mirrored to a server. Start-up reads the local rows with pinned rows first,
 * and fetches the server list instead when both local queries come back empty. Save, delete and
 * sync each post JSON to the server first and change the local table only after a successful
 * answer, then reload both lists. Pinning changes the local row only. Tapped rows and picked
 * suggestions fill the name and price fields, and checked rows can be pinned or returned to the
 * caller as JSON.
 */
package com.PelbeVan.print.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Message;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.AdapterView;
import android.widget.AutoCompleteTextView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.PelbeVan.print.Okttp.BaseResult;
import com.PelbeVan.print.Okttp.DialogCallback;
import com.PelbeVan.print.R;
import com.PelbeVan.print.Urls;
import com.PelbeVan.print.adapter.ProductLibraryAdapter;
import com.PelbeVan.print.adapter.SmallTicketPullDownAdapter;
import com.PelbeVan.print.bean.SmallTicketItem;
import com.PelbeVan.print.bean.User;
import com.PelbeVan.print.db.dao.ItemDao;
import com.PelbeVan.print.remoteDao.SmallTicketDao;
import com.PelbeVan.print.util.JsonUtil;
import com.PelbeVan.print.util.MyDataSave;
import com.google.gson.Gson;
import com.lzy.okgo.OkGo;
import com.lzy.okgo.model.Response;
import com.lzy.okgo.request.PostRequest;
import com.mivonia.base.base.BaseSwipeBackActivity;
import com.mivonia.base.base.MyToast;
import com.mivonia.base.bean.ResultDesc;
import com.mivonia.view.swipemenulistview.SwipeMenu;
import com.mivonia.view.swipemenulistview.SwipeMenuListView;

import java.text.DecimalFormat;
import java.text.DecimalFormatSymbols;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

public class SmallTicketItemCreateActivity extends BaseSwipeBackActivity {
	/**
	 * Saving is refused once the user's local row count is above this value.
	 */
	private final int MAX_COUNT = 1000;
	private final int MAX_TOP = 20;
	private ItemDao itemDao;
	private SmallTicketDao smallTicketDao;
	private User loginUser;

	private ImageView titleImage;
	private TextView back;

	private SwipeMenuListView listView;
	private ProductLibraryAdapter adapter;
	private SmallTicketPullDownAdapter namePullDownAdapter;

	private AutoCompleteTextView name;
	private EditText unitPrice;

	private Button save;
	private Button synchronous;
	private Button returnData;
	private Button setTop;

	public SmallTicketItemCreateActivity() {
		super();
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.small_ticket_item_create);
		// The DAO and the login user are set before initView and initData, because initData reads
		// both.
		itemDao = new ItemDao(context);
		loginUser = new MyDataSave(context).getLoginUser();
		smallTicketDao = new SmallTicketDao(context);
		initView();
		initData();
	}

	private void initView() {
		titleImage = (ImageView) findViewById(R.id.titleImage);
		titleImage.setImageResource(R.drawable.title_product_library);
		back = (TextView) findViewById(R.id.back);
		back.setOnClickListener(clickListener);
		listView = (SwipeMenuListView) findViewById(R.id.listView);
		// The list starts with no data; initData or a server fetch fills it.
		adapter = new ProductLibraryAdapter(context, null, listView);
		listView.setAdapter(adapter);
		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {

			}
		});
		listView.setOnMenuItemClickListener(menuItemClickListener);
		listView.setOnItemClickListener(itemClickListener);
		name = (AutoCompleteTextView) findViewById(R.id.name);
		// Suggestions start empty and later get the same list as the main adapter, both in
		// initData and after a sync.
		namePullDownAdapter = new SmallTicketPullDownAdapter(context, new ArrayList<SmallTicketItem>());
		name.setAdapter(namePullDownAdapter);
		// Picking a suggestion copies its name and price into the fields and puts the cursor at
		// the end of the name.
		name.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				SmallTicketItem smallTicketItem = (SmallTicketItem) parent.getItemAtPosition(position);
				name.setText(smallTicketItem.getProductName());
				unitPrice.setText(smallTicketItem.getProductPrice());
				name.setSelection(name.length());
			}
		});
		// Checking a suggestion passes the item to the main list's selectedItem, closes the
		// drop-down and shows a short toast with the product name.
		namePullDownAdapter.setOnCheckItemListener(new SmallTicketPullDownAdapter.OnCheckItemListener<SmallTicketItem>() {
			@Override
			public void onCheckItem(SmallTicketItem smallTicketItem) {
				adapter.selectedItem(smallTicketItem);
				name.dismissDropDown();
				showToastShort("\u5df2\u52fe\u9009 " + smallTicketItem.getProductName());
			}
		});
		unitPrice = (EditText) findViewById(R.id.unitPrice);
		// Reverts the price input when it exceeds 999.99 or has more than two decimals
		unitPrice.addTextChangedListener(new TextWatcher() {
			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {
				// Kept so that afterTextChanged can put the text back as it was before this edit.
				beforeText = s.toString();
			}

			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {

			}

			@Override
			public void afterTextChanged(Editable s) {
				// Each setText call below fires this watcher again; the flag skips that one extra
				// pass and is reset there.
				if (isChanged) {
					isChanged = false;
					return;
				}
				String tempStr = s.toString();
				// A lone "." becomes "0." in the field too, so that parseDouble gets a number here
				// and on save.
				if (".".equals(tempStr)) {
					tempStr = "0" + tempStr;
					isChanged = true;
					unitPrice.setText(tempStr);
					unitPrice.setSelection(unitPrice.length());
					return;
				}
				// Example: typing 0 after 100 gives 1000, which is above 999.99, so the field goes
				// back to 100 with the cursor at the end.
				if (tempStr.length() > 0 && Double.parseDouble(tempStr) > 999.99d) {
					isChanged = true;
					unitPrice.setText(beforeText);
					unitPrice.setSelection(unitPrice.length());
					return;
				}
				else if (tempStr.indexOf(".") >= 0 && tempStr.length() - tempStr.indexOf(".") - 1 > 2) {
					// Example: in 12.345 the point is at index 2, leaving 6 - 2 - 1 = 3 digits
					// after it, more than two, so the field reverts to 12.34.
					isChanged = true;
					unitPrice.setText(beforeText);
					unitPrice.setSelection(unitPrice.length());
				}
			}
		});
		save = (Button) findViewById(R.id.save);
		save.setOnClickListener(clickListener);
		synchronous = (Button) findViewById(R.id.synchronous);
		synchronous.setOnClickListener(clickListener);
		returnData = (Button) findViewById(R.id.returnData);
		returnData.setOnClickListener(clickListener);
		setTop = (Button) findViewById(R.id.setTop);
		setTop.setOnClickListener(clickListener);
	}

	private void initData() {
		// Both queries use the login user's id; the rows from getTop end up in front of the rows
		// from get.
		List<SmallTicketItem> listData = itemDao.get(loginUser.getUserId());
		List<SmallTicketItem> listDataTop = itemDao.getTop(loginUser.getUserId());
		// The server is asked only when both local queries are empty; its answer fills the
		// adapters itself.
		if (listData.size() <= 0 && listDataTop.size() <= 0) {
			getDataList();
			return;
		}
		if (listDataTop.size() > 0) {
			listData.addAll(0, listDataTop);
		}
		// Both adapters receive the same list object.
		adapter.setAdapterData(listData);
		namePullDownAdapter.setAdapterData(listData);
	}

	private void saveData() {
		// The count is checked before the inputs, so a full library refuses even a save of an
		// existing name.
		if (itemDao.getCount(loginUser.getUserId()) > MAX_COUNT) {
			showToastLong("\u4ea7\u54c1\u5e93\u5df2\u6ee1,\u8bf7\u5220\u9664\u90e8\u5206\u518d\u4fdd\u5b58");
			return;
		}
		String productName = name.getText().toString();
		String productPriceStr = unitPrice.getText().toString();
		if (isEmpty(productName)) {
			showToastLong("\u8bf7\u8f93\u5165\u54c1\u540d");
			name.requestFocus();
			return;
		}
		if (isEmpty(productPriceStr)) {
			showToastLong("\u8bf7\u8f93\u5165\u5355\u4ef7");
			unitPrice.requestFocus();
			return;
		}
		// The name is the key: an existing row for this user and name is updated, otherwise a new
		// item is built.
		SmallTicketItem smallTicketItem = itemDao.find(loginUser.getUserId(), productName);
		if (smallTicketItem == null) {
			SmallTicketItem smallTicketItemNew = new SmallTicketItem();
			// -1 marks the item as new, which requestSave reads to choose the insert path.
			smallTicketItemNew.setProductId(-1);
			smallTicketItemNew.setUserID(loginUser.getUserId());
			smallTicketItemNew.setProductName(productName);
			// The price is normalized through df, e.g. 5 becomes 5.00, 12.5 becomes 12.50 and 0.
			// becomes 0.00.
			smallTicketItemNew.setProductPrice(df.format(Double.parseDouble(productPriceStr)));
			requestSave(smallTicketItemNew);
		} else {
			smallTicketItem.setProductName(productName);
			smallTicketItem.setProductPrice(df.format(Double.parseDouble(productPriceStr)));
			requestSave(smallTicketItem);
		}
	}

	private void saveLocalData(SmallTicketItem smallTicketItem) {
		// Stores the item as the server returned it, then reloads both lists from the table before
		// clearing the fields.
		itemDao.insert(smallTicketItem);
		initData();
		showToastLong("\u5df2\u4fdd\u5b58");
		cleanInput();
	}

	private void updateLocalData(SmallTicketItem smallTicketItem) {
		// Writes the edited item, reloads both lists and clears the fields for the next entry.
		itemDao.update(smallTicketItem);
		initData();
		showToastLong("\u5df2\u66f4\u65b0");
		cleanInput();
	}

	private void cleanInput() {
		name.setText("");
		// The empty price passes through the price watcher unchanged, since it has no length and
		// no point.
		unitPrice.setText("");
		name.requestFocus();
	}

	@Override
	protected void onStop() {
		super.onStop();
		// Hides the soft keyboard once the screen is no longer visible.
		hideInputMethod(this);
	}

	@Override
	public void onBackPressed() {
		// Finishes directly, without setting any result.
		finish();
	}

	private void resultData() {
		List<SmallTicketItem> list = adapter.getSelectData();
		// With nothing checked no result is set, so the caller gets the default canceled result.
		if (list.size() > 0) {
			Intent data = new Intent();
			// The caller reads the checked items as a JSON array under the selectData key.
			data.putExtra("selectData", new Gson().toJson(list));
			setResult(Activity.RESULT_OK, data);
		}
		finish();
	}


	private SwipeMenuListView.OnMenuItemClickListener menuItemClickListener = new SwipeMenuListView.OnMenuItemClickListener() {

		@Override
		public void onMenuItemClick(int position, SwipeMenu menu, int index) {
			// Any swipe-menu button deletes the row at that position; the button index is not
			// read.
			SmallTicketItem smallTicketItem = (SmallTicketItem) adapter.getItem(position);
			deleteData(smallTicketItem, position);
		}
	};

	private AdapterView.OnItemClickListener itemClickListener = new AdapterView.OnItemClickListener() {
		@Override
		public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
			// Filling the fields from a row and saving updates that row, because saveData finds it
			// by name.
			SmallTicketItem smallTicketItem = (SmallTicketItem) parent.getItemAtPosition(position);
			name.setText(smallTicketItem.getProductName());
			unitPrice.setText(smallTicketItem.getProductPrice());
			// Focus moves to the price with the cursor at its end, ready to edit.
			unitPrice.requestFocus();
			unitPrice.setSelection(unitPrice.length());
		}
	};
	/**
	 * Codes that tell save, update, delete and fetch results apart, in requestSave's callback and
	 * in handleMessage.
	 */
	private final int HANDLER_SAVE_DATA = 1;
	private final int HANDLER_UPDATE_DATA = 2;
	private final int HANDLER_DEL_DATA = 3;
	private final int HANDLER_GET_DATA = 4;


	private void requestSave(final SmallTicketItem smallTicketItem) {
		showProgressDialog("\u6b63\u5728\u4fdd\u5b58, \u8bf7\u7a0d\u540e...", false);
		// Productid -1 means a new item, so a successful answer is inserted; any other id leads to
		// an update of the local row.
		final int what = smallTicketItem.getProductId() == -1 ? HANDLER_SAVE_DATA : HANDLER_UPDATE_DATA;
		Map<String, String> params = new HashMap<String, String>();
		// Only name, price and user id are sent; the product id is not part of the request body.
		params.put("productName", "" + smallTicketItem.getProductName());
		params.put("productPrice", "" + smallTicketItem.getProductPrice());
		params.put("userID", "" + loginUser.getUserId());
		// Tagged with this activity, so OkGo can find or cancel the request by that tag.
		PostRequest<BaseResult<SmallTicketItem>> request = OkGo.<BaseResult<SmallTicketItem>>post(Urls.SAVEPRODUCT_URL).tag(this);
		request.upJson(JsonUtil.obj2json(params));
		request.isMultipart(false);
		request.execute(new DialogCallback<BaseResult<SmallTicketItem>>(this) {
			@Override
			public void onSuccess(Response<BaseResult<SmallTicketItem>> response) {
				dismissProgressDialog();
				BaseResult<SmallTicketItem> result = response.body();
				// An answer without success only dismisses the dialog; local data stays as it was
				// and no message is shown.
				if (result.success) {
					if (what == HANDLER_SAVE_DATA) {
						// The new row is stored from the item in the server's answer, not from the
						// one that was sent.
						SmallTicketItem data = result.data;
						saveLocalData(data);
					}
					if (what == HANDLER_UPDATE_DATA) {
						// The answer carries no local id (nor the local pin), so the local row is
						// updated from the item sent.
						updateLocalData(smallTicketItem);
					}
				}
			}

			@Override
			public void onError(Response<BaseResult<SmallTicketItem>> response) {
				dismissProgressDialog();
				MyToast.showToastLong(context, "\u540c\u6b65\u5931\u8d25,\u8bf7\u518d\u8bd5\u8bd5!");
			}
		});
	}

	/**
	 * A successful fetch wipes this user's local rows and stores the server list. It is shown as
	 * stored, without pinned-first sorting.
	 */
	private void getDataList() {
		showProgressDialog("\u6b63\u5728\u540c\u6b65\u6570\u636e, \u8bf7\u7a0d\u540e...", false);
		Map<String, String> params = new HashMap<String, String>();
		params.put("userID", "" + loginUser.getUserId());
		(OkGo.<BaseResult<List<SmallTicketItem>>>post(Urls.LISTPRODUCTBYUSER_URL).tag(this)).upJson(JsonUtil.obj2json(params))
				.isMultipart(false).execute(new DialogCallback<BaseResult<List<SmallTicketItem>>>(this) {
			@Override
			public void onSuccess(Response<BaseResult<List<SmallTicketItem>>> response) {
				dismissProgressDialog();
				BaseResult<List<SmallTicketItem>> result = response.body();
				if (result.success) {
					List<SmallTicketItem> listData = result.data;
					// Local rows are replaced only after a successful answer; a failed call leaves
					// them in place.
					itemDao.delALL(loginUser.getUserId());
					itemDao.insert(listData);
					// Read back, so the rows carry the local ids deleteData deletes by.
					listData = itemDao.get(loginUser.getUserId());
					adapter.setAdapterData(listData);
					namePullDownAdapter.setAdapterData(listData);
					showToastLong("\u540c\u6b65\u6210\u529f");
				}
			}

			@Override
			public void onError(Response<BaseResult<List<SmallTicketItem>>> response) {
				dismissProgressDialog();
				MyToast.showToastLong(context, "\u540c\u6b65\u5931\u8d25,\u8bf7\u518d\u8bd5\u8bd5!");
			}
		});

	}

	private void deleteData(final SmallTicketItem smallTicketItem, int position) {
		showProgressDialog("\u6b63\u5728\u5220\u9664\u6570\u636e, \u8bf7\u7a0d\u540e...", false);
		Map<String, String> params = new HashMap<String, String>();
		// The server is sent the product id, while the local delete after success uses the item's
		// local id.
		params.put("productId", "" + smallTicketItem.getProductId());
		params.put("userID", "" + loginUser.getUserId());
		(OkGo.<BaseResult<SmallTicketItem>>post(Urls.DELETEPRODUCT_URL).tag(this)).upJson(JsonUtil.obj2json(params)).isMultipart(false)
				.execute(new DialogCallback<BaseResult<SmallTicketItem>>(this) {
					@Override
					public void onSuccess(Response<BaseResult<SmallTicketItem>> response) {
						dismissProgressDialog();
						BaseResult<SmallTicketItem> result = response.body();
						if (result.success) {
							itemDao.del("" + smallTicketItem.getId());
							// Reloading from the table drops the deleted row from both lists.
							initData();
							showToastShort("\u5220\u9664\u6210\u529f");
						}
					}

					@Override
					public void onError(Response<BaseResult<SmallTicketItem>> response) {
						dismissProgressDialog();
						MyToast.showToastLong(context, "\u5220\u9664\u5931\u8d25,\u8bf7\u518d\u8bd5\u8bd5!");
					}
				});
	}

	@Override
	public void handleMessage(Message msg) {
		// Each message carries a ResultDesc; a failed one shows its description and changes
		// nothing locally.
		ResultDesc resultDesc = (ResultDesc) msg.obj;
		dismissProgressDialog();
		if (!resultDesc.isSuccess()) {
			showToastLong(resultDesc.getDesc());
			return;
		}
		switch (msg.what) {
			case HANDLER_SAVE_DATA:
				SmallTicketItem dataSaved = (SmallTicketItem) resultDesc.getData();
				saveLocalData(dataSaved);
				break;
			case HANDLER_UPDATE_DATA:
				SmallTicketItem dataUpdate = (SmallTicketItem) resultDesc.getData();
				updateLocalData(dataUpdate);
				break;
			case HANDLER_DEL_DATA:
				SmallTicketItem dataDel = (SmallTicketItem) resultDesc.getData();
				itemDao.del("" + dataDel.getId());
				initData();
				showToastShort("\u5220\u9664\u6210\u529f");
				break;
			case HANDLER_GET_DATA:
				// This path shows the fetched list without writing it to the local table, unlike
				// getDataList.
				List<SmallTicketItem> listData = (List<SmallTicketItem>) resultDesc.getData();
				adapter.setAdapterData(listData);
				namePullDownAdapter.setAdapterData(listData);
				showToastLong("\u540c\u6b65\u6210\u529f");
				break;
		}
	}

	private View.OnClickListener clickListener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			// Routes the five buttons: back, returnData, save, setTop and synchronous, which
			// fetches from the server.
			switch (v.getId()) {
				case R.id.back:
					onBackPressed();
					break;
				case R.id.returnData:
					resultData();
					break;
				case R.id.save:
					saveData();
					break;
				case R.id.setTop:
					setDataTop();
					break;
				case R.id.synchronous:
					getDataList();
					break;
			}
		}
	};
	/**
	 * Set before each setText inside the price watcher so that its next afterTextChanged pass is
	 * skipped.
	 */
	private boolean isChanged = false;
	/**
	 * Price text from just before the latest edit, used to undo an edit that breaks the limits.
	 */
	private String beforeText = "";
	/**
	 * The "0.00" pattern always gives two fraction digits, with a point in every locale, so that
	 * parseDouble reads the stored price back.
	 */
	DecimalFormat df = new DecimalFormat("0.00", DecimalFormatSymbols.getInstance(Locale.US));

	private void setDataTop() {
		List<SmallTicketItem> listData = adapter.getSelectData();
		// Exactly one checked item is needed, whether pinning or unpinning.
		if (listData.size() == 0 || listData.size() > 1) {
			showToastShort("\u8bf7\u9009\u62e9\u4e00\u4e2a");
			return;
		}
		String title;
		SmallTicketItem smallTicketItem = listData.get(0);
		// Top 0 means not pinned; pinning sets 1 and stamps the current time as the item's date,
		// while unpinning leaves the date as it is.
		if (smallTicketItem.getTop() == 0) {
			smallTicketItem.setTop(1);
			title = "\u5df2\u7f6e\u9876";
			String currencyTimeString = getCurrentTimeString("yyyy-MM-dd HH:mm:ss");
			smallTicketItem.setDate(currencyTimeString);
		} else {
			smallTicketItem.setTop(0);
			title = "\u5df2\u53d6\u6d88";
		}
		// Only the local row changes, with no server call, and initData then rebuilds both lists
		// from the table.
		itemDao.update(smallTicketItem);
		showToastShort(title);
		initData();
	}
}
