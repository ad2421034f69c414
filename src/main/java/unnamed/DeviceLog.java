package unnamed;

import android.content.Context;
import android.util.Log;

/**
 * The card reader screens' debug log. Lines go to the Android log under their category; nothing in
 * the app reads them back.
 */
public final class DeviceLog {
    private static volatile DeviceLog instance;

    public final Context context;

    private DeviceLog(Context context) {
        this.context = context;
    }

    public static DeviceLog getInstance(Context context) {
        DeviceLog log = instance;
        if (log == null) {
            synchronized (DeviceLog.class) {
                log = instance;
                if (log == null) {
                    log = new DeviceLog(context.getApplicationContext());
                    instance = log;
                }
            }
        }
        return log;
    }

    public final void write(String category, String source, String message) {
        Log.i(category, source + ": " + message);
    }
}
