/*
 * Fetches the newest version record from the server and replaces the reply's data with a parsed
 * Version.
 */
package com.mivonia.base.remoteDao;

import android.content.Context;

import com.mivonia.base.bean.ResultDesc;
import com.mivonia.base.bean.Version;

/**
 * 在线升级数据访问类
 */
public class AppUpdateDao extends BaseDao {

    public AppUpdateDao(Context context) {
        super(context);
    }

    /**
     * 返回最新的版本号信息
     *
     * @param v       系统参数
     * @param urlPath 请求的方法名
     * @return ResultDesc
     */
    public ResultDesc findMaxVersion(Version v, String urlPath) {
        ResultDesc resultDesc;
        try {
            // urlPath is passed as the method name, and the request goes to this DAO's current
            // serv_url.
            resultDesc = getRemoteData(urlPath, v);
            if (resultDesc.isSuccess()) {
                if (resultDesc.getData() != null) {
                    // A malformed body throws JsonSyntaxException, which is caught below as a
                    // fresh ResultDesc with a localized message. Data that parses to null marks
                    // the result failed.
                    Version version = gson.fromJson(resultDesc.getData().toString(), Version.class);
                    if (version == null) {
                        resultDesc.setSuccess(false);
                    } else {
                        resultDesc.setData(version);
                        resultDesc.setSuccess(true);
                    }
                }
            }
        } catch (Exception e) {
            resultDesc = new ResultDesc();
            resultDesc.setDesc(exceptionDesc(e));
        }
        return resultDesc;
    }

    /**
     * Returning empty keeps the server's own desc for every code.
     */
    public String resultDesc(String code) {
        return "";
    }
}
