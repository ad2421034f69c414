/*
 * Models a critically damped spring whose position and velocity come from SpringModel.update. It
 * also estimates how long a move takes to settle within one scaled unit of the end value. Play
 * time arrives in nanoseconds and is truncated to whole milliseconds before update. The duration
 * is solved in seconds and returned in nanoseconds. Each query writes endValue into the shared
 * model's finalPosition, so the model keeps the last end value asked for.
 */
package unnamed;

public final class SpringMotionSpec implements MotionSpec {
    public final float scale;
    public final SpringModel springModel;

    // update() packs the position into the high 32 bits and the velocity into the low 32 bits
    @Override
    public final float getVelocity(long playTimeNanos, float startValue, float endValue, float startVelocity) {
        // Integer division drops sub-millisecond time: 1,999,999 ns becomes 1 ms.
        long timeMs = playTimeNanos / 1000000;
        SpringModel springModel = this.springModel;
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
        return 0.0f;
    }

    @Override
    public final long getDurationNanos(float startValue, float endValue, float startVelocity) {
        // stiffness holds the square root of the spring constant, so springConstant is the constant
        // itself (1500 after construction).
        double stiffness = this.springModel.stiffness;
        float scale = this.scale;
        double springConstant = (float) (stiffness * stiffness);
        // Dividing by scale means the threshold of 1 below is one scale unit in caller units.
        // Scale 0.01 makes it 0.01.
        double velocity = startVelocity / scale;
        double displacement = (startValue - endValue) / scale;
        // sqrt is 2·√k, so partialRoot = sqrt² − 4k is zero up to rounding. deltaW is then about 0
        // and root about −√1500 ≈ −38.73.
        double sqrt = Math.sqrt(springConstant) * 2.0d;
        double partialRoot = (sqrt * sqrt) - (springConstant * 4.0d);
        double deltaW = partialRoot < 0.0d ? 0.0d : Math.sqrt(partialRoot);
        if (partialRoot < 0.0d) {
            Math.sqrt(Math.abs(partialRoot));
        }
        double root = ((-sqrt) + deltaW) * 0.5d;
        long durationMillis;
        if (displacement == 0.0d && velocity == 0.0d) {
            // No displacement and no velocity means the spring is already at rest, so the duration
            // is 0.
            durationMillis = 0;
        } else {
            // Using |displacement| and flipping the velocity to match lets the rest assume a
            // positive start, with x(t) = (abs + linearCoefficient·t)·e^(root·t).
            double signedVelocity = displacement < 0.0d ? -velocity : velocity;
            double abs = Math.abs(displacement);
            double decayVelocity = root * abs;
            double linearCoefficient = signedVelocity - decayVelocity;
            // First guess is when the envelope abs·e^(root·t) falls to 1. Example: abs 100 gives
            // ln(0.01) / −38.73 ≈ 0.119 s.
            double estimate = Math.log(Math.abs(1.0d / abs)) / root;
            double log2;
            double logStart = log2 = Math.log(Math.abs(1.0d / linearCoefficient));
            for (int i = 0; i < 6; i++) {
                // Fixed-point iteration of root·t = ln(1/|linearCoefficient|) − ln t, six rounds.
                // It estimates when |linearCoefficient|·t·e^(root·t) falls to 1.
                log2 = logStart - Math.log(Math.abs(log2 / root));
            }
            double iteratedEstimate = log2 / root;
            // only finite estimates are taken
            if ((Double.doubleToRawLongBits(estimate) & Long.MAX_VALUE) < 9218868437227405312L) {
                if ((Double.doubleToRawLongBits(iteratedEstimate) & Long.MAX_VALUE) < 9218868437227405312L) {
                    estimate = Math.max(estimate, iteratedEstimate);
                }
            } else {
                estimate = iteratedEstimate;
            }
            // inflectionTime solves x'(t) = 0, the turning point of the curve, and exp2 is the
            // position x at that time.
            double inflectionTime = -(decayVelocity + linearCoefficient) / (root * linearCoefficient);
            double inflectionExponent = root * inflectionTime;
            double exp = Math.exp(inflectionExponent) * abs;
            double exp2 = (Math.exp(inflectionExponent) * (linearCoefficient * inflectionTime)) + exp;
            boolean naN = Double.isNaN(inflectionTime);
            double target = -1.0d;
            // When the turning point lies ahead and its position stays above −1, Newton solves x =
            // 1 (target −1). An inward start (negative linearCoefficient) begins at t 0. Otherwise
            // it solves x = −1 (target 1), starting past the turning point.
            if (!naN && !(inflectionTime <= 0.0d)) {
                if (inflectionTime > 0.0d && (-exp2) < 1.0d) {
                    if (linearCoefficient < 0.0d && abs > 0.0d) {
                        estimate = 0.0d;
                    }
                } else {
                    estimate = (-(2.0d / root)) - (abs / linearCoefficient);
                    target = 1.0d;
                }
            }
            double step = Double.MAX_VALUE;
            int iterations = 0;
            // Newton iteration until the step drops below 0.001
            while (step > 0.001d && iterations < 100) {
                iterations++;
                double exponent = root * estimate;
                // Newton step on f(t) = e^(root·t)(linearCoefficient·t + abs) + target. The
                // denominator is f'(t). The loop stops at a step under 0.001 s or after 100 steps.
                double nextEstimate = estimate - ((Math.exp(exponent) * (linearCoefficient * estimate + abs) + target) / (Math.exp(exponent) * ((exponent + 1.0d) * linearCoefficient + decayVelocity)));
                step = Math.abs(estimate - nextEstimate);
                estimate = nextEstimate;
            }
            // Seconds go to whole milliseconds, truncated, then to nanoseconds on return.
            durationMillis = (long) (estimate * 1000.0d);
        }
        return durationMillis * 1000000;
    }

    /**
     * scale divides both displacement and velocity in getDurationNanos.
     */
    public SpringMotionSpec(float scale) {
        SpringModel springModel = new SpringModel();
        // Every query overwrites this start value with its endValue.
        springModel.finalPosition = 1.0f;
        double sqrt = Math.sqrt(50.0d);
        springModel.stiffness = sqrt;
        if (((float) (sqrt * sqrt)) <= 0.0f) {
            ArgumentChecks.fail("Spring stiffness constant must be positive.");
        }
        // Replaces the value checked above. getDurationNanos squares this back to 1500.
        springModel.stiffness = Math.sqrt(1500.0d);
        this.scale = scale;
        this.springModel = springModel;
    }
}
