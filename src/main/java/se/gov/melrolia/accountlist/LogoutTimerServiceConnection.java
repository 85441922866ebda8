/*
 * Hands the bound LogoutTimerService to AccountListActivity by writing its logoutService field
 * when the bind connects. Until then the field stays null, and disconnection leaves it unchanged.
 */
package se.gov.melrolia.accountlist;

import android.content.ComponentName;
import android.content.ServiceConnection;
import android.os.IBinder;

import se.gov.melrolia.logout.LogoutBinder;

class LogoutTimerServiceConnection implements ServiceConnection {

    final AccountListActivity activity;

    LogoutTimerServiceConnection(AccountListActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onServiceConnected(ComponentName name, IBinder service) {
        LogoutBinder binder = (LogoutBinder) service;
        activity.logoutService = binder.getService();
    }

    @Override
    public void onServiceDisconnected(ComponentName name) {
    }

}
