package com.google.android.gms.common.api;

import java.io.Serializable;

/**
 * Stand-in for Play Services' Status (not served on Maven Central): a status code.
 */
public class Status implements Serializable {

    private final int statusCode;

    public Status(int statusCode) {
        this.statusCode = statusCode;
    }

    public int getStatusCode() {
        return statusCode;
    }
}
