package se.gov.melrolia.services;

/**
 * Each key equals the constant name, so the server strings map one to one onto the enum.
 */
public enum AccountsRestService$AccountStatus {
    COMPLETE("COMPLETE"),
    MISSING("MISSING"),
    INCOMPLETE("INCOMPLETE"),
    INACTIVE("INACTIVE"),
    INACTIVE_INCOMPLETE("INACTIVE_INCOMPLETE"),
    NATIVE_INACTIVE_EXTERNAL_INCOMPLETE("NATIVE_INACTIVE_EXTERNAL_INCOMPLETE"),
    NATIVE_INACTIVE_EXTERNAL_COMPLETE("NATIVE_INACTIVE_EXTERNAL_COMPLETE"),
    EXTERNAL_COMPLETE("EXTERNAL_COMPLETE"),
    EXTERNAL_INCOMPLETE("EXTERNAL_INCOMPLETE");

    private final String key;
    AccountsRestService$AccountStatus(String key) {
        this.key = key;
    }

    private String getKey() {
        return key;
    }

    /**
     * Returns null for an unknown or null key, so callers must handle a missing status.
     */
    public static AccountsRestService$AccountStatus fromKey(String key) {

        for (AccountsRestService$AccountStatus item : AccountsRestService$AccountStatus.values()) {
            if (item.getKey().equals(key)) {
                return item;
            }
        }

        return null;
    }
}
