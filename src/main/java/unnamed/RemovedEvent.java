/*
 * Wraps one removed Item. toString shows it as Removed[item], using the item's own string form.
 */
package unnamed;

public final class RemovedEvent {
    public final Item item;

    public RemovedEvent(Item item) {
        this.item = item;
    }

    @Override
    public String toString() {
        StringBuilder stringBuilder = new StringBuilder();
        stringBuilder.append("Removed[");
        stringBuilder.append(this.item);
        stringBuilder.append("]");
        return stringBuilder.toString();
    }
}
