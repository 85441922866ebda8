package com.google.android.gms.internal;

import java.io.Serializable;

/**
 * Stand-in for a Play Services entry held by hl$b (not served on Maven Central): one named value.
 */
public class hr implements Serializable {

    public final String a;

    public hr(String a) {
        this.a = a;
    }
}
