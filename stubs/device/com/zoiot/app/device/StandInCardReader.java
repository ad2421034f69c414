// Stand-in device: not the real fingerprint card reader and not a rebuild of its firmware or of
// its fingerprint module. It answers what FingerprintUsbDriver and NativeFormatCallback send
// (reading/encrypted.md §9) so the encrypted-device and settings screens can run under
// Robolectric. Its card commands answer 0xFF, the licence refusal, unless a test's own call
// sets it licensed; the start never does.
package com.zoiot.app.device;

import android.hardware.usb.UsbInterface;

import java.util.ArrayDeque;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;

/**
 * The fingerprint card reader, type B (VID 0x2465 PID 0x2430) with the dual-port layout
 * FingerprintUsbDriver looks for: IF0 alt 0 on EP2, IF1 alt 0 and alt 1 on EP1. Every endpoint
 * reaches the same device. It answers test unit ready (with its lock bit), read capacity,
 * READ(10) / WRITE(10) over a sparse sector store, the card commands 0xE8-0xEE, fingerprint
 * instructions in 0xE1 packets, ChangeToOTG 0xB1 and the 0xF0 model query.
 */
public final class StandInCardReader extends StandInUsbDevice {

    public static final int PRODUCT_ID = 0x2430;

    /**
     * The card command status of the licence refusal.
     */
    public static final int LICENCE_REFUSED = 0xFF;

    // Test unit ready: status bit 7 is the lock bit, the low bits 0 mean ready.
    public volatile boolean locked;

    public volatile boolean ready = true;

    // Read capacity: 8 GB of 512-byte sectors, FAT32 range.
    public volatile long lastLba = 15728639L;

    public volatile int blockSize = 512;

    // Card state behind the card commands.
    public volatile boolean cardPresent = true;

    public volatile boolean bound;

    public volatile boolean encryptedMarker;

    public volatile boolean needsReformat;

    private volatile boolean licensed;

    /**
     * Test switch: WRITE(10) takes the data but stores nothing and answers CSW status 1.
     */
    public volatile boolean failWrites;

    /**
     * Test switch: card commands answer a CSW cut short to its first 12 bytes.
     */
    public volatile boolean shortCardCsw;

    /**
     * Test switch: a capture with no finger queued waits until one is queued (as a real press
     * takes the user's time) instead of answering 0x02 at once; an interrupt ends the wait.
     */
    public volatile boolean waitForFinger;

    private final Map<Integer, Integer> cardAnswers = new HashMap<>();

    private final List<Integer> cardCommands = new ArrayList<>();

    private final Map<Long, byte[]> sectors = new HashMap<>();

    // Fingerprint module: page id -> finger id.
    private final TreeMap<Integer, Integer> templates = new TreeMap<>();

    private final int[] charBuffers = new int[6];

    private final ArrayDeque<int[]> fingerScript = new ArrayDeque<>();

    private final List<Integer> instructions = new ArrayList<>();

    private int imageFinger;

    private int modelFinger;

    private int password;

    private boolean passwordVerified;

    private byte[] lastLight;

    private int otgRequests;

    private int pendingInstruction = -1;

    public StandInCardReader() {
        super(PRODUCT_ID, "Fingerprint Card Reader", 3);
    }

    /**
     * The encrypted drive of the same family answers model 1 to 0xF0.
     */
    public StandInCardReader(int model) {
        super(PRODUCT_ID, "Fingerprint Card Reader", model);
    }

    @Override
    protected UsbInterface[] interfaces() {
        return new UsbInterface[]{
                bulkInterface(0, 0, 0x08, 0x06, 0x50, 2),
                bulkInterface(1, 0, 0xFF, 0, 0, 1),
                bulkInterface(1, 1, 0xFF, 0, 0, 1)
        };
    }

    @Override
    protected synchronized void onPlugged() {
        // A new power-on: the module forgets a verified password, the image and the buffers.
        passwordVerified = false;
        imageFinger = 0;
        modelFinger = 0;
        Arrays.fill(charBuffers, 0);
        pendingInstruction = -1;
    }

