package com.google.android.gms.common.internal.safeparcel;

import android.os.Parcelable;

/**
 * Stand-in for Play Services' SafeParcelable (not served on Maven Central).
 */
public interface SafeParcelable extends Parcelable {
}
