/*
 * Static helpers that turn numbers into display strings: yuan amounts with two decimals, masked
 * phone numbers, an hour-minute-second countdown and several date-time patterns.
 */
package cn.com.syrazo.appupdate.util;

import java.text.NumberFormat;
import java.text.SimpleDateFormat;
import java.util.Currency;
import java.util.Date;
import java.util.Locale;

public final class FormatUtils {
    /**
     * 使用¥符号
     */
    public static String getCurrency(double amount) {
        return "¥" + getCurrencyNoSymbol(amount);
    }

    /**
     * 不使用符号
     */
    public static String getCurrencyNoSymbol(double amount) {
        // Formats in the China locale with CNY, no grouping and exactly two decimals, then keeps
        // only the text from the first digit on, so 1234.5 gives 1234.50 and any symbol or minus
        // sign before the number is dropped.
        NumberFormat currencyNF = NumberFormat.getCurrencyInstance(Locale.CHINA);
        currencyNF.setGroupingUsed(false);
        currencyNF.setCurrency(Currency.getInstance("CNY"));
        currencyNF.setMaximumFractionDigits(2);
        currencyNF.setMinimumFractionDigits(2);
        String result = currencyNF.format(amount);
        if (getNumberStartIndex(result) != -1) {
            return result.substring(getNumberStartIndex(result));
        } else {
            // A result with no digits at all, as for NaN, falls back to 0.00.
            return "0.00";
        }
    }

    private static int getNumberStartIndex(String result) {
        for (int i = 0; i < result.length(); i++) {
            char c = result.charAt(i);
            // 处理 "JPY" 这种情况
            if ('0' <= c && c <= '9') {
                return i;
            }
        }
        return -1;
    }

    /**
     * 隐藏手机号码中间四位
     */
    public static String getHiddenPhone(String phone) {

        // Keeps the first three characters and everything from the eighth on, so 12345678901
        // becomes 123****8901; null and strings of seven or fewer characters come back unchanged.
        if (phone != null && phone.length() > 7) {
            return phone.substring(0, 3) + "****" + phone.substring(7, phone.length());
        }

        return phone;
    }

    /**
     * @return 00:00:00
     */
    public static String formatCountDownTime(long ms) {
        // Whole days are discarded, so hours never exceed 23. For example, 90061000 gives 90061
        // seconds, which is 3661 after removing one day and shows as 01:01:01. A negative input
        // shows 00:00:00.
        long ss = ms / 1000L;
        long mm;
        long hh;

        while (ss >= 24 * 3600L) {
            ss = ss - 24 * 3600L * (ss / (24 * 3600L));
        }
        hh = 0L;
        if (ss >= 3600L) {
            hh = ss / 3600L;
            ss = ss - hh * 3600L;
        }
        mm = 0L;
        if (ss >= 60L) {
            mm = ss / 60L;
            ss = ss - mm * 60L;
        }

        ss = Math.max(0, ss);

        return String.format(Locale.CHINA, "%02d:%02d:%02d", hh, mm, ss);
    }

    private static SimpleDateFormat yyyyMMddHHmmssDot;

    /**
     * The argument is multiplied by 1000, so it is read as seconds since the epoch, as in the
     * three methods below; the formatter is made on the first call and reused.
     */
    public static String formatDateAndTime(long ms) {
        if (yyyyMMddHHmmssDot == null) {
            yyyyMMddHHmmssDot = new SimpleDateFormat("yyyy.MM.dd HH:mm:ss", Locale.CHINA);
        }
        return yyyyMMddHHmmssDot.format(new Date(ms * 1000L));
    }

    private static SimpleDateFormat yyyyMMddHHmmssHyphen;

    public static String formatDateAndTimeHyphen(long ms) {
        if (yyyyMMddHHmmssHyphen == null) {
            yyyyMMddHHmmssHyphen = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.CHINA);
        }
        return yyyyMMddHHmmssHyphen.format(new Date(ms * 1000L));
    }

    private static SimpleDateFormat yyyyMMddHHmm;

    public static String formatDateWithHourAndMinute(long ms) {
        if (yyyyMMddHHmm == null) {
            yyyyMMddHHmm = new SimpleDateFormat("yyyy-MM-dd HH:mm", Locale.CHINA);
        }
        return yyyyMMddHHmm.format(new Date(ms * 1000L));
    }

    private static SimpleDateFormat yyyyMMdd;

    public static String formatDate(long ms) {
        if (yyyyMMdd == null) {
            yyyyMMdd = new SimpleDateFormat("yyyy.MM.dd", Locale.CHINA);
        }
        return yyyyMMdd.format(new Date(ms * 1000L));
    }

}
