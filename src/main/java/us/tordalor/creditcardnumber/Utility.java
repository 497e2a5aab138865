package us.tordalor.creditcardnumber;

import java.util.regex.Pattern;

public interface Utility {
	
	/**
	 * Matches any one character other than ASCII 0-9. Replacing matches with "" turns "4111-1111"
	 * into "41111111".
	 */
	static final Pattern non_digit = Pattern.compile("[^0-9]");

	
}
