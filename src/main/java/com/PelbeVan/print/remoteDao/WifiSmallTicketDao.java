/*
 * Sends ticket-template and Wi-Fi print requests to a remote API off the calling thread and
 * reports the outcome through an HttpCallback. Each of the four methods wraps one getRemoteData
 * call in a Runnable. The call uses a path under BASE_URL and the caller's object as the request.
 * A successful ResultDesc goes to postSuccess, either as it is or with its data rebuilt by gson
 * into a typed value; otherwise the ResultDesc goes to postFailed. The Runnable is queued on the
 * shared ThreadExecutePool singleton, so every method returns before its request completes.
 */
package com.PelbeVan.print.remoteDao;

import android.content.Context;

import com.PelbeVan.print.bean.TerminalConfigVo;
import com.PelbeVan.print.bean.TerminalPrintTemplateGroupsVo;
import com.PelbeVan.print.bean.User;
import com.google.gson.reflect.TypeToken;
import com.mivonia.base.bean.ResultDesc;
import com.mivonia.base.util.ThreadExecutePool;

import java.util.List;

public class WifiSmallTicketDao extends MyBaseDao {
    public WifiSmallTicketDao(Context context) {
        super(context);
    }

    /**
     * 小票模板设置
     */
    public void setSmallTicket(final List<TerminalPrintTemplateGroupsVo> templateGroups, final HttpCallback<ResultDesc> callback) {
        try {
            Runnable runnable = new Runnable() {
                @Override
                public void run() {
                    String access_token = "";
                    // On success the whole ResultDesc is the callback value, so callers read
                    // status and message from it rather than from a typed payload.
                    ResultDesc rd = getRemoteData(BASE_URL + "/api/service/core/ticketTemplate/configTicketTemplate", access_token, templateGroups);
                    if (rd.isSuccess()) {
                        postSuccess(callback, rd);
                    } else {
                        postFailed(callback, rd);
                    }
                }
            };
            ThreadExecutePool.getInstance().execute(runnable);
        } catch (Exception e) {
            // Only failures while building or queuing the task land here, and this callback runs
            // on the caller's thread directly rather than through postFailed.
            callback.onFailedCallback(getFailedResult(e));
        }
    }

    /**
     * 小票设置查询
     */
    public void getSmallTicketSettings(final TerminalPrintTemplateGroupsVo vo, final HttpCallback<List<TerminalPrintTemplateGroupsVo>> infoCallback) {
        try {
            Runnable runnable = new Runnable() {
                @Override
                public void run() {
                    String access_token = "";
                    final ResultDesc rd = getRemoteData(BASE_URL + "/api/service/core/ticketTemplate/getTicketTemplateList", access_token, vo);
                    if (rd.isSuccess()) {
                        // The data is round-tripped through JSON so gson can rebuild it as a List
                        // of TerminalPrintTemplateGroupsVo; the TypeToken keeps the element type
                        // that erasure would otherwise lose.
                        String str = gson.toJson(rd.getData());
                        List<TerminalPrintTemplateGroupsVo> templateGroups = gson.fromJson(str, new TypeToken<List<TerminalPrintTemplateGroupsVo>>() {
                        }.getType());
                        postSuccess(infoCallback, templateGroups);
                    } else {
                        postFailed(infoCallback, rd);
                    }
                }
            };
            ThreadExecutePool.getInstance().execute(runnable);
        } catch (Exception e) {
            infoCallback.onFailedCallback(getFailedResult(e));
        }
    }
    /**
     * Wifi连接打印 获取配置
     */
    public void getWifiPrintConfig(final User user, final HttpCallback<TerminalConfigVo> callback) {
        try {
            Runnable run = new Runnable() {
                @Override
                public void run() {
                    String access_token = "";
                    // The User object itself is sent as the request body for this lookup.
                    final ResultDesc rd = getRemoteData(BASE_URL + "/api/service/terminal/getActiveConfig", access_token, user);
                    if (rd.isSuccess()) {
                        String str = gson.toJson(rd.getData());
                        // The same JSON round-trip as the template query, here producing a single
                        // TerminalConfigVo.
                        TerminalConfigVo vo = gson.fromJson(str, TerminalConfigVo.class);
                        postSuccess(callback, vo);
                    } else {
                        postFailed(callback, rd);
                    }
                }
            };
            ThreadExecutePool.getInstance().execute(run);
        } catch (Exception e) {
            callback.onFailedCallback(getFailedResult(e));
        }
    }

    /**
     * WIFI连接打印测试
     */
    public void testWifiPrintln(final TerminalPrintTemplateGroupsVo vo, final HttpCallback<ResultDesc> callback) {
        try {
            Runnable run = new Runnable() {
                @Override
                public void run() {
                    String access_token = "";
                    // As with setSmallTicket, the raw ResultDesc is the success value passed on to
                    // the callback.
                    final ResultDesc rd = getRemoteData(BASE_URL + "/api/service/core/ticketTemplate/testPrintTemplate", access_token, vo);
                    if (rd.isSuccess()) {
                        postSuccess(callback, rd);
                    } else {
                        postFailed(callback, rd);
                    }
                }
            };
            ThreadExecutePool.getInstance().execute(run);
        } catch (Exception e) {
            callback.onFailedCallback(getFailedResult(e));
        }
    }

}
