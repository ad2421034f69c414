package unnamed;

import android.app.Dialog;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageButton;

import com.example.test.activity.EncryptedSettingsActivity;
import com.zoiot.app.R;

/**
 * The buttons of the encrypted settings screen and its dialogs, one kind each: 0 retry format, 1
 * retry cancel, 2 card decrypt, 3 restore-notice cancel, 4 restore-notice OK, 5 password eye, 6
 * no-valid-card OK, 7 verify cancel, 8 decrypt-confirm cancel, 9 back, 10 info OK, 11
 * clear-confirm cancel, 12 restore factory, 13 password OK, 14 password cancel.
 */
public final class ButtonClickListener implements View.OnClickListener {
    public final EncryptedSettingsActivity activity;
    public final int kind;

    public ButtonClickListener(EncryptedSettingsActivity activity, int kind) {
        this.activity = activity;
        this.kind = kind;
    }

    @Override
    public final void onClick(View view) {
        EncryptedSettingsActivity activity = this.activity;
        switch (this.kind) {
            case 0: {
                // Formats again from the capacity read; E9 already succeeded in this flow.
                if (activity.retryDialog != null) {
                    activity.retryDialog.dismiss();
                }
                activity.decrypting = true;
                activity.showProgressDialog();
                activity.workerExecutor.execute(new DelayedAction(activity, 15));
                return;
            }
            case 1:
                if (activity.retryDialog != null) {
                    activity.retryDialog.dismiss();
                }
                return;
            case 2:
                // The decrypt check runs once the gate lets it through (DelayedAction 8).
                startGate(activity, new DelayedAction(activity, 8));
                return;
            case 3:
                if (activity.restoreNoticeDialog != null) {
                    activity.restoreNoticeDialog.dismiss();
                }
                return;
            case 4:
                if (activity.restoreNoticeDialog != null) {
                    activity.restoreNoticeDialog.dismiss();
                }
                showPasswordDialog(activity);
                return;
            case 5: {
                Dialog dialog = activity.waitDialog;
                if (dialog == null) {
                    return;
                }
                EditText input = dialog.findViewById(R.id.et_settings_password);
                ImageButton eye = dialog.findViewById(R.id.btn_settings_password_eye);
                // The eye shows the digits while the field is a password field, and hides them
                // otherwise.
                boolean hidden = (input.getInputType() & android.text.InputType.TYPE_NUMBER_VARIATION_PASSWORD) != 0;
                EncryptedSettingsActivity.setPasswordVisible(input, eye, hidden);
                return;
            }
            case 6:
                if (activity.noValidCardDialog != null) {
                    activity.noValidCardDialog.dismiss();
                }
                return;
            case 7:
                activity.cancelVerification();
                return;
            case 8:
                if (activity.confirmDecryptDialog != null) {
                    activity.confirmDecryptDialog.dismiss();
                }
                activity.submitPreflightTask();
                return;
            case 9:
                activity.handleBackPress();
                return;
            case 10:
                if (activity.infoDialog != null) {
                    activity.infoDialog.dismiss();
                }
                return;
            case 11:
                if (activity.clearConfirmDialog != null) {
                    activity.clearConfirmDialog.dismiss();
                }
                return;
            case 12:
                // The restore notice opens once the gate lets it through (DelayedAction 3).
                startGate(activity, new DelayedAction(activity, 3));
                return;
            case 13: {
                Dialog dialog = activity.waitDialog;
                if (dialog != null) {
                    activity.submitPassword((EditText) dialog.findViewById(R.id.et_settings_password));
                }
                return;
            }
            default:
                if (activity.waitDialog != null) {
                    activity.waitDialog.dismiss();
                }
        }
    }

    /**
     * Nothing starts while a verification, a decrypt or a password check is under way. The
     * handshake runs on the worker and UiActionRunnable 8 decides: a device already verified on
     * this attach runs the pending action at once, any other asks for a finger first.
     */
    public static void startGate(EncryptedSettingsActivity activity, DelayedAction pending) {
        if (activity.isFlowStopped() || activity.verifying || activity.decrypting || activity.formatRunning
                || activity.passwordSubmitted) {
            return;
        }
        activity.verifying = true;
        activity.verifyTask = pending;
        activity.workerExecutor.execute(new DelayedAction(activity, 5));
    }

    /**
     * The six-digit password dialog of the factory restore: a numeric password field with an eye
     * button, OK (submitPassword) and cancel.
     */
    public static void showPasswordDialog(EncryptedSettingsActivity activity) {
        if (activity.isFlowStopped() || activity.passwordSubmitted) {
            return;
        }
        if (activity.waitDialog != null && activity.waitDialog.isShowing()) {
            activity.waitDialog.dismiss();
        }
        View content = LayoutInflater.from(activity).inflate(R.layout.dialog_fp_settings_password, null, false);
        EditText input = content.findViewById(R.id.et_settings_password);
        ImageButton eye = content.findViewById(R.id.btn_settings_password_eye);
        EncryptedSettingsActivity.setPasswordVisible(input, eye, false);
        eye.setOnClickListener(new ButtonClickListener(activity, 5));
        content.findViewById(R.id.btn_settings_password_ok).setOnClickListener(new ButtonClickListener(activity, 13));
        content.findViewById(R.id.btn_settings_password_cancel).setOnClickListener(new ButtonClickListener(activity, 14));
        activity.waitDialog = activity.createCenteredDialog(content, false);
        activity.waitDialog.setOnShowListener(new DialogShowListener2(activity, input, 1));
        activity.waitDialog.show();
        activity.sizeDialogWindow(activity.waitDialog);
    }
}
