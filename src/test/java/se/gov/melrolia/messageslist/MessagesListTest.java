/*
 * Robolectric tests of the message list. Each test opens the list through Flow, reads every row
 * back through its adapter, and then reopens a message, sends search intents or picks menu items.
 * Checks made after a restart, a new activity or a content-provider query are polled with
 * Flow.waitUntil. Search results are asserted straight after newIntent.
 */
package se.gov.melrolia.messageslist;

import static org.junit.Assert.assertEquals;

import android.app.SearchManager;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Typeface;
import android.net.Uri;
import android.widget.ListView;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.fakes.RoboMenuItem;

import java.util.ArrayList;
import java.util.List;

import se.gov.melrolia.Flow;
import se.gov.melrolia.R;
import se.gov.melrolia.ServerTest;
import se.gov.melrolia.accountlist.AccountListActivity;
import se.gov.melrolia.accountlist.AccountListAdapter;
import se.gov.melrolia.message.MessageActivity;

@RunWith(RobolectricTestRunner.class)
public class MessagesListTest extends ServerTest {

    /**
     * Each row as "subject", with a star while it shows as unread (bold).
     */
    private static List<String> rows(MessagesListActivity activity) {
        ListView list = (ListView) activity.findViewById(R.id.messages_list);
        List<String> rows = new ArrayList<String>();
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            // Each row view is built fresh from the adapter with a null convertView, so the
            // ListView does not need to be laid out.
            TextView subject = (TextView) list.getAdapter().getView(i, null, list).findViewById(android.R.id.text1);
            // A row counts as unread only if its subject uses exactly Typeface.DEFAULT_BOLD; for
            // example, a bold "Slutlig skatt 2013" becomes "Slutlig skatt 2013 *", and any other
            // bold typeface would read as read.
            boolean unread = Typeface.DEFAULT_BOLD.equals(subject.getTypeface());
            rows.add(subject.getText() + (unread ? " *" : ""));
        }
        return rows;
    }

    private static String firstAccountRow(AccountListActivity accounts) {
        ListView list = Flow.accountList(accounts).getListView();
        // Reads the unread-count text at adapter position 1, the row this helper calls the first
        // account; if rows are added above it, the index has to move.
        TextView unread = (TextView) list.getAdapter().getView(1, null, list).findViewById(R.id.noOfUnread);
        return unread.getText().toString();
    }

    @Test
    public void readingAMessageShowsItAsReadWhenComingBack() throws Exception {
        ActivityController<MessagesListActivity> messages = Flow.openMessages();
        // Expects two unread rows followed by one read row, in the order the adapter gives them.
        assertEquals("[Slutlig skatt 2013 *, Kallelse till möte *, Vidarebefordrat: Parkeringstillstånd]", rows(messages.get()).toString());

        // Flow.openMessage takes a row position: position 0 opens the message whose subject
        // matches row 0.
        ActivityController<MessageActivity> message = Flow.openMessage(messages, 0);
        assertEquals("Slutlig skatt 2013", ((TextView) message.get().findViewById(R.id.subject_textview)).getText().toString());
        // The message activity is torn down in lifecycle order before the list restarts, the way
        // going back from it would.
        message.pause().stop().destroy();
        messages.restart().start().resume();
        // Row 0 losing its star is polled for rather than asserted at once.
        Flow.waitUntil("the fresh list", () -> rows(messages.get()).get(0).equals("Slutlig skatt 2013"));

        // Home in the list starts AccountListActivity; the started activity is then built through
        // Flow.follow.
        messages.get().onOptionsItemSelected(new RoboMenuItem(android.R.id.home));
        AccountListActivity accounts = Flow.follow(AccountListActivity.class).get();
        Flow.waitUntil("the accounts", () -> Flow.accountList(accounts).getListAdapter() instanceof AccountListAdapter);
        // The list began with two starred rows and one was read, so 2 − 1 = 1 unread is expected.
        assertEquals("1", firstAccountRow(accounts));
    }

    @Test
    public void searchingNarrowsTheListAndKeepsTheQuery() throws Exception {
        ActivityController<MessagesListActivity> messages = Flow.openMessages();

        // Matching ignores case: "SKATT" finds "Slutlig skatt 2013".
        messages.newIntent(new Intent(Intent.ACTION_SEARCH).putExtra(SearchManager.QUERY, "SKATT"));
        assertEquals("[Slutlig skatt 2013 *]", rows(messages.get()).toString());
        // A new query replaces the last one instead of narrowing it. "kassan" does not appear in
        // the subject it returns, so matching reaches beyond the subject.
        messages.newIntent(new Intent(Intent.ACTION_SEARCH).putExtra(SearchManager.QUERY, "kassan"));
        assertEquals("[Kallelse till möte *]", rows(messages.get()).toString());

        Uri suggestions = Uri.parse("content://se.gov.melrolia.search.MySuggestionProvider/suggestions");
        Flow.waitUntil("the recent queries", () -> {
            // try-with-resources closes every cursor that a poll opens; both queries have to show
            // up in the provider's "query" column.
            try (Cursor cursor = messages.get().getContentResolver().query(suggestions, new String[] {"query"}, null, null, null)) {
                List<String> queries = new ArrayList<String>();
                while (cursor.moveToNext()) {
                    queries.add(cursor.getString(0));
                }
                return queries.contains("SKATT") && queries.contains("kassan");
            }
        });
    }

    @Test
    public void markingAsUnreadShowsItUnreadAgain() throws Exception {
        ActivityController<MessagesListActivity> messages = Flow.openMessages();
        ActivityController<MessageActivity> message = Flow.openMessage(messages, 2);

        // Row 2 is the read, forwarded message. Marking it unread must finish the message activity
        // by itself, and once the list comes back, row 2 has its star again.
        message.get().onOptionsItemSelected(new RoboMenuItem(R.id.menu_item_mark_as_unread));
        Flow.waitUntil("the message to close", () -> message.get().isFinishing());
        messages.restart().start().resume();
        Flow.waitUntil("the fresh list", () -> rows(messages.get()).get(2).equals("Vidarebefordrat: Parkeringstillstånd *"));
    }
}
