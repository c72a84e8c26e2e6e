// Stand-in for com.androidnetworking.error.ANError (Fast Android Networking, not served): a failed request.
package com.androidnetworking.error;

/**
 * Why a request failed. The detail is "connectionError" (no answer), "responseFromServerError"
 * (a non-2xx answer) or "parseError" (the body is not a JSON object).
 */
public class ANError extends Exception {

    private final String errorDetail;

    public ANError(String errorDetail, String message, Throwable cause) {
        super(message, cause);
        this.errorDetail = errorDetail;
    }

    public String getErrorDetail() {
        return errorDetail;
    }
}
