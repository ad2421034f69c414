// Stand-in for the unidentified library type of ScanState's slot fields, which no code reads: an empty type.
package unnamed;

public final class FingerprintSlot {
}
