/*
 * Orders strings naturally by splitting both into alternating runs of ASCII digits and non-digits,
 * then comparing the runs pairwise. Digit runs compare by length and then digit by digit. Other
 * runs use StringComparator. Example: "file2" before "file10", because the chunks "file" are equal
 * and "2" is shorter than "10".
 */
package se.gov.melrolia.util;

import java.util.Comparator;

public class NaturalOrderComparator
implements Comparator<String>
{
 private Comparator<String> stringComparator;

 public NaturalOrderComparator()
 {
   stringComparator = new StringComparator();
 }

 /**
  * start must be below len. The method returns the longest run starting there whose characters are
  * all digits or all non-digits.
  */
 private final String readChunk(String str, int len, int start)
 {
   StringBuilder result = new StringBuilder();
   char c = str.charAt(start);
   result.append(c);

   int i = start + 1;
   if (this.isDigit(c))
   {
     while (i < len)
     {
       c = str.charAt(i);
       if (isDigit(c) == false)
         return result.toString();
       result.append(c);
       ++i;
     }
   }
   else
   {
     while (i < len)
     {
       c = str.charAt(i);
       if (isDigit(c) == true)
         return result.toString();
       result.append(c);
       ++i;
     }
   }
   return result.toString();
 }

 private final boolean isDigit(char c)
 {
   return (c >= '0') && (c <= '9');
 }

 public int compareNatural(String obj0, String obj1)
 {
   int len0 = obj0.length();
   int len1 = obj1.length();
   int i0 = 0;
   int i1 = 0;

   while ((i0 < len0) && (i1 < len1))
   {
     String chunk1 = readChunk(obj0, len0, i0);
     i0 += chunk1.length();

     String chunk2 = readChunk(obj1, len1, i1);
     i1 += chunk2.length();

     int result = 0;
     if (this.isDigit(chunk1.charAt(0)) && this.isDigit(chunk2.charAt(0)))
     {
       int l1 = chunk1.length();
       // A shorter digit run counts as a smaller number, so "01" sorts after "1". Numbers are
       // never parsed, so long runs cannot overflow.
       result = l1 - chunk2.length();
       if (result == 0)
       {
         for (int i = 0; i < l1; ++i)
         {
           result = chunk1.charAt(i) - chunk2.charAt(i);
           if (result != 0)
             return result;
         }
       }
     }
     else
     {
       // Mixed pairs, such as a digit run against letters, also fall to plain string order here.
       result = stringComparator.compare(chunk1, chunk2);
     }
     if (result != 0)
       return result;
   }
   // This is reached when one string runs out while all chunks so far were equal, so the shorter
   // string comes first. Example: "a1" against "a1b" gives 2 - 3 = -1.
   return len0 - len1;
 }

 @Override
 public int compare(String obj0, String obj1)
 {
   return compareNatural(obj0, obj1);
 }
}
