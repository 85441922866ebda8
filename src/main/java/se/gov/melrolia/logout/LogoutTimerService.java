/*
 * Logs the user out after ten minutes unless the timer is restarted. onCreate starts the countdown
 * on a Handler and binds MBIAuthenticateRestService. Bound clients reach restartTimer through
 * LogoutBinder to push the deadline back. When the runnable fires, logout broadcasts a local
 * "logout" intent and asks the rest service to log out. onDestroy unbinds and cancels any pending
 * run.
 */
package se.gov.melrolia.logout;

import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.os.Handler;
import android.os.IBinder;
import android.support.v4.content.LocalBroadcastManager;
import android.util.Log;

import se.gov.melrolia.services.MBIAuthenticateRestService;

public class LogoutTimerService extends Service {

    private Handler handler;
    private IBinder binder = new LogoutBinder(this);
    private Runnable logoutRunnable = new LogoutTimerRunnable(this);
    MBIAuthenticateRestService authService = null;
    private ServiceConnection authConnection = new AuthServiceConnection(this);

    public void restartTimer() {
        Log.d("LogoutTimerService",  "restart");

        // Removing the pending runnable first keeps at most one logout queued; without this, each
        // restart would add another run.
        handler.removeCallbacks(logoutRunnable);

        // 600000 ms is 10 × 60 × 1000, which is ten minutes from the latest restart.
        handler.postDelayed(logoutRunnable, 600000L);
    }

    public void logout() {

        Log.d("LogoutTimerService",  "logout");

        Intent intent = new Intent("logout");

        // Notify local receivers of the logout
        LocalBroadcastManager.getInstance(this).sendBroadcast(intent);

        LogoutCallback logoutCallback = new LogoutCallback(this);

        // authService is set by AuthServiceConnection after the bind made in onCreate completes.
        authService.logout(logoutCallback);

        Log.d("LogoutTimerService",  "end logout");

    }

    @Override
    public IBinder onBind(Intent intent) {

        Log.d("LogoutTimerService",  "onBind");

        return binder;

    }

    @Override
    public void onCreate() {
        super.onCreate();

        Log.d("LogoutTimerService",  "onCreate");

        // The Handler binds to the looper of the thread running onCreate, so the logout runnable
        // runs on that thread.
        handler = new Handler();
        handler.postDelayed(logoutRunnable, 600000L);

        // Connect to authentication rest service so we may log out
        Intent bindIntent = new Intent(this,
                MBIAuthenticateRestService.class);
        bindService(bindIntent, authConnection, Context.BIND_AUTO_CREATE);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        unbindService(authConnection);
        // Cancelling here keeps a pending logout from firing after the service is gone.
        handler.removeCallbacks(logoutRunnable);
    }

}
