/*
 * Shows one day's orders for the logged-in user, split over three tabs by order status. The day
 * comes from the "date" intent extra or defaults to today. initData posts the day and the user id
 * to the list endpoint and keeps the whole reply in orderListVos. updateUI then filters that list
 * for the selected tab and recounts the tab labels, so switching tabs needs no new request.
 * Picking a day from the menu replaces selectedDate and fetches again, and tapping a row opens
 * OrderDetailedActivity with that order as JSON.
 */
package com.PelbeVan.print.activity;

import android.content.Intent;
import android.os.Bundle;
import android.support.design.widget.TabLayout;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;

import com.PelbeVan.print.Okttp.BaseResult;
import com.PelbeVan.print.Okttp.DialogCallback;
import com.PelbeVan.print.R;
import com.PelbeVan.print.Urls;
import com.mivonia.view.calendar.BaseRecyclerViewHolder;
import com.PelbeVan.print.adapter.OrderListAdapter;
import com.PelbeVan.print.bean.order.OrderListVo;
import com.PelbeVan.print.remoteDao.OrderDao;
import com.PelbeVan.print.util.DateTimePickerDialog;
import com.PelbeVan.print.util.MyDataSave;
import com.PelbeVan.print.util.TimeUtil;
import com.google.gson.Gson;
import com.lzy.okgo.OkGo;
import com.lzy.okgo.model.Response;
import com.mivonia.base.base.BaseSwipeBackActivity;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.codehaus.jettison.json.JSONObject;
import org.xutils.common.util.LogUtil;
import org.xutils.view.annotation.ViewInject;
import org.xutils.x;

public class OrderListActivity extends BaseSwipeBackActivity {

    @ViewInject(R.id.tabLayout)
    private TabLayout tabLayout;

    @ViewInject(R.id.recyclerView)
    private RecyclerView recyclerView;

    private OrderDao orderDao;
    private OrderListAdapter orderListAdapter;
    /**
     * Holds every order from the last fetch, unfiltered. Each reply replaces it rather than
     * changing it, and the adapter only receives the filtered copies built in updateUI.
     */
    private List<OrderListVo> orderListVos = new ArrayList<>();

