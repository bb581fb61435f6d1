// Stand-in for jodd.format.Format (absent from every served jodd): writes a number in a power-of-two base.
package jodd.format;

public class Format {
    /**
     * Writes x with n bits per symbol, each symbol taken from digits (which holds 2^n symbols),
     * most significant symbol first; 0 is the first symbol.
     */
    public static String convert(long x, int n, String digits) {
        if (x == 0) {
            return String.valueOf(digits.charAt(0));
        }
        long mask = (1L << n) - 1;
        StringBuilder result = new StringBuilder();
        while (x != 0) {
            result.append(digits.charAt((int) (x & mask)));
            x >>>= n;
        }
        return result.reverse().toString();
    }
}
