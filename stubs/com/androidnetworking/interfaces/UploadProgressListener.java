// Stand-in for com.androidnetworking.interfaces.UploadProgressListener (Fast Android Networking, not served).
package com.androidnetworking.interfaces;

/** Told on the main thread how much of a request body has been sent. */
public interface UploadProgressListener {

    void onProgress(long bytesUploaded, long totalBytes);
}
