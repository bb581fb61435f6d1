/*
 * Builds short identifier strings by rendering the clock time, a random number and optionally an
 * object's identity hash through Format.convert with a 64-character alphabet.
 */
package jodd.util.idgen;

import jodd.format.Format;
import jodd.util.MathUtil;

public class UuidGenerator {

    private static final String chars64 = "ABCDEFGHIJKLMNOPQRSTUVWXYZabcdefghijklmnopqrstuvwxyz0123456789+/";

    public static final String generate(final Object id) {
        // Keeps only the low 32 bits of the millisecond clock, so it fits beside the 16 hash bits.
        final long time  = System.currentTimeMillis() & 0xffffffffL;
        final long addr  = System.identityHashCode(id) & 0x00000000ffffffffL;
        final long random = MathUtil.randomLong(Integer.MIN_VALUE, Integer.MAX_VALUE + 1L) & 0x00000000ffffffffL;
        final StringBuffer result = new StringBuffer();
        // time combined with the high half of the hash, then the random part with the low half
        result.append(Format.convert(((time << 16) + ((addr & 0xffff0000L) >> 16)), 6, chars64));
        // Places the hash's low 16 bits above the 32-bit random value, giving up to 48 bits.
        result.append(Format.convert(random + ((addr & 0x0000ffffL) << 32), 6, chars64));
        return result.toString();
    }

    public static final String generate() {
    	// Masks to 30 bits, so this time part repeats about every 12.4 days (2^30 ms).
    	final long time = System.currentTimeMillis() & 0x3fffffffL;
    	final long random = MathUtil.randomLong(Integer.MIN_VALUE, Integer.MAX_VALUE + 1L) & 0x3fffffffL;
        final StringBuffer result = new StringBuffer();
        result.append(Format.convert(time, 6, chars64));
        result.append(Format.convert(random, 6, chars64));
        return result.toString();
        
    }

}
