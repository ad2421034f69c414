package unnamed;

/**
 * The answer to TEST UNIT READY. transport uses the codes of CapacityInfo. rawStatus is CSW byte
 * 12 (-1 when no CSW came): bit 7 is the lock bit, the low 7 bits (botStatus) are 0 when ready.
 */
public final class BotStatus {
    public final int transport;
    public final int rawStatus;
    /**
     * rawStatus without the lock bit, or -1 when there is no rawStatus.
     */
    public final int botStatus;
    public final int tag;
    public final boolean locked;
    public final boolean ready;

    public BotStatus(int transport, int rawStatus, int tag, boolean locked, boolean ready) {
        this.transport = transport;
        this.rawStatus = rawStatus;
        this.botStatus = rawStatus < 0 ? -1 : rawStatus & 0x7F;
        this.tag = tag;
        this.locked = locked;
        this.ready = ready;
    }
}
