// Stand-in for okhttp/okio internals (reached by no job): only the members the first commit's dead files use.
package unnamed;

public interface BufferedOutputSink {
    SinkTimeout getTimeout();

    void writeFrom(SegmentBuffer segmentBuffer, long j);

    void close();

    void flush();

    boolean isOpen();

    BufferedOutputSink write(byte[] bArr);

    BufferedOutputSink writeByte(int i);

    BufferedOutputSink writeDecimal(long j);

    BufferedOutputSink writeInt(int i);

    BufferedOutputSink writeShort(int i);

    BufferedOutputSink writeText(String str);

    int write(java.nio.ByteBuffer byteBuffer);
}
