/*
 * Robolectric tests of AccountListActivity against the server from ServerTest. Each test signs in
 * through Flow with a personal number and then reads rows back as text or taps them. The helpers
 * build on one another: rows renders every adapter position to a string, position finds an
 * organisation's row among those strings, and select clicks that row. dialogTitle reads the latest
 * alert dialog and then resets it, so each call sees only dialogs raised since the previous call.
 */
package se.gov.melrolia.accountlist;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;

import java.util.ArrayList;
import java.util.List;

import se.gov.melrolia.Flow;
import se.gov.melrolia.R;
import se.gov.melrolia.ServerTest;
import se.gov.melrolia.messageslist.MessagesListActivity;

@RunWith(RobolectricTestRunner.class)
public class AccountListTest extends ServerTest {

    /**
     * Each row as the list shows it: headers as they are, accounts as "name | number | unread".
     */
    private static List<String> rows(AccountListActivity activity) {
        ListView list = Flow.accountList(activity).getListView();
        ListAdapter adapter = list.getAdapter();
        List<String> rows = new ArrayList<String>();
        for (int i = 0; i < adapter.getCount(); i++) {
            View row = adapter.getView(i, null, list);
            // View type 1 is read as a section header. Every other type is read as an account row
            // with name, id and unread count.
            if (adapter.getItemViewType(i) == 1) {
                rows.add(((TextView) row.findViewById(R.id.header)).getText().toString());
            } else {
                TextView unread = (TextView) row.findViewById(R.id.noOfUnread);
                // A hidden unread counter becomes an empty third field, so "Org 10 | 5560000010 |
                // " means no count is shown.
                rows.add(((TextView) row.findViewById(R.id.accountName)).getText() + " | "
                        + ((TextView) row.findViewById(R.id.accountId)).getText() + " | "
                        + (unread.getVisibility() == View.VISIBLE ? unread.getText() : ""));
            }
        }
        return rows;
    }

    private static int position(AccountListActivity activity, String orgName) {
        List<String> rows = rows(activity);
        for (int i = 0; i < rows.size(); i++) {
            // The " |" suffix keeps prefixes apart: "Org 1" would not match the row "Org 10 |
            // ...". The first matching row wins.
            if (rows.get(i).startsWith(orgName + " |")) {
                return i;
            }
        }
        // The message includes the whole row list, so a missing name shows what the screen held
        // instead.
        throw new AssertionError(orgName + " not in " + rows);
    }

    private static void select(AccountListActivity activity, String orgName) {
        ListView list = Flow.accountList(activity).getListView();
        int position = position(activity, orgName);
        // A fresh row view is taken from the adapter, and the position is also passed as the row
        // id to the click listener.
        list.performItemClick(list.getAdapter().getView(position, null, list), position, position);
    }

    private static String dialogTitle() {
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        // A null title means no dialog has been shown since the last reset.
        String title = dialog == null ? null : shadowOf(dialog).getTitle().toString();
        // Resetting after each read stops a later call from returning this same dialog again.
        ShadowAlertDialog.reset();
        return title;
    }

    @Test
    public void theOverviewShowsTheSectionsInNaturalOrder() throws Exception {
        AccountListActivity activity = Flow.signIn("198112189876");

        List<String> expected = new ArrayList<String>();
        expected.add(activity.getString(R.string.account_list_complete_header));
        expected.add("Personligt konto | 198112189876 | 2");
        // Org 2 before Org 10 shows a natural sort. A plain string sort would put "Org 10" first,
        // since '1' sorts before '2'.
        expected.add("Org 2 | 5560000002 | 1");
        expected.add("Org 10 | 5560000010 | ");
        expected.add(activity.getString(R.string.account_list_consent_header));
        expected.add("Bageriet | 5560000101 | ");
        expected.add(activity.getString(R.string.account_list_external_header));
        expected.add("Extern | 5560000200 | ");
        expected.add("Gamla Extern | 5560000201 (inaktiv) | ");
        expected.add(activity.getString(R.string.account_list_incomplete_header));
        expected.add("Halvklar | 5560000300 | ");
        expected.add("Vilande | 5560000301 (inaktiv) | ");
        expected.add(activity.getString(R.string.account_list_missing_header));
        expected.add("Nedlagd | 5560000401 (inaktiv) | ");
        expected.add("Saknas | 5560000400 | ");
        assertEquals(expected, rows(activity));
        // No dialog is expected for this number, unlike the too-many-companies case below.
        assertNull(ShadowAlertDialog.getLatestAlertDialog());
    }

