// Stand-in for okhttp/okio internals (reached by no job): only the members the first commit's dead files use.
package unnamed;

public interface BufferedOutputSink {
    SinkTimeout getTimeout();

    void writeFrom(SegmentBuffer source, long byteCount);

    void close();

    void flush();

    boolean isOpen();

    BufferedOutputSink write(byte[] source);

    BufferedOutputSink writeByte(int i);

    BufferedOutputSink writeDecimal(long j);

    BufferedOutputSink writeInt(int i);

    BufferedOutputSink writeShort(int i);

    BufferedOutputSink writeText(String text);

    int write(java.nio.ByteBuffer byteBuffer);
}
