/*
 * Parses a numeric string and formats it with exactly two decimals, e.g. "3.456" gives "3.46";
 * non-numeric input throws.
 */
package cn.elnetia.parkinglock.utils;

import java.text.DecimalFormat;

public class DecimalFormatTool {
	public static String formatNumber(String numberIn){
		double number =Double.parseDouble(numberIn);
		DecimalFormat df = new DecimalFormat("0.00");
		return df.format(number);
	} 
}
