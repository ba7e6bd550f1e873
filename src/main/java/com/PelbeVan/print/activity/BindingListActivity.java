/*
 * Shows the stores bound to one delivery platform and lets the user add or remove a binding.
 * onCreate reads the platform code and a JSON list of StoreVo from the launching Intent, titles
 * the screen and fills the list through BindingListAdapter. A long press stores the chosen row in
 * longClickItem and asks for confirmation. A positive answer posts an unbind request for the
 * Meituan or Baidu platform, opens the URL the server returns and closes this screen. Coming back
 * from the add-binding screen reloads the list from the server for the current platform.
 */
package com.PelbeVan.print.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;

import com.PelbeVan.print.Okttp.BaseResult;
import com.PelbeVan.print.Okttp.DialogCallback;
import com.PelbeVan.print.R;
import com.PelbeVan.print.Urls;
import com.PelbeVan.print.adapter.BindingListAdapter;
import com.PelbeVan.print.base.WebViewActivity;
import com.PelbeVan.print.bean.BindingStore;
import com.PelbeVan.print.bean.StoreVo;
import com.PelbeVan.print.bean.User;
import com.PelbeVan.print.remoteDao.AuthorizationDao;
import com.PelbeVan.print.remoteDao.MyBaseDao;
import com.PelbeVan.print.util.MyDataSave;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.lzy.okgo.OkGo;
import com.lzy.okgo.model.Response;
import com.lzy.okgo.request.PostRequest;
import com.mivonia.base.base.BaseSwipeBackActivity;
import com.mivonia.base.bean.ResultDesc;

import java.lang.reflect.Type;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.codehaus.jettison.json.JSONObject;
import org.xutils.view.annotation.Event;
import org.xutils.view.annotation.ViewInject;
import org.xutils.x;

public class BindingListActivity extends BaseSwipeBackActivity {
	
	/**
	 * Intent extra keys. KEY_AUTHORIZATION carries the platform code, both into this screen and
	 * out to the add-binding web page. KEY_DATA carries the store list as a JSON string.
	 */
	public static final String KEY_AUTHORIZATION = "AUTHORIZATION";
	public static final String KEY_DATA = "KEY_DATA";
	
	/**
	 * Platform codes held in pt; every switch in this class branches on these three values.
	 */
	public static final int PT_MEITUAN = 0;
	public static final int PT_ELEMA = 1;
	public static final int PT_BAIDU = 2;

	@ViewInject(R.id.listView)
	private ListView listView;
	
	@ViewInject(R.id.unBindingDesc)
	private TextView unBindingDesc;
	
	@ViewInject(R.id.unBindingTips)
	private TextView unBindingTips;
	
	private BindingListAdapter bindingListAdapter;
	
	/**
	 * Rows currently shown; replaced by the server's list for the current platform whenever
	 * initBindingStatus succeeds.
	 */
	private List<StoreVo> storeList;
	
	private AuthorizationDao authorizationDao;
	
	/**
	 * Read once in onCreate; initBindingStatus takes its user id from here.
	 */
	private User loginUser;

	private int pt;
	
