/*
 * Shows a takeaway dashboard with three platform badges giving bound-store counts, today's
 * turnover and order count, and a list of bound Wi-Fi printers. onResume, onHiddenChanged when the
 * fragment becomes visible, and the swipe gesture each fire the same three independent POST
 * requests: binding status, today's stats and the printer list. Each request sends the logged-in
 * user's id as a JSON body, and its callback writes straight into the views. The binding-status
 * response is kept in bindingStore, and the platform click handlers read it to choose between a
 * store-list screen and an authorization screen. Unbinding a printer goes from a confirm dialog to
 * the unbind request, then to removal from the adapter and a fresh list load.
 */
package com.PelbeVan.print.main;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.widget.SwipeRefreshLayout;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;

import com.PelbeVan.print.Okttp.BaseResult;
import com.PelbeVan.print.Okttp.DialogCallback;
import com.PelbeVan.print.R;
import com.PelbeVan.print.Urls;
import com.PelbeVan.print.activity.BindingBaiduActivity;
import com.PelbeVan.print.activity.BindingListActivity;
import com.PelbeVan.print.activity.OrderListActivity;
import com.PelbeVan.print.activity.OrderSettingsActivity;
import com.PelbeVan.print.activity.PushSettingsActivity;
import com.PelbeVan.print.activity.TurnoverStatisticsActivity;
import com.PelbeVan.print.adapter.PrinterBindingListAdapter;
import com.PelbeVan.print.base.BaseFragment;
import com.PelbeVan.print.base.WebViewActivity;
import com.PelbeVan.print.bean.BindingStore;
import com.PelbeVan.print.bean.EmptyBean;
import com.PelbeVan.print.bean.TerminalVo;
import com.PelbeVan.print.bean.order.Order;
import com.PelbeVan.print.remoteDao.AuthorizationDao;
import com.PelbeVan.print.remoteDao.OrderDao;
import com.PelbeVan.print.wifiprint.BindingDevicesTipActivity;
import com.PelbeVan.print.wifiprint.OperatingInstructionsActivity;
import com.PelbeVan.print.wifiprint.WifiPrintTestActivity;
import com.PelbeVan.print.wifiprint.WifiSmallTicketSetActivity;
import com.google.gson.Gson;
import com.lzy.okgo.OkGo;
import com.lzy.okgo.model.Response;
import com.lzy.okgo.request.PostRequest;
import com.mivonia.base.base.MyToast;
import com.mivonia.view.BadgeView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.codehaus.jettison.json.JSONObject;
import org.xutils.common.util.LogUtil;
import org.xutils.view.annotation.ContentView;
import org.xutils.view.annotation.Event;
import org.xutils.view.annotation.ViewInject;

@ContentView(R.layout.editor_takeaway_fragment)
public class TakeawayFragment extends BaseFragment {

