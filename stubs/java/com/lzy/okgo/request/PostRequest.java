// Stand-in for the OkGo HTTP library (POST request), which no registry serves.
package com.lzy.okgo.request;

import com.lzy.okgo.callback.AbsCallback;
import com.lzy.okgo.request.base.Request;

import java.io.File;
import java.io.IOException;
import java.util.LinkedHashMap;
import java.util.Map;

import okhttp3.FormBody;
import okhttp3.MediaType;
import okhttp3.MultipartBody;
import okhttp3.RequestBody;
import okio.Buffer;
import okio.BufferedSink;
import okio.ForwardingSink;
import okio.Okio;
import okio.Sink;

/**
 * A POST with a JSON body (upJson), or files (params, multipart).
 * The setters return the raw PostRequest, so a chain started without a type argument can still
 * be assigned to a typed PostRequest.
 */
public class PostRequest<T> extends Request<T, PostRequest> {

    private static final MediaType MEDIA_TYPE_JSON = MediaType.parse("application/json;charset=utf-8");
    private static final MediaType MEDIA_TYPE_STREAM = MediaType.parse("application/octet-stream");

    private String json;
    private boolean isMultipart;
    private final Map<String, File> fileParams = new LinkedHashMap<>();

    public PostRequest(String url) {
        super(url);
    }

    // tag and headers come back as the raw PostRequest (not Request, the erasure of the inherited
    // return type), so a raw chain can go on with upJson, params and isMultipart.
    @Override
    public PostRequest tag(Object tag) {
        return super.tag(tag);
    }

    @Override
    public PostRequest headers(String key, String value) {
        return super.headers(key, value);
    }

    public PostRequest<T> upJson(String json) {
        this.json = json;
        return this;
    }

    public PostRequest<T> isMultipart(boolean isMultipart) {
        this.isMultipart = isMultipart;
        return this;
    }

    public PostRequest<T> params(String key, File file) {
        fileParams.put(key, file);
        return this;
    }

    @Override
    protected RequestBody generateRequestBody(AbsCallback<T> callback) {
        if (json != null && !isMultipart && fileParams.isEmpty()) {
            return RequestBody.create(MEDIA_TYPE_JSON, json);
        }
        if (!isMultipart && fileParams.isEmpty()) {
            // no JSON and no files: an empty form
            return new FormBody.Builder().build();
        }
        MultipartBody.Builder multipart = new MultipartBody.Builder().setType(MultipartBody.FORM);
        for (Map.Entry<String, File> e : fileParams.entrySet()) {
            File file = e.getValue();
            multipart.addFormDataPart(e.getKey(), file.getName(), RequestBody.create(MEDIA_TYPE_STREAM, file));
        }
        return new ProgressRequestBody(multipart.build(), callback);
    }

    /** Counts the bytes written of a multipart body and reports the progress. */
    private class ProgressRequestBody extends RequestBody {

        private final RequestBody delegate;
        private final AbsCallback<T> callback;

        ProgressRequestBody(RequestBody delegate, AbsCallback<T> callback) {
            this.delegate = delegate;
            this.callback = callback;
        }

        @Override
        public MediaType contentType() {
            return delegate.contentType();
        }

        @Override
        public long contentLength() throws IOException {
            return delegate.contentLength();
        }

        @Override
        public void writeTo(BufferedSink sink) throws IOException {
            final long total = contentLength();
            Sink counting = new ForwardingSink(sink) {
                long written = 0;

                @Override
                public void write(Buffer source, long byteCount) throws IOException {
                    super.write(source, byteCount);
                    written += byteCount;
                    postProgress(callback, written, total);
                }
            };
            BufferedSink buffered = Okio.buffer(counting);
            delegate.writeTo(buffered);
            buffered.flush();
        }
    }
}
