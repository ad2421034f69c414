package unnamed;

/**
 * Told by FingerprintUsbDriver.vibrateFeedback each time a finger is rejected, so the screen can
 * flash its "try again" state.
 */
public interface FeedbackListener {
    void onPulse();
}
