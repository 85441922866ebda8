/*
 * Completes the fragment's binding to AccountsRestService. On connect it hands the service to the
 * fragment, shows the progress view and requests the accounts, and the result goes to the
 * fragment's getAccountsResult. Disconnection does nothing, so restService keeps the last
 * instance.
 */
package se.gov.melrolia.accountlist;

import android.content.ComponentName;
import android.content.ServiceConnection;
import android.os.IBinder;
import android.util.Log;

import se.gov.melrolia.R;
import se.gov.melrolia.services.AccountsRestService.RestBinder;
import se.gov.melrolia.util.DialogUtils;

class AccountsServiceConnection implements ServiceConnection {

    final AccountListFragment fragment;

    AccountsServiceConnection(AccountListFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void onServiceConnected(ComponentName name, IBinder service) {
        Log.d("AccountListFragment", "Service connected");
        RestBinder restServiceBinder = (RestBinder) service;
        this.fragment.restService = restServiceBinder.getService();
        Log.d("AccountListFragment", "Calling getAccounts");
        DialogUtils.showProgress(true, this.fragment.getActivity().getApplicationContext(),
                this.fragment.getActivity().findViewById(R.id.account_list_progress_status),
                this.fragment.getActivity().findViewById(R.id.account_list));
        // Runs on each connect and performs the initial load; refreshes go through
        // onRefreshStarted instead.
        this.fragment.restService.getAccounts(AccountListActivity.getInitialUser(), 1, 0, 50, fragment);
    }

    @Override
    public void onServiceDisconnected(ComponentName name) {
    }

}
