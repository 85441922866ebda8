/*
 * Shows a LogoutDialogFragment over the account list whenever a broadcast it is registered for
 * arrives; AccountListActivity registers it for the local "logout" action. Each broadcast shows a
 * new dialog.
 */
package se.gov.melrolia.accountlist;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.util.Log;

import se.gov.melrolia.logout.LogoutDialogFragment;

class LogoutReceiver extends BroadcastReceiver {

    final AccountListActivity activity;

    LogoutReceiver(AccountListActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        Log.d("AccountListActivity", "onRecieve");
        LogoutDialogFragment logoutDialogFragment = new LogoutDialogFragment();
        logoutDialogFragment.show(activity.getFragmentManager(), "some identifying text");
    }

}
