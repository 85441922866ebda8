/*
 * Hosts the account list after login and routes a tapped account by its status: usable accounts
 * open the messages list, and the others show an error dialog. It binds LogoutTimerService, whose
 * instance arrives through LogoutTimerServiceConnection. That service is used to log out from the
 * menu action or on a second back press, and to restart the timer on each user interaction. A
 * local "logout" broadcast received between onStart and onStop shows the logout dialog. The two
 * static flags carry deferred navigation from the launching intent to doDeferredNavigation, which
 * AccountListFragment calls once the accounts have loaded.
 */
package se.gov.melrolia.accountlist;

import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.ServiceConnection;
import android.os.Bundle;
import android.support.v4.content.LocalBroadcastManager;
import android.support.v4.app.NavUtils;
import android.util.Log;
import android.view.Menu;
import android.view.MenuItem;
import android.widget.TextView;
import android.widget.Toast;

import se.gov.melrolia.BaseActivity;
import se.gov.melrolia.R;
import se.gov.melrolia.login.LoginActivity;
import se.gov.melrolia.logout.LogoutTimerService;
import se.gov.melrolia.messageslist.MessagesListActivity;
import se.gov.melrolia.services.AccountsRestService.AccountStatus;
import se.gov.melrolia.util.DialogUtils;

/**
 * An activity representing a list of Accounts. Touching a complete account
 * leads to a {@link MessagesListActivity}.
 * <p>
 * The list of items is a {@link AccountListFragment}.
 * <p>
 * This activity also implements the required
 * {@link OnAccountSelectedListener} interface to listen for item selections.
 */
public class AccountListActivity extends BaseActivity implements OnAccountSelectedListener {

    /**
     * Static, like firstTimeShown, so it is shared by all instances and survives recreation of the
     * activity. It is set from the intent's "deferredNavigation" extra.
     */
    private static boolean deferredNavigation = false;
    /**
     * True from an onCreate with extras until the first doDeferredNavigation call. While true,
     * onResume shows the first-login progress text.
     */
    private static boolean firstTimeShown = false;
    private LogoutReceiver logoutReceiver;
    /**
     * Null until the service connection calls back; the menu and back press assume binding has
     * finished.
     */
    LogoutTimerService logoutService;
    /**
     * Set by the first back press; once it is true, the next press logs out.
     */
    private boolean backPressPending = false;
    /**
     * Fills logoutService when the bind started in onCreate completes.
     */
    private ServiceConnection serviceConnection = new LogoutTimerServiceConnection(this);

    private void goToMessagesList()
    {
        Log.d("AccountListActivity", "goToMessagesList:");
        Intent intent = new Intent(this, MessagesListActivity.class);
        startActivity(intent);
    }

    /**
     * Callback method from {@link OnAccountSelectedListener}
     * indicating that the account with the given number was selected.
     */
    @Override
    public void onAccountSelected(String personOrgNummer, AccountStatus accountStatus) {

        Log.d("AccountListActivity", "onItemSelected:" + personOrgNummer);
        // The number is passed to setInitialUser before the status check, so it is set for every
        // status, including those that only show an error dialog.
        setInitialUser(personOrgNummer);

        switch (accountStatus)
        {
            case INCOMPLETE:
                DialogUtils.showErrorDialog(this, getString(R.string.account_list_error_incomplete_account_header),
                        getString(R.string.account_list_error_incomplete_account), null);
                break;

            case MISSING:
                DialogUtils.showErrorDialog(this, getString(R.string.account_list_error_missing_account_header),
                        getString(R.string.account_list_error_missing_account), null);
                break;

            case EXTERNAL_INCOMPLETE:
            case EXTERNAL_COMPLETE:
                DialogUtils.showErrorDialog(this, getString(R.string.account_list_error_external_account_header),
                        getString(R.string.account_list_error_external_account), null);
                break;

            // Any status not listed above, such as COMPLETE, opens the messages list, but only
            // while isConnected() returns true; otherwise the tap does nothing.
            default:
                if (isConnected()) {
                    goToMessagesList();
                }
                break;
        }
    }

