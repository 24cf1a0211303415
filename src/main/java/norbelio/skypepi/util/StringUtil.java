package norbelio.skypepi.util;

import java.text.DecimalFormat;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * String helper class
 * 
 */
public class StringUtil {
	
	private static Logger logger = LoggerFactory.getLogger(StringUtil.class);
	
	/***Check wheather the given string is Empty or Not.
	 * @param value
	 * @return True if Empty
	 * */
	public static boolean isEmpty(String value) {
		if (value == null)
			return true;

		// Trimming makes a whitespace-only string count as empty.
		value = value.trim();
		if (value.equals("")) {
			return true;
		}
		if (value.length() < 1) {
			return true;
		}
		return false;
	}

	/**
	 * Used to format to currency
	 * 
	 * @param amt
	 *            a String
	 * @return currency
	 */
	public static String formatCurrency(String amt) {
		if (amt != null && !"".equals(amt)) {
			Double amtDbl = null;
			try {
				
				amt = amt.replace("$", "").replace(",", ""); // need to remove
																// before change
																// to double
				amtDbl = Double.valueOf(amt);

				// Rounds to a whole number with grouping, for example "$1,234.56" gives "1,235".
				// The separator follows the default locale.
				DecimalFormat decimalFormat = new DecimalFormat("#,###");
				amt = decimalFormat.format(amtDbl);
				
			} catch (Exception e) {

				// Null, empty or unparseable amounts all give "0.".
				return "0.";
			}
		} else {
			return "0.";
		}
		return amt;
	}

	/***To Split the time part and return only Date Part
	 * @param date Date String of SQL format
	 * @return returns String with chopped TIME String
	 */
	public static String getTDate(String date) {
		try {
			// Keeps the text before the first "T". A string without "T" comes back whole, and null
			// gives "".
			return date.split("T")[0];
		} catch (Exception e) {
			logger.error(" - getTDate() " +e.fillInStackTrace());
			return "";
		}
	}

}
