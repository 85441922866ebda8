/*
 * Callback through which the account list fragment reports a tapped account's number and status.
 */
package se.gov.melrolia.accountlist;

import se.gov.melrolia.services.AccountsRestService.AccountStatus;

public interface OnAccountSelectedListener {

    public void onAccountSelected(String personOrgNummer, AccountStatus accountStatus);

}
