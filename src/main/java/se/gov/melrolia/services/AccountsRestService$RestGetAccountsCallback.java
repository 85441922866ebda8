package se.gov.melrolia.services;

public interface AccountsRestService$RestGetAccountsCallback {
    /**
     * Called once per request, with either server data or error codes.
     */
    void getAccountsResult(AccountsRestService$GetAccountsResult result);
}