    @Override
    protected synchronized void onCommand(byte[] packet) {
        int b14 = packet[14] & 0xFF;
        int b15 = packet[15] & 0xFF;

        if (packet.length >= 512 && b14 == 0xE1) {
            int payloadLength = (packet[22] & 0xFF) << 8 | packet[23] & 0xFF;
            if (payloadLength > 0) {
                pendingInstruction = b15;
                expectData(packet, 512);
            } else {
                instruction(packet, b15, new byte[0]);
            }
            return;
        }

        if (packet.length >= 512 && b14 == 0xB1) {
            otgRequests++;
            queueCsw(packet, 0, 0);
            return;
        }

        if (packet.length != 31) {
            return;
        }

        if (b14 >= 0xE8 && b14 <= 0xEE) {
            cardCommand(packet, b14);
            return;
        }

        if (b14 == 0x06 && b15 == 0x00) {
            queueCsw(packet, 0, (locked ? 0x80 : 0) | (ready ? 0 : 1));
            return;
        }

        switch (b15) {
            case 0x25: {
                long lba = lastLba;
                int size = blockSize;
                queueReply(new byte[]{
                        (byte) (lba >> 24), (byte) (lba >> 16), (byte) (lba >> 8), (byte) lba,
                        (byte) (size >> 24), (byte) (size >> 16), (byte) (size >> 8), (byte) size});
                queueCsw(packet, 0, 0);
                return;
            }
            case 0x28: {
                long lba = lba(packet);
                int count = count(packet);
                byte[] data = new byte[count * 512];
                for (int i = 0; i < count; i++) {
                    byte[] sector = sectors.get(lba + i);
                    if (sector != null) {
                        System.arraycopy(sector, 0, data, i * 512, 512);
                    }
                }
                queueReply(data);
                queueCsw(packet, 0, 0);
                return;
            }
            case 0x2A:
                expectData(packet, count(packet) * 512);
                return;
            default:
                super.onCommand(packet);
        }
    }

    @Override
    protected synchronized void onData(byte[] cbw, byte[] data) {
        if ((cbw[14] & 0xFF) == 0xE1) {
            int ins = pendingInstruction;
            pendingInstruction = -1;
            int payloadLength = (cbw[22] & 0xFF) << 8 | cbw[23] & 0xFF;
            instruction(cbw, ins, Arrays.copyOfRange(data, 10, 10 + Math.min(payloadLength, 501)));
            return;
        }

        // WRITE(10)
        long lba = lba(cbw);
        for (int i = 0; i < data.length / 512 && !failWrites; i++) {
            sectors.put(lba + i, Arrays.copyOfRange(data, i * 512, (i + 1) * 512));
        }
        queueCsw(cbw, 0, failWrites ? 1 : 0);
    }

    private void cardCommand(byte[] cbw, int op) {
        cardCommands.add(op);

        if (shortCardCsw) {
            byte[] csw = {0x55, 0x53, 0x42, 0x53, cbw[4], cbw[5], cbw[6], cbw[7], 0, 0, 0, 0};
            queueReply(csw);
            return;
        }

        if (!licensed) {
            queueCsw(cbw, 0, LICENCE_REFUSED);
            return;
        }

        Integer answer = cardAnswers.get(op);
        if (answer != null) {
            queueCsw(cbw, 0, answer);
            return;
        }

        int status = 0;
        switch (op) {
            case 0xE8:
                bound = true;
                encryptedMarker = true;
                needsReformat = false;
                break;
            case 0xE9:
                bound = false;
                break;
            case 0xEA:
                status = !cardPresent ? 0xFC : bound ? 0 : needsReformat ? 2 : 1;
                break;
            case 0xED:
                bound = true;
                break;
            case 0xEE:
                status = encryptedMarker ? 0 : 1;
                break;
            default:
                break;
        }
        queueCsw(cbw, 0, status);
    }

