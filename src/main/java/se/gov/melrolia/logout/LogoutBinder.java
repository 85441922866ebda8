/*
 * Returned by LogoutTimerService.onBind so that clients in the same process can call the service
 * directly, for example restartTimer.
 */
package se.gov.melrolia.logout;

import android.os.Binder;

public class LogoutBinder extends Binder {

    final LogoutTimerService service;

    public LogoutBinder(LogoutTimerService service) {
        this.service = service;
    }

    public LogoutTimerService getService() {
        return service;
    }
}
