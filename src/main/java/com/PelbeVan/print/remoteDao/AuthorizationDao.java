/*
 * Sends the store-authorization and printer-binding requests to the server. Most methods share one
 * pattern. A Runnable is handed to ThreadExecutePool, and the worker calls the inherited
 * getRemoteData with BASE_URL plus an endpoint constant from MyBaseDao. The resulting ResultDesc
 * is then delivered through postSuccess or postFailed, which post to MyBaseDao's Handler, so the
 * HttpCallback runs on the thread that constructed this DAO. Some methods first convert the
 * payload into a typed list or an int. getStatus differs: it posts JSON through OkGo to
 * Urls.GETSTOREBIND_URL.
 */
package com.PelbeVan.print.remoteDao;

import android.content.Context;

import com.PelbeVan.print.Okttp.BaseResult;
import com.PelbeVan.print.Okttp.DialogCallback;
import com.PelbeVan.print.Urls;
import com.PelbeVan.print.bean.BindingStore;
import com.PelbeVan.print.bean.StoreVo;
import com.PelbeVan.print.bean.TerminalVo;
import com.PelbeVan.print.bean.User;
import com.google.gson.reflect.TypeToken;
import com.lzy.okgo.OkGo;
import com.lzy.okgo.model.Response;
import com.mivonia.base.bean.ResultDesc;
import com.mivonia.base.util.ThreadExecutePool;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.codehaus.jettison.json.JSONObject;

/**
 * 授权
 */
public class AuthorizationDao extends MyBaseDao {

    public AuthorizationDao(Context context) {
        super(context);
    }

    /**
     * Requests the authorization address from AUTH_ELM for the given user; the callback receives
     * the whole ResultDesc, so callers read the address from getData().
     */
    public void getElmURL(final User user, final HttpCallback<ResultDesc> callback) {
        try {
            ThreadExecutePool.getInstance().execute(new Runnable() {
                @Override
                public void run() {
                    // Runs on the worker thread; the empty second argument and the user are handed
                    // unchanged to the inherited getRemoteData, and nothing here inspects the user
                    // first.
                    final ResultDesc resultDesc = getRemoteData(BASE_URL + AUTH_ELM, "", user);
                    // Both outcomes are posted through the Handler rather than invoked here, so
                    // the callback does not run on the worker thread.
                    if (resultDesc.isSuccess()) {
                        postSuccess(callback, resultDesc);
                    } else {
                        postFailed(callback, resultDesc);
                    }
                }
            });
        } catch (Exception e) {
            // Only a failure while handing the task to the pool lands here. The callback is then
            // invoked directly on the calling thread, with a ResultDesc whose data is the
            // exception. Anything thrown inside run() happens on the worker, where this block does
            // not reach.
            callback.onFailedCallback(getFailedResult(e));
        }
    }

    /**
     * Same flow as getElmURL, against AUTH_MEITUAN; the callback again gets the whole ResultDesc.
     */
    public void getMeiTuanURL(final User user, final HttpCallback<ResultDesc> callback) {
        try {
            ThreadExecutePool.getInstance().execute(new Runnable() {
                @Override
                public void run() {
                    final ResultDesc resultDesc = getRemoteData(BASE_URL + AUTH_MEITUAN, "", user);
                    if (resultDesc.isSuccess()) {
                        postSuccess(callback, resultDesc);
                    } else {
                        postFailed(callback, resultDesc);
                    }
                }
            });
        } catch (Exception e) {
            callback.onFailedCallback(getFailedResult(e));
        }
    }


    /**
     * Sends the StoreVo to BINDING_BAIDU; unBindingBaidu below is identical except for the
     * UNBINDING_BAIDU endpoint.
     */
    public void bindingBaidu(final StoreVo vo, final HttpCallback<ResultDesc> callback) {
        try {
            ThreadExecutePool.getInstance().execute(new Runnable() {
                @Override
                public void run() {
                    final ResultDesc resultDesc = getRemoteData(BASE_URL + BINDING_BAIDU, "",vo);
                    if (resultDesc.isSuccess()) {
                        postSuccess(callback, resultDesc);
                    } else {
                        postFailed(callback, resultDesc);
                    }
                }
            });
        } catch (Exception e) {
            callback.onFailedCallback(getFailedResult(e));
        }
    }

