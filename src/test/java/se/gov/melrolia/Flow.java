/*
 * Test helpers that drive the app through Robolectric as a user would: opening the login screen,
 * submitting an identity number, following each started activity, and waiting for background REST
 * work to reach the main looper. Higher helpers chain the lower ones. openMessage needs the
 * controller that openMessages returns, and openMessages builds on signIn. Each wait idles the
 * main looper between checks, because results posted there would otherwise never run, and fails
 * the test after 20 seconds.
 */
package se.gov.melrolia;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.ListFragment;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.os.Looper;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.Scanner;
import java.util.concurrent.Callable;
import java.util.concurrent.TimeUnit;

import host.StubServer;
import se.gov.melrolia.accountlist.AccountListActivity;
import se.gov.melrolia.accountlist.AccountListAdapter;
import se.gov.melrolia.login.LoginActivity;
import se.gov.melrolia.message.MessageActivity;
import se.gov.melrolia.messageslist.MessagesListActivity;

/**
 * What a user and Android do between the app's screens: typing, pressing, starting the next
 * activity, and waiting for the app's background work.
 */
public class Flow {

    public static void waitUntil(String what, Callable<Boolean> condition) throws Exception {
        // Uses nanoTime rather than the wall clock, so clock changes cannot move the deadline.
        long deadline = System.nanoTime() + TimeUnit.SECONDS.toNanos(20);
        while (!condition.call()) {
            if (System.nanoTime() > deadline) {
                fail("Timed out waiting for " + what);
            }
            // Runs pending main-thread tasks, such as posted REST callbacks. Without this the
            // condition could never become true.
            shadowOf(Looper.getMainLooper()).idle();
            // A short sleep gives background threads time to progress without a busy spin.
            Thread.sleep(5);
        }
    }

    public static LoginActivity startLogin() {
        // Clears the users that BaseActivity keeps statically, so one test's sign-in does not
        // carry into the next.
        BaseActivity.setInitialUser(null);
        BaseActivity.setCurrentUser(null);
        PackageInfo playServices = new PackageInfo();
        playServices.packageName = "com.google.android.gms";
        // Registers a package under the Play services name, so a package-manager lookup for it
        // succeeds.
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).installPackage(playServices);
        LoginActivity login = Robolectric.setupActivity(LoginActivity.class);
        shadowOf(Looper.getMainLooper()).idle();
        return login;
    }

    public static void submit(LoginActivity login, String pnr) {
        ((EditText) login.findViewById(R.id.login_pnr_edit_text)).setText(pnr);
        login.findViewById(R.id.login_button).performClick();
    }

    /**
     * Waits for the app to start an activity and starts it as Android would.
     */
    public static <T extends Activity> ActivityController<T> follow(Class<T> expected) throws Exception {
        // Peeks first, so the intent is consumed only once it exists.
        waitUntil("an activity to start", () -> shadowOf(RuntimeEnvironment.getApplication()).peekNextStartedActivity() != null);
        Intent intent = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        // Fails fast if the app started a different screen than the test expects.
        assertEquals(expected.getName(), intent.getComponent().getClassName());
        // setup drives create, start and resume with the app's own intent, as Android would when
        // starting the activity.
        ActivityController<T> controller = Robolectric.buildActivity(expected, intent).setup();
        shadowOf(Looper.getMainLooper()).idle();
        return controller;
    }

    /**
     * Signs in from the login screen and waits for the account overview to load.
     */
    public static AccountListActivity signIn(String pnr) throws Exception {
        submit(startLogin(), pnr);
        AccountListActivity accounts = follow(AccountListActivity.class).get();
        // Sign-in returns before the accounts arrive. This waits until the list fragment holds an
        // AccountListAdapter.
        waitUntil("the accounts", () -> accountList(accounts).getListAdapter() instanceof AccountListAdapter);
        return accounts;
    }

    public static ListFragment accountList(Activity activity) {
        return (ListFragment) activity.getFragmentManager().findFragmentById(R.id.account_list);
    }

    /**
     * A request to the server stand-in made behind the app's back.
     */
    public static String request(StubServer server, String method, String pathAndQuery) throws Exception {
        HttpURLConnection connection = (HttpURLConnection) new URL(server.address + pathAndQuery).openConnection();
        connection.setRequestMethod(method);
        try (InputStream in = connection.getInputStream(); Scanner scanner = new Scanner(in, "UTF-8")) {
            // The \A delimiter makes the scanner return the whole body as one token. An empty body
            // gives an empty string.
            return scanner.useDelimiter("\\A").hasNext() ? scanner.next() : "";
        }
    }

    /**
     * Signs in as 198112189876 and opens the personal account's messages.
     */
    public static ActivityController<MessagesListActivity> openMessages() throws Exception {
        AccountListActivity accounts = signIn("198112189876");
        ListView list = accountList(accounts).getListView();
        // Position 1 is taken as the personal account's row. A null view is passed because no real
        // row view is needed.
        list.performItemClick(null, 1, 1);
        ActivityController<MessagesListActivity> messages = follow(MessagesListActivity.class);
        ListView messagesList = (ListView) messages.get().findViewById(R.id.messages_list);
        // The adapter is set only by showMessages after a successful load, so this waits for the
        // messages themselves.
        waitUntil("the messages", () -> messagesList.getAdapter() != null);
        return messages;
    }

    /**
     * Taps the message at the position and waits for it to show.
     */
    public static ActivityController<MessageActivity> openMessage(ActivityController<MessagesListActivity> messages, int position) throws Exception {
        ListView list = (ListView) messages.get().findViewById(R.id.messages_list);
        // The position counts rows of the list as shown, which may be filtered, matching how
        // onItemClick reads it.
        list.performItemClick(null, position, position);
        // Pauses and stops the list as Android does when the message screen covers it, so resuming
        // it later triggers a reload.
        messages.pause().stop();
        ActivityController<MessageActivity> message = follow(MessageActivity.class);
        TextView subject = (TextView) message.get().findViewById(R.id.subject_textview);
        // An empty subject means the message has not been shown yet.
        waitUntil("the message", () -> subject.getText().length() > 0);
        return message;
    }
}
