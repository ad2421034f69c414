package unnamed;

/**
 * The answer to one READ(10) that NativeFormatCallback.readSectors sends. status: 0 done, 1 no
 * ready session, 2 short command send, 3 transfer error or empty reply, 4 wrong data length, 5 bad
 * CSW, 6 tag mismatch.
 */
public final class Read10Result {
    public final int status;
    public final int sectors;
    public final int bytes;
    public final int cswStatus;
    public final byte[] data;

    public Read10Result(int status, int sectors, int bytes, int cswStatus, byte[] data) {
        this.status = status;
        this.sectors = sectors;
        this.bytes = bytes;
        this.cswStatus = cswStatus;
        this.data = data;
    }
}
