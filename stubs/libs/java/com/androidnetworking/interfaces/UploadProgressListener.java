// Stand-in for com.androidnetworking (Fast Android Networking), which no registry here serves:
// upload progress of the request body, reported on the main thread.
package com.androidnetworking.interfaces;

public interface UploadProgressListener {
    void onProgress(long bytesUploaded, long totalBytes);
}
