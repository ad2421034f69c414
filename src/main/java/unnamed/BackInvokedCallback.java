package unnamed;

import android.window.OnBackInvokedCallback;

import com.example.test.activity.EncryptedSettingsActivity;

/**
 * The platform back callback (API 33+). Kind 2, the only one, is the encrypted settings screen and
 * runs its own back handling.
 */
public final class BackInvokedCallback implements OnBackInvokedCallback {
    public final int kind;
    public final EncryptedSettingsActivity owner;

    public BackInvokedCallback(int kind, EncryptedSettingsActivity owner) {
        this.kind = kind;
        this.owner = owner;
    }

    @Override
    public final void onBackInvoked() {
        owner.handleBackPress();
    }
}
