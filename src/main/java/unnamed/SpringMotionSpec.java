package unnamed;

public final class SpringMotionSpec implements MotionSpec {
    public final float scale;
    public final SpringModel springModel;

    // update() packs the position into the high 32 bits and the velocity into the low 32 bits
    @Override
    public final float getVelocity(long playTimeNanos, float startValue, float endValue, float startVelocity) {
        // Nanoseconds are truncated to whole milliseconds; 16,666,666 ns gives 16 ms.
        long timeMs = playTimeNanos / 1000000;
        SpringModel springModel = this.springModel;
        // Every call overwrites the target of the shared model.
        springModel.finalPosition = endValue;
        return Float.intBitsToFloat((int) (springModel.update(startValue, startVelocity, timeMs) & 0xFFFFFFFFL));
    }

    @Override
    public final float getPosition(long playTimeNanos, float startValue, float endValue, float startVelocity) {
        long timeMs = playTimeNanos / 1000000;
        SpringModel springModel = this.springModel;
        springModel.finalPosition = endValue;
        return Float.intBitsToFloat((int) (springModel.update(startValue, startVelocity, timeMs) >> 32));
    }

    @Override
    public final float getAdjustedValue(float value, float velocity, float finalValue) {
        // Always returns 0, whatever the inputs.
        return 0.0f;
    }

    @Override
    public final long getDurationNanos(float startValue, float endValue, float startVelocity) {
        // stiffness holds the square root of the spring constant, so d7 is the constant itself
        // (1500 after construction).
        double stiffness = this.springModel.stiffness;
        float scale = this.scale;
        double d7 = (float) (stiffness * stiffness);
        double velocity = startVelocity / scale;
        double displacement = (startValue - endValue) / scale;
        // sqrt is 2·√k, so d8 = sqrt² − 4k is zero up to rounding. deltaW is then about 0 and d10
        // about −√1500 ≈ −38.73.
        double sqrt = Math.sqrt(d7) * 2.0d;
        double d8 = (sqrt * sqrt) - (d7 * 4.0d);
        double deltaW = d8 < 0.0d ? 0.0d : Math.sqrt(d8);
        if (d8 < 0.0d) {
            Math.sqrt(Math.abs(d8));
        }
        double d10 = ((-sqrt) + deltaW) * 0.5d;
        long durationMillis;
        // With no displacement and no velocity the spring is already at rest, so the duration is
        // 0.
        if (displacement == 0.0d && velocity == 0.0d) {
            durationMillis = 0;
        } else {
            // The velocity sign is flipped for a negative displacement, so the rest of the math
            // works on |displacement|.
            double d2 = displacement < 0.0d ? -velocity : velocity;
            double abs = Math.abs(displacement);
            double d11 = d10 * abs;
            double d12 = d2 - d11;
            double estimate = Math.log(Math.abs(1.0d / abs)) / d10;
            double log2;
            double logStart = log2 = Math.log(Math.abs(1.0d / d12));
            // Six fixed-point steps refine the log-based starting guess.
            for (int i = 0; i < 6; i++) {
                log2 = logStart - Math.log(Math.abs(log2 / d10));
            }
            double d16 = log2 / d10;
            // only finite estimates are taken
            if ((Double.doubleToRawLongBits(estimate) & Long.MAX_VALUE) < 9218868437227405312L) {
                if ((Double.doubleToRawLongBits(d16) & Long.MAX_VALUE) < 9218868437227405312L) {
                    estimate = Math.max(estimate, d16);
                }
            } else {
                estimate = d16;
            }
            double d15 = -(d11 + d12) / (d10 * d12);
            double d17 = d10 * d15;
            double exp = Math.exp(d17) * abs;
            double exp2 = (Math.exp(d17) * (d12 * d15)) + exp;
            boolean naN = Double.isNaN(d15);
            double target = -1.0d;
            if (!naN && !(d15 <= 0.0d)) {
                if (d15 > 0.0d && (-exp2) < 1.0d) {
                    if (d12 < 0.0d && abs > 0.0d) {
                        estimate = 0.0d;
                    }
                } else {
                    estimate = (-(2.0d / d10)) - (abs / d12);
                    target = 1.0d;
                }
            }
            double d18 = Double.MAX_VALUE;
            int i2 = 0;
            // Newton iteration until the step drops below 0.001
            while (d18 > 0.001d && i2 < 100) {
                i2++;
                double d20 = d10 * estimate;
                double d19 = estimate - ((Math.exp(d20) * (d12 * estimate + abs) + target) / (Math.exp(d20) * ((d20 + 1.0d) * d12 + d11)));
                d18 = Math.abs(estimate - d19);
                estimate = d19;
            }
            // Converts seconds to milliseconds, then to nanoseconds on return; 0.25 s gives 250 ms
            // and 250,000,000 ns.
            durationMillis = (long) (estimate * 1000.0d);
        }
        return durationMillis * 1000000;
    }

    /**
     * f divides both displacement and velocity in getDurationNanos.
     */
    public SpringMotionSpec(float f) {
        SpringModel springModel = new SpringModel();
        springModel.finalPosition = 1.0f;
        double sqrt = Math.sqrt(50.0d);
        springModel.stiffness = sqrt;
        if (((float) (sqrt * sqrt)) <= 0.0f) {
            ArgumentChecks.fail("Spring stiffness constant must be positive.");
        }
        // Stored as a square root; 1500 is the spring constant the duration math squares back.
        springModel.stiffness = Math.sqrt(1500.0d);
        this.scale = f;
        this.springModel = springModel;
    }
}
