package com.dordetia.myflight.Utils;

import java.nio.charset.StandardCharsets;
import java.util.regex.Pattern;

/**
 * String checks used by the forms, the push payloads and the price labels.
 */
public class StringUtils {

    private static final Pattern EMAIL = Pattern.compile("^[A-Za-z0-9._%+-]+@[A-Za-z0-9-]+(\\.[A-Za-z0-9-]+)*\\.[A-Za-z]{2,}$");
    private static final Pattern DIGITS = Pattern.compile("^[0-9]+$");

    /**
     * True for null, "" and text made only of whitespace.
     */
    public static boolean isBlank(String str) {
        return str == null || str.trim().length() == 0;
    }

    /**
     * True for null and "" only; whitespace counts as content.
     */
    public static boolean isEmpty(String str) {
        return str == null || str.length() == 0;
    }

    /**
     * Two nulls are equal; null never equals a string.
     */
    public static boolean isEquals(String a, String b) {
        return a == null ? b == null : a.equals(b);
    }

    public static boolean isEmail(String str) {
        return str != null && EMAIL.matcher(str).matches();
    }

    /**
     * Digits only, at least one: the phone and permit numbers are typed without spaces or signs.
     */
    public static boolean isPhone(String str) {
        return str != null && DIGITS.matcher(str).matches();
    }

    /**
     * True when the amount has no fractional part, so it can print without decimals.
     */
    public static boolean isInteger(double value) {
        return !Double.isInfinite(value) && value == Math.floor(value);
    }

    /**
     * The text as it reads after a UTF-8 round trip: an unpaired surrogate, such as half an
     * emoji left by the keyboard, becomes '?'.
     */
    public static String genUtf8(String str) {
        if (str == null) {
            return "";
        }
        return new String(str.getBytes(StandardCharsets.UTF_8), StandardCharsets.UTF_8);
    }
}
