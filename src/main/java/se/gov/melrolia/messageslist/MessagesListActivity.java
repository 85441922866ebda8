/*
 * Shows the messages of the initial user, fetched through a bound MessagesRestService and
 * optionally narrowed by a search query. onCreate binds the service, MessagesServiceConnection
 * stores it in restService and starts the first loadMessages, and onResume reloads after that. The
 * REST callback keeps the full list in messages, and showMessages rebuilds the adapter from it
 * whenever a new list or a new search arrives, so filtering needs no further request. Tapping a
 * row opens MessageActivity with that message's secure id.
 */
package se.gov.melrolia.messageslist;

import android.app.SearchManager;
import android.content.Intent;
import android.content.ServiceConnection;
import android.os.Bundle;
import android.provider.SearchRecentSuggestions;
import android.util.Log;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

import se.gov.melrolia.BaseActivity;
import se.gov.melrolia.R;
import se.gov.melrolia.message.MessageActivity;
import se.gov.melrolia.search.MySuggestionProvider;
import se.gov.melrolia.services.MMRestServiceBase.RestServiceResult;
import se.gov.melrolia.services.MessagesRestService;
import se.gov.melrolia.services.MessagesRestService.GetMessagesResult;
import se.gov.melrolia.services.MessagesRestService.Message;
import se.gov.melrolia.util.DialogUtils;

/**
 * Lists the messages of the selected account. Also the searchable activity: a search query
 * narrows the list to the messages whose subject or sender contains it.
 */
public class MessagesListActivity extends BaseActivity implements MessagesRestService.RestGetMessagesCallback,
        AdapterView.OnItemClickListener {

    private static final String LOGTAG = "MessagesListActivity";

    /**
     * Package-visible so MessagesServiceConnection can set it. It is null until the service
     * connects, which is why onResume checks it.
     */
    MessagesRestService restService = null;
    private ServiceConnection serviceConnection = new MessagesServiceConnection(this);
    private ListView listView;
    /**
     * The unfiltered result of the last successful load. It is null before that, and showMessages
     * does nothing until it is set.
     */
    private List<Message> messages;
    /**
     * Null means no filter. Once a search has arrived the query stays set for later loads, because
     * nothing here clears it.
     */
    private String query;

    /**
     * Keeps the query as a recent suggestion and filters the list by it.
     */
    private void handleIntent(Intent intent) {
        // Intents without ACTION_SEARCH, such as the launch from the account list, leave the
        // current query as it is.
        if (Intent.ACTION_SEARCH.equals(intent.getAction())) {
            query = intent.getStringExtra(SearchManager.QUERY);
            Log.d(LOGTAG, "search:" + query);
            new SearchRecentSuggestions(this, "se.gov.melrolia.search.MySuggestionProvider",
                    MySuggestionProvider.DATABASE_MODE_QUERIES).saveRecentQuery(query, null);
        }
    }

    private void showMessages() {
        if (messages == null) {
            return;
        }
        List<Message> shown = new ArrayList<Message>();
        for (Message m : messages) {
            // The match is a case-insensitive substring test on the subject or the sender. For
            // example, the query "tax" keeps a message with the subject "Tax refund", and a null
            // query keeps every message.
            if (query == null || contains(m.getSubject(), query) || contains(m.getSenderName(), query)) {
                shown.add(m);
            }
        }
        // A new adapter is built each time from the filtered copy, so messages itself stays
        // complete for the next filter.
        listView.setAdapter(new MessagesAdapter(this, shown));
    }

    private static boolean contains(String text, String part) {
        // Null text never matches. part must not be null, and that holds because showMessages
        // calls this only when query is set.
        return text != null && text.toLowerCase(Locale.getDefault()).contains(part.toLowerCase(Locale.getDefault()));
    }

    void loadMessages() {
        DialogUtils.showProgress(true, getApplicationContext(), findViewById(R.id.messages_progress_status), listView);
        // Asks for page 1 from offset 0 with a limit of 50, so at most that many are requested.
        restService.getMessages(getInitialUser(), 1, 0, 50, this);
    }

    @Override
    public void getMessagesResult(GetMessagesResult result) {
        DialogUtils.showProgress(false, getApplicationContext(), findViewById(R.id.messages_progress_status), listView);
        // A non-null list means success. Otherwise the result code decides between the
        // login-timeout dialog and a general error message.
        if (result.getMessages() != null) {
            messages = result.getMessages();
            showMessages();
        } else if (result.getResult().equals(RestServiceResult.LOGIN_TIMEOUT)) {
            Log.e(LOGTAG, "Got login timeout");
            DialogUtils.showLoginTimeoutDialog(this);
        } else {
            DialogUtils.showErrorMessage(this, result.getErrorMessage(), null);
        }
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // The item comes from the adapter, so the position refers to the filtered list, not to
        // messages.
        Message message = (Message) parent.getItemAtPosition(position);
        Intent intent = new Intent(this, MessageActivity.class);
        intent.putExtra("secureMessageId", message.getSecureMessageId());
        startActivity(intent);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_messages_list);
        enableHomeUp();
        listView = (ListView) findViewById(R.id.messages_list);
        listView.setOnItemClickListener(this);
        // The launching intent may already be a search. Because the query is set before the first
        // load, the first list shown is already filtered.
        handleIntent(getIntent());
        bindService(new Intent(this, MessagesRestService.class), serviceConnection, BIND_AUTO_CREATE);
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // Keeps getIntent pointing at the newest search intent.
        setIntent(intent);
        handleIntent(intent);
        // Re-filters the list that is already loaded, without making a new request.
        showMessages();
    }

    /**
     * Reloads when the user comes back, so read and unread marks are fresh.
     */
    @Override
    protected void onResume() {
        super.onResume();
        // On the first resume the bind has not completed yet, because binding is asynchronous. The
        // connection's onServiceConnected does that first load instead.
        if (restService != null) {
            loadMessages();
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Balances the bindService call made in onCreate.
        unbindService(serviceConnection);
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.menu_messages_list_activity, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == R.id.menu_item_search) {
            // Opens the system search UI. The submitted query comes back as an ACTION_SEARCH
            // intent, which handleIntent reads.
            onSearchRequested();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }
}
