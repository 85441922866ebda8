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

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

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

/**
 * What a user and Android do between the app's screens: typing, pressing, starting the next
 * activity, and waiting for the app's background work.
 */
public class Flow {

    public static void waitUntil(String what, Callable<Boolean> condition) throws Exception {
        long deadline = System.nanoTime() + TimeUnit.SECONDS.toNanos(20);
        while (!condition.call()) {
            if (System.nanoTime() > deadline) {
                fail("Timed out waiting for " + what);
            }
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(5);
        }
    }

    public static LoginActivity startLogin() {
        BaseActivity.setInitialUser(null);
        BaseActivity.setCurrentUser(null);
        PackageInfo playServices = new PackageInfo();
        playServices.packageName = "com.google.android.gms";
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
    public static <T extends Activity> T follow(Class<T> expected) throws Exception {
        waitUntil("an activity to start", () -> shadowOf(RuntimeEnvironment.getApplication()).peekNextStartedActivity() != null);
        Intent intent = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(expected.getName(), intent.getComponent().getClassName());
        T activity = Robolectric.buildActivity(expected, intent).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        return activity;
    }

    /**
     * Signs in from the login screen and waits for the account overview to load.
     */
    public static AccountListActivity signIn(String pnr) throws Exception {
        submit(startLogin(), pnr);
        AccountListActivity accounts = follow(AccountListActivity.class);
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
            return scanner.useDelimiter("\\A").hasNext() ? scanner.next() : "";
        }
    }
}