    private void instruction(byte[] cbw, int ins, byte[] payload) {
        instructions.add(ins);

        int code = 0;
        byte[] data = new byte[0];

        // With a password set, the module answers 0x21 to everything but VfyPwd until it is
        // verified (or set) after power-on.
        if (password != 0 && !passwordVerified && ins != 0x13) {
            code = 0x21;
        } else {
            switch (ins) {
                case 0x01:
                case 0x29: {
                    try {
                        while (waitForFinger && fingerScript.isEmpty()) {
                            wait();
                        }
                    } catch (InterruptedException e) {
                        Thread.currentThread().interrupt();
                    }
                    int[] capture = fingerScript.poll();
                    if (capture == null) {
                        imageFinger = 0;
                        code = 0x02;
                    } else {
                        imageFinger = capture[0] == 0 ? capture[1] : 0;
                        code = capture[0];
                    }
                    break;
                }
                case 0x02: {
                    int buffer = payload.length > 0 ? payload[0] & 0xFF : 1;
                    if (imageFinger == 0) {
                        code = 0x15;
                    } else if (buffer < 1 || buffer > 5) {
                        code = 0x01;
                    } else {
                        charBuffers[buffer] = imageFinger;
                    }
                    break;
                }
                case 0x05: {
                    int finger = charBuffers[1];
                    for (int buffer = 2; buffer <= 5; buffer++) {
                        if (charBuffers[buffer] != 0 && charBuffers[buffer] != finger) {
                            finger = 0;
                        }
                    }
                    if (finger == 0) {
                        code = 0x0A;
                    } else {
                        modelFinger = finger;
                    }
                    break;
                }
                case 0x06: {
                    int pageId = payload.length >= 3 ? (payload[1] & 0xFF) << 8 | payload[2] & 0xFF : -1;
                    if (pageId < 0 || pageId >= 1024) {
                        code = 0x0B;
                    } else if (modelFinger == 0) {
                        code = 0x01;
                    } else {
                        templates.put(pageId, modelFinger);
                    }
                    break;
                }
                case 0x1B: {
                    int buffer = payload.length > 0 ? payload[0] & 0xFF : 1;
                    int finger = buffer >= 1 && buffer <= 5 ? charBuffers[buffer] : 0;
                    int start = payload.length >= 3 ? (payload[1] & 0xFF) << 8 | payload[2] & 0xFF : 0;
                    int count = payload.length >= 5 ? (payload[3] & 0xFF) << 8 | payload[4] & 0xFF : 1024;
                    code = 0x09;
                    for (Map.Entry<Integer, Integer> entry : templates.entrySet()) {
                        int pageId = entry.getKey();
                        if (finger != 0 && entry.getValue() == finger && pageId >= start && pageId < start + count) {
                            code = 0;
                            data = new byte[]{(byte) (pageId >> 8), (byte) pageId, 0, 100};
                            break;
                        }
                    }
                    break;
                }
                case 0x0D:
                    templates.clear();
                    break;
                case 0x12:
                    password = int32(payload);
                    passwordVerified = true;
                    break;
                case 0x13:
                    if (int32(payload) == password) {
                        passwordVerified = true;
                    } else {
                        code = 0x13;
                    }
                    break;
                case 0x1D: {
                    int count = templates.size();
                    data = new byte[]{(byte) (count >> 8), (byte) count};
                    break;
                }
                case 0x1F: {
                    int page = payload.length > 0 ? payload[0] & 0xFF : 0;
                    data = new byte[32];
                    for (int pageId : templates.keySet()) {
                        int index = pageId - page * 256;
                        if (index >= 0 && index < 256) {
                            data[index / 8] |= (byte) (1 << (index % 8));
                        }
                    }
                    break;
                }
                case 0x3C:
                    lastLight = payload;
                    break;
                default:
                    // 0x37 OpenFP, 0x35 Handshake and anything else: confirmed.
                    break;
            }
        }

        queueReply(ack(code, data));
        queueCsw(cbw, 0, 0);
    }

    /**
     * EF 01, address FF FF FF FF, packet id 07, length (code + data + sum), code, data, 16-bit
     * sum from the packet id on.
     */
    private static byte[] ack(int code, byte[] data) {
        byte[] ack = new byte[12 + data.length];
        ack[0] = (byte) 0xEF;
        ack[1] = 0x01;
        ack[2] = (byte) 0xFF;
        ack[3] = (byte) 0xFF;
        ack[4] = (byte) 0xFF;
        ack[5] = (byte) 0xFF;
        ack[6] = 0x07;
        int length = data.length + 3;
        ack[7] = (byte) (length >> 8);
        ack[8] = (byte) length;
        ack[9] = (byte) code;
        System.arraycopy(data, 0, ack, 10, data.length);

        int sum = 0;
        for (int i = 6; i < 10 + data.length; i++) {
            sum += ack[i] & 0xFF;
        }
        ack[10 + data.length] = (byte) (sum >> 8);
        ack[11 + data.length] = (byte) sum;
        return ack;
    }

