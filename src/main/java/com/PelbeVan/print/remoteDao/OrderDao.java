/*
 * Wraps the order-related server calls: statistics, order list and detail, order settings, wifi
 * printing, the receiver's phone number and the bytes for printing one order. All but
 * getOrderPrinter submit a Runnable to the shared ThreadExecutePool. That Runnable calls the
 * inherited getRemoteData with BASE_URL plus a path and a request object, then reports through
 * postSuccess or postFailed on the given HttpCallback. getOrderPrinter instead posts JSON with
 * OkGo to Urls.CLOUDPRINTBT_URL and converts the returned string to bytes. Each method returns at
 * once, and its result arrives only through the callback.
 */
package com.PelbeVan.print.remoteDao;

import android.content.Context;

import com.PelbeVan.print.Okttp.BaseResult;
import com.PelbeVan.print.Okttp.DialogCallback;
import com.PelbeVan.print.Urls;
import com.PelbeVan.print.bean.User;
import com.PelbeVan.print.bean.order.Order;
import com.PelbeVan.print.bean.order.OrderDetailVo;
import com.PelbeVan.print.bean.order.OrderListVo;
import com.PelbeVan.print.bean.order.QueryOrderVo;
import com.PelbeVan.print.bean.order.SystemConfigVo;
import com.PelbeVan.print.util.DataConversion;
import com.PelbeVan.print.util.JsonUtil;
import com.google.gson.reflect.TypeToken;
import com.lzy.okgo.OkGo;
import com.lzy.okgo.model.Response;
import com.lzy.okgo.request.PostRequest;
import com.mivonia.base.bean.ResultDesc;
import com.mivonia.base.util.ThreadExecutePool;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.codehaus.jettison.json.JSONObject;
import org.xutils.common.util.LogUtil;

public class OrderDao extends MyBaseDao {
    public OrderDao(Context context) {
        super(context);
    }

    /**
     * Fetches the summary statistics for loginUser and delivers them as one Order; nothing is
     * returned directly, the callback gets the result later from a worker thread.
     */
    public void sum(final User loginUser, final HttpCallback<Order> callback) {
        try {
            ThreadExecutePool.getInstance().execute(new Runnable() {
                @Override
                public void run() {
                    ResultDesc remoteData = getRemoteData(BASE_URL + "/api/service/core/order/getBusinStaticInfo", "", loginUser);
                    if (remoteData.isSuccess()) {
                        // The data is sent through Gson twice: written back to JSON, then read as
                        // Order. This maps fields by name onto the bean; fields Order lacks are
                        // dropped and missing ones keep their defaults.
                        String json = gson.toJson(remoteData.getData());
                        Order order = gson.fromJson(json, Order.class);
                        postSuccess(callback, order);
                    } else {
                        postFailed(callback, remoteData);
                    }
                }
            });
        } catch (Exception e) {
            // This catch covers only handing the task to the pool; an exception thrown inside
            // run() happens on a worker thread and is not caught here.
            callback.onFailedCallback(getFailedResult(e));
        }
    }
    /**
     * Same flow as sum but against the getLatelyBusinStaticInfo endpoint; its reply is mapped onto
     * the same Order bean.
     */
    public void getSumList(final User loginUser, final HttpCallback<Order> callback) {
        try {
            ThreadExecutePool.getInstance().execute(new Runnable() {
                @Override
                public void run() {
                    ResultDesc remoteData = getRemoteData(BASE_URL + "/api/service/core/order/getLatelyBusinStaticInfo", "", loginUser);
                    if (remoteData.isSuccess()) {
                        String json = gson.toJson(remoteData.getData());
                        Order order = gson.fromJson(json, Order.class);

                        postSuccess(callback, order);
                    } else {
                        postFailed(callback, remoteData);
                    }
                }
            });
        } catch (Exception e) {
            callback.onFailedCallback(getFailedResult(e));
        }
    }
    /**
     * 获取订单
     *
     * @param queryOrder 查询订单实体
     * @param callback   回调
     */
    public void getOrderPrinter(final QueryOrderVo queryOrder, final HttpCallback<byte[]> callback) {
        // The order id is sent under the key orderCode; the "" + concatenation turns it into text,
        // so a null id would be sent as "null".
        Map<String, String> map = new HashMap<>();
        map.put("orderCode", "" + queryOrder.getOrderId());
        // This request does not go through getRemoteData or the thread pool: OkGo sends the JSON
        // body asynchronously itself, and tag(this) lets requests from this dao be cancelled
        // together by tag.
        PostRequest<BaseResult<String>> postRequest = OkGo.<BaseResult<String>>post(Urls.CLOUDPRINTBT_URL)//
                .tag(this)//
                .upJson(JsonUtil.obj2json(map))//
                .isMultipart(false);

        postRequest.execute(new DialogCallback<BaseResult<String>>(null) {
            @Override
            public void onSuccess(Response<BaseResult<String>> response) {
                BaseResult<String> body = response.body();
                // Success is judged by the parsed body's flag, not the HTTP status, so a normal
                // reply with success false still goes to postFailed with the server's message.
                if (body.success) {
                    String printData = body.data;
                    LogUtil.e("dev======resultDesc======"+printData);
                    // The server's string is converted by DataConversion.toByteArray, and the
                    // resulting array is what the callback receives.
                    byte[] bytes = DataConversion.toByteArray(printData);
                    postSuccess(callback, bytes);
                } else {
                    // A new ResultDesc is built because the body is a BaseResult. Only the message
                    // is copied into it, so its other fields keep their defaults.
                    ResultDesc resultDesc = new ResultDesc();
                    resultDesc.setDesc(body.message);
                    postFailed(callback, resultDesc);
                }
            }

            @Override
            public void onError(Response<BaseResult<String>> response) {
                // Transport and parse errors end here and go straight to onFailedCallback instead
                // of through postFailed.
                ResultDesc failedResult = getFailedResult((Exception) response.getException());
                callback.onFailedCallback(failedResult);
                LogUtil.e("dev ==========="+response.getException().getMessage());
            }
        });
    }

