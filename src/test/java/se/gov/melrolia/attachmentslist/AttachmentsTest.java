/*
 * Robolectric tests of AttachmentsListActivity. Each test opens a message through Flow, taps its
 * attachment button and then works with the attachment list. tap waits until the activity's
 * restService is set, clicks a row and returns the intent handed to a viewer. Without
 * installViewer no activity can take that intent, which the no-reader dialog test relies on.
 * Results are checked both in the cache directory, where downloads are written, and through the
 * content URI that serves them back.
 */
package se.gov.melrolia.attachmentslist;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.ListFragment;
import android.content.ComponentName;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageInfo;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;
import java.util.Scanner;

import se.gov.melrolia.Flow;
import se.gov.melrolia.R;
import se.gov.melrolia.ServerTest;
import se.gov.melrolia.message.MessageActivity;

@RunWith(RobolectricTestRunner.class)
public class AttachmentsTest extends ServerTest {

    /**
     * Installs a viewer app that opens any content URI, as one on the device would.
     */
    private static void installViewer() throws Exception {
        PackageInfo viewer = new PackageInfo();
        viewer.packageName = "org.example.viewer";
        ComponentName component = new ComponentName(viewer.packageName, "org.example.viewer.ViewActivity");
        // The package manager needs the package, the activity and a VIEW filter for content URIs
        // before an implicit intent can resolve to the viewer.
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).installPackage(viewer);
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).addActivityIfNotPresent(component);
        IntentFilter filter = new IntentFilter(Intent.ACTION_VIEW);
        filter.addCategory(Intent.CATEGORY_DEFAULT);
        filter.addDataScheme("content");
        filter.addDataType("*/*");
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).addIntentFilterForActivity(component, filter);
    }

    /**
     * Opens the attachments of the message at the position in the personal account's list.
     */
    private static AttachmentsListActivity openAttachments(int message) throws Exception {
        // The tests pass 0 for a message with a single attachment and 1 for a message with three.
        MessageActivity opened = Flow.openMessage(Flow.openMessages(), message).get();
        opened.findViewById(R.id.attachment_button).performClick();
        return Flow.follow(AttachmentsListActivity.class).get();
    }

    private static ListView list(AttachmentsListActivity activity) {
        return ((ListFragment) activity.getFragmentManager().findFragmentById(R.id.attachment_list)).getListView();
    }

    /**
     * Taps the row once the service is bound and returns the intent handed to the viewer.
     */
    private static Intent tap(AttachmentsListActivity activity, int position) throws Exception {
        // The wait keeps the click from running before the activity has its restService.
        Flow.waitUntil("the service", () -> activity.restService != null);
        list(activity).performItemClick(null, position, position);
        Flow.waitUntil("the viewer", () -> shadowOf(RuntimeEnvironment.getApplication()).peekNextStartedActivity() != null);
        // getNextStartedActivity removes the intent it returns. A second tap in the same test
        // therefore waits for a new one.
        return shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
    }

    private static String read(Intent intent) throws Exception {
        try (InputStream in = RuntimeEnvironment.getApplication().getContentResolver().openInputStream(intent.getData());
             Scanner scanner = new Scanner(in, "UTF-8")) {
            // The \A delimiter matches only at the start of the input, so next() returns the whole
            // stream as one token. An empty stream would throw NoSuchElementException.
            return scanner.useDelimiter("\\A").next();
        }
    }

    @Test
    public void theViewerIsHandedTheFileTheServerSent() throws Exception {
        installViewer();
        AttachmentsListActivity activity = openAttachments(1);

        Intent intent = tap(activity, 0);
        assertEquals(Intent.ACTION_VIEW, intent.getAction());
        // The file is served by its name under the app's authority and carries the attachment's
        // type. Its bytes must equal a second fetch of attachment a2 from the server.
        assertEquals("content://se.gov.melrolia/mote.ics", intent.getDataString());
        assertEquals("text/calendar", intent.getType());
        assertTrue(new File(activity.getCacheDir(), "mote.ics").isFile());
        assertEquals(Flow.request(server, "GET", "/message/attachment?recipientId=198112189876&attachmentId=a2"), read(intent));
    }

    @Test
    public void rowsShowNameSizeAndAnIconByContentType() throws Exception {
        AttachmentsListActivity activity = openAttachments(1);
        ListView list = list(activity);

        List<String> rows = new ArrayList<String>();
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            View row = list.getAdapter().getView(i, null, list);
            // getCreatedFromResId gives the drawable's resource, so the icon is checked by entry
            // name rather than by image.
            int icon = shadowOf(((ImageView) row.findViewById(R.id.attachment_imageview)).getDrawable()).getCreatedFromResId();
            rows.add(((TextView) row.findViewById(R.id.file_name_textview)).getText() + " "
                    + ((TextView) row.findViewById(R.id.file_size_textview)).getText() + " "
                    + activity.getResources().getResourceEntryName(icon));
        }
        // The list shows the names "../../info.txt" and ".." as given. Only the file name in the
        // cache changes, as the test on names shows.
        assertEquals("[mote.ics 1 kB ic_calendar, ../../info.txt 3 kB ic_document, .. 1 kB ic_pdf]", rows.toString());
    }

    @Test
    public void aSingleAttachmentIsFetchedAtOnceAndWithoutAViewerTheDialogShows() throws Exception {
        AttachmentsListActivity activity = openAttachments(0);

        // With only one attachment, the file is fetched without a tap. No viewer is installed, so
        // the fetch ends in the no-reader dialog and the activity finishes.
        Flow.waitUntil("the dialog", () -> ShadowAlertDialog.getLatestAlertDialog() != null);
        assertEquals(activity.getString(R.string.attachment_error_no_reader_header),
                shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getTitle().toString());
        assertTrue(new File(activity.getCacheDir(), "beslut.pdf").isFile());
        assertTrue(activity.isFinishing());
    }

    @Test
    public void namesOutsideTheCacheKeepTheirLastPartOrGetARandomName() throws Exception {
        installViewer();
        AttachmentsListActivity activity = openAttachments(1);

        // "../../info.txt" is stored under its last part, info.txt.
        assertEquals("content://se.gov.melrolia/info.txt", tap(activity, 1).getDataString());
        assertTrue(new File(activity.getCacheDir(), "info.txt").isFile());
        // "..", which has no usable last part, gets a 36-character name of hex digits and dashes:
        // the length of a UUID string.
        String name = tap(activity, 2).getData().getLastPathSegment();
        assertTrue(name, name.matches("[0-9a-f-]{36}"));
        assertTrue(new File(activity.getCacheDir(), name).isFile());
    }

    @Test
    public void theCacheIsTrimmedToFiveMegabytes() throws Exception {
        installViewer();
        AttachmentsListActivity activity = openAttachments(1);
        File old = new File(activity.getCacheDir(), "old.pdf");
        try (FileOutputStream out = new FileOutputStream(old)) {
            // The file is ten bytes short of 5 MiB. Adding mote.ics (listed as 1 kB) takes the
            // total past the limit, so old.pdf must go while the new file stays.
            out.write(new byte[5 * 1024 * 1024 - 10]);
        }

        tap(activity, 0);
        assertFalse(old.exists());
        assertTrue(new File(activity.getCacheDir(), "mote.ics").isFile());
    }

    @Test
    public void aFailureFromTheServerShowsTheErrorAndCloses() throws Exception {
        AttachmentsListActivity activity = openAttachments(1);
        Flow.waitUntil("the service", () -> activity.restService != null);
        // The server is stopped only after the service is bound, so the fetch is the step that
        // fails.
        server.stop();

        list(activity).performItemClick(null, 0, 0);
        Flow.waitUntil("the dialog", () -> ShadowAlertDialog.getLatestAlertDialog() != null);
        // Here the error text is in the dialog's message, not its title.
        assertEquals(activity.getString(R.string.general_mm_error),
                shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());
        assertTrue(activity.isFinishing());
    }
}