    private static int int32(byte[] payload) {
        if (payload.length < 4) {
            return 0;
        }
        return (payload[0] & 0xFF) << 24 | (payload[1] & 0xFF) << 16 | (payload[2] & 0xFF) << 8 | payload[3] & 0xFF;
    }

    private static long lba(byte[] cbw) {
        return ((long) (cbw[17] & 0xFF) << 24) | (cbw[18] & 0xFF) << 16 | (cbw[19] & 0xFF) << 8 | cbw[20] & 0xFF;
    }

    private static int count(byte[] cbw) {
        return (cbw[22] & 0xFF) << 8 | cbw[23] & 0xFF;
    }

    // ---- Test API ----

    /**
     * Only a test's own call licenses the card commands; until then each answers 0xFF.
     */
    public void setLicensed(boolean licensed) {
        this.licensed = licensed;
    }

    public boolean isLicensed() {
        return licensed;
    }

    /**
     * Fixes the status a licensed card command answers (e.g. 0xEA -> 0xFC, 0xE8 -> 0xFA).
     */
    public synchronized void setCardAnswer(int op, int status) {
        cardAnswers.put(op, status);
    }

    /**
     * The card command opcodes received, oldest first.
     */
    public synchronized List<Integer> cardCommands() {
        return new ArrayList<>(cardCommands);
    }

    /**
     * A finger is laid on the sensor for the next capture (GetImage or GetEnrollImage). Each
     * press is used by one capture; with nothing queued a capture answers 0x02, no finger.
     */
    public synchronized void queueFinger(int fingerId, int presses) {
        for (int i = 0; i < presses; i++) {
            fingerScript.add(new int[]{0, fingerId});
        }
        notifyAll();
    }

    public void queueFinger(int fingerId) {
        queueFinger(fingerId, 1);
    }

    /**
     * The next capture answers this code instead (3 poor image, 6 or 7 too few points, ...).
     */
    public synchronized void queueCaptureCode(int code) {
        fingerScript.add(new int[]{code, 0});
    }

    public synchronized int queuedCaptures() {
        return fingerScript.size();
    }

    /**
     * page id -> finger id of every stored template, in page order.
     */
    public synchronized Map<Integer, Integer> templates() {
        return new TreeMap<>(templates);
    }

    public synchronized void putTemplate(int pageId, int fingerId) {
        templates.put(pageId, fingerId);
    }

    /**
     * The finger id GenChar put into buffer 1..5, 0 when empty.
     */
    public synchronized int charBuffer(int buffer) {
        return charBuffers[buffer];
    }

    public synchronized int password() {
        return password;
    }

    /**
     * Sets the module password as SetPwd would, without verifying it for this power-on.
     */
    public synchronized void setPassword(int password) {
        this.password = password;
        passwordVerified = false;
    }

    public synchronized boolean passwordVerified() {
        return passwordVerified;
    }

    /**
     * The fingerprint instruction codes received (the byte after 0xE1), oldest first.
     */
    public synchronized List<Integer> instructions() {
        return new ArrayList<>(instructions);
    }

    /**
     * The last SetLight payload: mode, start colour, end colour, times.
     */
    public synchronized byte[] lastLight() {
        return lastLight == null ? null : lastLight.clone();
    }

    public synchronized int otgRequests() {
        return otgRequests;
    }

    /**
     * A copy of one 512-byte sector; never-written sectors read as zeros.
     */
    public synchronized byte[] sector(long lba) {
        byte[] sector = sectors.get(lba);
        return sector == null ? new byte[512] : sector.clone();
    }

    public synchronized void putSector(long lba, byte[] data) {
        sectors.put(lba, Arrays.copyOf(data, 512));
    }

    /**
     * The sectors written so far, in no order.
     */
    public synchronized int writtenSectorCount() {
        return sectors.size();
    }
}
