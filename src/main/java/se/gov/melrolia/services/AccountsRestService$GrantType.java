package se.gov.melrolia.services;

/**
 * Each key equals the constant name, matching the strings the server sends.
 */
public enum AccountsRestService$GrantType {
    AUTHORIZED_ROLE("AUTHORIZED_ROLE"),
    CONSENT("CONSENT"),
    AUTHORIZED_SIGNATORY("AUTHORIZED_SIGNATORY");

    private final String key;

    AccountsRestService$GrantType(String key) {
        this.key = key;
    }

    private String getKey() {
        return key;
    }

    /**
     * Returns null for an unknown or null key.
     */
    public static AccountsRestService$GrantType fromKey(String key) {

        for (AccountsRestService$GrantType item : AccountsRestService$GrantType.values()) {
            if (item.getKey().equals(key)) {
                return item;
            }
        }

        return null;
    }


}
