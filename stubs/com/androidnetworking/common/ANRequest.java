// Stand-in for com.androidnetworking.common.ANRequest (Fast Android Networking, not served):
// one HTTP request, sent asynchronously with OkHttp, answered on the main thread.
package com.androidnetworking.common;

import android.os.Handler;
import android.os.Looper;

import com.androidnetworking.AndroidNetworking;
import com.androidnetworking.error.ANError;
import com.androidnetworking.interfaces.JSONObjectRequestListener;
import com.androidnetworking.interfaces.UploadProgressListener;

import org.json.JSONException;
import org.json.JSONObject;

import java.io.File;
import java.io.IOException;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.FormBody;
import okhttp3.Headers;
import okhttp3.MediaType;
import okhttp3.MultipartBody;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;
import okhttp3.ResponseBody;
import okio.Buffer;
import okio.BufferedSink;
import okio.ForwardingSink;
import okio.Okio;
import okio.Sink;

/**
 * A built request. getAsJSONObject sends it; the listener hears the parsed JSON object, or an
 * ANError for a failed connection, a non-2xx answer or a body that is not a JSON object.
 */
public class ANRequest {

    private final String url;
    private final Headers headers;
    private final RequestBody body;
    /**
     * Here the tag only rides along on the OkHttp request. The library also uses it to cancel
     * requests by tag.
     */
    private final Object tag;
    private UploadProgressListener uploadProgressListener;

    private ANRequest(String url, Headers headers, RequestBody body, Object tag) {
        this.url = url;
        this.headers = headers;
        this.body = body;
        this.tag = tag;
    }

    /** Reports the bytes of the body written so far while it is sent. */
    public ANRequest setUploadProgressListener(UploadProgressListener listener) {
        this.uploadProgressListener = listener;
        return this;
    }

    public void getAsJSONObject(final JSONObjectRequestListener listener) {
        final Handler main = new Handler(Looper.getMainLooper());
        RequestBody sent = uploadProgressListener == null
                ? body : new ProgressRequestBody(body, uploadProgressListener, main);
        Request request;
        try {
            request = new Request.Builder().url(url).headers(headers).tag(tag).post(sent).build();
        } catch (IllegalArgumentException | NullPointerException e) {
            deliverError(main, listener, new ANError("connectionError", e.getMessage(), e));
            return;
        }
        AndroidNetworking.getClient().newCall(request).enqueue(new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                deliverError(main, listener, new ANError("connectionError", e.getMessage(), e));
            }

            @Override
            public void onResponse(Call call, Response response) {
                String text;
                try (ResponseBody responseBody = response.body()) {
                    text = responseBody == null ? "" : responseBody.string();
                } catch (IOException e) {
                    deliverError(main, listener, new ANError("connectionError", e.getMessage(), e));
                    return;
                }
                if (!response.isSuccessful()) {
                    deliverError(main, listener, new ANError("responseFromServerError",
                            "HTTP " + response.code() + ": " + text, null));
                    return;
                }
                final JSONObject json;
                try {
                    json = new JSONObject(text);
                } catch (JSONException e) {
                    deliverError(main, listener, new ANError("parseError", e.getMessage(), e));
                    return;
                }
                main.post(new Runnable() {
                    @Override
                    public void run() {
                        listener.onResponse(json);
                    }
                });
            }
        });
    }

    private static void deliverError(Handler main, final JSONObjectRequestListener listener,
                                     final ANError error) {
        main.post(new Runnable() {
            @Override
            public void run() {
                listener.onError(error);
            }
        });
    }

    /** Guesses a file part's media type from its extension. */
    private static MediaType mediaTypeOf(File file) {
        String name = file.getName().toLowerCase();
        if (name.endsWith(".png")) {
            return MediaType.parse("image/png");
        }
        if (name.endsWith(".jpg") || name.endsWith(".jpeg")) {
            return MediaType.parse("image/jpeg");
        }
        return MediaType.parse("application/octet-stream");
    }

    /** Builder of a POST with a form-urlencoded body. Null names or values are left out. */
    public static class PostRequestBuilder {

        private final String url;
        private final Headers.Builder headers = new Headers.Builder();
        private final FormBody.Builder form = new FormBody.Builder();
        private Object tag;

        public PostRequestBuilder(String url) {
            this.url = url;
        }

        public PostRequestBuilder addHeaders(String name, String value) {
            if (name != null && value != null) {
                headers.add(name, value);
            }
            return this;
        }

        public PostRequestBuilder addBodyParameter(String name, String value) {
            if (name != null && value != null) {
                form.add(name, value);
            }
            return this;
        }

        public PostRequestBuilder setTag(Object tag) {
            this.tag = tag;
            return this;
        }

        /** Accepted; OkHttp's dispatcher runs calls in the order they are started. */
        public PostRequestBuilder setPriority(Priority priority) {
            // The priority is dropped here. The library uses it to order waiting requests in its
            // executor.
            return this;
        }

        public ANRequest build() {
            return new ANRequest(url, headers.build(), form.build(), tag);
        }
    }

    /** Builder of a POST with a multipart/form-data body. Null names or values are left out. */
    public static class MultiPartBuilder {

        private final String url;
        private final Headers.Builder headers = new Headers.Builder();
        private final MultipartBody.Builder multipart =
                new MultipartBody.Builder().setType(MultipartBody.FORM);
        private Object tag;

        public MultiPartBuilder(String url) {
            this.url = url;
        }

        public MultiPartBuilder addHeaders(String name, String value) {
            if (name != null && value != null) {
                headers.add(name, value);
            }
            return this;
        }

        public MultiPartBuilder addMultipartFile(String name, File file) {
            if (name != null && file != null) {
                multipart.addFormDataPart(name, file.getName(),
                        RequestBody.create(mediaTypeOf(file), file));
            }
            return this;
        }

        public MultiPartBuilder addMultipartParameter(String name, String value) {
            if (name != null && value != null) {
                multipart.addFormDataPart(name, value);
            }
            return this;
        }

        public MultiPartBuilder setTag(Object tag) {
            this.tag = tag;
            return this;
        }

        /** Accepted; OkHttp's dispatcher runs calls in the order they are started. */
        public MultiPartBuilder setPriority(Priority priority) {
            // The priority is dropped here as well, unlike in the library, which queues
            // higher-priority requests first.
            return this;
        }

        public ANRequest build() {
            return new ANRequest(url, headers.build(), multipart.build(), tag);
        }
    }

    /** Wraps a body so that writing it reports the bytes written so far on the main thread. */
    private static class ProgressRequestBody extends RequestBody {

        private final RequestBody delegate;
        private final UploadProgressListener listener;
        private final Handler main;

        ProgressRequestBody(RequestBody delegate, UploadProgressListener listener, Handler main) {
            this.delegate = delegate;
            this.listener = listener;
            this.main = main;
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
                private long written;

                @Override
                public void write(Buffer source, long byteCount) throws IOException {
                    super.write(source, byteCount);
                    written += byteCount;
                    final long sofar = written;
                    main.post(new Runnable() {
                        @Override
                        public void run() {
                            listener.onProgress(sofar, total);
                        }
                    });
                }
            };
            BufferedSink buffered = Okio.buffer(counting);
            delegate.writeTo(buffered);
            buffered.flush();
        }
    }
}
