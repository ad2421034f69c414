/*
 * Inserts one new slot just after the slot anchored by a key, writes a value into it, and then
 * restores the slot list's current position. Values that are IndexedTarget are first queued and
 * logged on the observers.
 */
package unnamed;

public final class AppendSlotOp extends StackOperation {

    public static final AppendSlotOp INSTANCE = new AppendSlotOp(0, 2, 1);

    public AppendSlotOp(int intArgs, int objectArgs, int variant) {
        super(intArgs, objectArgs, variant);
    }

    @Override
    public final void execute(ExecutionFrame frame, Interpreter interpreter, SlotList slots, Observers observers, OpContext context) {
        SlotKey key = (SlotKey) frame.getObject(0);
        Object value = frame.getObject(1);

        // Notify observers of new target object.
        if (value instanceof IndexedTarget) {
            IndexedTarget target = (IndexedTarget) value;
            observers.pendingTargets.add(target);
            observers.targetLog.append(target);
        }

        // Appending is refused while an insert is in progress, that is while insertCount is
        // nonzero.
        if (slots.insertCount != 0) {
            Check.fail("Can only append a slot if not current inserting");
        }

        int oldArgIndex = slots.currentSlot;
        int oldDepth = slots.currentSlotEnd;

        int slotIndex = slots.anchorIndex(key);

        // Data index where the group after the anchor begins; the new slot goes there.
        int newArrayIndex = slots.dataIndex(slots.groups, slots.groupIndexToAddress(slotIndex + 1));

        slots.currentSlot = newArrayIndex;
        slots.currentSlotEnd = newArrayIndex;
        slots.insertSlots(1, slotIndex);

        if (oldArgIndex >= newArrayIndex) {
            // The saved position lies at or after the inserted slot, so it moves by one.
            oldArgIndex += 1;
            oldDepth += 1;
        }

        slots.slots[newArrayIndex] = value;
        // Restore the saved position; e.g. a saved position of 7 with the new slot at 4 becomes 8,
        // while a saved 3 stays 3.
        slots.currentSlot = oldArgIndex;
        slots.currentSlotEnd = oldDepth;
    }
}
