package se.gov.melrolia.services;

import com.google.a.a.c;

/**
 * Accounts order by organisation name using natural ordering, ignoring case, so "Org 2" sorts
 * before "Org 10".
 */
public class AccountsRestService$Account implements Comparable<AccountsRestService$Account> {
    final AccountsRestService service;


    /**
     * The JSON key is plural but maps to a single value through the grant type deserializer.
     */
    @c(a = "grantTypes")
    private AccountsRestService$GrantType grantType;

    @c(a = "noOfUnread")
    private int noOfUnread = 0;

    @c(a = "accountStatus")
    private AccountsRestService$AccountStatus accountStatus;

    @c(a = "orgName")
    private String orgName;

    @c(a = "personOrgNummer")
    private String personOrgNummer;

    public AccountsRestService$Account(AccountsRestService service, AccountsRestService$AccountStatus accountStatus, int noOfUnread, String orgName, String personOrgNummer) {
        this.service = service;

        this.accountStatus = accountStatus;
        this.noOfUnread = noOfUnread;
        this.orgName = orgName;
        this.personOrgNummer = personOrgNummer;
    }

    @Override
    public int compareTo(AccountsRestService$Account another) {

        // An argument with a null or empty name ranks this account after it.
        if( another == null || another.getOrgName() == null || another.getOrgName().isEmpty())
            return 1;

        // Only a null own name reaches here with effect, ranking this account first; an empty own
        // name is compared normally.
        if( orgName == null || another.getOrgName() == null || another.getOrgName().isEmpty())
            return -1;

        // Both names are upper-cased with the default locale before comparison.
        return AccountsRestService.stringComparator.compareNatural(orgName.toUpperCase(), another.getOrgName().toUpperCase());

    }

    public AccountsRestService$AccountStatus getAccountStatus() {
        return accountStatus;
    }

    public AccountsRestService$GrantType getGrantType() {
        return grantType;
    }

    public int getNoOfUnread() {
        return noOfUnread;
    }

    public String getOrgName() {
        return orgName;
    }

    public String getPersonOrgNummer() {
        return personOrgNummer;
    }

    @Override
    public String toString() {
        return "Account{" +
                "accountStatus=" + accountStatus +
                ", grantType=" + grantType +
                ", noOfUnread=" + noOfUnread +
                ", orgName='" + orgName + '\'' +
                ", personOrgNummer='" + personOrgNummer + '\'' +
                '}';
    }
}
