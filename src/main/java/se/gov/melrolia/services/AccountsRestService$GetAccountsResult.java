package se.gov.melrolia.services;

import com.google.a.a.c;

import java.util.List;

/**
 * Response body for the accounts overview; error codes come from the shared result base.
 */
public class AccountsRestService$GetAccountsResult extends MMRestServiceBase$RestServiceResultBase {
    final AccountsRestService service;

    @c(a = "accounts")
    private List<AccountsRestService$Account> accounts;

    /**
     * Set from the server response; false when the field is absent.
     */
    @c(a = "bolagsverketMaxedOut")
    private boolean bolagsverketMaxedOut;

    /**
     * Has no JSON mapping, so it is only set through setMessage.
     */
    private String message;

    public AccountsRestService$GetAccountsResult(AccountsRestService service) {
        super(service);
        this.service = service;
    }

    public List<AccountsRestService$Account> getAccounts() {
        return accounts;
    }

    public String getMessage() {
        return message;
    }

    public boolean isBolagsverketMaxedOut() {
        return bolagsverketMaxedOut;
    }

    public void setMessage(String message) {
        this.message = message;
    }

    @Override
    public String toString() {
        return "GetAccountsResult{" +
                "message='" + message + '\'' +
                ", accounts=" + accounts +
                ", bolagsverketMaxedOut=" + bolagsverketMaxedOut +
                '}';
    }
}
