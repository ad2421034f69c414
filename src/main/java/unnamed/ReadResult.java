/*
 * Outcome of one device exchange: an ok flag, status and code numbers, and a payload.
 */
package unnamed;

public final class ReadResult {
    public final int code;
    public final byte[] data;
    public final int status;
    public final boolean ok;

    public ReadResult(boolean ok, int status, int code, byte[] data) {
        this.ok = ok;
        this.status = status;
        this.code = code;
        byte[] nonNullData = data;
        // A null payload is stored as an empty array, so data is never null.
        if (data == null) {
            nonNullData = new byte[0];
        }
        this.data = nonNullData;
    }

    public final boolean isSuccess() {
        // Success needs all three conditions: ok is true and both status and code are zero.
        return this.ok && this.status == 0 && this.code == 0;
    }
}
