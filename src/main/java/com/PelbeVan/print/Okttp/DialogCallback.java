/*
 * OkGo callback base that shows an optional spinner dialog while a request runs and converts the
 * response body with Gson into the type argument of the concrete subclass. OkGo calls onStart
 * before the request, convertResponse on the reply and onFinish at the end, so the dialog opens
 * and closes around it. Subclasses supply only onSuccess and onError.
 */
package com.PelbeVan.print.Okttp;

import android.app.Activity;
import android.app.ProgressDialog;

import com.google.gson.Gson;
import com.lzy.okgo.callback.AbsCallback;
import com.lzy.okgo.request.base.Request;

import java.io.Reader;
import java.lang.reflect.ParameterizedType;
import java.lang.reflect.Type;

import okhttp3.ResponseBody;

/**
 * 请求回调: 把返回的JSON按子类的泛型参数(如 BaseResult<List<X>>)转换成对象,
 * 传入Activity时请求期间显示进度对话框, 传入null时不显示
 */
public abstract class DialogCallback<T> extends AbsCallback<T> {

    private ProgressDialog dialog;

    public DialogCallback(Activity activity) {
        // A null activity leaves dialog null, so onStart and onFinish then do nothing.
        if (activity != null) {
            dialog = new ProgressDialog(activity);
            dialog.requestWindowFeature(android.view.Window.FEATURE_NO_TITLE);
            dialog.setCanceledOnTouchOutside(false);
            dialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
            dialog.setMessage("请求网络中...");
        }
    }

    @Override
    public void onStart(Request<T, ? extends Request> request) {
        if (dialog != null && !dialog.isShowing()) {
            dialog.show();
        }
    }

    @Override
    public void onFinish() {
        if (dialog != null && dialog.isShowing()) {
            dialog.dismiss();
        }
    }

    @Override
    public T convertResponse(okhttp3.Response response) throws Throwable {
        // 子类(通常是匿名类)写明的泛型参数, 含List和嵌套泛型
        Type genType = getClass().getGenericSuperclass();
        // Needs a direct subclass with a concrete argument, e.g. new
        // DialogCallback<BaseResult<User>>(this){...} gives BaseResult<User>; a raw subclass has
        // no ParameterizedType, so the cast throws.
        Type type = ((ParameterizedType) genType).getActualTypeArguments()[0];
        ResponseBody body = response.body();
        if (body == null) {
            return null;
        }
        Reader reader = body.charStream();
        return new Gson().fromJson(reader, type);
    }
}
