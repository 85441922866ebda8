package se.gov.melrolia.util;

import java.util.Comparator;

class StringComparator
implements Comparator
{
 public int compareStrings(String obj0, String obj1)
 {
   // Plain lexicographic UTF-16 order, case-sensitive; a null argument throws.
   return obj0.compareTo(obj1);
 }

 @Override
 public int compare(Object obj0, Object obj1)
 {
   return compareStrings((String)obj0, (String)obj1);
 }
}