    private AuthorizationDao authorizationDao;
    private OrderDao orderDao;
    /**
     * Each badge is attached to one platform TextView in initView. handlerStatus shows it with the
     * store count or hides it.
     */
    private BadgeView mtView, elmView, bdView;
    /**
     * Null until the first successful binding-status response. While null, every hasAuthorized*
     * check returns false, so platform clicks open the authorization screens.
     */
    private BindingStore bindingStore;
    @ViewInject(R.id.yye)
    private TextView turnover;
    @ViewInject(R.id.dds)
    private TextView orderCount;
    @ViewInject(R.id.swipeRefreshLayout)
    private SwipeRefreshLayout swipeRefreshLayout;
    @ViewInject(R.id.listView)
    private ListView listView;
    @ViewInject(R.id.meituan)
    private TextView meituan;
    @ViewInject(R.id.elema)
    private TextView elema;
    @ViewInject(R.id.baidu)
    private TextView baidu;
    private PrinterBindingListAdapter printerBindingListAdapter;
    /**
     * Passed with startActivityForResult when opening BindingDevicesTipActivity and matched again
     * in onActivityResult.
     */
    final int REQUEST_PRINTER_SETTINGS = 1;
    private boolean isRefresh = false;
    private AlertDialog selectBindingTypeDialog = null;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.editor_takeaway_fragment);
        authorizationDao = new AuthorizationDao(context);
        orderDao = new OrderDao(context);
    }

    @Override
    public void initView() {
        // The initial text "1" is overwritten by handlerStatus with the real store count before
        // any show() call in this code.
        mtView = new BadgeView(context, meituan);
        mtView.setText("1");
        elmView = new BadgeView(context, elema);
        elmView.setText("1");
        bdView = new BadgeView(context, baidu);
        bdView.setText("1");

        // A swipe reruns the same three loads as onResume. Setting isRefresh first lets the
        // printer-list callback know it must stop the spinner and show the toast.
        swipeRefreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                isRefresh = true;
                initBindingStatus();
                initTodayStats();
                initPrintList();

            }
        });
    }

    @Event({R.id.backgroundRunning, R.id.baidu, R.id.ddsLayout, R.id.elema, R.id.instructions, R.id
        .meituan,
        R.id.orderList, R.id.orderSettings, R.id.printSettings, R.id.wifiPrinterSettings, R.id
            .yyeLayout})
    private void viewClick(View view) {
        switch (view.getId()) {
            case R.id.orderSettings:
                //打单设置
                startActivity(new Intent(context, OrderSettingsActivity.class));
                break;
            case R.id.printSettings:
                //打印机设置
                startActivityForResult(new Intent(context, BindingDevicesTipActivity.class),
                    REQUEST_PRINTER_SETTINGS);
                break;
            case R.id.wifiPrinterSettings:
                startActivity(new Intent(context, WifiSmallTicketSetActivity.class));
                break;
            case R.id.backgroundRunning:
                //后台运行
                startActivity(new Intent(context, PushSettingsActivity.class));
                break;
            case R.id.instructions:
                //操作说明
                startActivity(new Intent(context, OperatingInstructionsActivity.class));
                break;
            // The order-list button and the order-count area both open the order list with extra
            // "tab" = 2.
            case R.id.orderList:
            case R.id.ddsLayout:
                Intent intent = new Intent(context, OrderListActivity.class);
                intent.putExtra("tab", 2);
                startActivity(intent);
                break;
            case R.id.yyeLayout:
                //营业额统计
                startActivity(new Intent(context, TurnoverStatisticsActivity.class));
                break;
            // For each platform the branch depends on the matching hasAuthorized* check. An
            // authorized platform opens BindingListActivity with its store list. The AUTHORIZATION
            // code is 0 for meituan, 1 for elema and 2 for baidu.
            case R.id.meituan:
                if (hasAuthorizedMT()) {//有授权
                    Intent intent2 = new Intent(context, BindingListActivity.class);
                    // The store list goes into the Intent as a Gson JSON string, so the receiving
                    // screen must parse it back. bindingStore is non-null here because
                    // hasAuthorizedMT returned true.
                    intent2.putExtra("KEY_DATA", new Gson().toJson(bindingStore.getMtStoreList
                        ()));
                    intent2.putExtra("AUTHORIZATION", 0);
                    startActivity(intent2);
                } else {//没授权
                    // An unauthorized platform goes to WebViewActivity with the same AUTHORIZATION
                    // code, so the web screen can tell the platforms apart.
                    Intent intent2 = new Intent(context, WebViewActivity.class);
                    intent2.putExtra("AUTHORIZATION", 0);
                    startActivity(intent2);
                }

                break;
            case R.id.elema:
                if (hasAuthorizedElm()) {//有授权
                    Intent intent2 = new Intent(context, BindingListActivity.class);
                    intent2.putExtra("KEY_DATA", new Gson().toJson(bindingStore
                        .getElmStoreList()));
                    intent2.putExtra("AUTHORIZATION", 1);
                    startActivity(intent2);
                } else {//没授权
                    Intent intent2 = new Intent(context, WebViewActivity.class);
                    intent2.putExtra("AUTHORIZATION",1);
                    startActivity(intent2);
                }
                break;
            case R.id.baidu:
                if (hasAuthorizedBD()) {//有授权
                    Intent intent2 = new Intent(context, BindingListActivity.class);
                    intent2.putExtra("KEY_DATA", new Gson().toJson(bindingStore.getBdStoreList
                        ()));
                    intent2.putExtra("AUTHORIZATION", 2);
                    startActivity(intent2);
                } else {//没授权
                    // Unlike the other two platforms, the unauthorized baidu path opens
                    // BindingBaiduActivity and passes no AUTHORIZATION extra.
                    Intent intent2 = new Intent(context, BindingBaiduActivity.class);
                    startActivity(intent2);
                }
                break;
        }
    }

    @Override
    public void onHiddenChanged(boolean hidden) {
        super.onHiddenChanged(hidden);
        if (!hidden) {
            initBindingStatus();
            initTodayStats();
            initPrintList();
        }
    }


    @Override
    public void onResume() {
        super.onResume();
        initBindingStatus();
        initTodayStats();
        initPrintList();
    }

    /**
     * 状态大于0时显示已绑定门店数量
     */
    private void handlerStatus(BindingStore bindingStore) {
        // Keeping the response here is what lets viewClick's hasAuthorized* checks and store-list
        // extras use it later.
        this.bindingStore = bindingStore;
        //美团
        if (this.bindingStore.getMtBindStatus() > 0) {
            mtView.setText(this.bindingStore.getMtStoreList().size() + "");
            mtView.show();
        } else mtView.hide();

        //饿了么
        if (this.bindingStore.getElmBindStatus() > 0) {
            elmView.setText(this.bindingStore.getElmStoreList().size() + "");
            elmView.show();
        } else elmView.hide();

        //百度
        if (this.bindingStore.getBdBindStatus() > 0) {
            bdView.setText(this.bindingStore.getBdStoreList().size() + "");
            bdView.show();

        } else bdView.hide();
    }

    /**
     * True only when a response has arrived and its meituan status is positive. The ternary is
     * equivalent to bindingStore != null && status > 0.
     */
    private boolean hasAuthorizedMT() {
        return (bindingStore == null || bindingStore.getMtBindStatus() <=
                0) ? false : true;
    }

    private boolean hasAuthorizedElm() {
        // Same rule as hasAuthorizedMT, applied to the elema status.
        return (bindingStore == null || bindingStore.getElmBindStatus() <=
                0) ? false : true;
    }

    private boolean hasAuthorizedBD() {
        // Same rule as hasAuthorizedMT, applied to the baidu status.
        return (bindingStore == null || bindingStore.getBdBindStatus() <=
                0) ? false : true;
    }

    /**
     * 查看是否绑定平台,商家绑定状态
     */
    private void initBindingStatus() {
        Map<String, String> map = new HashMap<>();
        // This endpoint takes the key "userInfoId", while the stats endpoint takes "userId". The
        // id is sent as a string, e.g. {"userInfoId":"42"}.
        map.put("userInfoId", loginUser.getUserId() + "");
        JSONObject jsonObject = new JSONObject(map);
        // The request is tagged with this fragment and posted as a raw JSON body rather than
        // multipart.
        OkGo.<BaseResult<BindingStore>>post(Urls.GETSTOREBIND_URL)
            .tag(this)
            .upJson(jsonObject.toString())
            .isMultipart(false)
            .execute(new DialogCallback<BaseResult<BindingStore>>(null) {
                @Override
                public void onSuccess(Response<BaseResult<BindingStore>> sucResponse) {
                    BaseResult<BindingStore> baseResult = sucResponse.body();
                    // When success is false, bindingStore and the badges keep their previous
                    // values. A network error is only logged.
                    if (baseResult.success) {
                        handlerStatus(baseResult.data);
                    }
                }

                @Override
                public void onError(Response<BaseResult<BindingStore>> errResponse) {
                    LogUtil.e("tester=====平台绑定状态查询失败======" + errResponse
                        .getException()
                        .getMessage());
                }
            });

    }

    /**
     * 查看统计
     */
    private void initTodayStats() {
        Map<String, String> map = new HashMap<>();
        // The stats endpoint expects the key "userId" rather than the "userInfoId" used by the
        // other requests.
        map.put("userId", loginUser.getUserId() + "");
        JSONObject jsonObject = new JSONObject(map);
        OkGo.<BaseResult<Order>>post(Urls.GETBUSSTAT_URL)
            .tag(this)
            .upJson(jsonObject.toString())
            .isMultipart(false)
            .execute(new DialogCallback<BaseResult<Order>>(null) {
                @Override
                public void onSuccess(Response<BaseResult<Order>> sucResponse) {
                    BaseResult<Order> baseResult = sucResponse.body();
                    if (baseResult.success) {
                        Order order = baseResult.data;
                        // Turnover is shown with a "￥ " prefix, e.g. "￥ 128.5". The order count
                        // goes into the dds TextView.
                        turnover.setText("￥ " + order.getTodaySumMoney());
                        orderCount.setText(order.getTodaySumOrder());
                    } else {
                        turnover.setText("￥ " + "0");
                        orderCount.setText("0");
                    }
                }

                @Override
                public void onError(Response<BaseResult<Order>> errResponse) {
                    turnover.setText("￥ " + "0");
                    orderCount.setText("0");
                }
            });

    }

    /**
     * 获取打印机列表
     */
    private void initPrintList() {
        Map<String, String> map = new HashMap<>();
        map.put("userInfoId", loginUser.getUserId() + "");
        JSONObject jsonObject = new JSONObject(map);
        OkGo.<BaseResult<List<TerminalVo>>>post(Urls.GETPRINT_LIST_URL)
            .tag(this)
            .upJson(jsonObject.toString())
            .isMultipart(false)
            .execute(new DialogCallback<BaseResult<List<TerminalVo>>>(null) {
                @Override
                public void onSuccess(Response<BaseResult<List<TerminalVo>>> sucResponse) {
                    BaseResult<List<TerminalVo>> baseResult = sucResponse.body();
                    if (baseResult.success) {
                        // Every outcome of this request rebuilds the adapter: the server list on
                        // success, an empty list otherwise.
                        List<TerminalVo> list = baseResult.data;
                        initAdapter(list);
                        dismissProgressDialog();

                        // isRefresh is set only by the swipe gesture. Every outcome of this
                        // request clears it and stops the spinner, so a failed load still ends the
                        // refresh. initBindingStatus and initTodayStats never touch it.
                        if (isRefresh) {
                            isRefresh = false;
                            swipeRefreshLayout.setRefreshing(false);
                            MyToast.showToastShort(context, "已刷新");
                        }
                    } else {
                        // On a failed result, an empty list replaces the old adapter, so printers
                        // from the previous load disappear.
                        initAdapter(new ArrayList<TerminalVo>());
                        dismissProgressDialog();

                        if (isRefresh) {
                            isRefresh = false;
                            swipeRefreshLayout.setRefreshing(false);
                            MyToast.showToastShort(context, "已刷新");
                        }
                    }
                }

                @Override
                public void onError(Response<BaseResult<List<TerminalVo>>> errResponse) {
                    // A network error also clears the list, the same way as a failed result.
                    initAdapter(new ArrayList<TerminalVo>());
                    dismissProgressDialog();

                    if (isRefresh) {
                        isRefresh = false;
                        swipeRefreshLayout.setRefreshing(false);
                        MyToast.showToastShort(context, "已刷新");
                    }
                }
            });

    }

    /**
     * This listener is set on each new adapter built by initAdapter. Unbinding starts only after
     * the user confirms in the dialog. The neutral "取消" button has no listener, so it just closes
     * the dialog.
     */
    private PrinterBindingListAdapter.UnBindingClickListener unBindingClickListener = new
            PrinterBindingListAdapter.UnBindingClickListener() {
                @Override
                public void onUnBinding(final TerminalVo vo) {
                    new AlertDialog.Builder(context)
                            .setIcon(R.drawable.ic_alert)
                            .setTitle("提示")
                            .setMessage("是否确定解绑打印机?")
                            .setPositiveButton("确定解绑", new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                    unBinding(vo);
                                }
                            }).setNeutralButton("取消", null).create().show();
                }
            };

    private void initAdapter(List<TerminalVo> list) {
        // A new adapter is built on every load rather than refreshing the old one. The item-click
        // listener is re-set each time as well.
        printerBindingListAdapter = new PrinterBindingListAdapter(context, list);
        printerBindingListAdapter.setUnBindingClickListener(unBindingClickListener);
        listView.setAdapter(printerBindingListAdapter);

        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent,
                                    android.view.View view,
                                    int position, long id) {
                // The tapped printer is serialized to JSON as the "data" extra for the Wi-Fi print
                // test screen.
                TerminalVo vo = (TerminalVo) parent.getItemAtPosition(position);
                Intent intent = new Intent(context, WifiPrintTestActivity.class);
                intent.putExtra("data", new Gson().toJson(vo));
                startActivity(intent);
            }
        });
    }

    /**
     * 解除绑定打印机
     *
     * @param vo
     */
    private void unBinding(final TerminalVo vo) {
        // The progress dialog opened here is closed in both the success and error callbacks.
        showProgressDialog("正在解除绑定,请稍后...", false);
        // The vo's deviceMasterId is set from its id. The request body itself carries
        // getDeviceId() under the "deviceMasterId" key.
        vo.setDeviceMasterId(vo.getId());

        Map<String, String> map = new HashMap<>();
        map.put("userInfoId", loginUser.getUserId() + "");
        map.put("deviceMasterId", vo.getDeviceId() + "");
        map.put("deviceType", vo.getDeviceType() + "");

        JSONObject jsonObject = new JSONObject(map);
        OkGo.<BaseResult<EmptyBean>>post(Urls.UNBINDDEVICE_URL)
            .tag(this)
            .upJson(jsonObject.toString())
            .isMultipart(false)
            .execute(new DialogCallback<BaseResult<EmptyBean>>(getActivity()) {
                @Override
                public void onSuccess(Response<BaseResult<EmptyBean>> sucResponse) {
                    dismissProgressDialog();
                    BaseResult baseResult = sucResponse.body();
                    // When success is false, the dialog closes with no message and the list is
                    // left unchanged.
                    if (baseResult.success) {
                        MyToast.showToastLong(context, "打印机已经解除绑定");

                        // The printer is removed from the current adapter at once. initPrintList
                        // then replaces that adapter with the server's list.
                        printerBindingListAdapter.removeAdapterData(vo);
                        initPrintList();
                    }
                }

                @Override
                public void onError(Response<BaseResult<EmptyBean>> errResponse) {
                    dismissProgressDialog();
                    MyToast.showToastLong(context, "解绑失败,请再试试!");
                }
            });

    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only a successful return from the printer setup screen reloads the list. The progress
        // dialog shown here is closed by every outcome of initPrintList.
        if (requestCode == REQUEST_PRINTER_SETTINGS && resultCode == Activity.RESULT_OK) {
            // The request code and RESULT_OK check above gate this reload, so cancelling the setup
            // screen leaves the list as it is.
            showProgressDialog("正在更新WIFI打印机列表,请稍后...", false);
            initPrintList();
        }
    }
}
