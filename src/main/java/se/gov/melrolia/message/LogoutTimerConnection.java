package se.gov.melrolia.message;

import android.content.ComponentName;
import android.content.ServiceConnection;
import android.os.IBinder;

import se.gov.melrolia.logout.LogoutBinder;

class LogoutTimerConnection implements ServiceConnection {

    final MessageActivity activity;

    LogoutTimerConnection(MessageActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onServiceConnected(ComponentName className, IBinder iBinder) {
        LogoutBinder binder = (LogoutBinder) iBinder;
        activity.logoutTimerService = binder.getService();
    }

    @Override
    public void onServiceDisconnected(ComponentName className) {
    }

}
