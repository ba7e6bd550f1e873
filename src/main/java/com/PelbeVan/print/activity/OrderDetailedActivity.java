/*
 * Takes an OrderListVo JSON extra, fetches the full order detail for its orderId, and fills the
 * screen from the result. The fetched OrderDetailVo is the state that the UI, both print paths and
 * the phone lookup rely on. Bluetooth printing either fetches raw print bytes through OrderDao and
 * passes them to PrinterUtil, or, for an order in status 5, goes through
 * JPushExtraOrderVo.cancelOrder. Wi-Fi printing posts the order code to a cloud print URL. For
 * platform type 1, a menu item opens a confirmation dialog, and confirming it requests the order's
 * real phone number.
 */
package com.PelbeVan.print.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.widget.CardView;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.ScrollView;
import android.widget.TextView;

import com.PelbeVan.print.Okttp.BaseResult;
import com.PelbeVan.print.Okttp.DialogCallback;
import com.PelbeVan.print.R;
import com.PelbeVan.print.Urls;
import com.PelbeVan.print.adapter.OrderProductAdapter;
import com.PelbeVan.print.bean.EmptyBean;
import com.PelbeVan.print.bean.User;
import com.PelbeVan.print.bean.order.JPushExtraOrderVo;
import com.PelbeVan.print.bean.order.OrderDetailVo;
import com.PelbeVan.print.bean.order.OrderListVo;
import com.PelbeVan.print.bean.order.QueryOrderVo;
import com.PelbeVan.print.main.MainActivity;
import com.PelbeVan.print.remoteDao.MyBaseDao;
import com.PelbeVan.print.remoteDao.OrderDao;
import com.PelbeVan.print.util.JsonUtil;
import com.PelbeVan.print.util.MyDataSave;
import com.PelbeVan.print.util.PrinterUtil;
import com.google.gson.Gson;
import com.lzy.okgo.OkGo;
import com.lzy.okgo.model.Response;
import com.mivonia.base.base.BaseSwipeBackActivity;
import com.mivonia.base.bean.ResultDesc;

import java.util.HashMap;
import java.util.Map;

import org.xutils.common.util.LogUtil;
import org.xutils.view.annotation.Event;
import org.xutils.view.annotation.ViewInject;
import org.xutils.x;

public class OrderDetailedActivity extends BaseSwipeBackActivity {

    @ViewInject(R.id.scrollView)
    private ScrollView scrollView;
    @ViewInject(R.id.icon)
    private ImageView icon;
    @ViewInject(R.id.orderId)
    private TextView orderID;
    @ViewInject(R.id.orderIndex)
    private TextView orderIndex;
    @ViewInject(R.id.address)
    private TextView address;
    @ViewInject(R.id.storeName)
    private TextView storeName;
    @ViewInject(R.id.name)
    private TextView name;
    @ViewInject(R.id.phone)
    private TextView phone;
    @ViewInject(R.id.orderTime)
    private TextView orderTime;
    @ViewInject(R.id.remarks)
    private TextView remarks;
    @ViewInject(R.id.sendFee)
    private TextView sendFee;
    @ViewInject(R.id.packageFee)
    private TextView packageFee;
    @ViewInject(R.id.total)
    private TextView total;
    @ViewInject(R.id.listView)
    private ListView listView;
    @ViewInject(R.id.orderStatus)
    private ImageView orderStatus;
    @ViewInject(R.id.periLayout)
    private CardView preTimeLayout;
    @ViewInject(R.id.peritme)
    private TextView preTime;


