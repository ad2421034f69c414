package unnamed;

/**
 * Hands an identification result back to the Device tab on the main thread. It always ends the
 * identification; the result is delivered only while the fragment is added. Kind 1 carries a device
 * model and kind 0 a display model; both are handled alike.
 */
public final class DeviceResultTask implements Runnable {
    public final int kind;
    public final DeviceFragment fragment;
    public final String deviceName;
    public final int model;

    public DeviceResultTask(DeviceFragment fragment, String deviceName, int model, int kind) {
        this.kind = kind;
        this.fragment = fragment;
        this.deviceName = deviceName;
        this.model = model;
    }

    @Override
    public final void run() {
        fragment.identifying = false;
        if (fragment.isAdded()) {
            fragment.onModelReceived(deviceName, model);
        }
    }
}
