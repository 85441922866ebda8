/*
 * Parcelable holder for a Status, a list of entries and a version number; writing to a Parcel is
 * handed to a static method of the CREATOR's class.
 */
package com.google.android.gms.internal;

import android.os.Parcel;

import com.google.android.gms.common.api.Status;
import com.google.android.gms.common.internal.safeparcel.SafeParcelable;

import java.util.List;

public class hl$b implements SafeParcelable {
    public static final dm CREATOR;
    public List<hr> b;
    public Status a;
    final int c;

    static {
        CREATOR = new dm();
    }

    public hl$b() {
        // The public constructor fixes version 1, and status and entries stay null until assigned.
        this.c = 1;
    }

    hl$b(int versionCode, Status status, List<hr> entries) {
        this.c = versionCode;
        this.a = status;
        this.b = entries;
    }

    @Override
    public int describeContents() {
        // Zero flags no special contents such as file descriptors.
        return 0;
    }

    @Override
    public void writeToParcel(Parcel out, int flags) {
        dm.a(this, out, flags);
    }
}
