// Plain stand-in for the reader module's native driver, a device. The port is the path of a text file that
// lists the tags in the field: one EPC in hex a line, optionally a space and the tag's data in hex. Each
// inventory reads the file again, so tags may come and go; all are seen on antenna 1.
package com.uhf.api.cls;

import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.ArrayDeque;
import java.util.ArrayList;
import java.util.List;

public class JniModuleAPI {
    private static final int HANDLE = 1;

    private String port;
    private final ArrayDeque<byte[][]> queue = new ArrayDeque<>();

    public synchronized int InitReader_Notype(int[] handle, String port, int type) {
        this.port = null;
        if (readTags(port) == null) return o_2.MT_INVALID_PARA.code;
        this.port = port;
        handle[0] = HANDLE;
        return o_2.MT_OK_ERR.code;
    }

    public synchronized int TagInventory_Raw(int handle, int[] antennas, int antennaCount, short timeout, int[] count) {
        List<byte[][]> tags = handle == HANDLE && port != null ? readTags(port) : null;
        if (tags == null) return o_2.MT_OP_INVALID.code;
        queue.clear();
        queue.addAll(tags);
        count[0] = tags.size();
        return o_2.MT_OK_ERR.code;
    }

    /**
     * Writes the next queued tag as a raw record: antenna at byte 1, EPC length at 13-14, PC at 15-16, the
     * EPC from 17, its CRC, the data length, the data.
     */
    public synchronized int GetNextTag_BaseType(int handle, byte[] raw) {
        byte[][] tag = queue.poll();
        if (tag == null) return o_2.MT_OP_INVALID.code;
        byte[] epc = tag[0];
        byte[] data = tag[1];
        int epcEnd = 17 + epc.length;
        raw[1] = 1;
        putShort(raw, 13, epc.length);
        putShort(raw, 15, epc.length / 2 << 11);
        System.arraycopy(epc, 0, raw, 17, epc.length);
        putShort(raw, epcEnd, crc16(raw, 15, epcEnd));
        putShort(raw, epcEnd + 2, data.length);
        System.arraycopy(data, 0, raw, epcEnd + 4, data.length);
        return o_2.MT_OK_ERR.code;
    }

    /** The tags of the file, each as {EPC, data}; null when it can't be read. */
    private static List<byte[][]> readTags(String port) {
        List<byte[][]> tags = new ArrayList<>();
        try {
            for (String line : Files.readAllLines(Paths.get(port))) {
                String[] parts = line.trim().split("\\s+");
                if (parts[0].isEmpty()) continue;
                tags.add(new byte[][]{hex(parts[0]), parts.length > 1 ? hex(parts[1]) : new byte[0]});
            }
        } catch (IOException | RuntimeException e) {
            return null;
        }
        return tags;
    }

    private static byte[] hex(String text) {
        byte[] bytes = new byte[text.length() / 2];
        for (int i = 0; i < bytes.length; i++) {
            bytes[i] = (byte) Integer.parseInt(text.substring(2 * i, 2 * i + 2), 16);
        }
        return bytes;
    }

    private static void putShort(byte[] raw, int at, int value) {
        raw[at] = (byte) (value >> 8);
        raw[at + 1] = (byte) value;
    }

    /** The Gen2 CRC-16 of raw[from, to). */
    private static int crc16(byte[] raw, int from, int to) {
        int crc = 0xffff;
        for (int i = from; i < to; i++) {
            crc ^= (raw[i] & 0xff) << 8;
            for (int bit = 0; bit < 8; bit++) {
                crc = (crc & 0x8000) != 0 ? (crc << 1) ^ 0x1021 : crc << 1;
            }
        }
        return ~crc & 0xffff;
    }
}
