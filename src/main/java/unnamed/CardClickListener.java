package unnamed;

import android.view.View;

import kotlin.jvm.functions.Function0;

/**
 * Click of a button of the encrypted-device screen: invokes action (a MethodReference that runs
 * a DeviceStepRunnable).
 */
public final class CardClickListener implements View.OnClickListener {
    public final Function0 action;

    public CardClickListener(Function0 action) {
        this.action = action;
    }

    @Override
    public final void onClick(View view) {
        action.invoke();
    }
}
