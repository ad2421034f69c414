package unnamed;

/**
 * The answer to one WRITE(10) that NativeFormatCallback.writeSectors sends. status: 0 done, 1 no
 * ready session, 2 short command send, 3 short data send, 4 transfer error or empty CSW, 5 bad
 * CSW, 6 tag mismatch, 7 bad data length.
 */
public final class Write10Result {
    public final int status;
    public final long lba;
    public final int sectors;
    public final int bytes;
    public final int cswStatus;
    public final int cswError;
    public final int tag;

    public Write10Result(int status, long lba, int sectors, int bytes, int cswStatus, int cswError,
            int tag) {
        this.status = status;
        this.lba = lba;
        this.sectors = sectors;
        this.bytes = bytes;
        this.cswStatus = cswStatus;
        this.cswError = cswError;
        this.tag = tag;
    }
}
