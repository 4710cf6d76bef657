package com.cyrazo.android.util;

import android.util.Patterns;

import java.util.ArrayList;
import java.util.List;

/**
 * Utility functions for string manipulations. Thread Safety: This class is
 * thread safe.
 */
public class StringUtils {

	public static final String COMMA_SPACE = ", ";

	public static final String NEWLINE = "\n";

	public static final char NON_LETTER_HEADER_CHAR = '#';

	private static final String SUFFIX_TH = "th";
	private static final String SUFFIX_RD = "rd";

	private static final String SUFFIX_ND = "nd";
	private static final String SUFFIX_ST = "st";
	private static final String SPACE_STRING = " ";
	private static final char SPACE = ' ';

	// Utility class.
	private StringUtils() {
	}

	/**
	 * Checks if a String is null or empty
	 * 
	 * @param str
	 *            - string to test
	 * @return true if the string is empty or null, false otherwise
	 */
	public static boolean isNullOrEmpty(String str) {
		// Equivalent to an isEmpty check after the null test.
		return str == null || str.compareTo("") == 0;
	}

	public static boolean isNullOrEmptyOrWhitespace(String str) {
		return str == null || str.trim().length() == 0;
	}

	public static boolean isEmail(CharSequence str) {
		return str != null && Patterns.EMAIL_ADDRESS.matcher(str).matches();
	}

	/**
	 * Return whether a character is alphanumeric.
	 * 
	 * @param ch
	 *            - character to test
	 * @return true it the character is alphanumeric, false otherwise
	 */
	public static boolean isAlphaNumeric(char ch) {
		return Character.isLetter(ch) || Character.isDigit(ch);
	}

	public static boolean stringsEqual(String s1, String s2) {
		return s1 == null ? s2 == null : s1.equals(s2);
	}

	/**
	 * Pads a number with zeroes, if necessary. E.g., padZeroes(8,2) would be
	 * "08".
	 * 
	 * 
	 * @param intVal
	 *            - number to add zeroes to.
	 * @param totalLength
	 *            - the total number of characters in the string.
	 * @return The padded result string.
	 */
	public static String padZeroes(int intVal, int totalLength) {
		StringBuilder ret = new StringBuilder();
		ret.append(String.valueOf(intVal));
		// Prepends zeros until the length is reached. A negative value gives "0-5" for (-5, 3),
		// and longer inputs are never truncated.
		while (ret.length() < totalLength) {
			ret.insert(0, "0");
		}
		return ret.toString();
	}

	/**
	 * Joins a list using commas and "and."
	 * 
	 * @param and
	 *            - the localized "and"
	 * @param objects
	 *            - the list of objects. Each one is represented using its
	 *            toString.
	 * @return - the joined string
	 */
	public static String join(String and, List objects) {
		final StringBuilder sb = new StringBuilder();
		final int size = objects.size();
		for (int i = 0; i < size; i++) {
			sb.append(objects.get(i).toString());
			// The second-to-last item is followed by " and " and earlier items by ", ". For
			// example, [a, b, c] gives "a, b and c", a single item gets no separator, and an empty
			// list gives "".
			if (i + 2 == size) {
				sb.append(SPACE).append(and).append(SPACE);
			} else if (i + 1 < size) {
				sb.append(COMMA_SPACE);
			}
		}
		return sb.toString();
	}

	public static String joinWithSeparator(List<String> list, String sep) {
		if (list == null) {
			return "";
		}
		final int size = list.size();
		if (size == 0) {
			return "";
		}
		if (sep == null) {
			sep = "";
		}
		StringBuilder sb = new StringBuilder();
		// Appends the separator after every item except the last, so there is no trailing
		// separator. A null separator acts as an empty one.
		for (int i = 0; i < size - 1; i++) {
			sb.append(list.get(i));
			sb.append(sep);
		}
		sb.append(list.get(size - 1));
		return sb.toString();
	}

	public static String joinWithSeparator(String[] strings, String sep) {
		if (strings == null) {
			return "";
		}
		final int size = strings.length;
		if (size == 0) {
			return "";
		}
		if (sep == null) {
			sep = "";
		}
		StringBuilder sb = new StringBuilder();
		for (int i = 0; i < size - 1; i++) {
			sb.append(strings[i]);
			sb.append(sep);
		}
		sb.append(strings[size - 1]);
		return sb.toString();
	}

