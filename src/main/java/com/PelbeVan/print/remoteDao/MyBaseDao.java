/*
 * Base for this app's DAOs: it holds the server base address and endpoint paths, and turns request
 * outcomes into callbacks. Subclasses build a full URL as BASE_URL plus an endpoint constant and
 * run the request on a worker. They then call postSuccess or postFailed, which post to a Handler
 * created with the DAO, so the HttpCallback runs on the constructing thread. getFailedResult
 * builds the ResultDesc that subclasses report when a task cannot be handed to the pool.
 */
package com.PelbeVan.print.remoteDao;

import android.content.Context;
import android.os.Handler;

import com.PelbeVan.print.R;
import com.PelbeVan.print.util.MyDataSave;
import com.mivonia.base.bean.ResultDesc;
import com.mivonia.base.remoteDao.BaseDao;

public class MyBaseDao extends BaseDao{

    /**
     * Known server base addresses. The array is static and not final, so changing entry 0 changes
     * the initial BASE_URL and the argument passed to getNewServerURL for every DAO constructed
     * afterwards.
     */
    public static  String[] URL_ARRAY={"http://203.0.113.1:8080/service", "http://tunnel1.example/service",
                                "http://server2.example/service","http://tunnel3.example/service",
                                "http://203.0.113.2:8080/service","http://192.168.1.7:8080/service",
                                "http://tunnel4.example/service","http://203.0.113.3:8080/service",
                                "http://relay5.example/service"};


    /**
     * Created during construction, so it binds to the constructing thread's Looper; building a DAO
     * on a thread without a Looper throws.
     */
    private Handler handler = new Handler();
    /**
     * A per-instance field, overwritten in the constructor; reassigning it on one DAO does not
     * affect the others.
     */
    public  String BASE_URL = URL_ARRAY[0];
    /**
     * Endpoint paths, each beginning with a slash, appended to BASE_URL to form the request URL.
     */
    public final String AUTH_ELM = "/api/service/elm/authorize/getAuthUrl";
    public final String AUTH_MEITUAN = "/api/service/meituan/bind/toAuth";
    public final String AUTH_STATUS = "/api/service/core/store/getBindStoreInfo";
    public final String BINDING_PRINTER = "/api/service/terminal/activeTerminal";
    public final String QUERY_BINDING_PRINTER = "/api/service/terminal/getBindTerminalList";
    public final String GET_BINDING_PRINTER_LIST = "/api/service/terminal/getBindDeviceList";
    public final String UNBINDING_PRINTER = "/api/service/terminal/unbindTerminal";
    public final String SETTING_SMALLTICKET = "/api/service/core/ticketTemplate/configTicketTemplate";
    public final String QUERY_SETTING_SMALLTICKET = "/api/service/core/ticketTemplate/getTicketTemplateList";
    public final String GET_UNBINDING_MEITUAN_STORE = "/api/service/meituan/bind/toUnbind";
    public final String BINDING_BAIDU = "/api/service/baidu/shop/bindStore";
    public final String UNBINDING_BAIDU = "/api/service/baidu/shop/unBindStore";
    public final String GET_SUM = "/api/service/core/order/getBusinStaticInfo";
    public final String GET_SUM_LIST = "/api/service/core/order/getLatelyBusinStaticInfo";
    public final String GET_ORDER_PRINT_DATA = "/api/service/core/order/getPrintOrder";
    public final String GET_WIFI_PRINT_CONFIG = "/api/service/terminal/getActiveConfig";
    public final String GET_ELM_BINDING_STATUS = "/api/service/elm/merchant/checkBind";
    public final String GET_ORDER_LIST ="/api/service/core/order/getOrderList";
    public final String GET_ORDER_DETAILED = "/api/service/core/order/getOrderDetail";
    public final String TEST_WIFI_PRINTER = "/api/service/core/ticketTemplate/testPrintTemplate";
    public final String GET_ORDER_SWITCH = "/api/service/core/sysconfig/getAutoOrderSwitch";
    public final String UPDATE_ORDER_SWITCH = "/api/service/core/sysconfig/saveSysConfig";
    public final String WIFI_PRINTER_ORDER = "/api/service/core/order/getWifyPrintOrder";
    public final String WIFI_PRINTER_DATA = "/api/service/web/business/printData";
    public final String CLEAR_PRINT  = "/api/service/web/business/cleanBuff";
    public final String BINDING_WIFI_GPRS_PRINTER = "/api/service/terminal/activeBatchTerminal";
    /**
     * Same path as BINDING_PRINTER.
     */
    public final String BINDING_GPRS_PRINTER = "/api/service/terminal/activeTerminal";
    public final String UNBIND_DEVICE = "/api/service/terminal/unbindDevice";
    public final String GET_REAL_PHONE = "/api/service/meituan/business/getRealPhone";
    public final String SET_DEVICE_VOLUME = "/api/service/web/business/deviceVolume";
    public final String GET_DAO_SWITCH = "/api/service/core/sysconfig/getDaoSwitch";
    /**
     * Same path as UPDATE_ORDER_SWITCH, so both switches are saved through one endpoint.
     */
    public final String SET_DAO_SWITCH = "/api/service/core/sysconfig/saveSysConfig";

    public MyBaseDao(Context context) {
        super(context);
        MyDataSave myDataSave = new MyDataSave(context);
        // Runs after the field initializers, so whatever MyDataSave.getNewServerURL returns, given
        // URL_ARRAY[0], is the address this DAO uses.
        BASE_URL = myDataSave.getNewServerURL(URL_ARRAY[0]);
    }

    @Override
    public String resultDesc(String errorId) {
        // errorId must be numeric, or parseInt throws NumberFormatException; for any numeric id
        // the result is an empty string.
        Integer i = Integer.parseInt(errorId);
        return "";
    }

    /**
     * 得到网络请求失败的结果对象
     */
    public ResultDesc getFailedResult() {
        // Same as getFailedResult(e) with no exception, so the data is null.
        return getFailedResult(null);
    }

    /**
     * 得到网络请求失败的结果对象
     */
    public ResultDesc getFailedResult(Exception e) {
        ResultDesc resultDesc = new ResultDesc();
        // The exception, possibly null, is kept as data so callers can read the cause from
        // getData(); desc is the localized httpRequestFailed string, whatever the cause.
        resultDesc.setData(e);
        resultDesc.setSuccess(false);
        resultDesc.setDesc(context.getString(R.string.httpRequestFailed));
        return resultDesc;
    }

    /**
     * The raw HttpCallback type skips generic checks: data must match the callback's B, such as an
     * Integer for HttpCallback<Integer>, or a ClassCastException surfaces inside the callback on
     * the Handler's thread.
     */
    public void postSuccess(final HttpCallback callback,final Object data){
        handler.post(new Runnable() {
            @Override
            public void run() {
                callback.onSuccessCallback(data);
                return;
            }
        });
    }

    /**
     * Like postSuccess, this returns at once; the failure is delivered later on the Handler's
     * thread.
     */
    public void postFailed(final HttpCallback callback,final ResultDesc resultDesc){
        handler.post(new Runnable() {
            @Override
            public void run() {
                callback.onFailedCallback(resultDesc);
                return;
            }
        });
    }

    /**
     * Results reach callers through these two methods; B is the success payload type, while
     * failures carry a ResultDesc.
     */
    public interface HttpCallback<B>{
        /**
         * 请求成功的回调方法
         */
        public void onSuccessCallback(B data);

        /**
         * 请求失败的回调方法
         */
        public void onFailedCallback(ResultDesc resultDesc);
    }

}
