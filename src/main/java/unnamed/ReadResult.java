package unnamed;

public final class ReadResult {
    public final int code;
    public final byte[] data;
    public final int status;
    public final boolean ok;

    /**
     * A null array is replaced by an empty one, so data is never null.
     */
    public ReadResult(boolean bl, int n, int n2, byte[] arrby) {
        this.ok = bl;
        this.status = n;
        this.code = n2;
        byte[] arrby2 = arrby;
        if (arrby == null) {
            arrby2 = new byte[0];
        }
        this.data = arrby2;
    }

    /**
     * All three conditions must hold. For example, ok = true with status 1 still counts as
     * failure.
     */
    public final boolean isSuccess() {
        return this.ok && this.status == 0 && this.code == 0;
    }
}
