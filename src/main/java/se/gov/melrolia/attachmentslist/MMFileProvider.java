/*
 * Serves files from the app cache directory to other apps through content URIs, read-only.
 * openFile takes the URI's last path segment as the file name and opens it only if its canonical
 * path stays inside the cache directory. query answers the display-name and size columns from the
 * URI alone, without touching the file. Insert, update, delete and getType change nothing.
 */
package se.gov.melrolia.attachmentslist;

import android.content.ContentProvider;
import android.content.ContentValues;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;
import android.os.ParcelFileDescriptor;
import android.provider.OpenableColumns;
import android.util.Log;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;

public class MMFileProvider extends ContentProvider {
	
	private static final String TAG = "MMFileProvider";
	
    // The default projection used when no projection is requested.
    private static final String[] DEFAULT_PROJECTION = new String[]{
            OpenableColumns.DISPLAY_NAME,
            OpenableColumns.SIZE,
    };
	
    /**
     * Copies the first size elements, which drops the unused trailing slots left by query; size
     * must not exceed the array length.
     */
    private static Object[] truncateObjects(Object[] array, int size){
       Object[] newArray = new Object[size];
       System.arraycopy(array, 0, newArray, 0, size);
       return newArray;
    }

      private static String[] truncateStrings(String[] array, int size){
          String[] newArray = new String[size];
       System.arraycopy(array, 0, newArray, 0, size);
       return newArray;
    }
	
    @Override
    public boolean onCreate() {
        return false;
    }

    @Override
    public int delete(Uri uri, String selection, String[] selectionArgs) {
        // We aren't accepting requests to delete files
        return 0;
    }

    @Override
    public String getType(Uri uri) {
        return null;
    }

    @Override
    public Uri insert(Uri uri, ContentValues values) {
        return null;
    }

    @Override
    public ParcelFileDescriptor openFile(Uri uri, String mode) throws FileNotFoundException {
        String fileName = uri.getLastPathSegment();
        
        Log.d(TAG, "openFile uri: " + uri + " fileName:" + fileName);

        final int fileMode = ParcelFileDescriptor.MODE_READ_ONLY;
        File cacheDir = getContext().getCacheDir();
        
        File file = new File(cacheDir, fileName);
        try {
            String cachePath = cacheDir.getCanonicalPath() + File.separator;
            // A segment resolving outside the cache directory is reported as not found, as is a
            // failure to resolve the canonical path.
            if (!file.getCanonicalPath().startsWith(cachePath)) {
                throw new FileNotFoundException("File not found: " + fileName);
            }
        } catch (IOException e) {
            throw new FileNotFoundException("File not found: " + fileName);
        }
        // MODE_READ_ONLY lets the receiving app read the cached file but not modify it.
        ParcelFileDescriptor pfd = ParcelFileDescriptor.open(file, fileMode);
        return pfd;
    }

    @Override
    public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs,
            String sortOrder) {
        // ignore all other parameters and return fixed params 
        if (projection == null) {
            projection = DEFAULT_PROJECTION;
        }

        String[] cols = new String[projection.length];
        Object[] values = new Object[projection.length];
        int i = 0;
        // Only the two openable columns are filled and others are skipped, so i can end below
        // projection.length; for example {DISPLAY_NAME, _data, SIZE} yields two columns.
        for (String col : projection) {
            if (OpenableColumns.DISPLAY_NAME.equals(col)) {
                cols[i] = OpenableColumns.DISPLAY_NAME;
                values[i++] = uri.getLastPathSegment();
            }
            else if (OpenableColumns.SIZE.equals(col)) {
                cols[i] = OpenableColumns.SIZE;
                // The file is not examined here, so no real size is available.
                values[i++] = -1L; // means "unknown"
            }
        }

        
        cols = truncateStrings(cols, i);
        values = truncateObjects(values, i);
        // The cursor holds exactly one row, even when no such file exists.
        MatrixCursor cursor = new MatrixCursor(cols, 1);
        cursor.addRow(values);

        return cursor;
    }

    @Override
    public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
        // We aren't updating any files
        return 0;
    }
}