    public void unBindingBaidu(final StoreVo vo, final HttpCallback<ResultDesc> callback) {
        try {
            ThreadExecutePool.getInstance().execute(new Runnable() {
                @Override
                public void run() {
                    final ResultDesc resultDesc = getRemoteData(BASE_URL + UNBINDING_BAIDU, "",vo);
                    if (resultDesc.isSuccess()) {
                        postSuccess(callback, resultDesc);
                    } else {
                        postFailed(callback, resultDesc);
                    }
                }
            });
        } catch (Exception e) {
            callback.onFailedCallback(getFailedResult(e));
        }
    }

    /**
     * Unlike the other methods, this goes through OkGo instead of getRemoteData and
     * ThreadExecutePool. Threading is therefore handled by OkGo's callback mechanism rather than
     * MyBaseDao's Handler.
     */
    public void getStatus(final User user, final HttpCallback<BindingStore> callback) {

        Map<String, Object> params = new HashMap<>();
        // The user id is turned into a string by concatenation, so for id 42 the body is
        // {"userInfoId":"42"}.
        params.put("userInfoId", user.getUserId() + "");
        JSONObject jsonParam = new JSONObject(params);
        // Tagging the request with this DAO lets OkGo cancel it by tag; isMultipart(false) keeps
        // the JSON as a plain request body instead of a multipart form.
        OkGo.<BaseResult<String>>post(Urls.GETSTOREBIND_URL)
                .tag(this)
                .upJson(jsonParam.toString())                              //上传自定义的json字符串
                .isMultipart(false)
                .execute(new DialogCallback<BaseResult<String>>(null) {
                    @Override
                    public void onSuccess(Response<BaseResult<String>> response) {
                        BaseResult<String> body = response.body();
                        boolean success = body.success;
                    }

                    @Override
                    public void onError(Response<BaseResult<String>> response) {
                        BaseResult<String> body = response.body();
                    }
                });
    }

    /**
     * Activates one printer by posting its TerminalVo to BINDING_PRINTER; bindingGPRSPrinter below
     * sends to the same endpoint.
     */
    public void bindingWifiPrinter(final TerminalVo terminalVo, final HttpCallback<ResultDesc> callback) {
        try {
            ThreadExecutePool.getInstance().execute(new Runnable() {
                @Override
                public void run() {
                    final ResultDesc resultDesc = getRemoteData(BASE_URL + BINDING_PRINTER, "", terminalVo);
                    if (resultDesc.isSuccess()) {
                        postSuccess(callback, resultDesc);
                    } else {
                        postFailed(callback, resultDesc);
                    }
                }
            });
        } catch (Exception e) {
            callback.onFailedCallback(getFailedResult(e));
        }
    }

    /**
     * Batch variant: the whole TerminalVo list goes in one request to BINDING_WIFI_GPRS_PRINTER,
     * so a single ResultDesc reports on every printer in it.
     */
    public void bindingGPRSWIFIPrinter(final List<TerminalVo> list, final HttpCallback<ResultDesc> callback) {
        try {
            ThreadExecutePool.getInstance().execute(new Runnable() {
                @Override
                public void run() {
                    final ResultDesc resultDesc = getRemoteData(BASE_URL + BINDING_WIFI_GPRS_PRINTER, "", list);
                    if (resultDesc.isSuccess()) {
                        postSuccess(callback, resultDesc);
                    } else {
                        postFailed(callback, resultDesc);
                    }
                }
            });
        } catch (Exception e) {
            callback.onFailedCallback(getFailedResult(e));
        }
    }

    /**
     * BINDING_PRINTER has the same path as BINDING_GPRS_PRINTER, so this request matches
     * bindingWifiPrinter's.
     */
    public void bindingGPRSPrinter(final TerminalVo terminalVo, final HttpCallback<ResultDesc> callback) {
        try {
            ThreadExecutePool.getInstance().execute(new Runnable() {
                @Override
                public void run() {
                    final ResultDesc resultDesc = getRemoteData(BASE_URL + BINDING_PRINTER, "", terminalVo);
                    if (resultDesc.isSuccess()) {
                        postSuccess(callback, resultDesc);
                    } else {
                        postFailed(callback, resultDesc);
                    }
                }
            });
        } catch (Exception e) {
            callback.onFailedCallback(getFailedResult(e));
        }
    }

