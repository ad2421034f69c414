/*
 * Bridges native card formatting to a USB mass-storage device: each sector read or write the
 * native code asks for becomes a bulk-only command block wrapper, a data stage and a check of the
 * 13-byte status wrapper. Both paths clamp requests to 1..64 sectors of 512 bytes, tag each
 * failure with a numeric status, and succeed only on status 0, wrapper status 0 and a full byte
 * count. Successful writes advance progress held in one-element arrays shared with this callback's
 * creator, reported once it has risen five points or 1.5 seconds have passed.
 */
package com.example.test.tools;

import android.os.SystemClock;

import java.util.Arrays;
import java.util.Locale;
import java.util.Random;

import unnamed.LogFormat;
import unnamed.Read10Result;
import unnamed.UsbSession;
import unnamed.Write10Result;
import unnamed.ValueCallback;

public final class NativeFormatCallback implements NativeCardFormatter.Callback
{
    public final FingerprintUsbDriver device;
    /**
     * A one-element array, so additions made here are visible to the creator. Each successful
     * write adds its requested sector count.
     */
    public final long[] bytesTransferred;
    /**
     * The divisor for write progress. It must be non-zero, or the percentage computation throws
     * ArithmeticException.
     */
    public final long totalBytes;
    /**
     * The current percent, also read by logNativeStep, which reports it with each native message.
     */
    public final int[] progressPercent;
    /**
     * Together with lastReportTime, holds the percent and elapsed-realtime time of the last
     * report, used to throttle reportProgress calls.
     */
    public final int[] lastReportedPercent;
    public final long[] lastReportTime;
    public final ValueCallback formatTask;

    public NativeFormatCallback(FingerprintUsbDriver device,
                                long[] bytesTransferred,
                                long totalBytes,
                                int[] progressPercent,
                                int[] lastReportedPercent,
                                long[] lastReportTime,
                                ValueCallback formatTask)
    {
        this.device = device;
        this.bytesTransferred = bytesTransferred;
        this.totalBytes = totalBytes;
        this.progressPercent = progressPercent;
        this.lastReportedPercent = lastReportedPercent;
        this.lastReportTime = lastReportTime;
        this.formatTask = formatTask;
    }

    @Override
    public void logNativeStep(String message)
    {
        // Every native step is logged and also reported at the current percent, regardless of the
        // write throttle.
        device.log("NATIVE_FORMAT " + message);
        device.reportProgress(formatTask, progressPercent[0], message);
    }

