// Stand-in for com.androidnetworking.interfaces.JSONObjectRequestListener (Fast Android Networking, not served).
package com.androidnetworking.interfaces;

import com.androidnetworking.error.ANError;

import org.json.JSONObject;

/** Outcome of a request whose answer is a JSON object; both are called on the main thread. */
public interface JSONObjectRequestListener {

    void onResponse(JSONObject response);

    void onError(ANError anError);
}
