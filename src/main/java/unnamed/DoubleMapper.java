/*
 * Converts a number through the ranges of its DoubleSource, with the direction chosen by kind.
 * Kind 0 passes the input through Range.clamp with rangeStart and rangeEnd and then applies
 * fromRange. Any other kind applies toRange first and then clamps the converted value.
 */
package unnamed;

import kotlin.jvm.functions.Function1;
import kotlin.jvm.internal.Lambda;

public final class DoubleMapper extends Lambda implements Function1 {
    public final int kind;
    public final DoubleSource owner;

    public DoubleMapper(DoubleSource doubleSource, int kind) {
        super(1);
        this.kind = kind;
        this.owner = doubleSource;
    }

    @Override
    public final Object invoke(Object input) {
        switch (this.kind) {
            case 0:
                // A non-Number input throws ClassCastException.
                double doubleValue = ((Number) input).doubleValue();
                double clamped = Range.clamp(doubleValue, this.owner.rangeStart, this.owner.rangeEnd);
                DoubleSource doubleSource = this.owner;
                return doubleSource.fromRange.convert(clamped);
            default:
                double value = ((Number) input).doubleValue();
                return Range.clamp(this.owner.toRange.convert(value), this.owner.rangeStart, this.owner.rangeEnd);
        }
    }
}
