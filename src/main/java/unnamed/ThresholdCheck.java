/*
 * Kotlin no-argument function that returns a boxed Boolean test of a reader's current value, with
 * the test chosen by mode.
 */
package unnamed;

import kotlin.jvm.functions.Function0;

public final class ThresholdCheck implements Function0 {

    public final int mode;

    public final Reader reader;

    public ThresholdCheck(Reader reader, int mode) {
        this.mode = mode;
        this.reader = reader;
    }

    @Override
    public final Object invoke() {
        int mode = this.mode;
        boolean result = false;
        Reader reader = this.reader;
        switch (mode) {
            case 0:
                // Mode 0 is true while the value is below maxValue; equal values give false.
                if (reader.value.getIntValue() < reader.maxValue.getIntValue()) {
                    result = true;
                }
                return Boolean.valueOf(result);
            default:
                // Any other mode is true when the value is positive; zero or negative gives false.
                if (reader.value.getIntValue() > 0) {
                    result = true;
                }
                return Boolean.valueOf(result);
        }
    }
}
