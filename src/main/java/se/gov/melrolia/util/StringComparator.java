/*
 * Orders strings by String.compareTo, which is case-sensitive and compares character by character.
 * NaturalOrderComparator uses it for non-digit chunks.
 */
package se.gov.melrolia.util;

import java.util.Comparator;

class StringComparator
implements Comparator<String>
{
 public int compareStrings(String obj0, String obj1)
 {
   return obj0.compareTo(obj1);
 }

 @Override
 public int compare(String obj0, String obj1)
 {
   return compareStrings(obj0, obj1);
 }
}