    /**
     * Called by AccountListFragment after a successful load whose result is not flagged as maxed
     * out. It navigates only when the intent asked for deferred navigation and this is the first
     * load since that intent. Clearing firstTimeShown afterwards means a later refresh will not
     * navigate again.
     */
    public void doDeferredNavigation() {
        Log.d("AccountListActivity", "doDeferredNavigation, deferredNavigation:" + deferredNavigation + " firstTimeShown:" + firstTimeShown);
        if (deferredNavigation && firstTimeShown) {
            goToMessagesList();
        }
        firstTimeShown = false;
    }

    /**
     * Each call creates a new receiver and registers it for the local "logout" action; onStart
     * calls this and onStop unregisters the current receiver.
     */
    public void registerLogoutReceiver() {
        logoutReceiver = new LogoutReceiver(AccountListActivity.this);
        LocalBroadcastManager.getInstance(this).registerReceiver(logoutReceiver,
                new IntentFilter("logout"));
    }

    /**
     * Two-step exit: the first press only warns with a toast. The second press logs out through
     * the bound service, starts LoginActivity and then finishes this activity through the default
     * back handling.
     */
    @Override
    public void onBackPressed() {
        Log.d("AccountListActivity", "onBackPressed");
        if (backPressPending) {
            Log.d("AccountListActivity", "Second backbutton press!");
            Toast.makeText(this, getString(R.string.account_list_logged_out), Toast.LENGTH_SHORT).show();
            logoutService.logout();
            Intent i = new Intent(this, LoginActivity.class);
            startActivity(i);
            super.onBackPressed();
        }
        else {
            Log.d("AccountListActivity", "First backbutton press!");
            Toast.makeText(this, getString(R.string.account_list_logout_next_press), Toast.LENGTH_SHORT).show();
            backPressPending = true;
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        Bundle extras = getIntent().getExtras();
        // Only an intent with extras resets the flags; a launch without extras keeps the static
        // values from an earlier launch. A missing key reads as false.
        if (extras != null) {
            deferredNavigation = extras.getBoolean("deferredNavigation");
            Log.d("AccountListActivity", "New value for deferredNavigation: " + deferredNavigation);
            firstTimeShown = true;
        }

        setContentView(R.layout.activity_account_list);

        Intent serviceIntent = new Intent(this, LogoutTimerService.class);
        // BIND_AUTO_CREATE creates the service if it is not running; the matching unbind is in
        // onDestroy.
        bindService(serviceIntent, serviceConnection, Context.BIND_AUTO_CREATE);
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.menu_account_list_activity, menu);
        return true;
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        Log.d("AccountListActivity", "onDestroy");
        unbindService(serviceConnection);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {

        // True for the two items handled here; any other item returns the superclass result.
        boolean result = true;

        switch (item.getItemId()) {
            case R.id.action_logout:
                Log.d("AccountListActivity", "Logout clicked!");
                logoutService.logout();
                DialogUtils.openLoginActivity(this);
                break;
            case android.R.id.home:
                NavUtils.navigateUpFromSameTask(this);
                break;
            default:
                result = super.onOptionsItemSelected(item);
                break;
        }
        return result;
    }

    @Override
    protected void onResume() {
        super.onResume();

        // firstTimeShown is still true on the resume that follows an onCreate with extras, so the
        // first-login text shows until doDeferredNavigation clears the flag.
        TextView progressText = (TextView) findViewById(R.id.login_status_message);

        // Kolla om det här är 1:a gången vi loggar in i den här sessionen
        if (firstTimeShown)
        {
            Log.d("AccountListActivity", "This is the first time this activity is shown!");

            progressText.setText(getString(R.string.account_list_progress));
        }
        else
        {
            Log.d("AccountListActivity", "This is NOT the first time this activity is shown!");

            progressText.setText(getString(R.string.account_list_progress_not_the_first_time));
        }

    }

    @Override
    protected void onStart() {
        super.onStart();

        registerLogoutReceiver();
    }

    @Override
    protected void onStop() {
        super.onStop();

        // Guards against an onStop with no registered receiver; the receiver created in the latest
        // onStart is the one removed.
        if (logoutReceiver != null) {
            LocalBroadcastManager.getInstance(this).unregisterReceiver(logoutReceiver);
        }
    }

    @Override
    public void onUserInteraction() {
        super.onUserInteraction();
        Log.d("AccountListActivity", "onUserInteraction");
        if (!isFinishing() && logoutService != null) {
            // Each interaction restarts the logout timer; skipped while finishing or before the
            // service is bound.
            logoutService.restartTimer();
        }
    }

}
