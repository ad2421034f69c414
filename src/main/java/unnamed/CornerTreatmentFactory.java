/*
 * Builds a CornerTreatments that puts one RoundedCornerTreatment, made from the given percent, on
 * all four corners as a single shared instance.
 */
package unnamed;

public abstract class CornerTreatmentFactory {
    static {
        if (50.0f < 0.0f || 50.0f > 100.0f) {
            Checks.fail("The percent should be in the range of [0, 100]");
        }
    }

    public static final CornerTreatments fromPercent(float percent) {
        RoundedCornerTreatment treatment = new RoundedCornerTreatment(percent);
        return new CornerTreatments(treatment, treatment, treatment, treatment);
    }
}
