// Stand-in for Compose internals (reached by no job): only the members the first commit's dead files use.
package unnamed;

public final class CornerTreatments {
    public CornerTreatments(RoundedCornerTreatment roundedCornerTreatment, RoundedCornerTreatment roundedCornerTreatment2, RoundedCornerTreatment roundedCornerTreatment3, RoundedCornerTreatment roundedCornerTreatment4) {
    }
}
