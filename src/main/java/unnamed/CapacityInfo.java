package unnamed;

/**
 * The answer to READ CAPACITY(10). transport is the exchange's result: 0 done, 1 session or route,
 * 2 short write, 3 transfer error or timeout, 4 bad length, 5 bad signature, 6 tag mismatch. The
 * device's own verdict is cswStatus (CSW byte 12) and cswError (byte 11).
 */
public final class CapacityInfo {
    public final int transport;
    /**
     * The same value as transport.
     */
    public final int status;
    /**
     * -1 unless the exchange succeeded.
     */
    public final long lastLba;
    /**
     * The same value as lastLba (the exFAT/FAT32 choice compares it with 0x04000000).
     */
    public final long bytes;
    public final long blockSize;
    /**
     * (lastLba + 1) * blockSize.
     */
    public final long totalBytes;
    public final int cswStatus;
    public final int cswError;
    public final int tag;

    public CapacityInfo(int transport, long lastLba, long blockSize, long totalBytes, int cswStatus,
            int cswError, int tag) {
        this.transport = transport;
        this.status = transport;
        this.lastLba = lastLba;
        this.bytes = lastLba;
        this.blockSize = blockSize;
        this.totalBytes = totalBytes;
        this.cswStatus = cswStatus;
        this.cswError = cswError;
        this.tag = tag;
    }

    /**
     * Both the exchange and the device's CSW status must be 0.
     */
    public final boolean isSuccess() {
        return this.transport == 0 && this.cswStatus == 0;
    }

    public final boolean isOk() {
        return isSuccess();
    }
}
