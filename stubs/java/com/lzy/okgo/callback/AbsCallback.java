// Stand-in for the OkGo HTTP library (callback base class), which no registry serves.
package com.lzy.okgo.callback;

import com.lzy.okgo.model.Progress;
import com.lzy.okgo.model.Response;
import com.lzy.okgo.request.base.Request;

/**
 * Callback of a request. convertResponse runs on a worker thread and turns the HTTP answer into T;
 * the other methods run on the main thread in the order onStart, onSuccess or onError, onFinish.
 */
public abstract class AbsCallback<T> {

    /** Called before the request is sent. Nothing to do by default. */
    public void onStart(Request<T, ? extends Request> request) {
    }

    public abstract void onSuccess(Response<T> response);

    /** Called when the request or the conversion failed. Nothing to do by default. */
    public void onError(Response<T> response) {
    }

    /** Called after onSuccess or onError. Nothing to do by default. */
    public void onFinish() {
    }

    /** Called while a multipart body is written. Nothing to do by default. */
    public void uploadProgress(Progress progress) {
    }

    public abstract T convertResponse(okhttp3.Response response) throws Throwable;
}
