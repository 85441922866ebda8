/*
 * Posted on LogoutTimerService's handler with a 600000 ms delay; when it fires, it calls the
 * service's logout.
 */
package se.gov.melrolia.logout;

import android.util.Log;

class LogoutTimerRunnable implements Runnable {

    final LogoutTimerService service;

    LogoutTimerRunnable(LogoutTimerService service) {
        this.service = service;
    }

    @Override
    public void run() {
        Log.d("LogoutTimerService",  "run()");
        service.logout();
    }
}
