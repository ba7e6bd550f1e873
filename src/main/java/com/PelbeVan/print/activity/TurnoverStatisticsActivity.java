/*
 * Shows turnover statistics. On create it posts the user id as JSON to GETCURRENTBUSSTAT_URL, then
 * fills today's total money and order count and a list of per-day stats. Tapping a row opens
 * OrderListActivity on tab 2 for that row's date. The order-count area opens the same tab without
 * a date. Swiping a row shows one insert item, which copies that day's fee into the local
 * RunningAccount record for the user, creating the record or overwriting its income.
 */
package com.PelbeVan.print.activity;

import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.util.TypedValue;
import android.view.View;
import android.widget.AdapterView;
import android.widget.TextView;

import com.PelbeVan.print.Okttp.BaseResult;
import com.PelbeVan.print.Okttp.DialogCallback;
import com.PelbeVan.print.R;
import com.PelbeVan.print.Urls;
import com.PelbeVan.print.adapter.TurnoverStatisticeAdapter;
import com.PelbeVan.print.bean.RunningAccount;
import com.PelbeVan.print.bean.User;
import com.PelbeVan.print.bean.order.BusinStaticVo;
import com.PelbeVan.print.bean.order.Order;
import com.PelbeVan.print.db.dao.RunningAccountDao;
import com.PelbeVan.print.remoteDao.OrderDao;
import com.PelbeVan.print.util.MyDataSave;
import com.lzy.okgo.OkGo;
import com.lzy.okgo.model.Response;
import com.mivonia.base.base.BaseSwipeBackActivity;
import com.mivonia.view.swipemenulistview.SwipeMenu;
import com.mivonia.view.swipemenulistview.SwipeMenuCreator;
import com.mivonia.view.swipemenulistview.SwipeMenuItem;
import com.mivonia.view.swipemenulistview.SwipeMenuListView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import org.codehaus.jettison.json.JSONObject;
import org.xutils.view.annotation.Event;
import org.xutils.view.annotation.ViewInject;
import org.xutils.x;

/**
 * 营业额统计
 */
public class TurnoverStatisticsActivity extends BaseSwipeBackActivity {

    @ViewInject(R.id.listView)
    private SwipeMenuListView listView;
    @ViewInject(R.id.yye)
    private TextView yye;
    @ViewInject(R.id.dds)
    private TextView dds;

    User loginUser;

    private RunningAccountDao runningAccountDao;
    TurnoverStatisticeAdapter turnoverStatisticeAdapter;
    OrderDao orderDao;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_turnover_statistice);
        x.view().inject(this);

        // The adapter starts empty and is filled only when the request succeeds.
        turnoverStatisticeAdapter = new TurnoverStatisticeAdapter(context, new ArrayList<BusinStaticVo>());
        listView.setAdapter(turnoverStatisticeAdapter);

        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                BusinStaticVo vo = (BusinStaticVo) parent.getItemAtPosition(position);
                Intent intent = new Intent(context, OrderListActivity.class);
                intent.putExtra("date", vo.getDate());
                intent.putExtra("tab",2);
                startActivity(intent);
            }
        });

        // Each row gets a single swipe item, so the menu click listener below ignores the index
        // and always calls insert.
        initMoreMenu(listView);

        listView.setOnMenuItemClickListener(new SwipeMenuListView.OnMenuItemClickListener() {
            @Override
            public void onMenuItemClick(int position, SwipeMenu menu, int index) {
                BusinStaticVo vo = turnoverStatisticeAdapter.getItem(position);
                insert(vo);
            }
        });

        // The user and DAOs must exist before initData, because the request body uses the user id.
        loginUser = new MyDataSave(context).getLoginUser();
        orderDao = new OrderDao(context);
        runningAccountDao = new RunningAccountDao(context);

        initData();
    }

    /**
     * Builds the body from a one-entry map, for example {"userId":"7"} for user 7. tag(this) lets
     * OkGo cancel the request by this tag. The progress dialog is dismissed on every path handled
     * below.
     */
    private void initData() {
        showProgressDialog("正在获取数据, 请稍后...", false);
        Map<String, String> pairs = new HashMap<>();
        pairs.put("userId", "" + loginUser.getUserId());
        JSONObject params = new JSONObject(pairs);
        OkGo.<BaseResult<Order>>post(Urls.GETCURRENTBUSSTAT_URL).tag(this).upJson(params.toString()).isMultipart(false)
                .execute(new DialogCallback<BaseResult<Order>>(null) {
                    @Override
                    public void onSuccess(Response<BaseResult<Order>> response) {

                        BaseResult<Order> result = response.body();

                        Order data = result.data;

                        // The rows are filled only if the server flags success and returns data.
                        // Otherwise the server's message is shown.
                        if (result.success && data != null) {

                            yye.setText("￥ " + data.getTodaySumMoney());
                            dds.setText(data.getTodaySumOrder());

                            turnoverStatisticeAdapter.setAdapterData(data.getBusStatList());

                            dismissProgressDialog();
                        } else {
                            dismissProgressDialog();
                            showToastLong(result.message);
                        }
                    }

                    @Override
                    public void onError(Response<BaseResult<Order>> response) {
                        dismissProgressDialog();
                        // 网络错误时没有响应体
                        if (response.body() != null) {
                            showToastLong(response.body().message);
                        }
                    }
                });
    }

    /**
     * backLayout clicks also arrive here but match no case. Only ddsLayout opens the order list.
     */
    @Event(value = {R.id.backLayout, R.id.ddsLayout})
    private void viewClick(View v) {
        switch (v.getId()) {
            case R.id.ddsLayout:
                Intent intent = new Intent(context,OrderListActivity.class);
                intent.putExtra("tab",2);
                startActivity(intent);
                break;
        }
    }

    /*菜单*/
    private void initMoreMenu(SwipeMenuListView listView) {
        SwipeMenuCreator creator = new SwipeMenuCreator() {
            @Override
            public void create(SwipeMenu menu) {
                ColorDrawable colorDrawable = new ColorDrawable(context.getResources().getColor(R.color.editor_text_menu));
                SwipeMenuItem insertItem = new SwipeMenuItem(context);
                insertItem.setBackground(colorDrawable);
                // 72 dp is converted to pixels, since SwipeMenuItem widths are given in pixels.
                insertItem.setWidth(dp2px(72));
                insertItem.setIcon(R.drawable.insert);
                menu.addMenuItem(insertItem);
            }
        };
        listView.setMenuCreator(creator);
    }

    /**
     * For example, on a 2.0-density screen 72 dp gives 144.0, cast to 144. Fractions are
     * truncated.
     */
    private int dp2px(int dp) {
        return (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP,
                dp, context.getResources().getDisplayMetrics());
    }

    /**
     * The record key is the row date plus midnight, so a date D is looked up as "D 00:00:00" for
     * the user. An existing record gets its income replaced with the fee, not added to it. The fee
     * is parsed with Double.parseDouble, which throws if it is not a number, and nothing here
     * catches that.
     */
    private void insert(BusinStaticVo vo) {
        String date = vo.getDate()+" 00:00:00";
        RunningAccount runningAccount = runningAccountDao.find(loginUser.getUserId(),date);
        if(runningAccount==null){
            runningAccount = new RunningAccount(loginUser.getUserId(),Double.parseDouble(vo.getFee()),0);
            runningAccount.setDate(date);
            runningAccountDao.insert(runningAccount);
        }else{
            runningAccount.setIncome(Double.parseDouble(vo.getFee()));
            runningAccountDao.update(runningAccount);
        }
        showToastLong("已同步到日历钱包");

    }
}