    @Test
    public void tooManyCompaniesShowsItsDialogAndDeferredNavigationOpensTheMessages() throws Exception {
        Flow.signIn("196207045672");
        assertEquals(RuntimeEnvironment.getApplication().getString(R.string.account_list_error_too_many_companies_header), dialogTitle());
        // The dialog must stand alone: no activity is started for this number.
        assertNull(shadowOf(RuntimeEnvironment.getApplication()).peekNextStartedActivity());

        Flow.signIn("197001011233");
        // After a sign-in with a different number, no dialog appears and the messages list is
        // opened straight away.
        assertNull(dialogTitle());
        Flow.follow(MessagesListActivity.class);
    }

    @Test
    public void selectingEachKindOfAccount() throws Exception {
        AccountListActivity activity = Flow.signIn("198112189876");

        // Incomplete, missing and external accounts each raise their own dialog, and none of them
        // opens another screen.
        select(activity, "Halvklar");
        assertEquals(activity.getString(R.string.account_list_error_incomplete_account_header), dialogTitle());
        select(activity, "Saknas");
        assertEquals(activity.getString(R.string.account_list_error_missing_account_header), dialogTitle());
        select(activity, "Extern");
        assertEquals(activity.getString(R.string.account_list_error_external_account_header), dialogTitle());
        assertNull(shadowOf(activity).peekNextStartedActivity());

        ConnectivityManager connectivity = (ConnectivityManager) activity.getSystemService(Context.CONNECTIVITY_SERVICE);
        // Kept so the network can be restored after the offline check.
        NetworkInfo online = connectivity.getActiveNetworkInfo();
        // With no active network, selecting a usable account must stop at the connectivity dialog
        // and open nothing.
        shadowOf(connectivity).setActiveNetworkInfo(null);
        select(activity, "Org 2");
        assertEquals(activity.getString(R.string.general_connectivity_error_header), dialogTitle());
        assertNull(shadowOf(activity).peekNextStartedActivity());

        shadowOf(connectivity).setActiveNetworkInfo(online);
        select(activity, "Org 2");
        assertNull(dialogTitle());
        Flow.follow(MessagesListActivity.class);
        // The selected organisation's number becomes the initial user.
        assertEquals("5560000002", AccountListActivity.getInitialUser());
    }

    @Test
    public void pullingTheListDownFetchesItAgain() throws Exception {
        AccountListActivity activity = Flow.signIn("198112189876");
        // Reading this message on the server is expected to clear Org 2's unread count of 1, which
        // the refreshed list must then show as empty.
        Flow.request(server, "GET", "/x/message/message?recipientId=5560000002&secureMessageId=m4");

        ListView list = Flow.accountList(activity).getListView();
        long now = SystemClock.uptimeMillis();
        // A press near the top, a drag of half the list height and a release, all on the same
        // downTime, make up the pull-down gesture.
        list.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, 10, 5, 0));
        list.dispatchTouchEvent(MotionEvent.obtain(now, now + 50, MotionEvent.ACTION_MOVE, 10, 5 + list.getHeight() / 2, 0));
        list.dispatchTouchEvent(MotionEvent.obtain(now, now + 100, MotionEvent.ACTION_UP, 10, 5 + list.getHeight() / 2, 0));

        // The refresh runs asynchronously, so the test polls until Org 2's unread field is empty.
        Flow.waitUntil("the refreshed accounts", () -> rows(activity).contains("Org 2 | 5560000002 | "));
    }
}
