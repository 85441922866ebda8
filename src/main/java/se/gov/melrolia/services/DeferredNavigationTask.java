/*
 * Worker that asks the rest service for the deferred-navigation flag of the stored pnr, answered
 * to LoginService.
 */
package se.gov.melrolia.services;

class DeferredNavigationTask implements Runnable {

    final LoginService loginService;

    DeferredNavigationTask(LoginService loginService) {
        this.loginService = loginService;
    }

    @Override
    public void run() {
        loginService.service.getDeferredNavigation(loginService.pnr, loginService);
    }
}
