package com.rennevan.applib.util;

/**
 * Input checks: mobile numbers and ID card numbers.
 */
public class ValidateUtil {

    /**
     * An 11-digit mainland mobile number starting with 1.
     */
    public static boolean isMobile(String text) {
        return text != null && text.matches("1\\d{10}");
    }

    /**
     * A resident id number: 15 digits, or 17 digits and a digit or X.
     */
    public static boolean isIdNumber(String text) {
        return text != null && text.matches("\\d{15}|\\d{17}[0-9Xx]");
    }
}