	/**
	 * Request codes passed to showAlertDialog and handed back to dialogPositiveClick to tell which
	 * dialog was confirmed.
	 */
	final int DIALOG_UNBINDING = 1;
	final int DIALOG_SUCCESS = 2;
	/**
	 * Set by a long press and read by both unbind requests. It stays null until a row is
	 * long-pressed, so the unBinding button only prompts after that.
	 */
	private StoreVo longClickItem;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_binding_list);
		// Injection runs after setContentView so the @ViewInject fields and the @Event handler
		// bind to views of this layout; the switch below already uses unBindingDesc.
		x.view().inject(this);
		authorizationDao = new AuthorizationDao(context);
		MyDataSave dataSave = new MyDataSave(context);
		loginUser = dataSave.getLoginUser();
		
		Intent intent = getIntent();
		// If the extra is missing, the platform defaults to PT_MEITUAN. A value other than 0, 1 or
		// 2 matches no case in any switch here, so there is no title and add, unbind and refresh
		// all do nothing.
		pt = intent.getIntExtra(KEY_AUTHORIZATION, PT_MEITUAN);
		
		switch (pt) {
		case PT_MEITUAN:
			actionBar.setTitle("美团外卖绑定列表");
			break;
		case PT_ELEMA:
			actionBar.setTitle("饿了么外卖绑定列表");
			// Only the Ele.me list shows the unbinding description instead of the tips.
			unBindingDesc.setVisibility(View.VISIBLE);
			unBindingTips.setVisibility(View.GONE);
			break;
		case PT_BAIDU:
			actionBar.setTitle("饿百零售绑定列表");
			break;
		}
		
		String stringExtra = intent.getStringExtra(KEY_DATA);
		// Without a list there is nothing to show, so the screen closes at once; the return keeps
		// the rest of onCreate from running on a finishing activity.
		if(stringExtra==null) {
			showToastLong("缺少数据");
			finish();
			return;
		}
		try {
			Gson gson = new Gson();
			// TypeToken keeps the generic element type so Gson builds StoreVo objects. If parsing
			// throws, the error text is shown in a toast and the screen stays open.
			Type type = new TypeToken<List<StoreVo>>() {}.getType();
			storeList = gson.fromJson(stringExtra, type);
			bindingListAdapter = new BindingListAdapter(context, storeList, pt);
			listView.setAdapter(bindingListAdapter);
		} catch (Exception e) {
			e.printStackTrace();
			showToastLong("数据异常: "+e.getMessage());
		}
		
		listView.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {
			@Override
			public boolean onItemLongClick(AdapterView<?> parent, View view, int position, long id) {
				longClickItem = (StoreVo) parent.getItemAtPosition(position);
				tipUnBinding();
				// Returning true consumes the long press, so Android does not also deliver a
				// normal item click.
				return true;
			}
		});
	}
	

	@Event({R.id.addBinding,R.id.unBinding})
	private void viewClick(View v) {
		switch (v.getId()) {
		case R.id.addBinding:
			addBinding();
			break;
		case R.id.unBinding:
			// 解绑的门店由长按选中
			if (longClickItem == null) {
				showToastLong("请长按要解绑的门店");
				break;
			}
			tipUnBinding();
			break;
		}
	}
	
	private void tipUnBinding() {
		// The confirm dialog uses DIALOG_UNBINDING, so a positive answer reaches unBinding through
		// dialogPositiveClick.
		showAlertDialog(DIALOG_UNBINDING, R.drawable.ic_alert, "提示", "是否确认解除绑定?", new int[]{R.string.define,R.string.cancel});
	}
	
	@Override
	public void dialogPositiveClick(int requestCode) {
		super.dialogPositiveClick(requestCode);
		
		switch (requestCode) {
		case DIALOG_UNBINDING:
			unBinding();
			break;
		case DIALOG_SUCCESS:
			finish();
			break;
		default:
			break;
		}
	}
	
	
	private void unBinding() {
		// For PT_ELEMA no request is sent, so confirming the dialog does nothing on that platform.
		switch (pt) {
		case PT_MEITUAN:
			unBindingMT();
			break;
		case PT_ELEMA:
			break;
		case PT_BAIDU:
			unBindingBD();
			break;
		}
		
	}


	/**
	 * 添加绑定
	 */
	public void addBinding() {
		// Meituan and Ele.me bind through the in-app web page, which learns the platform from
		// KEY_AUTHORIZATION; Baidu uses its own binding screen.
		switch (pt) {
		case PT_MEITUAN:
			Intent mtIntent = new Intent(context, WebViewActivity.class);
			mtIntent.putExtra(KEY_AUTHORIZATION, PT_MEITUAN);
			startActivityForResult(mtIntent, 0);
			break;
		case PT_ELEMA:
			Intent emIntent = new Intent(context, WebViewActivity.class);
			emIntent.putExtra(KEY_AUTHORIZATION, PT_ELEMA);
			startActivityForResult(emIntent, 0);
			break;
		case PT_BAIDU:
			Intent bdIntent = new Intent(context, BindingBaiduActivity.class);
			startActivityForResult(bdIntent, 0);
			break;
		}
	}
	
	private void unBindingBD() {
		// Sends the selected row's user and store ids. On success the server's data string is used
		// as a URL and opened in the shared web view, then this screen finishes so the old list is
		// not shown again.
		StoreVo item = longClickItem;
		
		showProgressDialog("正在获取数据, 请稍后...", false);
		Map<String, Object> params = new HashMap<String, Object>();
		// 用户id
		params.put("userInfoId", item.getUserId() + "");
		// 线下门店id
		params.put("storeId", item.getStoreId() + "");
		// Ids are appended to "" so they go out as strings; a store id of 42 is sent as "42".
		JSONObject json = new JSONObject(params);
		PostRequest<BaseResult<String>> postRequest = OkGo.<BaseResult<String>>post(Urls.BAIDU_UNBIND_URL).tag(this);
		postRequest.upJson(json.toString()).isMultipart(false).execute(new DialogCallback<BaseResult<String>>(null) {
			@Override
			public void onSuccess(Response<BaseResult<String>> response) {
				dismissProgressDialog();
				BaseResult<String> body = response.body();
				if (body.success) {
					Intent intent = new Intent(context, com.mivonia.base.activity.WebViewActivity.class);
					intent.putExtra("url", body.data);
					intent.putExtra("title", "解绑饿百零售");
					startActivity(intent);
					finish();
				} else {
					showToastLong(body.message);
				}
			}

			@Override
			public void onError(Response<BaseResult<String>> response) {
				dismissProgressDialog();
				showToastLong("解绑失败,请再试试!");
			}
		});
	}
	
	/**
	 * Besides the two ids, the Meituan request sends back every binding field held by the row, all
	 * as strings; a null field becomes the text "null".
	 */
	private void unBindingMT() {
		
		showProgressDialog("正在获取数据, 请稍后...", false);
		
		StoreVo item = longClickItem;
		
		Map<String, Object> params = new HashMap<String, Object>();
		// 用户id
		params.put("userInfoId", item.getUserId() + "");
		// 线下门店id
		params.put("storeId", item.getStoreId() + "");
		// 平台信息
		params.put("platformId", item.getPlatformId() + "");
		// 绑定状态
		params.put("bindStatus", item.getBindStatus() + "");
		// 绑定时间
		params.put("bindTime", item.getBindTime() + "");
		// 授权码
		params.put("authToken", item.getAuthToken() + "");
		JSONObject json = new JSONObject(params);
		PostRequest<BaseResult<String>> postRequest = OkGo.<BaseResult<String>>post(Urls.MEITUAN_UNBIND_URL).tag(this);
		postRequest.upJson(json.toString()).isMultipart(false).execute(new DialogCallback<BaseResult<String>>(null) {
			@Override
			public void onSuccess(Response<BaseResult<String>> response) {
				dismissProgressDialog();
				BaseResult<String> body = response.body();
				if (body.success) {
					Intent intent = new Intent(context, com.mivonia.base.activity.WebViewActivity.class);
					intent.putExtra("url", body.data);
					intent.putExtra("title", "解绑美团外卖");
					startActivity(intent);
					finish();
				} else {
					showToastLong(body.message);
				}
			}

			@Override
			public void onError(Response<BaseResult<String>> response) {
				dismissProgressDialog();
				showToastLong("解绑失败,请再试试!");
			}
		});
	}
	
	/**
	 * 更新饿了么绑定门店状态
	 */
	public void getEleMaBindingStatus() {
		showProgressDialog("正在获取数据, 请稍后...", false);
		
		// Reads the stored login user afresh rather than using the loginUser field.
		User loginUser = new MyDataSave(context).getLoginUser();
		authorizationDao.getElmBindingStatus(loginUser, new MyBaseDao.HttpCallback<Integer>() {
			@Override
			public void onSuccessCallback(Integer data) {
				dismissProgressDialog();
				
				// Only a status of 1 keeps the screen open; any other value, such as 0, asks the
				// user to log in again and closes it.
				boolean isNeedRelogin = (data != 1);
				if (isNeedRelogin) {
					
					showToastLong("门店状态发生变化,请重新登录!");
					finish();
				}
			}

			@Override
			public void onFailedCallback(ResultDesc resultDesc) {
				dismissProgressDialog();
				showToastLong(resultDesc.getDesc());
				
			}
		});
	}
	
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Reloads whatever requestCode and resultCode are, so returning from the add screen even
		// after cancelling still refreshes the list.
		initBindingStatus();
	}
	
	
	/**
	 * Fetches all of the user's bindings in one request and keeps only the list that matches pt;
	 * the adapter then gets that list so the rows redraw.
	 */
	private void initBindingStatus() {
		showProgressDialog("正在获取绑定状态,请稍后...", false);
		Map<String, Object> params = new HashMap<String, Object>();
		// 用户id
		params.put("userInfoId", loginUser.getUserId()+"");
		JSONObject json = new JSONObject(params);
		PostRequest<BaseResult<BindingStore>> postRequest =  OkGo.<BaseResult<BindingStore>>post(Urls.GETSTOREBIND_URL).tag(this);
		postRequest.upJson(json.toString()).isMultipart(false).execute(new DialogCallback<BaseResult<BindingStore>>(null) {
			@Override
			public void onSuccess(Response<BaseResult<BindingStore>> response) {
				dismissProgressDialog();
				BaseResult<BindingStore> body = response.body();
				if (body.success) {
					BindingStore data = body.data;
					// For a pt outside the three codes storeList stays as it was, and the adapter
					// is given the same list again.
					switch (pt) {
					case PT_MEITUAN:
						storeList = data.getMtStoreList();
						break;
					case PT_ELEMA:
						storeList = data.getElmStoreList();
						break;
					case PT_BAIDU:
						storeList = data.getBdStoreList();
						break;
					}
					bindingListAdapter.setAdapterData(storeList);
				} else {
					showToastLong("平台绑定状态查询失败");
				}
			}

			@Override
			public void onError(Response<BaseResult<BindingStore>> response) {
				showToastLong("平台绑定状态查询失败");
				dismissProgressDialog();
			}
		});
	}
}
