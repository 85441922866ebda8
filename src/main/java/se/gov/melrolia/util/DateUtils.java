/*
 * Holds one shared formatter for the server's date-time strings, at second precision and without a
 * time zone.
 */
package se.gov.melrolia.util;

import android.annotation.SuppressLint;

import java.text.SimpleDateFormat;

public class DateUtils {

    /**
     * The server's date-time format, e.g. 2014-05-29T13:45:00.
     */
    @SuppressLint("SimpleDateFormat")
    public static final SimpleDateFormat DATE_FORMAT = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss");
}
