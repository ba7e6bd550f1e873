/*
 * Sends print jobs and device commands for wifi printers. wifiPrintln and printlnImage first
 * append trailing EscCommand data to the AppPrintBean: a cut sequence when the cutter setting is
 * on, otherwise the configured number of blank lines. They then join every entry of getDatas into
 * one string and post it as JSON with OkGo. clearPrintln and setVolume run on the shared pool
 * through getRemoteData, and every result reaches the caller only through the HttpCallback.
 */
package com.PelbeVan.print.remoteDao;

import android.content.Context;

import com.PelbeVan.print.Okttp.BaseResult;
import com.PelbeVan.print.Okttp.DialogCallback;
import com.PelbeVan.print.Urls;
import com.PelbeVan.print.activity.SettingsActivity;
import com.PelbeVan.print.bean.AppPrintBean;
import com.PelbeVan.print.bean.EmptyBean;
import com.PelbeVan.print.bean.PrintImageBean;
import com.PelbeVan.print.main.MainActivity;
import com.PelbeVan.print.util.JsonUtil;
import com.gprinter.command.EscCommand;
import com.lzy.okgo.OkGo;
import com.lzy.okgo.model.Response;
import com.lzy.okgo.request.PostRequest;
import com.mivonia.base.bean.ResultDesc;
import com.mivonia.base.util.ThreadExecutePool;

import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

public class WifiPrintDao extends MyBaseDao{

