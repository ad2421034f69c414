// Stand-in for Compose internals (reached by no job): only the members the first commit's dead files use.
package unnamed;

public final class SlotList {
    public int currentSlot;

    public int currentSlotEnd;

    public Object groups;

    public int insertCount;

    public Object[] slots;

    public int anchorIndex(SlotKey slotKey) {
        return 0;
    }

    public Object groupIndexToAddress(int groupIndex) {
        return null;
    }

    public void insertSlots(int count, int anchorIndex) {
    }

    public void storeValue(Object value) {
    }

    public int dataIndex(Object groups, Object address) {
        return 0;
    }
}
