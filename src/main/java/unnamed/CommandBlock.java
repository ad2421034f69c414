package unnamed;

/**
 * The fields of a 512-byte vendor CBW. FingerprintUsbDriver.newCommandBlock fills the defaults and
 * sendCbw writes tag (bytes 4-7), lun (13), opcode (14), subcode (15), address (17-20), length
 * (22-23) and residue (26-27). flags and param1..param3 are never sent: the packet carries 0 there.
 */
public final class CommandBlock {
    public int tag;
    public int lun;
    public int opcode;
    public int subcode;
    public int address;
    public int length;
    /**
     * The response window in milliseconds for fingerprint instructions.
     */
    public int residue;
    public int flags;
    public int param1;
    public int param2;
    public int param3;
}
