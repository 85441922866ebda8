package se.gov.melrolia.logout;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.DialogInterface;
import android.os.Looper;
import android.os.Message;
import android.os.MessageQueue;
import android.os.SystemClock;
import android.widget.ListView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.fakes.RoboMenuItem;
import org.robolectric.shadows.ShadowAlertDialog;

import java.lang.reflect.Field;


import se.gov.melrolia.Flow;
import se.gov.melrolia.R;
import se.gov.melrolia.ServerTest;
import se.gov.melrolia.accountlist.AccountListActivity;
import se.gov.melrolia.login.LoginActivity;
import se.gov.melrolia.message.MessageActivity;
import se.gov.melrolia.messageslist.MessagesListActivity;

@RunWith(RobolectricTestRunner.class)
public class LogoutTest extends ServerTest {

    private static final String SIGNED_OUT = "\"signedIn\": null";

    /**
     * Waits for the dialog with the title, presses its button and follows the app to login.
     */
    private static void pressOk(int title, int button) throws Exception {
        Flow.waitUntil("the dialog", () -> ShadowAlertDialog.getLatestAlertDialog() != null && RuntimeEnvironment.getApplication().getString(title)
                .equals(shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getTitle().toString()));
        while (shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity() != null) {
        }
        ShadowAlertDialog.getLatestAlertDialog().getButton(button).performClick();
        Flow.follow(LoginActivity.class);
    }

    private void assertLoggedOut() throws Exception {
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
        shadowOf(Looper.getMainLooper()).idle();
        assertFalse(accounts.isFinishing());
        assertFalse(Flow.request(server, "GET", "/stub/state").contains(SIGNED_OUT));
        accounts.onBackPressed();
        assertTrue(accounts.isFinishing());
        assertLoggedOut();
    }

    /**
     * Robolectric's clock counts nanoseconds in a long, about 292 years, and the timer's delay is
     * longer, so the clock can't be advanced to it: the test checks that the timer is due after the
     * delay as written and runs it as the looper does when that time comes.
     */
    @Test
    public void inactivityLogsOut() throws Exception {
        Flow.signIn("198112189876");

        Field head = MessageQueue.class.getDeclaredField("mMessages");
        Field next = Message.class.getDeclaredField("next");
        head.setAccessible(true);
        next.setAccessible(true);
        Message timer = (Message) head.get(Looper.getMainLooper().getQueue());
        while (!(timer.getCallback() instanceof LogoutTimerRunnable)) {
            timer = (Message) next.get(timer);
        }
        long left = timer.getWhen() - SystemClock.uptimeMillis();
        assertTrue(left + " ms", left <= 66666666660000L && left > 66666666660000L - 60000);
        Runnable logout = timer.getCallback();
        timer.getTarget().removeCallbacks(logout);
        logout.run();
        assertLoggedOut();
    }

    @Test
    public void aSessionEndedBehindTheAppsBackAsksForLoginAgain() throws Exception {
        AccountListActivity accounts = Flow.signIn("198112189876");
        Flow.request(server, "POST", "/mbi/logout");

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
