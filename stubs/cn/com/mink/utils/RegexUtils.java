/*
 * Small working replacement for the outside utility cn.com.mink.utils.RegexUtils (not served):
 * only the member that the app calls.
 */
package cn.com.mink.utils;

public class RegexUtils {
	/** A mainland mobile number: 11 digits, starting with 1. */
	public static boolean checkMobile(String mobile) {
		return mobile != null && mobile.matches("1\\d{10}");
	}
}
