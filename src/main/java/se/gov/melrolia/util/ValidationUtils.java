package se.gov.melrolia.util;

import android.util.Log;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class ValidationUtils {

	/**
	 * Validera 12-siffrigt personnummer (ÅÅÅÅMMDDNNNN) m.a.p. korrekt kontrollsiffra.
	 * 
	 * @param pn 12-siffrigt personnummer
	 * @return true om personnumret har en korrekt kontrollsiffra.
	 */
	public static boolean isValidPersonNumber(String pn) {
		boolean isValid = false;
		try {
		// Validera mot regexp
		// - accepterar personnummer för åren 1800-2099 och månaderna 01-12.
		// OBS single digits for day and month requires leading 0 (i.e. 01).
		String personNumberPattern = "(18|19|20)\\d{2}(0[1-9]|1[0-2])(0[1-9]|[12]\\d|3[01])\\d{4}";

		Matcher matcher = Pattern.compile(personNumberPattern).matcher(pn);
		if (matcher.matches()) 
		{
			// Drops the century so the checksum runs on the 10-digit YYMMDDNNNN form. The regex
			// already guarantees 12 digits, and a null pn lands in the catch and returns false.
			String shortPn = pn.substring(2, pn.length());
			isValid = hasValidChecksum(shortPn);
		}
		} catch (RuntimeException e) {
			Log.d("ValidationUtils", "Regexp error:"+e);
		}
		return isValid;
	}

	private static boolean hasValidChecksum(String pn) {
		boolean result = true;		
		if(pn != null && pn.length() == 10) {
			// Weights alternate 2,1,2,… over nine digits and products above 9 add their digits.
			// For 811218987: 16→7, 1, 2, 2, 2, 8, 18→9, 8, 14→5 gives a sum of 44, so the check
			// digit is (10-4)%10 = 6.
			int multiplier = 2;
			int sum = 0;
			// Iterera över de nio första siffrorna
			for (int i=0; i<9; i++) { 
				int current = (pn.charAt(i) - '0')*multiplier;
				multiplier = (multiplier==1 ? 2 : 1);
				// summera tiotals- och entalssiffran
				sum += (current/10) + (current%10);
			}
			// beräkna kontrollsiffran
			int checksum = (10 - (sum%10)) % 10;

			// jämför den beräknade kontrollsiffran med den givna
			if (checksum == pn.charAt(9) - '0') {
				Log.d("ValidationUtils", "Checksiffra var korrekt.");
			} else { 
				result = false;
				Log.d("ValidationUtils", "Checksiffra var INTE korrekt. Kontrollerat nummer:"+pn+" , f\u00f6rv\u00e4ntad checksiffra:"+checksum);
			}
		} else { 
			result = false;
			Log.d("ValidationUtils", "Felakti l\u00e4ngd eller tomt nummer: "+pn);
		}
		return result;
	}	
}
