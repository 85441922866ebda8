/*
 * Worker that sends one authenticate request for the given pnr through the LoginService's rest
 * service, with that LoginService receiving the answer.
 */
package se.gov.melrolia.services;

import android.util.Log;

class AuthenticateTask implements Runnable {

    final LoginService loginService;
    final String pnr;

    AuthenticateTask(String pnr, LoginService loginService) {
        this.pnr = pnr;
        this.loginService = loginService;
    }

    @Override
    public void run() {
        Log.d("LoginService", "service.authenticate call, pnr:" + pnr);
        loginService.service.authenticate(pnr, loginService);
    }
}
