// Stand-in for okhttp/okio internals (reached by no job): only the members the first commit's dead files use.
package unnamed;

public final class SegmentBuffer {
    public long byteCount;

    public long completeSegmentSize() {
        return 0;
    }

    public void writeFrom(SegmentBuffer source, long byteCount) {
    }

    public void writeBytes(byte[] source, int byteCount) {
    }

    public void appendByte(int i) {
    }

    public void appendDecimal(long j) {
    }

    public void appendInt(int i) {
    }

    public void appendShort(int i) {
    }

    public void appendUtf8(int beginIndex, int endIndex, String text) {
    }

    public int write(java.nio.ByteBuffer byteBuffer) {
        return 0;
    }
}
