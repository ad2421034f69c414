/*
 * Reacts to a UI state change for the controller held as receiver. It acts only when the
 * controller is active and isActive differs between the old and new state. It tells the observer,
 * starts activation work or refreshes, binds the controller with Sync, and then exchanges the
 * pending Update posted to the host. The method returns Unit, except when the Action leaves a
 * value in the box.
 */
package unnamed;

import kotlin.Unit;
import kotlin.jvm.functions.Function2;

public final class StateChangeCallback extends MemberReference implements Function2 {
    public StateChangeCallback(int i, Object obj, Class cls, String str, String str2, int i2, int i3) {
        super(i, obj, cls, str, str2, i2, i3);
    }

    @Override
    public final Object invoke(Object uiState, Object newUiState) {
        UiState previousState = (UiState) uiState;
        UiState uiState2 = (UiState) newUiState;
        Controller controller = (Controller) this.receiver;
        // An inactive controller, or a change that keeps isActive, leaves everything untouched and
        // returns Unit.
        if (controller.active) {
            boolean isActive = uiState2.isActive();
            if (isActive != previousState.isActive()) {
                ActiveObserver observer = controller.observer;
                if (observer != null) {
                    observer.setActive(isActive);
                }
                if (isActive) {
                    CoroutineUtils.launch(controller.scope(), null, new ActivationTask(controller, null, 0), 3);
                    Box box = new Box();
                    Runner.runOn(controller, new Action(2, box, controller));
                    // A non-null value left in box by the Action calls Throw.raise and skips the
                    // refresh, Sync binding and host posts. The method then returns null instead
                    // of Unit.
                    if (box.value != null) {
                        Throw.raise();
                        return null;
                    }
                    SessionNode session = controller.session;
                    // On activation, refresh runs only when a session exists with an enabled
                    // config. On deactivation it always runs.
                    if (session != null && session.config().enabled) {
                        controller.refresh();
                    }
                } else {
                    controller.refresh();
                }
                Sync.bind(controller);
                Host host = controller.host;
                if (host != null) {
                    Update update = controller.pending;
                    if (isActive) {
                        // Any pending Update is first posted wrapped with 28 and cleared.
                        // Activation then posts a new Update(27) and keeps it as pending, so
                        // pending holds at most one update.
                        if (update != null) {
                            controller.post(host, new Update(update, 28));
                            controller.pending = null;
                        }
                        Update update2 = new Update(27);
                        controller.post(host, update2);
                        controller.pending = update2;
                    } else if (update != null) {
                        controller.post(host, new Update(update, 28));
                        controller.pending = null;
                    }
                }
            }
        }
        return Unit.INSTANCE;
    }
}
