/*
 * Uses the ContentResolver to exercise the app's content provider under the se.gov.melrolia
 * authority. A file written directly into the cache directory must be queryable and openable by
 * name, and only for reading. A path that climbs out of the cache must be refused. The tests
 * create their own files, so no server is needed.
 */
package se.gov.melrolia.attachmentslist;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import android.content.ContentResolver;
import android.database.Cursor;
import android.net.Uri;
import android.os.ParcelFileDescriptor;
import android.provider.OpenableColumns;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.Arrays;

@RunWith(RobolectricTestRunner.class)
public class MMFileProviderTest {

    private final ContentResolver resolver = RuntimeEnvironment.getApplication().getContentResolver();

    @Test
    public void servesCachedFilesByNameReadOnly() throws Exception {
        try (FileOutputStream out = new FileOutputStream(new File(RuntimeEnvironment.getApplication().getCacheDir(), "beslut.pdf"))) {
            out.write("%PDF".getBytes("UTF-8"));
        }
        Uri uri = Uri.parse("content://se.gov.melrolia/beslut.pdf");

        try (Cursor cursor = resolver.query(uri, null, null, null, null)) {
            assertTrue(cursor.moveToFirst());
            assertEquals("beslut.pdf", cursor.getString(cursor.getColumnIndex(OpenableColumns.DISPLAY_NAME)));
            assertEquals(-1L, cursor.getLong(cursor.getColumnIndex(OpenableColumns.SIZE)));
        }
        try (Cursor cursor = resolver.query(uri, new String[] {"_data", OpenableColumns.DISPLAY_NAME}, null, null, null)) {
            // Of the two columns asked for, only the display name comes back; _data is dropped
            // from the projection.
            assertEquals("[_display_name]", Arrays.toString(cursor.getColumnNames()));
        }
        // The file is opened with mode rw, yet the descriptor must be read-only: the read below
        // succeeds and the write must throw IOException.
        try (ParcelFileDescriptor file = resolver.openFileDescriptor(uri, "rw")) {
            byte[] bytes = new byte[4];
            assertEquals(4, new FileInputStream(file.getFileDescriptor()).read(bytes));
            assertEquals("%PDF", new String(bytes, "UTF-8"));
            try {
                new FileOutputStream(file.getFileDescriptor()).write(1);
                fail("the file was writable");
            } catch (IOException expected) {
            }
        }
    }

    @Test
    public void refusesAPathOutsideTheCache() throws Exception {
        // The file sits in the cache's parent directory, one level above what the provider may
        // serve.
        File outside = new File(RuntimeEnvironment.getApplication().getCacheDir().getParentFile(), "secret.txt");
        assertTrue(outside.createNewFile());
        try {
            // %2F decodes to a slash, giving the path ../secret.txt. The provider must throw
            // FileNotFoundException instead of opening it.
            resolver.openFileDescriptor(Uri.parse("content://se.gov.melrolia/..%2Fsecret.txt"), "r");
            fail("a file outside the cache was served");
        } catch (FileNotFoundException expected) {
        }
    }
}
