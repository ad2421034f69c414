/*
 * Animation listener whose behaviour is chosen by kind. Kind 0 serves a fragment operation: it
 * logs start and end and, on end, posts a DispatchTask to the host view. Kind 1 and any other kind
 * belong to the fingerprint screens: on end, if the dialog given at construction is still the one
 * the activity shows, the image is reset to the first enroll stage at full alpha and the hint text
 * is set.
 */
package unnamed;

import android.app.Dialog;
import android.util.Log;
import android.view.View;
import android.view.animation.Animation;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.fragment.app.FragmentActivity;

import com.example.test.activity.EncryptedDeviceActivity;
import com.example.test.activity.EncryptedSettingsActivity;
import com.zoiot.app.R;

public final class FingerprintAnimListener implements Animation.AnimationListener {
	/**
	 * 0 for the fragment case, 1 for EncryptedDeviceActivity; any other value is treated as
	 * EncryptedSettingsActivity.
	 */
	public final int kind;
	public final Object payload;
	public final Object target;
	public final View view;
	public final Object owner;

	/**
	 * Fragment form; kind is fixed at 0, and the casts in the callbacks depend on these argument
	 * types.
	 */
	public FingerprintAnimListener(FragmentContainer owner, ActivityContext target, FragmentOperation payload, View view) {
		this.kind = 0;
		this.payload = payload;
		this.target = target;
		this.view = view;
		this.owner = owner;
	}

	public FingerprintAnimListener(FragmentActivity owner, Dialog payload, ImageView target, TextView view, int kind) {
		this.kind = kind;
		this.payload = payload;
		this.target = target;
		this.view = view;
		this.owner = owner;
	}

	@Override
	public final void onAnimationEnd(Animation animation) {
		switch (kind) {
			case 0:
				// Throws NullPointerException when animation is null.
				animation.getClass();
				final ActivityContext host = (ActivityContext) target;
				// The dispatch runs later from the host view's message queue, not inside this
				// callback.
				host.view.post(new DispatchTask(host, view, (FragmentContainer) owner, 2));
				if (LogUtil.isLoggingEnabled(2)) {
					Log.v("FragmentManager", "Animation from operation " + (FragmentOperation) payload + " has ended.");
				}
				return;
			case 1:
				ImageView imageView = (ImageView) target;
				Dialog dialog = (Dialog) payload;
				EncryptedDeviceActivity activity = (EncryptedDeviceActivity) owner;
				// The verify dialog wins over the confirm dialog. If neither is showing, nothing
				// matches and the stage is left as is.
				Dialog validDialog = null;
				if (activity.verifyDialog != null && activity.verifyDialog.isShowing()) {
					validDialog = activity.verifyDialog;
				} else if (activity.confirmDialog != null && activity.confirmDialog.isShowing()) {
					validDialog = activity.confirmDialog;
				}
				// Reset only if this listener's dialog is the chosen one and still shown; e.g.
				// with verifyDialog showing, a listener built for confirmDialog does nothing.
				if (dialog == validDialog && dialog.isShowing()) {
					imageView.setAlpha(1.0f);
					imageView.setImageResource(R.drawable.fp_enroll_stage_0);
					TextView textView = (TextView) view;
					// The hint label is optional; a null view skips only the text update.
					if (textView != null) {
						textView.setText(R.string.fingerprint_place_hint);
					}
					return;
				}
				return;
			default:
				ImageView imageView2 = (ImageView) target;
				Dialog dialog2 = (Dialog) payload;
				// Only verifyDialog counts here; there is no confirm dialog fallback.
				if (dialog2 == ((EncryptedSettingsActivity) owner).verifyDialog && dialog2.isShowing()) {
					imageView2.setAlpha(1.0f);
					imageView2.setImageResource(R.drawable.fp_enroll_stage_0);
					TextView textView2 = (TextView) view;
					if (textView2 != null) {
						textView2.setText(R.string.fingerprint_place_hint);
					}
				}
				return;
		}
	}

	@Override
	public final void onAnimationRepeat(Animation animation) {
		switch (kind) {
			case 0:
				animation.getClass();
				return;
			default:
				return;
		}
	}

	@Override
	public final void onAnimationStart(Animation animation) {
		switch (kind) {
			case 0:
				animation.getClass();
				if (LogUtil.isLoggingEnabled(2)) {
					Log.v("FragmentManager", "Animation from operation " + (FragmentOperation) payload + " has reached onAnimationStart.");
				}
				return;
			default:
				return;
		}
	}

	private final void hideStage(Animation animation) {
	}

	private final void showStage(Animation animation) {
	}

	private final void resetAnimation(Animation animation) {
	}

	private final void finishAnimation(Animation animation) {
	}
}
