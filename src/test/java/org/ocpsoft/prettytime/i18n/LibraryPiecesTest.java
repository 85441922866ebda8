/*
 * Robolectric tests that fix the expected behaviour of bundled library classes: copying a stream
 * and counting its bytes, a Russian relative-time format, and a status with a list of entries
 * written to a Parcel and read back. Each test checks only outputs of public members against fixed
 * values.
 */
package org.ocpsoft.prettytime.i18n;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;

import android.os.Parcel;

import com.google.android.gms.common.api.Status;
import com.google.android.gms.internal.hl$b;
import com.google.android.gms.internal.hr;

import org.a.a.a.a_2;
import org.apache.commons.io.output.NullOutputStream;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.ocpsoft.prettytime.impl.DurationImpl;
import org.robolectric.RobolectricTestRunner;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.util.Arrays;

/**
 * The library pieces the first commit holds under their shipped class names.
 */
@RunWith(RobolectricTestRunner.class)
public class LibraryPiecesTest {

    @Test
    public void streamsAreCopiedWholeAndCountedUpToTheIntLimit() throws Exception {
        byte[] bytes = new byte[10000];
        Arrays.fill(bytes, (byte) 7);
        assertArrayEquals(bytes, a_2.toByteArray(new ByteArrayInputStream(bytes)));
        assertEquals(10000, a_2.copy(new ByteArrayInputStream(bytes), new ByteArrayOutputStream()));
        assertEquals(System.lineSeparator(), a_2.LINE_SEPARATOR);

        InputStream endless = new InputStream() {
            // Reports one byte more than Integer.MAX_VALUE without allocating it, so the count
            // passes the int limit cheaply.
            private long left = Integer.MAX_VALUE + 1L;

            @Override
            public int read() {
                return left-- > 0 ? 0 : -1;
            }

            @Override
            public int read(byte[] buffer) {
                // Fills at most the buffer length and returns -1 once left reaches 0, which ends
                // the stream.
                int n = (int) Math.min(buffer.length, left);
                left -= n;
                return n == 0 ? -1 : n;
            }
        };
        // The test expects -1, not a wrapped count, when more than Integer.MAX_VALUE bytes pass
        // through. The 10000-byte case above shows the normal count.
        assertEquals(-1, a_2.copy(endless, NullOutputStream.NULL_OUTPUT_STREAM));
    }

    @Test
    public void theRussianMomentSaysNowOrJustNow() {
        b format = new b(new Resources_ru());
        DurationImpl future = new DurationImpl();
        future.setQuantity(1);
        DurationImpl past = new DurationImpl();
        past.setQuantity(-1);

        // Expects a fixed text for a quantity of 1 in the future and of -1 in the past, and
        // expects a longer text to pass through unchanged in either direction.
        assertEquals("сейчас", format.format(future));
        assertEquals("только что", format.formatUnrounded(past));
        assertEquals("5 минут", format.decorate(past, "5 минут"));
        assertEquals("5 минут", format.decorateUnrounded(future, "5 минут"));
    }

    @Test
    public void theStatusAndEntriesComeBackFromAParcel() {
        hl$b value = new hl$b();
        value.a = new Status(7);
        value.b = Arrays.asList(new hr("första"), new hr("andra"));
        Parcel parcel = Parcel.obtain();
        value.writeToParcel(parcel, 0);
        // Rewinds so that createFromParcel reads from the start of what writeToParcel wrote.
        parcel.setDataPosition(0);

        hl$b read = hl$b.CREATOR.createFromParcel(parcel);
        assertEquals(7, read.a.getStatusCode());
        // Checks the second entry, so the order of the entries must survive the round trip.
        assertEquals("andra", read.b.get(1).a);
        assertEquals(0, read.describeContents());
    }
}
