package unnamed;

/**
 * The outcome of FingerprintUsbDriver.nativeFormat. errorMessage carries the text shown or logged
 * on failure ("success FAT32"/"success exFAT" on success).
 */
public final class FormatResult {
    public final boolean success;
    public final String errorMessage;
    public final long totalSectors;

    public FormatResult(boolean success, String errorMessage, long totalSectors) {
        this.success = success;
        this.errorMessage = errorMessage;
        this.totalSectors = totalSectors;
    }
}
