/*
 * Buffers bytes in a SegmentBuffer and forwards them to a wrapped OutputSink. Each write method
 * first checks the closed flag, appends to the buffer and then calls emitSegments, which forwards
 * only complete segments and leaves any partial tail buffered. flush forwards the whole buffer,
 * including the tail, before flushing the wrapped sink. close forwards what is left, closes the
 * wrapped sink, marks itself closed and then rethrows the first failure it caught. Once closed is
 * set, every writing method goes to Throw.illegalState("closed") instead of touching the buffer.
 */
package unnamed;

import java.nio.ByteBuffer;

public final class BufferingSink implements BufferedOutputSink {
    public final SegmentBuffer buffer = new SegmentBuffer();
    public boolean closed;
    public final OutputSink sink;

    public BufferingSink(OutputSink sink) {
        this.sink = sink;
    }

    /**
     * Only bytes in complete segments are forwarded: if completeSegmentSize returns 0, nothing is
     * written and everything stays buffered for a later write, flush or close. Returns this so
     * calls can be chained.
     */
    public final BufferedOutputSink emitSegments() {
        if (!this.closed) {
            SegmentBuffer segmentBuffer = this.buffer;
            long completeSize = segmentBuffer.completeSegmentSize();
            if (completeSize > 0) {
                this.sink.writeFrom(segmentBuffer, completeSize);
            }
            return this;
        }
        Throw.illegalState("closed");
        return null;
    }

    @Override
    public final SinkTimeout getTimeout() {
        return this.sink.getTimeout();
    }

    @Override
    public final void writeFrom(SegmentBuffer source, long byteCount) {
        if (!this.closed) {
            this.buffer.writeFrom(source, byteCount);
            emitSegments();
        } else {
            Throw.illegalState("closed");
        }
    }

    @Override
    public final void close() {
        OutputSink outputSink = this.sink;
        // A second close returns here without writing or closing the wrapped sink again.
        if (this.closed) {
            return;
        }
        Throwable failure = null;
        try {
            SegmentBuffer segmentBuffer = this.buffer;
            long pending = segmentBuffer.byteCount;
            if (pending > 0) {
                outputSink.writeFrom(segmentBuffer, pending);
            }
        } catch (Throwable writeFailure) {
            failure = writeFailure;
        }
        // The wrapped sink is closed even when writing the pending bytes failed. A close failure
        // is kept only if no write failure came first.
        try {
            outputSink.close();
        } catch (Throwable closeFailure) {
            if (failure == null) {
                failure = closeFailure;
            }
        }
        // The flag is set before the rethrow, so a failed close still counts as closed and a later
        // close returns early.
        this.closed = true;
        if (failure != null) {
            throw sneakyThrow(failure);
        }
    }

    @Override
    public final void flush() {
        if (!this.closed) {
            SegmentBuffer segmentBuffer = this.buffer;
            long pending = segmentBuffer.byteCount;
            OutputSink outputSink = this.sink;
            if (pending > 0) {
                outputSink.writeFrom(segmentBuffer, pending);
            }
            outputSink.flush();
            return;
        }
        Throw.illegalState("closed");
    }

    @Override
    public final boolean isOpen() {
        return !this.closed;
    }

    @Override
    public final String toString() {
        return "buffer(" + this.sink + ")";
    }

    @Override
    public final BufferedOutputSink write(byte[] source) {
        if (!this.closed) {
            this.buffer.writeBytes(source, source.length);
            emitSegments();
            return this;
        }
        Throw.illegalState("closed");
        return null;
    }

    @Override
    public final BufferedOutputSink writeByte(int i) {
        if (!this.closed) {
            this.buffer.appendByte(i);
            emitSegments();
            return this;
        }
        Throw.illegalState("closed");
        return null;
    }

    @Override
    public final BufferedOutputSink writeDecimal(long j) {
        if (!this.closed) {
            this.buffer.appendDecimal(j);
            emitSegments();
            return this;
        }
        Throw.illegalState("closed");
        return null;
    }

    @Override
    public final BufferedOutputSink writeInt(int i) {
        if (!this.closed) {
            this.buffer.appendInt(i);
            emitSegments();
            return this;
        }
        Throw.illegalState("closed");
        return null;
    }

    @Override
    public final BufferedOutputSink writeShort(int i) {
        if (!this.closed) {
            this.buffer.appendShort(i);
            emitSegments();
            return this;
        }
        Throw.illegalState("closed");
        return null;
    }

    @Override
    public final BufferedOutputSink writeText(String text) {
        if (!this.closed) {
            SegmentBuffer segmentBuffer = this.buffer;
            int length = text.length();
            // Encodes the whole string as UTF-8, from index 0 up to its length.
            segmentBuffer.appendUtf8(0, length, text);
            emitSegments();
            return this;
        }
        Throw.illegalState("closed");
        return null;
    }

    @Override
    public final int write(ByteBuffer byteBuffer) {
        if (!this.closed) {
            // The returned count is the one reported by the buffer. It is returned after
            // emitSegments has run.
            int written = this.buffer.write(byteBuffer);
            emitSegments();
            return written;
        }
        Throw.illegalState("closed");
        return 0;
    }

    // Rethrows the first failure from close() without declaring it.
    @SuppressWarnings("unchecked")
    private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
        throw (T) thrown;
    }
}