    @Override
    public byte[] readSectors(int lba, int sectorCount)
    {
        // The native side passes the LBA as a signed int, and converting keeps values above
        // Integer.MAX_VALUE: lba -1 becomes 4294967295 and fills bytes 17-20 with 0xFF.
        long unsignedLba = Integer.toUnsignedLong(lba);
        device.log("NATIVE_FORMAT read lba=" + unsignedLba + ", sectors=" + sectorCount);
        // Verbose transfer logs are skipped while this flag is set
        boolean formatInProgress = device.formatInProgress;
        // Clamping caps each command at 32768 bytes: sectorCount 100 reads 64 sectors, and 0 or a
        // negative count reads 1. The returned array holds the clamped count.
        int sectors = Math.max(1, Math.min(64, sectorCount));
        int length = sectors * 512;
        UsbSession session = device.openSession();
        Read10Result result;
        // The labeled block lets the tag check leave the nested branches once a result is set.
        // Every path assigns result exactly once.
        build:
        {
            if (session == null)
            {
                device.log("READ10 open session failed");
                result = new Read10Result(1, sectors, 0, 0, null);
            }
            else if (!device.activateRoute(session, "read-sector-command"))
            {
                result = new Read10Result(1, sectors, 0, 0, null);
            }
            else
            {
                // A fresh random tag per command lets the status wrapper be matched to this
                // command.
                int tag = new Random().nextInt();
                // Command block wrapper: "USBC", tag, transfer length, data-in flag, READ(10) command
                byte[] cbw = new byte[31];
                cbw[0] = 85;
                cbw[1] = 83;
                cbw[2] = 66;
                cbw[3] = 67;
                // The tag is written high byte first. The tag check compares raw bytes 4-7, so
                // only matching order matters.
                cbw[4] = (byte) (tag >> 24 & 0xff);
                cbw[5] = (byte) (tag >> 16 & 0xff);
                cbw[6] = (byte) (tag >> 8 & 0xff);
                cbw[7] = (byte) (tag & 0xff);
                // The transfer length is little-endian: 4096 bytes (8 sectors) gives 0x00, 0x10,
                // 0x00, 0x00.
                cbw[8] = (byte) (length & 0xff);
                cbw[9] = (byte) (length >> 8 & 0xff);
                cbw[10] = (byte) (length >> 16 & 0xff);
                cbw[11] = (byte) (length >> 24 & 0xff);
                cbw[12] = -128;
                cbw[14] = 10;
                cbw[15] = 40;
                // The command block starts at byte 15, so its big-endian LBA lands at 17-20 and
                // its big-endian sector count at 22-23. The bytes between stay zero.
                cbw[17] = (byte) (unsignedLba >> 24 & 0xffL);
                cbw[18] = (byte) (unsignedLba >> 16 & 0xffL);
                cbw[19] = (byte) (unsignedLba >> 8 & 0xffL);
                cbw[20] = (byte) (unsignedLba & 0xffL);
                cbw[22] = (byte) (sectors >> 8 & 0xff);
                cbw[23] = (byte) (sectors & 0xff);
                if (!formatInProgress)
                {
                    StringBuilder builder = new StringBuilder("READ10 OUT tag=0x");
                    LogFormat.appendFormatted(Locale.US, "%08X", new Object[]{tag}, builder, ", lba=");
                    device.log(builder.append(unsignedLba).append(", sectors=").append(sectors).append(", cbw=")
                            .append(FingerprintUsbDriver.toHexString(cbw)).toString());
                }
                device.drainInput(session, 1);
                // bulkTransfer returns the number of bytes sent, or a negative value on failure.
                // Anything short of 31 bytes counts as a failed command stage.
                int sent = session.connection.bulkTransfer(session.endpointOut, cbw, 31, 2000);
                if (!formatInProgress)
                {
                    device.log("READ10 OUT sent=" + sent + "/31");
                }
                // A failed send gets status 3, and a short one gets status 2.
                if (sent < 0)
                {
                    result = new Read10Result(3, sectors, 0, 0, null);
                }
                else if (sent != 31)
                {
                    result = new Read10Result(2, sectors, 0, 0, null);
                }
                else
                {
                    // The data stage must return the whole length. A short read keeps the partial
                    // bytes with status 4, and a null or empty read gets status 3.
                    byte[] data = device.readExactBytes(session, length, 3000, 8);
                    if (data != null && data.length != 0)
                    {
                        if (!formatInProgress)
                        {
                            device.log("READ10 DATA len=" + data.length + ", first64=" + FingerprintUsbDriver.hexPreview(data, 64));
                        }
                        if (data.length != length)
                        {
                            result = new Read10Result(4, sectors, data.length, 0, data);
                        }
                        else
                        {
                            // The 13-byte status wrapper is read only after a complete data stage,
                            // and a null or empty read gets status 3.
                            byte[] csw = device.readExactBytes(session, 13, 2000, 6);
                            if (csw != null && csw.length != 0)
                            {
                                if (!formatInProgress)
                                {
                                    device.log("READ10 CSW len=" + csw.length + ", hex=" + FingerprintUsbDriver.toHexString(csw));
                                }
                                // A wrapper that fails isValidCsw gets status 5, and a tag
                                // mismatch in bytes 4-7 gets status 6.
                                if (FingerprintUsbDriver.isValidCsw(csw))
                                {
                                    // The status wrapper must echo the command's tag
                                    for (int i = 0; i < 4; i++)
                                    {
                                        int offset = i + 4;
                                        if (csw[offset] != cbw[offset])
                                        {
                                            result = new Read10Result(6, sectors, data.length, 0, data);
                                            break build;
                                        }
                                    }
                                    // Bytes 11 and 12 are read as the error and status values, and
                                    // only cswStatus enters the success test below.
                                    int cswError = csw[11] & 0xff;
                                    int cswStatus = csw[12] & 0xff;
                                    // While formatting, the result is still logged whenever either
                                    // value is non-zero.
                                    if (!formatInProgress || cswError != 0 || cswStatus != 0)
                                    {
                                        device.log("READ10 RESULT lba=" + unsignedLba + ", sectors=" + sectors + ", bytes="
                                                + data.length + ", first16=" + FingerprintUsbDriver.hexPreview(data, 16)
                                                + ", cswError=" + FingerprintUsbDriver.toHexByte(cswError)
                                                + ", cswStatus=" + FingerprintUsbDriver.toHexByte(cswStatus));
                                    }
                                    result = new Read10Result(0, sectors, data.length, cswStatus, data);
                                }
                                else
                                {
                                    result = new Read10Result(5, sectors, data.length, 0, data);
                                }
                            }
                            else
                            {
                                device.log("READ10 CSW timeout/empty");
                                result = new Read10Result(3, sectors, data.length, 0, data);
                            }
                        }
                    }
                    else
                    {
                        device.log("READ10 DATA timeout/empty");
                        result = new Read10Result(3, sectors, 0, 0, null);
                    }
                }
            }
        }
        // Success needs status 0, a zero wrapper status and exactly sectors * 512 bytes. Any other
        // outcome logs the status and returns null to the native caller.
        if (result.status == 0 && result.cswStatus == 0 && result.bytes == result.sectors * 512)
        {
            return result.data;
        }
        device.log("NATIVE_FORMAT read callback failed status=" + result.status);
        return null;
    }

