package com.google.android.gms.internal;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.android.gms.common.api.Status;

import java.util.ArrayList;

/**
 * Stand-in for the Parcelable.Creator of hl$b (Play Services, not served on Maven Central): writes
 * and reads back the version code, the status and the entries.
 */
public class dm implements Parcelable.Creator<hl$b> {

    static void a(hl$b value, Parcel out, int flags) {
        out.writeInt(value.c);
        out.writeSerializable(value.a);
        out.writeList(value.b);
    }

    @Override
    @SuppressWarnings("unchecked")
    public hl$b createFromParcel(Parcel in) {
        int versionCode = in.readInt();
        Status status = (Status) in.readSerializable();
        ArrayList<hr> entries = in.readArrayList(hr.class.getClassLoader());
        return new hl$b(versionCode, status, entries);
    }

    @Override
    public hl$b[] newArray(int size) {
        return new hl$b[size];
    }
}
