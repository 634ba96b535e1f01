/*
 * Hash key made of two long values plus an int kind; keys are equal only when all three match, and
 * equal keys share a hash code.
 */
package unnamed;

final class LongPairKey {
    long first;

    long second;

    int kind;

    LongPairKey(long first, long second, int kind) {
        this.first = first;
        this.second = second;
        this.kind = kind;
    }

    public final int hashCode() {
        final int prime = 31;
        int result = 1;
        result = prime * result + kind;
        // Folding the high 32 bits into the low ones lets both halves count: first=1L<<32 yields 1
        // rather than 0.
        result = prime * result + (int) (first ^ (first >>> 32));
        result = prime * result + (int) (second ^ (second >>> 32));
        return result;
    }

    public final boolean equals(Object obj) {
        if (this == obj)
            return true;
        if (obj == null)
            return false;
        if (getClass() != obj.getClass())
            return false;
        final LongPairKey other = (LongPairKey) obj;
        if (kind != other.kind)
            return false;
        if (first != other.first)
            return false;
        if (second != other.second)
            return false;
        return true;
    }
}