    public WifiPrintDao(Context context) {
        super(context);
    }
    /**
     * Changes appPrintBean in place: the trailer is appended to its data, so sending the same bean
     * twice adds the trailer twice.
     */
    public void wifiPrintln(final AppPrintBean appPrintBean, final HttpCallback<ResultDesc> callback) {
        try {
            //======追加切纸指令或走纸空行
            if(SettingsActivity.isCutter(context)){
                // With the cutter on, two CRLFs and an empty user command form the trailer.
                EscCommand esc = new EscCommand();
                esc.addText("\r\n\r\n");
                byte[] bytes1 = {};
                esc.addUserCommand(bytes1);
                appPrintBean.addData(AppPrintBean.escToData(esc));
            }else {
                // With the cutter off, cutterLine CRLFs are added: 3 gives three line breaks,
                // while 0 or less adds nothing.
                int cutterLine = SettingsActivity.getCutterLine(MainActivity.context);
                if(cutterLine > 0){
                    EscCommand esc = new EscCommand();
                    for (int i=0; i<cutterLine; i++){
                        esc.addText("\r\n");
                    }
                    appPrintBean.addData(AppPrintBean.escToData(esc));
                }
            }
        }catch (Exception e){}
        // Any exception while reading settings or building the trailer is discarded, so the job is
        // still sent, just without the trailer.
        String datas="";
        Iterator iterator = appPrintBean.getDatas().iterator();
        while (iterator.hasNext()) {
            // Entries are joined in list order with no separator; each must be a String, or the
            // cast throws ClassCastException.
            datas=datas+(String)iterator.next();
        }
        Map<String, String> map = new HashMap<>();
        // Every value is sent as text: the "" + prefix converts the id and the type number.
        map.put("userInfoId", "" + appPrintBean.getUserInfoId());
        map.put("dataType", "" + appPrintBean.getDataType());
        map.put("datas", "" + datas);
        String url;
        // A dataType of 0 posts to PRINTTEST_URL; any other value posts to PRINTIMAGE_URL.
        if(appPrintBean.getDataType()==0)
            url=Urls.PRINTTEST_URL;
        else
            url=Urls.PRINTIMAGE_URL;

        PostRequest<BaseResult<EmptyBean>> postRequest = OkGo.<BaseResult<EmptyBean>>post(url)//
                .tag(this)//
                .upJson(JsonUtil.obj2json(map))//
                .isMultipart(false);

        postRequest.execute(new DialogCallback<BaseResult<EmptyBean>>(null) {
            @Override
            public void onSuccess(Response<BaseResult<EmptyBean>> response) {
                BaseResult<EmptyBean> body = response.body();
                // Only a body with success true reaches postSuccess, with the status code copied;
                // the failure branch keeps just the message.
                if (body.success) {
                    ResultDesc resultDesc =new ResultDesc();
                    resultDesc.setSuccess(true);
                    resultDesc.setDesc(body.message);
                    resultDesc.setCode(""+body.statusCode);
                    postSuccess(callback, resultDesc);
                } else {
                    ResultDesc resultDesc = new ResultDesc();
                    resultDesc.setSuccess(false);
                    resultDesc.setDesc(body.message);
                    postFailed(callback, resultDesc);
                }
            }

            @Override
            public void onError(Response<BaseResult<EmptyBean>> response) {
                // Network and parse errors go straight to onFailedCallback instead of through
                // postFailed.
                ResultDesc failedResult = getFailedResult((Exception) response.getException());
                callback.onFailedCallback(failedResult);
            }
        });
    }
    /**
     * Uses the same trailer and joining steps as wifiPrintln, but always posts to PRINTIMAGE_URL
     * and expects a PrintImageBean as the reply data.
     */
    public void printlnImage(final AppPrintBean appPrintBean, final HttpCallback<ResultDesc> callback) {
        try {
            //======追加切纸指令或走纸空行
            if(SettingsActivity.isCutter(context)){
                EscCommand esc = new EscCommand();
                esc.addText("\r\n\r\n");
                byte[] bytes1 = {};
                esc.addUserCommand(bytes1);
                appPrintBean.addData(AppPrintBean.escToData(esc));
            }else {
                int cutterLine = SettingsActivity.getCutterLine(MainActivity.context);
                if(cutterLine > 0){
                    EscCommand esc = new EscCommand();
                    for (int i=0; i<cutterLine; i++){
                        esc.addText("\r\n");
                    }
                    appPrintBean.addData(AppPrintBean.escToData(esc));
                }
            }
        }catch (Exception e){}
        String datas="";
        Iterator iterator = appPrintBean.getDatas().iterator();
        while (iterator.hasNext()) {
            datas=datas+(String)iterator.next();
        }
        Map<String, String> map = new HashMap<>();
        map.put("userInfoId", "" + appPrintBean.getUserInfoId());
        map.put("dataType", "" + appPrintBean.getDataType());
        map.put("datas", "" + datas);
        String url=Urls.PRINTIMAGE_URL;

        final PostRequest<BaseResult<PrintImageBean>> postRequest = OkGo.<BaseResult<PrintImageBean>>post(url)//
                .tag(this)//
                .upJson(JsonUtil.obj2json(map))//
                .isMultipart(false);

        postRequest.execute(new DialogCallback<BaseResult<PrintImageBean>>(null) {
            @Override
            public void onSuccess(Response<BaseResult<PrintImageBean>> response) {
                BaseResult<PrintImageBean> body = response.body();
                ResultDesc resultDesc =new ResultDesc();
                // Both outcomes go to postSuccess with the server's flag copied in, so callers
                // must check isSuccess() to tell a rejected job from an accepted one.
                resultDesc.setSuccess(body.success);
                resultDesc.setCode(""+body.statusCode);
                resultDesc.setData(body.data);
                resultDesc.setDesc(body.message);
                postSuccess(callback, resultDesc);

            }

            @Override
            public void onError(Response<BaseResult<PrintImageBean>> response) {
                ResultDesc failedResult = getFailedResult((Exception) response.getException());
                callback.onFailedCallback(failedResult);
            }
        });
    }

    public void clearPrintln(final AppPrintBean vo, final HttpCallback<ResultDesc> callback) {
        try {
            ThreadExecutePool.getInstance().execute(new Runnable() {
                @Override
                public void run() {
                    // vo is the request object for cleanBuff, and the ResultDesc itself is
                    // reported on both outcomes.
                    ResultDesc remoteData = getRemoteData(BASE_URL + "/api/service/web/business/cleanBuff", "", vo);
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
     * 设置音量
     */
    public void setVolume(final AppPrintBean appPrintBean, final HttpCallback<ResultDesc> callback) {
        try {
            ThreadExecutePool.getInstance().execute(new Runnable() {
                @Override
                public void run() {
                    // The volume travels inside appPrintBean; no trailer or joining is done on
                    // this path.
                    ResultDesc remoteData = getRemoteData(BASE_URL + "/api/service/web/business/deviceVolume", "", appPrintBean);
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
}
