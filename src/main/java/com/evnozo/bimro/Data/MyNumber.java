/*
 * Converts between ASCII and Persian digits, leaving every other character as it is, and formats
 * an int with comma thousands grouping.
 */
package com.evnozo.bimro.Data;

import java.text.DecimalFormat;
import java.text.DecimalFormatSymbols;
import java.util.Locale;

/**
 * Digits between Latin and Persian, and prices grouped by thousands.
 */
public class MyNumber {

    /**
     * The character at index d is the Persian digit d, so one converter indexes this string and
     * the other searches it.
     */
    private static final String FA = "۰۱۲۳۴۵۶۷۸۹";

    public static String convertENtoFA(String text) {
        StringBuilder out = new StringBuilder(text);
        for (int i = 0; i < out.length(); i++) {
            char c = out.charAt(i);
            if (c >= '0' && c <= '9')
                out.setCharAt(i, FA.charAt(c - '0'));
        }
        return out.toString();
    }

    public static String convertFAtoEN(String text) {
        StringBuilder out = new StringBuilder(text);
        for (int i = 0; i < out.length(); i++) {
            int digit = FA.indexOf(out.charAt(i));
            if (digit >= 0)
                out.setCharAt(i, (char) ('0' + digit));
        }
        return out.toString();
    }

    public static String ToPrice(int price) {
        // US symbols keep commas and Latin digits whatever the device locale: 1234567 gives
        // "1,234,567" and 0 gives "0".
        return new DecimalFormat("#,###", DecimalFormatSymbols.getInstance(Locale.US)).format(price);
    }
}
