/*
 * Declares an empty package-private class with no members.
 */
package se.gov.melrolia.accountlist;

class AccountListPlaceholder {
}
