package se.gov.melrolia.services;

import android.os.Binder;

/**
 * Local binder that hands bound clients the service instance directly, so it works only within the
 * same process.
 */
public class AccountsRestService$RestBinder extends Binder {
    final AccountsRestService service;

    public AccountsRestService$RestBinder(AccountsRestService service) {
        this.service = service;
    }

    public AccountsRestService getService() {
        return service;
    }
}