    /**
     * The day being shown, in yyyy-MM-dd form when defaulted here. It is sent as the "date" field
     * of each list request and is the picker's starting value.
     */
    private String selectedDate;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_order_list);
        x.view().inject(this);

        orderDao = new OrderDao(context);

        tabLayout.addTab(tabLayout.newTab().setText("进行中"));
        tabLayout.addTab(tabLayout.newTab().setText("已取消/退单"));
        tabLayout.addTab(tabLayout.newTab().setText("已完成"));

        // Registered before the initial tab is chosen below, so selecting a tab other than the
        // first runs updateUI on the still-empty list, showing zero counts until the fetch
        // returns.
        tabLayout.addOnTabSelectedListener(new TabLayout.OnTabSelectedListener() {
            @Override
            public void onTabSelected(TabLayout.Tab tab) {
                updateUI();
            }

            @Override
            public void onTabUnselected(TabLayout.Tab tab) {

            }

            @Override
            public void onTabReselected(TabLayout.Tab tab) {

            }
        });

        orderListVos = new ArrayList<>();
        orderListAdapter = new OrderListAdapter(context, orderListVos);
        orderListAdapter.setOnItemClickListener(new BaseRecyclerViewHolder.OnRecyclerViewItemClickListener() {
            @Override
            public void onItemClick(View itemView, int position) {
                Intent intent = new Intent(context, OrderDetailedActivity.class);
                OrderListVo orderListVo = orderListAdapter.getAdapterItem(position);
                // The detail screen receives the whole order serialized with Gson under
                // "OrderDetailed", not just an identifier.
                intent.putExtra("OrderDetailed", new Gson().toJson(orderListVo));
                startActivity(intent);
            }
        });

        recyclerView.setLayoutManager(new LinearLayoutManager(context));
        recyclerView.setAdapter(orderListAdapter);

        Intent intent = getIntent();

        selectedDate = intent.getStringExtra("date");
        if (TextUtils.isEmpty(selectedDate)) {
            selectedDate = TimeUtil.getJavaDate(System.currentTimeMillis(), "yyyy-MM-dd");
        }

        int tab = intent.getIntExtra("tab", 0);
        // Defaults to the first tab; the index must lie in 0..2 because only three tabs are added.
        tabLayout.getTabAt(tab).select();

        initData();
    }


    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.menu_order_list, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();

        // Only the day item is handled here: the picker opens on the current day, and its callback
        // stores the chosen value and fetches that day's orders.
        if (id == R.id.action_day) {
            final DateTimePickerDialog dateTimePickerDialog = new DateTimePickerDialog(context);
            dateTimePickerDialog.setDataSelectListener(new DateTimePickerDialog.DataSelectListener() {
                @Override
                public void onSelector(String value) {
                    selectedDate = value;
                    initData();
                }
            });
            dateTimePickerDialog.show(selectedDate);
        }

        return super.onOptionsItemSelected(item);
    }

    private void initData() {
        showProgressDialog("正在获取数据,请稍后...", false);

        Map<String, String> mapJson = new HashMap<String, String>();
        // The request body is a JSON object with "date" and "userInfoId", both sent as strings.
        mapJson.put("date", "" + selectedDate);
        mapJson.put("userInfoId", "" + new MyDataSave(context).getLoginUser().getUserId());
        JSONObject jsonObject = new JSONObject(mapJson);

        OkGo.<BaseResult<List<OrderListVo>>>post(Urls.LISTORDER_URL).tag(this).upJson(jsonObject.toString()).isMultipart(false)
                .execute(new DialogCallback<BaseResult<List<OrderListVo>>>(null) {
                    @Override
                    public void onSuccess(Response<BaseResult<List<OrderListVo>>> response) {
                        dismissProgressDialog();
                        BaseResult<List<OrderListVo>> baseResult = response.body();
                        List<OrderListVo> adapterData = baseResult.data;
                        // A failed or empty reply still clears the list and calls updateUI, so
                        // orders from an earlier day do not stay on screen and every tab count
                        // drops to zero.
                        if (baseResult.success && adapterData != null) {
                            orderListVos = adapterData;
                            updateUI();
                        }else{
                            showToastLong(baseResult.message);
                            orderListVos = new ArrayList<OrderListVo>();
                            updateUI();
                        }
                    }

                    @Override
                    public void onError(Response<BaseResult<List<OrderListVo>>> response) {
                        dismissProgressDialog();
                        // Prefers the server's message when the error response has a body,
                        // otherwise shows a generic network message.
                        if (response.body() != null)
                            showToastLong(response.body().message);
                        else
                            showToastLong("网络异常,请检查网络!");

                        LogUtil.e("lin ====rdddeeeeeeeeeee" + response.getException().getMessage());

                        // Clears the list as on an unsuccessful reply, so the screen never keeps
                        // data that does not belong to selectedDate.
                        orderListVos = new ArrayList<OrderListVo>();
                        updateUI();
                    }
                });
    }

    private void updateUI() {

        // Maps tab position to the status code it lists: 0 to 10, 1 to 20, 2 to 40. With no tab
        // selected the position is -1, the value stays 0, and only status-0 orders would match.
        int orderStatus = 0;

        switch (tabLayout.getSelectedTabPosition()) {
            case 0:
                orderStatus = 10;
                break;
            case 1:
                orderStatus = 20;
                break;
            case 2:
                orderStatus = 40;
                break;
        }

        List<OrderListVo> orderListVosResult = new ArrayList<>();

        int inProgressCount = 0;
        int cancelledCount = 0;
        int completedCount = 0;

        for (int i = 0;i < orderListVos.size();i++){
            OrderListVo orderListVo = orderListVos.get(i);
            if(orderListVo.getOrderStatus() == orderStatus){
                orderListVosResult.add(orderListVo);
            }else if(orderStatus == 10 && orderListVo.getOrderStatus() == 7) {
                orderListVosResult.add(orderListVo);
            }


            // Counts cover the whole fetched list, whatever tab is selected. Statuses other than
            // 7, 10, 20 and 40 are counted nowhere and listed on no tab. Example: statuses [7, 10,
            // 20, 40, 40] with tab 1 selected give one row (the 20) and labels (2), (1), (2).
            if(orderListVo.getOrderStatus() == 10 ||  orderListVo.getOrderStatus() == 7) {
                inProgressCount ++;
            }else if(orderListVo.getOrderStatus() == 20) {
                cancelledCount ++;
            }else if(orderListVo.getOrderStatus() == 40) {
                completedCount ++;
            }
        }

        // Labels are rebuilt from the base text each time, so counts never accumulate.
        tabLayout.getTabAt(0).setText("进行中(" + inProgressCount + ")");
        tabLayout.getTabAt(1).setText("已取消/退单(" + cancelledCount + ")");
        tabLayout.getTabAt(2).setText("已完成(" + completedCount + ")");

        orderListAdapter.setAdapterData(orderListVosResult);
    }

}
