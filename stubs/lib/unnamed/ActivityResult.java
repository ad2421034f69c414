// Stands in for androidx.activity.result.ActivityResult under its renamed name (result code and data).
package unnamed;

import android.content.Intent;

/** The result code and data a started activity returned. */
public final class ActivityResult {
    public final int resultCode;
    public final Intent data;

    public ActivityResult(int resultCode, Intent data) {
        this.resultCode = resultCode;
        this.data = data;
    }
}
