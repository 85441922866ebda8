/*
 * Worker for one collect poll: it waits the delay LoginService chose, then asks the rest service
 * about the given authenticate result's order reference and transaction id.
 */
package se.gov.melrolia.services;

import android.util.Log;

import se.gov.melrolia.services.MBIAuthenticateRestService.AuthenticateResult;

class CollectTask implements Runnable {

    final LoginService loginService;
    final long delay;
    final AuthenticateResult result;

    CollectTask(LoginService loginService, long delay, AuthenticateResult result) {
        this.loginService = loginService;
        this.delay = delay;
        this.result = result;
    }

    @Override
    public void run() {
        try {
            // The wait happens on this worker thread, and an interruption only cuts it short.
            Thread.sleep(delay);
        } catch (Exception e) {
        }
        Log.d("LoginService", "service.collect delay:" + delay);
        loginService.service.collect(result.getOrderRef(), result.getTransactionId(), loginService);
    }
}