    /**
     * Fetches the printers bound to the user and hands the callback a typed List<TerminalVo>
     * instead of the raw ResultDesc.
     */
    public void getBindingPrinterList(final User user, final HttpCallback<List<TerminalVo>> callback) {
        try {
            ThreadExecutePool.getInstance().execute(new Runnable() {
                @Override
                public void run() {
                    // Only userInfoId is set on the query object; the other TerminalVo fields keep
                    // their defaults.
                    TerminalVo terminalVo = new TerminalVo();
                    terminalVo.setUserInfoId(user.getUserId());
                    final ResultDesc resultDesc = getRemoteData(BASE_URL + GET_BINDING_PRINTER_LIST, "", terminalVo);
                    if (resultDesc.isSuccess()) {
                        // Whatever object getData() holds is serialized back to JSON and parsed
                        // with a TypeToken to recover List<TerminalVo>; a payload of two objects
                        // yields a list of two TerminalVo.
                        String json = gson.toJson(resultDesc.getData());
                        List<TerminalVo> list = gson.fromJson(json, new TypeToken<List<TerminalVo>>() {
                        }.getType());
                        postSuccess(callback, list);
                    } else {
                        postFailed(callback, resultDesc);
                    }
                }
            });
        } catch (Exception e) {
            callback.onFailedCallback(getFailedResult(e));
        }
    }


    /**
     * Unbinds through UNBIND_DEVICE rather than UNBINDING_PRINTER; the callback gets the whole
     * ResultDesc.
     */
    public void unBindingPrinter(final TerminalVo terminalVo, final HttpCallback<ResultDesc> callback) {
        try {
            ThreadExecutePool.getInstance().execute(new Runnable() {
                @Override
                public void run() {
                    final ResultDesc resultDesc = getRemoteData(BASE_URL + UNBIND_DEVICE, "", terminalVo);
                    if (resultDesc.isSuccess()) {
                        postSuccess(callback, resultDesc);
                    } else {
                        postFailed(callback, resultDesc);
                    }
                }
            });
        } catch (Exception e) {
            callback.onFailedCallback(getFailedResult(e));
        }
    }

    /**
     * Posts the StoreVo to GET_UNBINDING_MEITUAN_STORE; same pattern as getMeiTuanURL, but keyed
     * by a store instead of a user.
     */
    public void getMeiTuanUnBindingURL(final StoreVo storeVo, final HttpCallback<ResultDesc> callback) {
        try {
            ThreadExecutePool.getInstance().execute(new Runnable() {
                @Override
                public void run() {
                    final ResultDesc resultDesc = getRemoteData(BASE_URL + GET_UNBINDING_MEITUAN_STORE, "", storeVo);
                    if (resultDesc.isSuccess()) {
                        postSuccess(callback, resultDesc);
                    } else {
                        postFailed(callback, resultDesc);
                    }
                }
            });
        } catch (Exception e) {
            callback.onFailedCallback(getFailedResult(e));
        }
    }

    /**
     * Checks the binding status at GET_ELM_BINDING_STATUS and delivers it as an Integer rather
     * than a ResultDesc.
     */
    public void getElmBindingStatus(final User loginUser, final HttpCallback<Integer> callback) {
        try {
            ThreadExecutePool.getInstance().execute(new Runnable() {
                @Override
                public void run() {
                    final ResultDesc resultDesc = getRemoteData(BASE_URL + GET_ELM_BINDING_STATUS, "", loginUser);
                    if (resultDesc.isSuccess()) {
                        // The payload's string form must be a plain integer; "1" gives 1.
                        // Otherwise NumberFormatException is thrown on the worker thread, beyond
                        // the surrounding try.
                        int bindStatus = Integer.parseInt(resultDesc.getData().toString());
                        postSuccess(callback, bindStatus);
                    } else {
                        postFailed(callback, resultDesc);
                    }
                }
            });
        } catch (Exception e) {
            callback.onFailedCallback(getFailedResult(e));
        }
    }
}
