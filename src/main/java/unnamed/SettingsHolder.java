/*
 * Adds to ReceiverCompat two final FilterSlot fields, created along with the object.
 */
package unnamed;

public final class SettingsHolder extends ReceiverCompat {
    public final FilterSlot first = new FilterSlot();
    public final FilterSlot second = new FilterSlot();
}
