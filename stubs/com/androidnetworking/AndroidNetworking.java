// Stand-in for com.androidnetworking.AndroidNetworking (Fast Android Networking, not served):
// builds requests that one shared OkHttp client sends.
package com.androidnetworking;

import android.content.Context;

import com.androidnetworking.common.ANRequest;

import okhttp3.OkHttpClient;

/** Entry point: initialize once, then start requests with post or upload. */
public class AndroidNetworking {

    private static OkHttpClient client;

    private AndroidNetworking() {
    }

    /**
     * The context is ignored here. The library uses it to set up its client, including a response
     * cache.
     */
    public static void initialize(Context context) {
        getClient();
    }

    /** A POST with a form-urlencoded body. */
    public static ANRequest.PostRequestBuilder post(String url) {
        return new ANRequest.PostRequestBuilder(url);
    }

    /** A POST with a multipart/form-data body. */
    public static ANRequest.MultiPartBuilder upload(String url) {
        return new ANRequest.MultiPartBuilder(url);
    }

    /** The client every request goes through, made on first use. */
    public static synchronized OkHttpClient getClient() {
        if (client == null) {
            client = new OkHttpClient();
        }
        return client;
    }
}
