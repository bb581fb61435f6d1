/*
 * An immutable pair of longs with value equality, so it can serve as a hash key.
 */
package com.a;

// a pair of two longs
public class LongPair {
    private final long first;
    private final long second;

    public LongPair(long _first, long _second) {
        this.first = _first;
        this.second = _second;
    }

    public long getFirst() {
        return this.first;
    }

    public long getSecond() {
        return this.second;
    }

    @Override
    public boolean equals(Object obj) {
        if (obj == null) {
            return false;
        } else if (this == obj) {
            return true;
        } else {
            if (obj instanceof LongPair) {
                LongPair other = (LongPair) obj;
                if (this.first == other.first && this.second == other.second) {
                    return true;
                }
            }

            return false;
        }
    }

    @Override
    public int hashCode() {
        // Folds each long's high 32 bits into its low bits by xor, as Long.hashCode does, then
        // mixes the two with 31; for 1 and 2 this gives 31 * 1 + 2 = 33.
        int result = (int) (this.first ^ (this.first >>> 32));
        result = 31 * result + (int) (this.second ^ (this.second >>> 32));
        return result;
    }

    @Override
    public String toString() {

        // For example, 3 and -7 print as "3/-7".
        return this.first + "/" + this.second;
    }
}
