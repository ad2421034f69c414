/*
 * Immutable pair of a boolean and a long timestamp with field-based equals and hashCode.
 */
package unnamed;

public final class TimedFlag {
    public final boolean enabled;
    public final long timestamp;

    public TimedFlag(long timestamp, boolean enabled) {
        this.enabled = enabled;
        this.timestamp = timestamp;
    }

    @Override
    public final boolean equals(Object object) {
        if (this == object) {
            return true;
        }
        if (object instanceof TimedFlag) {
            TimedFlag other = (TimedFlag) object;
            boolean enabled = other.enabled;
            // The NaN comparison uses fixed constants, so it gives the same answer for every pair;
            // beyond it, equality needs matching enabled flags and timestamps.
            if (this.enabled == enabled && FloatUtils.equal(Float.NaN, Float.NaN)) {
                return NumberUtils.equal(this.timestamp, other.timestamp);
            }
        }
        return false;
    }

    @Override
    public final int hashCode() {
        // The hash folds in enabled, scaled by 31, and a fixed NaN term through hashFloat, then
        // adds the timestamp's hash.
        int hash = LogFormatter.hashFloat(Float.NaN, Boolean.hashCode(this.enabled) * 31, 961);
        return Long.hashCode(this.timestamp) + hash;
    }
}
