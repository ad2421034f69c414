package unnamed;

import android.view.View;

/**
 * Click of a button of the encrypted-device screen: computes action (a MethodReference that runs
 * a DeviceStepRunnable).
 */
public final class CardClickListener implements View.OnClickListener {
    public final CurveSpec action;

    public CardClickListener(CurveSpec action) {
        this.action = action;
    }

    @Override
    public final void onClick(View view) {
        action.compute();
    }
}