    @Override
    public boolean writeSectors(int lba, int sectorCount, byte[] data)
    {
        // The same unsigned conversion as in readSectors: the int the native side passes becomes
        // 0..4294967295.
        long unsignedLba = Integer.toUnsignedLong(lba);
        // Verbose transfer logs are skipped while this flag is set
        boolean formatInProgress = device.formatInProgress;
        // Clamped as in reads. The data must hold at least the clamped length, and bytes past it
        // are not sent: sectorCount 8 needs 4096 bytes, so an 8192-byte array sends only its first
        // 4096.
        int sectors = Math.max(1, Math.min(64, sectorCount));
        int length = sectors * 512;
        Write10Result result;
        build:
        {
            // A null or too-short array never reaches the device and ends with status 7, and the
            // log shows -1 as the length for null.
            if (data != null && data.length >= length)
            {
                byte[] payload = Arrays.copyOf(data, length);
                UsbSession session = device.openSession();
                if (session == null)
                {
                    device.log("WRITE10 open session failed");
                    result = new Write10Result(1, unsignedLba, sectors, 0, 0, 0, 0);
                }
                else if (!device.activateRoute(session, "write-sector-command"))
                {
                    result = new Write10Result(1, unsignedLba, sectors, 0, 0, 0, 0);
                }
                else
                {
                    int tag = new Random().nextInt();
                    // Command block wrapper: "USBC", tag, transfer length, data-out flag, WRITE(10) command
                    byte[] cbw = new byte[31];
                    cbw[0] = 85;
                    cbw[1] = 83;
                    cbw[2] = 66;
                    cbw[3] = 67;
                    cbw[4] = (byte) (tag >> 24 & 0xff);
                    cbw[5] = (byte) (tag >> 16 & 0xff);
                    cbw[6] = (byte) (tag >> 8 & 0xff);
                    cbw[7] = (byte) (tag & 0xff);
                    cbw[8] = (byte) (length & 0xff);
                    cbw[9] = (byte) (length >> 8 & 0xff);
                    cbw[10] = (byte) (length >> 16 & 0xff);
                    cbw[11] = (byte) (length >> 24 & 0xff);
                    cbw[12] = 0;
                    cbw[14] = 10;
                    // The same wrapper layout as READ(10), with a zero flags byte for
                    // host-to-device data and WRITE(10) as the first command byte.
                    cbw[15] = 42;
                    cbw[17] = (byte) (unsignedLba >> 24 & 0xffL);
                    cbw[18] = (byte) (unsignedLba >> 16 & 0xffL);
                    cbw[19] = (byte) (unsignedLba >> 8 & 0xffL);
                    cbw[20] = (byte) (unsignedLba & 0xffL);
                    cbw[22] = (byte) (sectors >> 8 & 0xff);
                    cbw[23] = (byte) (sectors & 0xff);
                    if (!formatInProgress)
                    {
                        StringBuilder builder = new StringBuilder("WRITE10 OUT tag=0x");
                        LogFormat.appendFormatted(Locale.US, "%08X", new Object[]{tag}, builder, ", lba=");
                        device.log(builder.append(unsignedLba).append(", sectors=").append(sectors).append(", bytes=")
                                .append(length).append(", cbw=").append(FingerprintUsbDriver.toHexString(cbw)).toString());
                    }
                    device.drainInput(session, 1);
                    int sent = session.connection.bulkTransfer(session.endpointOut, cbw, 31, 2000);
                    if (!formatInProgress)
                    {
                        device.log("WRITE10 CBW sent=" + sent + "/31");
                    }
                    // In the command stage a negative send gets status 4 and a short one status 2,
                    // while the read path uses 3 for the negative case.
                    if (sent < 0)
                    {
                        result = new Write10Result(4, unsignedLba, sectors, 0, 0, 0, tag);
                    }
                    else if (sent != 31)
                    {
                        result = new Write10Result(2, unsignedLba, sectors, 0, 0, 0, tag);
                    }
                    else
                    {
                        // The whole payload goes in one bulk transfer with a 5-second timeout.
                        int dataSent = session.connection.bulkTransfer(session.endpointOut, payload, payload.length, 5000);
                        if (!formatInProgress)
                        {
                            device.log(LogFormat.startBuilder(dataSent, "WRITE10 DATA sent=", "/").append(payload.length)
                                    .append(", first64=").append(FingerprintUsbDriver.hexPreview(payload, 64)).toString());
                        }
                        // In the data stage a failed transfer gets status 4, and a partial one
                        // gets status 3 with the sent count kept, never below zero.
                        if (dataSent < 0)
                        {
                            result = new Write10Result(4, unsignedLba, sectors, 0, 0, 0, tag);
                        }
                        else if (dataSent != payload.length)
                        {
                            result = new Write10Result(3, unsignedLba, sectors, Math.max(0, dataSent), 0, 0, tag);
                        }
                        else
                        {
                            // The status wrapper is read only after the full payload went out, and
                            // a null or empty read gets status 4.
                            byte[] csw = device.readExactBytes(session, 13, 3000, 8);
                            if (csw != null && csw.length != 0)
                            {
                                if (!formatInProgress)
                                {
                                    device.log("WRITE10 CSW len=" + csw.length + ", hex=" + FingerprintUsbDriver.toHexString(csw));
                                }
                                // A wrapper that fails isValidCsw gets status 5, and a tag
                                // mismatch in bytes 4-7 gets status 6.
                                if (FingerprintUsbDriver.isValidCsw(csw))
                                {
                                    // The status wrapper must echo the command's tag
                                    for (int i = 0; i < 4; i++)
                                    {
                                        int offset = i + 4;
                                        if (csw[offset] != cbw[offset])
                                        {
                                            result = new Write10Result(6, unsignedLba, sectors, payload.length, 0, 0, tag);
                                            break build;
                                        }
                                    }
                                    int cswError = csw[11] & 0xff;
                                    int cswStatus = csw[12] & 0xff;
                                    if (!formatInProgress || cswError != 0 || cswStatus != 0)
                                    {
                                        device.log("WRITE10 RESULT lba=" + unsignedLba + ", sectors=" + sectors + ", bytes="
                                                + payload.length + ", cswError=" + FingerprintUsbDriver.toHexByte(cswError)
                                                + ", cswStatus=" + FingerprintUsbDriver.toHexByte(cswStatus));
                                    }
                                    result = new Write10Result(0, unsignedLba, sectors, payload.length, cswStatus, cswError, tag);
                                }
                                else
                                {
                                    result = new Write10Result(5, unsignedLba, sectors, payload.length, 0, 0, tag);
                                }
                            }
                            else
                            {
                                device.log("WRITE10 CSW timeout/empty");
                                result = new Write10Result(4, unsignedLba, sectors, payload.length, 0, 0, tag);
                            }
                        }
                    }
                }
            }
            else
            {
                device.log(new StringBuilder("WRITE10 invalid data len=").append(data == null ? -1 : data.length)
                        .append(", expected=").append(length).toString());
                result = new Write10Result(7, unsignedLba, sectors, data == null ? 0 : data.length, 0, 0, 0);
            }
        }
        if (result.status == 0 && result.cswStatus == 0 && result.bytes == result.sectors * 512)
        {
            // The success test matches the read path. The counter then grows by the requested
            // sectorCount, and a negative count adds nothing.
            bytesTransferred[0] += Math.max(0, sectorCount);
            // The write share is capped at 30 points on a base of 66, with the total capped at 96:
            // with bytesTransferred 500 and totalBytes 1000, dataPercent is 15 and progress 81.
            int dataPercent = (int) Math.min(30L, bytesTransferred[0] * 30L / totalBytes);
            progressPercent[0] = Math.min(96, 66 + dataPercent);
            long now = SystemClock.elapsedRealtime();
            // A report goes out when progress has risen at least 5 points since the last one or
            // 1500 ms have passed, and both markers then take the current values.
            if (progressPercent[0] >= lastReportedPercent[0] + 5 || now - lastReportTime[0] >= 1500)
            {
                lastReportedPercent[0] = progressPercent[0];
                lastReportTime[0] = now;
                device.reportProgress(formatTask, progressPercent[0], "native format writing LBA " + unsignedLba + " sectors=" + sectorCount);
            }
            return true;
        }
        // Any failed outcome logs its status and returns false to the native caller.
        device.log("NATIVE_FORMAT write callback failed status=" + result.status);
        return false;
    }
}
