/*
 * The account calls (login, verification code, registration, password reset and change) are
 * synchronous. Each passes the User to getRemoteData by operation name on the caller's thread and
 * returns the ResultDesc, with its data replaced on success. getSettings and setSettings instead
 * run on the shared ThreadExecutePool and answer through an HttpCallback.
 */
package com.PelbeVan.print.remoteDao;

import android.content.Context;

import com.PelbeVan.print.bean.User;
import com.PelbeVan.print.bean.order.SystemConfigVo;
import com.mivonia.base.bean.ResultDesc;
import com.mivonia.base.util.ThreadExecutePool;

public class UserDao extends MyBaseDao {

    public UserDao(Context context) {
        super(context);
    }

    public ResultDesc login(User userLogin) {
        ResultDesc remoteData = getRemoteData("loginUser", userLogin);
        if (remoteData.isSuccess()) {
            User user = gson.fromJson(remoteData.getData().toString(), User.class);
            // The login time is stamped on the client when the reply is handled, in epoch
            // milliseconds.
            user.setLoginTime(System.currentTimeMillis());
            // The password from the request is copied onto the returned user, so that user holds
            // the password the caller supplied whatever the reply contained.
            user.setPassword(userLogin.getPassword());
            remoteData.setData(user);
        }
        return remoteData;
    }

    public ResultDesc getVerificationCode(User userLogin) {
        ResultDesc remoteData = getRemoteData("sendAuthCode", userLogin);
        if (remoteData.isSuccess()) {
            User user = gson.fromJson(remoteData.getData().toString(), User.class);
            // The reply is parsed as a User even for a verification-code request, and that object
            // replaces the data.
            remoteData.setData(user);
        }
        return remoteData;
    }

    public ResultDesc register(User userLogin) {
        ResultDesc remoteData = getRemoteData("registerUser", userLogin);
        if (remoteData.isSuccess()) {
            // Registration, like resetPassword below, returns the request User itself as data
            // rather than a server object.
            remoteData.setData(userLogin);
        }
        return remoteData;
    }

    public ResultDesc resetPassword(User userLogin) {
        ResultDesc remoteData = getRemoteData("findPassword", userLogin);
        if (remoteData.isSuccess()) {
            remoteData.setData(userLogin);
        }
        return remoteData;
    }

    public ResultDesc changePassword(User userLogin) {
        ResultDesc remoteData = getRemoteData("updatePassword", userLogin);
        if (remoteData.isSuccess()) {
            // The new password becomes the stored password on the passed object only after
            // success, so a failed change leaves it untouched.
            userLogin.setPassword(userLogin.getNewPassword());
            remoteData.setData(userLogin);
        }
        return remoteData;
    }
    /**
     * 获取设置
     */
    public void getSettings(final SystemConfigVo systemConfigVo, final HttpCallback<SystemConfigVo> callback) {
        try {
            ThreadExecutePool.getInstance().execute(new Runnable() {
                @Override
                public void run() {
                    // The reply of getDaoSwitch is mapped onto a new SystemConfigVo; the argument
                    // serves only as the request.
                    ResultDesc remoteData = getRemoteData(BASE_URL + "/api/service/core/sysconfig/getDaoSwitch", "", systemConfigVo);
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
     * 保存设置
     */
    public void setSettings(final SystemConfigVo systemConfigVo, final HttpCallback<ResultDesc> callback) {
        try {
            ThreadExecutePool.getInstance().execute(new Runnable() {
                @Override
                public void run() {
                    // This uses the same saveSysConfig path as OrderDao.setOrderSettings and
                    // likewise reports the ResultDesc itself on success.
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
}
