/*
 * attach() can succeed once per attachment: it sets attached, observes the lifecycle, and
 * registers the holder's binding under tag. ON_DESTROY clears attached and removes the observer,
 * after which attach can run again.
 */
package unnamed;

/**
 * Registers a binding under a tag once attached, and detaches itself when the owner is destroyed.
 */
public final class LifecycleRegistration implements StateObserver, AutoCloseable {

    public boolean attached;
    public final String tag;
    public final ViewModelHolder viewModelHolder;

    public LifecycleRegistration(String tag, ViewModelHolder viewModelHolder) {
        this.tag = tag;
        this.viewModelHolder = viewModelHolder;
    }

    @Override
    public final void onStateChanged(StateOwner stateOwner, StateEvent event) {
        // Only ON_DESTROY is handled; every other event is ignored.
        if (event == StateEvent.ON_DESTROY) {
            attached = false;
            stateOwner.getLifecycle().removeObserver(this);
        }
    }

    @Override
    public final void close() {
    }

    public final void attach(Registry registry, StateLifecycle lifecycle) {
        if (attached) {
            // A second attach before a destroy goes to Throw.fail instead of observing or
            // registering again.
            Throw.fail("Already attached to lifecycleOwner");
        } else {
            attached = true;
            lifecycle.addObserver(this);
            // The binding is read from the holder's state at attach time.
            Binding binding = (Binding) viewModelHolder.state.provider;
            registry.register(tag, binding);
        }
    }
}
