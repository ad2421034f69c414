/*
 * Runs the native card formatter against an in-memory card, writes what it produced to an image
 * file, and has the system fsck tools check that image. SparseCard answers the formatter's reads
 * and writes from a map keyed by sector number, and can be told to fail writes after a count.
 * formatsCleanly chains the steps: load check, format, image, fsck with a zero exit code expected.
 * The three card sizes cover both FAT32 and exFAT, and the last two tests check a failing write
 * and a missing callback.
 */
package com.example.test.tools;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;

import java.io.File;
import java.io.RandomAccessFile;
import java.util.Arrays;
import java.util.Map;
import java.util.TreeMap;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/**
 * The native formatter over a sparse sector store, checked by Debian's fsck.fat and fsck.exfat. It runs
 * in Robolectric's class loader, as the app's tests do: a JVM loads a JNI library for one class loader only.
 */
@RunWith(RobolectricTestRunner.class)
public class NativeCardFormatterTest {

    /** A card whose written sectors are kept in a map; writes past failAfter fail. */
    static final class SparseCard implements NativeCardFormatter.Callback {
        /**
         * Only sectors that were written are stored, so even a 36 GiB card costs only the memory
         * of what the formatter wrote.
         */
        final TreeMap<Long, byte[]> sectors = new TreeMap<>();
        /**
         * The number of writes still allowed to succeed; with 3, three writes pass (3, 2, 1 before
         * the decrement) and the fourth returns false.
         */
        int failAfter = Integer.MAX_VALUE;

        @Override public void logNativeStep(String message) {}

        @Override public byte[] readSectors(int lba, int count) {
            // Sectors never written read back as zeros, because a new array is already
            // zero-filled.
            byte[] out = new byte[count * 512];
            for (int i = 0; i < count; i++) {
                // The int LBA is read as unsigned, so LBAs past 2^31 - 1 map to their real sector
                // rather than a negative key.
                byte[] s = sectors.get(Integer.toUnsignedLong(lba) + i);
                if (s != null) System.arraycopy(s, 0, out, i * 512, 512);
            }
            return out;
        }

        @Override public boolean writeSectors(int lba, int count, byte[] data) {
            if (failAfter-- <= 0) return false;
            for (int i = 0; i < count; i++) {
                sectors.put(Integer.toUnsignedLong(lba) + i, Arrays.copyOfRange(data, i * 512, i * 512 + 512));
            }
            return true;
        }

        /** The store as a sparse image file of the card's whole size. */
        File image(long lastLba) throws Exception {
            // Each sector is placed at its byte offset; the file's length is set to the whole
            // card's size so that fsck sees the full device.
            File file = File.createTempFile("card", ".img");
            file.deleteOnExit();
            try (RandomAccessFile f = new RandomAccessFile(file, "rw")) {
                f.setLength((lastLba + 1) * 512);
                for (Map.Entry<Long, byte[]> e : sectors.entrySet()) {
                    f.seek(e.getKey() * 512);
                    f.write(e.getValue());
                }
            }
            return file;
        }
    }

    private static int fsck(String tool, File image) throws Exception {
        // The "-n" flag asks the checker not to repair anything, and stderr is merged into stdout
        // so one read collects all the output.
        Process p = new ProcessBuilder(tool, "-n", image.getPath()).redirectErrorStream(true).start();
        // The output is read to its end before waitFor, so that a full pipe cannot block the tool
        // while the test is waiting for it to exit.
        String out = new String(p.getInputStream().readAllBytes());
        int rc = p.waitFor();
        System.out.println(tool + ": " + out.trim());
        return rc;
    }

    private static void formatsCleanly(long lastLba, String tool) throws Exception {
        // The assertion message is the library's load error, so a failed load reports why it
        // failed instead of a bare false.
        assertTrue(NativeCardFormatter.getLoadErrorMessage(), NativeCardFormatter.isAvailable());
        SparseCard card = new SparseCard();
        assertEquals(0, NativeCardFormatter.formatCard(lastLba, card));
        File image = card.image(lastLba);
        try {
            assertEquals(0, fsck(tool, image));
        } finally {
            image.delete();
        }
    }

    @Test public void smallCardGetsFat32() throws Exception {
        // A last LBA of 2097151 means 2097152 sectors of 512 bytes, which is 1 GiB.
        formatsCleanly(2097151L, "/usr/sbin/fsck.fat");
    }

    @Test public void cardAt32GiBIsStillFat32() throws Exception {
        // 0x04000000 is 67108864, so this LBA gives a card one sector over 32 GiB, which the test
        // expects to still get FAT32.
        formatsCleanly(0x04000000L, "/usr/sbin/fsck.fat");
    }

    @Test public void largerCardGetsExfat() throws Exception {
        // 0x04800000 is 75497472, so this LBA gives a card one sector over 36 GiB.
        formatsCleanly(0x04000000L + 0x00800000L, "/usr/sbin/fsck.exfat");
    }

    @Test public void failedWriteReturnsNonZero() {
        SparseCard card = new SparseCard();
        card.failAfter = 3;
        assertNotEquals(0, NativeCardFormatter.formatCard(2097151L, card));
    }

    @Test public void noCallbackIsRefused() {
        assertEquals(0xFF, NativeCardFormatter.formatCard(2097151L, null));
    }
}