    /**
     * 获取订单列表
     *
     */
    public void getOrderList(final QueryOrderVo queryOrder, final HttpCallback<List<OrderListVo>> callback) {
        try {
            ThreadExecutePool.getInstance().execute(new Runnable() {
                @Override
                public void run() {

                    // queryOrder is the request object, and the reply's data must be a JSON array
                    // for the list parse below.
                    ResultDesc remoteData = getRemoteData(BASE_URL + "/api/service/core/order/getOrderList", "", queryOrder);
                    if (remoteData.isSuccess()) {
                        String json = gson.toJson(remoteData.getData());
                        // The anonymous TypeToken keeps the generic element type, so Gson builds
                        // OrderListVo elements instead of generic maps.
                        List<OrderListVo> orderListVos = gson.fromJson(json, new TypeToken<List<OrderListVo>>() {
                        }.getType());
                        postSuccess(callback, orderListVos);
                    } else {
                        postFailed(callback, remoteData);
                    }

                }
            });
        } catch (Exception e) {
            callback.onFailedCallback(getFailedResult(e));
        }
    }

    /**
     * 获取订单详情
     *
     */
    public void getOrderDetailed(final OrderListVo orderListVo, final HttpCallback<OrderDetailVo> callback) {
        try {
            ThreadExecutePool.getInstance().execute(new Runnable() {
                @Override
                public void run() {
                    // The list row itself is the request, so the detail is looked up by whatever
                    // fields that OrderListVo carries.
                    ResultDesc remoteData = getRemoteData(BASE_URL + "/api/service/core/order/getOrderDetail", "", orderListVo);
                    if (remoteData.isSuccess()) {
                        String json = gson.toJson(remoteData.getData());
                        OrderDetailVo orderDetailVo = gson.fromJson(json, OrderDetailVo.class);
                        postSuccess(callback, orderDetailVo);
                    } else {
                        postFailed(callback, remoteData);
                    }
                }
            });
        } catch (Exception e) {
            callback.onFailedCallback(getFailedResult(e));
        }
    }


