package se.gov.melrolia.services;

import android.content.ComponentName;
import android.content.ServiceConnection;
import android.os.IBinder;

// Connection to the rest service, bound when the login service is created
class AuthServiceConnection implements ServiceConnection {

    /**
     * Its bindRestService flag decides whether the bound instance is kept.
     */
    final LoginService loginService;

    AuthServiceConnection(LoginService loginService) {
        this.loginService = loginService;
    }

    @Override
    public void onServiceConnected(ComponentName className, IBinder service) {
        // We've bound to that MBIAuthenticateRestService, cast the IBinder and get the MBIAuthenticateRestService instance
        if (loginService.bindRestService) {
            // Cast works only when the rest service runs in this process and returns its
            // RestBinder.
            MBIAuthenticateRestService.RestBinder binder = (MBIAuthenticateRestService.RestBinder) service;
            // When bindRestService is false, service is left unchanged even though the bind itself
            // succeeded.
            loginService.service = binder.getService();
        }
    }

    /**
     * service keeps its last value after a disconnect.
     */
    @Override
    public void onServiceDisconnected(ComponentName arg0) {
        // No op
    }

}
