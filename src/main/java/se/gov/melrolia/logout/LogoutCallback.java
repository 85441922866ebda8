/*
 * Used by LogoutTimerService.logout as the result callback for the REST logout request.
 */
package se.gov.melrolia.logout;

import se.gov.melrolia.services.MBIAuthenticateRestService.RestLogoutCallback;

class LogoutCallback implements RestLogoutCallback {

    final LogoutTimerService service;

    LogoutCallback(LogoutTimerService service) {
        this.service = service;
    }

    @Override
    public void logoutResult(String result) {

    }
}