    /**
     * 获取订单设置
     */
    public void getOrderSettings(final SystemConfigVo systemConfigVo, final HttpCallback<SystemConfigVo> callback) {
        try {
            ThreadExecutePool.getInstance().execute(new Runnable() {
                @Override
                public void run() {
                    // A new SystemConfigVo is built from the reply of getAutoOrderSwitch; the
                    // argument serves only as the request.
                    ResultDesc remoteData = getRemoteData(BASE_URL + "/api/service/core/sysconfig/getAutoOrderSwitch", "", systemConfigVo);
                    if (remoteData.isSuccess()) {
                        String json = gson.toJson(remoteData.getData());
                        SystemConfigVo configVo = gson.fromJson(json, SystemConfigVo.class);
                        postSuccess(callback, configVo);
                    } else {
                        postFailed(callback, remoteData);
                    }
                }
            });
        } catch (Exception e) {
            callback.onFailedCallback(getFailedResult(e));
        }
    }

    /**
     * 保存订单设置
     */
    public void setOrderSettings(final SystemConfigVo systemConfigVo, final HttpCallback<ResultDesc> callback) {
        try {
            ThreadExecutePool.getInstance().execute(new Runnable() {
                @Override
                public void run() {
                    // This save has no typed payload to map, so success hands back the ResultDesc
                    // itself. UserDao.setSettings posts to the same saveSysConfig path.
                    ResultDesc remoteData = getRemoteData(BASE_URL + "/api/service/core/sysconfig/saveSysConfig", "", systemConfigVo);
                    if (remoteData.isSuccess()) {
                        postSuccess(callback, remoteData);
                    } else {
                        postFailed(callback, remoteData);
                    }
                }
            });
        } catch (Exception e) {
            callback.onFailedCallback(getFailedResult(e));
        }
    }

    /**
     * wifi打印订单
     *
     */
    public void requestWifiPrinterOrder(final QueryOrderVo queryOrder, final HttpCallback<ResultDesc> callback) {
        try {
            ThreadExecutePool.getInstance().execute(new Runnable() {
                @Override
                public void run() {
                    // The whole ResultDesc is reported on both outcomes; no bean is parsed from
                    // it.
                    ResultDesc remoteData = getRemoteData(BASE_URL + "/api/service/core/order/getWifyPrintOrder", "", queryOrder);
                    if (remoteData.isSuccess()) {
                        postSuccess(callback, remoteData);
                    } else {
                        postFailed(callback, remoteData);
                    }
                }
            });
        } catch (Exception e) {
            callback.onFailedCallback(getFailedResult(e));
        }
    }

    /**
     * 获取订单收货人真实电话
     */
    public void getOrderPhone(final QueryOrderVo queryOrder, final HttpCallback<String> callback) {
        try {
            ThreadExecutePool.getInstance().execute(new Runnable() {
                @Override
                public void run() {
                    ResultDesc remoteData = getRemoteData(BASE_URL + "/api/service/meituan/business/getRealPhone", "", queryOrder);
                    if (remoteData.isSuccess()) {
                        try {
                            String json = gson.toJson(remoteData.getData());
                            // Only receiptRealPhone is read from the data. If the key is absent,
                            // getString throws, and the inner catch turns that into a failure.
                            JSONObject phoneJson = new JSONObject(json);
                            String receiptRealPhone = phoneJson.getString("receiptRealPhone");
                            postSuccess(callback, receiptRealPhone);
                        } catch (Exception e) {
                            // The exception text replaces the server's description; "" + stores a
                            // null message as the text "null".
                            remoteData.setDesc("" + e.getMessage());
                            postFailed(callback, remoteData);
                        }
                    } else {
                        postFailed(callback, remoteData);
                    }
                }
            });
        } catch (Exception e) {
            callback.onFailedCallback(getFailedResult(e));
        }
    }

}
