/*
 * Puts the bound MBIAuthenticateRestService into LogoutTimerService.authService once the bind
 * started in the service's onCreate completes. logout later calls through that field.
 */
package se.gov.melrolia.logout;

import android.content.ComponentName;
import android.content.ServiceConnection;
import android.os.IBinder;

import se.gov.melrolia.services.MBIAuthenticateRestService.RestBinder;

class AuthServiceConnection implements ServiceConnection {

    final LogoutTimerService service;

    AuthServiceConnection(LogoutTimerService service) {
        this.service = service;
    }

    @Override
    public void onServiceConnected(ComponentName componentName, IBinder binder) {
        // The cast relies on the rest service returning its local RestBinder in the same process.
        RestBinder restBinder = (RestBinder) binder;
        service.authService = restBinder.getService();
    }

    @Override
    public void onServiceDisconnected(ComponentName componentName) {

    }
}