    private OrderListVo intentData;
    private MenuItem menuItem;
    private User loginUser;
    private OrderDetailVo orderDetailVo;
    private OrderDao orderDao;




    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_order_detailed);
        x.view().inject(this);
        // The extra is OrderListVo JSON; notifications set only orderId, and that is all the fetch
        // uses (printing takes the order code from the fetched detail).
        String json = getIntent().getStringExtra("OrderDetailed");
        // Without the extra, the activity finishes before orderDao, intentData or loginUser are
        // set, so nothing later may run.
        if (json == null){
            showToastLong("缺少参数");
            finish();
            return;
        }
        orderDao = new OrderDao(context);
        LogUtil.e("dev==json======"+json);
        // Of this object, later code reads only getOrderId.
        intentData = new Gson().fromJson(json, OrderListVo.class);
        loginUser = new MyDataSave(context).getLoginUser();
        initData();
    }

    private void  initData(){
        // The progress dialog cannot be cancelled (false); the dialog is dismissed only in the
        // success or error callback.
        showProgressDialog("正在获取数据, 请稍后...", false);
        Map<String, Object> map = new HashMap<>();
        map.put("orderId", ""+intentData.getOrderId());
        // Posts the JSON body {"orderId": "<id>"}; tag(this) ties the request to this activity so
        // it can be cancelled by that tag.
        OkGo.<BaseResult<OrderDetailVo>>post(Urls.GETORDERDETAIL_URL)
                .tag(this)
                .upJson(JsonUtil.obj2json(map))
                .isMultipart(false)
                .execute(new DialogCallback<BaseResult<OrderDetailVo>>(null) {
                    @Override
                    public void onSuccess(final Response<BaseResult<OrderDetailVo>> response) {
                        dismissProgressDialog();
                        BaseResult<OrderDetailVo> body = response.body();
                        // When success is false, the server's message is shown and orderDetailVo
                        // stays null, so the next print click fetches again.
                        if (body.success){
                            orderDetailVo = body.data;
                            updateUI(orderDetailVo);
                        }else {
                            showToastLong(body.message);
                        }
                    }

                    @Override
                    public void onError(Response<BaseResult<OrderDetailVo>> response) {
                        dismissProgressDialog();
                        showToastLong("网络异常,请检查网络!");
                        LogUtil.e("dev ==========="+ response.getException().getMessage());
                    }
                });
    }


    // 点击事件
    @Event({R.id.printerBluetooth, R.id.printerWifi})
    private  void  viewClick(View view){
        if (intentData == null){
            return;
        }
        // A print click made before the detail has arrived starts the fetch again instead of
        // printing; the user must tap once more after it loads.
        if (orderDetailVo == null){
            initData();
            return;
        }
        switch (view.getId()){

            case R.id.printerBluetooth:
                // Status 5 (shown with the cancel stamp in updateUI) prints through the
                // cancellation path; every other status requests print bytes from the server.
                if ( orderDetailVo.getOrderStatus() == 5){
                    printlnCancellationOrder();
                }else {
                    printlnConfirmOrder();
                }
                break;
            case R.id.printerWifi:
                requestWifiPrinterOrder();
                break;
        }
    }

    // 打印蓝牙
    private  void  printlnConfirmOrder(){

        // Stops here, with no dialog shown, whenever MainActivity.isPrinterConnection returns
        // false.
        if (!MainActivity.isPrinterConnection(context)) return;
        MyDataSave myDataSave = new MyDataSave(context);

        showProgressDialog("正在获取打印数据, 请稍后...", false);

        QueryOrderVo vo = new QueryOrderVo();
        vo.setUserInfoId(loginUser.getUserId());
        // The server receives the detail's order code (getoCode) in the orderId field, not the id
        // taken from the intent.
        vo.setOrderId(orderDetailVo.getoCode());
        orderDao.getOrderPrinter(vo, new MyBaseDao.HttpCallback<byte[]>() {
            @Override
            public void onSuccessCallback(byte[] result) {
                // The bytes go to the printer before the dialog is dismissed, so the dialog stays
                // up while they are sent.
                PrinterUtil.execute(result);
                dismissProgressDialog();
            }

            @Override
            public void onFailedCallback(ResultDesc resultDesc) {
                dismissProgressDialog();
                showToastLong(resultDesc.getDesc());
            }
        });
    }

    // 打印已取消的订单
    private  void  printlnCancellationOrder(){
        if (orderDetailVo != null){
            // The whole fetched detail is serialized to JSON and handed to cancelOrder.
            JPushExtraOrderVo.cancelOrder(context, new Gson().toJson(orderDetailVo), false);
        }else {
            showToastShort("订单信息未获取");
        }
    }






    /*========================== 更新数据 ==================================*/
    private  void  updateUI(OrderDetailVo vo){
        // Platform types other than 1 to 3 keep this default icon and leave the title unchanged.
        int iconRes = R.drawable.w_meituan;
        switch (vo.getPlatformType()){
            case 1:
                iconRes = R.drawable.w_meituan;
                setTitle("美团外卖订单明细");
                // The response can arrive before onCreateOptionsMenu has created the item, so in
                // that case the reveal is retried after 500 ms.
                if (menuItem == null){
                    //延迟显示
                    handler.postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            menuItem.setVisible(true);
                        }
                    },500);
                }else {
                    menuItem.setVisible(true);
                }
                break;
            case 2:
                iconRes = R.drawable.w_elema;
                setTitle("饿了么外卖订单明细");
                break;
            case 3:
                iconRes = R.drawable.w_baidu;
                setTitle("饿百零售订单明细");
                break;
        }
        icon.setImageResource(iconRes);


        // Status 3 or 7 maps to the confirm stamp, 5 to cancel, and 9 to fulfillment; any other
        // status leaves 0, so the ImageView keeps its current image but is still shown at 25%
        // opacity.
        int stampRes = 0;
        switch (vo.getOrderStatus()){
            case 3:
                stampRes = R.drawable.order_confirm;
                break;
            case 5:
                stampRes = R.drawable.order_cancel;
                break;
            case 7:
                stampRes = R.drawable.order_confirm;
                break;
            case 9:	//已完成
                stampRes = R.drawable.order_fulfillment;
                break;
        }
        if (stampRes != 0){
            orderStatus.setImageResource(stampRes);
        }
        orderStatus.setAlpha(0.25f);
        orderStatus.setVisibility(View.VISIBLE);

        // The serial number is shown with a leading "#", so 12 is displayed as "#12".
        orderIndex.setText("#"+vo.getSerialNo());
        orderID.setText(vo.getOrderId());

        storeName.setText(vo.getStoreName());
        name.setText(vo.getUserName());
        phone.setText(vo.getUserPhone());
        address.setText(vo.getUserAddress());
        orderTime.setText(vo.getOrderCreateTime());
        remarks.setText(vo.getRemark());
        // Each fee is concatenated as-is after "￥ ", so a send fee of 3.5 is displayed as "￥ 3.5".
        sendFee.setText("￥ "+vo.getSendFee());
        packageFee.setText("￥ "+vo.getPackageFee());
        total.setText("￥ "+vo.getTotalFee());

        // The pre-order time card is shown only when isPre is 1; any other value hides it.
        if (vo.getIsPre() == 1) {
            preTimeLayout.setVisibility(View.VISIBLE);
            preTime.setText(vo.getPreTime());
        }else {
            preTimeLayout.setVisibility(View.GONE);
        }

        // A new adapter is built from the product list on each update, replacing any earlier one.
        OrderProductAdapter adapter = new OrderProductAdapter(context, vo.getProductList());
        listView.setAdapter(adapter);

        // Posted so that it runs after the layout pass queued by the updates above, leaving the
        // view scrolled to the top.
        handler.post(new Runnable() {
            @Override
            public void run() {
                scrollView.fullScroll(ScrollView.FOCUS_UP);
            }
        });

    }


    /**
     * Builds the same "OrderDetailed" extra that the notification list uses, with only the order
     * id set.
     */
    public static  void startActivity(Context context, String orderID){
        OrderListVo vo = new OrderListVo();
        vo.setOrderId(orderID);
        Intent intent = new Intent(context, OrderDetailedActivity.class);
        intent.putExtra("OrderDetailed", new Gson().toJson(vo));
        // NEW_TASK lets callers that are not an Activity, such as a receiver or service, start
        // this screen.
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        context.startActivity(intent);
    }



    public void  requestWifiPrinterOrder(){
       // The order code comes from the fetched detail, so nothing is sent until the detail exists.
       if (orderDetailVo == null) return;


        showProgressDialog("正在请求打印数据, 请稍后...", false);
        QueryOrderVo vo = new QueryOrderVo();
        vo.setOrderId(intentData.getOrderId());
        vo.setUserInfoId(loginUser.getUserId());

        Map<String, Object> map = new HashMap<>();
        // The same user id is sent under both "userInfoId" and "userId", together with the
        // detail's order code.
        map.put("userInfoId", ""+vo.getUserInfoId());
        map.put("userId", ""+vo.getUserInfoId());
        map.put("orderCode", ""+orderDetailVo.getoCode());

        OkGo.<BaseResult<EmptyBean>>post(Urls.CLOUDPRINT_URL)
                .tag(this)
                .upJson(JsonUtil.obj2json(map))
                .isMultipart(false)
                .execute(new DialogCallback<BaseResult<EmptyBean>>(null) {
                    @Override
                    public void onSuccess(final Response<BaseResult<EmptyBean>> response) {
                        dismissProgressDialog();
                        BaseResult<EmptyBean> body = response.body();
                        if (body.success){
                            // Success means only that the server accepted the request; the
                            // printout then comes from the Wi-Fi printer itself.
                            showToastLong("请求成功,请留意打印机");
                        }else {
                            showToastLong(body.message);
                        }
                    }

                    @Override
                    public void onError(Response<BaseResult<EmptyBean>> response) {
                        dismissProgressDialog();
                        showToastLong("打印失败,网络异常!");
                    }
                });
    }

    //菜单
    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.menu_show_phone, menu);
        // The item is kept so updateUI can reveal it later; it stays hidden until a platform type
        // 1 detail loads.
        menuItem = menu.findItem(R.id.showPhone);
        menuItem.setVisible(false);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();

        if (id == R.id.showPhone) {
            // Uses dialog id 0, and confirming the dialog leads to dialogPositiveClick.
            showAlertDialog(0, "提示", "由于美团隐私政策规定，仅当美团虚拟号码出现故障时才可申请查看真实手机号!");

            return true;
        }

        return super.onOptionsItemSelected(item);
    }

    /**
     * dialogId is not checked; this is the only alert shown from this class, so every confirm here
     * requests the number.
     */
    @Override
    public void dialogPositiveClick(int dialogId) {
        super.dialogPositiveClick(dialogId);

        // Unlike the other requests, this progress dialog can be cancelled (true).
        showProgressDialog("正在获取数据, 请稍后...", true);
        QueryOrderVo vo = new QueryOrderVo();
        vo.setUserInfoId(loginUser.getUserId());
        // This lookup uses the order id from the intent, not the detail's order code.
        vo.setOrderId(intentData.getOrderId());
        orderDao.getOrderPhone(vo, new MyBaseDao.HttpCallback<String>() {
            @Override
            public void onSuccessCallback(String result) {
                // Replaces the phone text with the returned number behind a label, so the earlier
                // number is no longer shown.
                phone.setText("真实号码: "+result);
                dismissProgressDialog();
                showToastLong("真实号码已显示");
            }

            @Override
            public void onFailedCallback(ResultDesc resultDesc) {
                dismissProgressDialog();
                showToastLong(resultDesc.getDesc());
            }
        });
    }
}
