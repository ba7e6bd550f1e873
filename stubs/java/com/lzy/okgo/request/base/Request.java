// Stand-in for the OkGo HTTP library (request base class), which no registry serves.
package com.lzy.okgo.request.base;

import android.os.Handler;

import com.lzy.okgo.OkGo;
import com.lzy.okgo.callback.AbsCallback;
import com.lzy.okgo.model.Progress;
import com.lzy.okgo.model.Response;

import java.io.IOException;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.Headers;
import okhttp3.RequestBody;

/**
 * Common part of a request: URL, tag, headers and the asynchronous execution.
 * R is the concrete request type returned by the chained setters.
 */
public abstract class Request<T, R extends Request> {

    protected String url;
    protected Object tag;
    protected Headers.Builder headers = new Headers.Builder();

    public Request(String url) {
        this.url = url;
    }

    @SuppressWarnings("unchecked")
    public R tag(Object tag) {
        this.tag = tag;
        return (R) this;
    }

    @SuppressWarnings("unchecked")
    public R headers(String key, String value) {
        // a header without a value is not sent
        if (value != null) {
            headers.set(key, value);
        }
        return (R) this;
    }

    /** The body sent with the request; upload progress is reported to the callback. */
    protected abstract RequestBody generateRequestBody(AbsCallback<T> callback);

    /**
     * Sends the request on okhttp's threads. onStart, then onSuccess or onError, then onFinish
     * are called on the main thread; the body is converted off the main thread.
     */
    public void execute(final AbsCallback<T> callback) {
        final Handler delivery = OkGo.getDelivery();
        final Request<T, R> request = this;
        delivery.post(new Runnable() {
            @Override
            public void run() {
                callback.onStart(request);
            }
        });
        okhttp3.Request.Builder builder = new okhttp3.Request.Builder();
        try {
            builder.url(url);
        } catch (IllegalArgumentException e) {
            // not an http(s) URL: reported through onError as well
            deliverError(delivery, callback, e);
            return;
        }
        builder.headers(headers.build()).post(generateRequestBody(callback));
        if (tag != null) {
            builder.tag(tag);
        }
        Call call = OkGo.getOkHttpClient().newCall(builder.build());
        call.enqueue(new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                deliverError(delivery, callback, e);
            }

            @Override
            public void onResponse(Call call, okhttp3.Response rawResponse) {
                if (!rawResponse.isSuccessful()) {
                    rawResponse.close();
                    deliverError(delivery, callback,
                            new IOException("HTTP " + rawResponse.code() + " " + url));
                    return;
                }
                try {
                    T body = callback.convertResponse(rawResponse);
                    final Response<T> response = Response.success(body);
                    delivery.post(new Runnable() {
                        @Override
                        public void run() {
                            callback.onSuccess(response);
                            callback.onFinish();
                        }
                    });
                } catch (Throwable t) {
                    deliverError(delivery, callback, t);
                } finally {
                    rawResponse.close();
                }
            }
        });
    }

    private void deliverError(Handler delivery, final AbsCallback<T> callback, Throwable t) {
        final Response<T> response = Response.error(t);
        delivery.post(new Runnable() {
            @Override
            public void run() {
                callback.onError(response);
                callback.onFinish();
            }
        });
    }

    /** Reports the share of the body written so far to the callback on the main thread. */
    protected void postProgress(final AbsCallback<T> callback, long written, long total) {
        final Progress progress = new Progress();
        progress.fraction = total > 0 ? written * 1.0f / total : 0;
        OkGo.getDelivery().post(new Runnable() {
            @Override
            public void run() {
                callback.uploadProgress(progress);
            }
        });
    }
}
