// Stand-in for com.androidnetworking (Fast Android Networking), which no registry here serves:
// the failure of a request (connection error, HTTP error status or an answer that is not JSON).
package com.androidnetworking.error;

public class ANError extends Exception {
    private final String errorDetail;

    public ANError(String errorDetail, Throwable cause) {
        super(errorDetail, cause);
        this.errorDetail = errorDetail;
    }

    public String getErrorDetail() { return errorDetail; }
}
