// Stand-in for jodd.util.MathUtil (kept beside the jodd Format and Base64 stand-ins instead of a jodd dependency).
package jodd.util;

import java.util.concurrent.ThreadLocalRandom;

public class MathUtil {
    /** A random long from min (inclusive) to max (exclusive). */
    public static long randomLong(long min, long max) {
        return ThreadLocalRandom.current().nextLong(min, max);
    }
}
