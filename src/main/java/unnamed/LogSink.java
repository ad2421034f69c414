package unnamed;

/**
 * Receives each log line of FingerprintUsbDriver.
 */
public interface LogSink {
    void write(String text);
}