	/**
	 * Converts a number into a fancy number (e.g., 3rd, 4th, 1st). This is
	 * naive and doesn't localize.
	 * 
	 * @param i
	 *            - the number to convert
	 * @return the fancyfied number
	 */
	public static String getFancyNumber(int i) {
		String ret;
		// -1 is the "last" value used by the recurrence day and interval lists, and the text is
		// always English.
		if (i == -1) { // special sentinel value
			ret = "last";
		} else if (i >= 4 && i <= 20) {
			ret = i + SUFFIX_TH;
		} else {
			switch (i % 10) {
			case 1:
				ret = i + SUFFIX_ST;
				break;
			case 2:
				ret = i + SUFFIX_ND;
				break;
			case 3:
				ret = i + SUFFIX_RD;
				break; // 3rd
			default:
				ret = i + SUFFIX_TH;
				break;
			}
		}
		return ret;
	}

	public static String formatAddress(String street1, String street2, String city, String state, String postalCode,
			String countryCode) {
		final List<String> lines = new ArrayList<String>(4);
		if (!StringUtils.isNullOrEmpty(street1)) {
			lines.add(street1);
		}
		if (!StringUtils.isNullOrEmpty(street2)) {
			lines.add(street2);
		}
		// The city, state and postal code share one line, e.g. "Springfield, IL 62701". Empty
		// parts are skipped, but a trailing ", " or space can remain.
		if (!StringUtils.isNullOrEmpty(city) || !StringUtils.isNullOrEmpty(state)
				|| !StringUtils.isNullOrEmpty(postalCode)) {
			final StringBuilder sb = new StringBuilder();
			if (!StringUtils.isNullOrEmpty(city)) {
				sb.append(city).append(COMMA_SPACE);
			}
			if (!StringUtils.isNullOrEmpty(state)) {
				sb.append(state).append(SPACE);
			}
			if (!StringUtils.isNullOrEmpty(postalCode)) {
				sb.append(postalCode);
			}
			lines.add(sb.toString());
		}
		if (!StringUtils.isNullOrEmpty(countryCode)) {
			lines.add(countryCode);
		}
		return StringUtils.joinWithSeparator(lines, StringUtils.NEWLINE);
	}

	public static char getStartLetter(String string) {
		char cLetter = StringUtils.NON_LETTER_HEADER_CHAR;
		if (string != null && string.length() != 0) {
			final Character c = string.charAt(0);
			// Names that do not start with a letter, and null or empty input, fall under '#'.
			if (Character.isLetter(c)) {
				cLetter = Character.toUpperCase(c);
			}
		}
		return cLetter;
	}

	public static String concatenateWithSpace(String firstname, String middlename, String lastname) {
		List<String> names = new ArrayList<String>(2);
		if (!StringUtils.isNullOrEmpty(firstname)) {
			names.add(firstname);
		}
		if (!StringUtils.isNullOrEmpty(middlename)) {
			names.add(middlename);
		}
		if (!StringUtils.isNullOrEmpty(lastname)) {
			names.add(lastname);
		}
		return StringUtils.joinWithSeparator(names, SPACE_STRING);
	}

	public static int countOccurrences(String text, char c) {
		int count = 0;
		// Throws NullPointerException on null text.
		for (int ii = 0; ii < text.length(); ii++) {
			if (text.charAt(ii) == c) {
				count++;
			}
		}
		return count;
	}

	/**
	 * Checks whether the given needle is in the given haystack
	 * 
	 * @param haystack
	 *            - the haystack
	 * @param needle
	 *            - the needle
	 * @return true if the string is in the array, false otherwise
	 */
	public static boolean findStringInArray(String[] haystack, String needle) {
		// Throws on a null haystack. A null needle matches a null element.
		for (String testStr : haystack) {
			if (StringUtils.stringsEqual(needle, testStr)) {
				return true;
			}
		}
		return false;
	}

	/**
	 * Creates a file name from a URL, prefixed with the given prefix and an
	 * underscore, with slashes replaced by dashes.
	 */
	public static String urlToFileName(String url, String prefix) {
		// replaceAll treats "/" as a regex, but it is literal here. Other characters that cannot
		// go in a file name are kept.
		return prefix + "_" + url.replaceAll("/", "-");
	}

}
