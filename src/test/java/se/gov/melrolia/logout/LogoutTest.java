/*
 * Tests each way a session ends: the logout menu items, a second back press, inactivity, and a
 * server session ended outside the app. Each path is expected to end the server session, show a
 * dialog and return to LoginActivity. pressOk empties the queue of started activities, presses the
 * dialog button, follows to login, and then checks that nothing else starts.
 */
package se.gov.melrolia.logout;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.DialogInterface;
import android.os.Looper;
import android.widget.ListView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.fakes.RoboMenuItem;
import org.robolectric.shadows.ShadowAlertDialog;

import java.time.Duration;

import se.gov.melrolia.Flow;
import se.gov.melrolia.R;
import se.gov.melrolia.ServerTest;
import se.gov.melrolia.accountlist.AccountListActivity;
import se.gov.melrolia.login.LoginActivity;
import se.gov.melrolia.message.MessageActivity;
import se.gov.melrolia.messageslist.MessagesListActivity;

@RunWith(RobolectricTestRunner.class)
public class LogoutTest extends ServerTest {

    /**
     * The server state text when no one is signed in.
     */
    private static final String SIGNED_OUT = "\"signedIn\": null";

    /**
     * Waits for the dialog with the title, presses its button and follows the app to login.
     */
    private static void pressOk(int title, int button) throws Exception {
        // Matching the title stops a different dialog from satisfying the wait.
        Flow.waitUntil("the dialog", () -> ShadowAlertDialog.getLatestAlertDialog() != null && RuntimeEnvironment.getApplication().getString(title)
                .equals(shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getTitle().toString()));
        // Empties the queue of started activities, so afterwards only the button press can add
        // one.
        while (shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity() != null) {
        }
        ShadowAlertDialog.getLatestAlertDialog().getButton(button).performClick();
        Flow.follow(LoginActivity.class);
        // Running pending main-thread work first lets any delayed start appear before the check
        // that none follows login.
        shadowOf(Looper.getMainLooper()).idle();
        assertNull(shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity());
    }

    private void assertLoggedOut() throws Exception {
        // The server session must have ended before the dialog is answered.
        Flow.waitUntil("the server session to end", () -> Flow.request(server, "GET", "/stub/state").contains(SIGNED_OUT));
        pressOk(R.string.popup_title, DialogInterface.BUTTON_POSITIVE);
    }

    @Test
    public void theAccountListMenuLogsOut() throws Exception {
        AccountListActivity accounts = Flow.signIn("198112189876");

        accounts.onOptionsItemSelected(new RoboMenuItem(R.id.action_logout));
        assertLoggedOut();
    }

    @Test
    public void theMessageMenuLogsOut() throws Exception {
        MessageActivity message = Flow.openMessage(Flow.openMessages(), 0).get();

        message.onOptionsItemSelected(new RoboMenuItem(R.id.action_logout));
        assertLoggedOut();
    }

    @Test
    public void aSecondBackLogsOut() throws Exception {
        AccountListActivity accounts = Flow.signIn("198112189876");

        accounts.onBackPressed();
        // After the first back, with pending work run, the activity must still be open and the
        // session alive.
        shadowOf(Looper.getMainLooper()).idle();
        assertFalse(accounts.isFinishing());
        assertFalse(Flow.request(server, "GET", "/stub/state").contains(SIGNED_OUT));
        accounts.onBackPressed();
        assertTrue(accounts.isFinishing());
        Flow.follow(LoginActivity.class);
        Flow.waitUntil("the server session to end", () -> Flow.request(server, "GET", "/stub/state").contains(SIGNED_OUT));
        assertNull(shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity());
    }

    @Test
    public void inactivityLogsOut() throws Exception {
        AccountListActivity accounts = Flow.signIn("198112189876");

        // The timer restarts on interaction. Nine minutes, a touch and nine more minutes leave the
        // session alive, while one more minute ends it, so the limit is over 9 and at most 10
        // minutes since the touch.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMinutes(9));
        accounts.onUserInteraction();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMinutes(9));
        assertFalse(Flow.request(server, "GET", "/stub/state").contains(SIGNED_OUT));
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMinutes(1));
        assertLoggedOut();
    }

    @Test
    public void aTouchBeforeTheTimerIsBoundIsNoCrash() {
        // Only create runs before onUserInteraction is called. The test passes if nothing throws.
        Robolectric.buildActivity(AccountListActivity.class).create().get().onUserInteraction();
    }

    @Test
    public void aSessionEndedBehindTheAppsBackAsksForLoginAgain() throws Exception {
        AccountListActivity accounts = Flow.signIn("198112189876");
        // Ends the server session without the app knowing, so its next request must lead to the
        // login timeout dialog.
        Flow.request(server, "POST", "/mbi/logout");

        // Position 1 is the first account row, after the header at 0.
        Flow.accountList(accounts).getListView().performItemClick(null, 1, 1);
        Flow.follow(MessagesListActivity.class);
        pressOk(R.string.general_login_timeout_error_header, DialogInterface.BUTTON_NEUTRAL);
    }

    @Test
    public void aMessageRequestAfterTheSessionEndedAsksForLoginAgain() throws Exception {
        MessagesListActivity messages = Flow.openMessages().get();
        Flow.request(server, "POST", "/mbi/logout");

        ((ListView) messages.findViewById(R.id.messages_list)).performItemClick(null, 0, 0);
        Flow.follow(MessageActivity.class);
        pressOk(R.string.general_login_timeout_error_header, DialogInterface.BUTTON_NEUTRAL);
    }
}
