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

    public Object groupIndexToAddress(int i) {
        return null;
    }

    public void insertSlots(int i, int i2) {
    }

    public void storeValue(Object obj) {
    }

    public int dataIndex(Object obj, Object obj2) {
        return 0;
    }
}
