/*
 * Declares an empty package-private class with no fields or methods.
 */
package se.gov.melrolia.util;

class Placeholder { }
