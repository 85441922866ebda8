/*
 * Worker that registers the device for the stored pnr with the registration id GcmUtils returns,
 * sending the answer to LoginService.
 */
package se.gov.melrolia.services;

import se.gov.melrolia.gcm.GcmUtils;

class RegisterDeviceTask implements Runnable {

    final LoginService loginService;

    RegisterDeviceTask(LoginService loginService) {
        this.loginService = loginService;
    }

    @Override
    public void run() {
        loginService.service.registerDevice(loginService.pnr, GcmUtils.getRegistrationId(loginService.getApplicationContext()), loginService);
    }
}
