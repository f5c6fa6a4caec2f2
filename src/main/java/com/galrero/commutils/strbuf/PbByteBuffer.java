package com.galrero.commutils.strbuf;

/**
 * Reads and writes values in a byte array at an offset, little-endian as the C structs of the
 * saved files.
 */
public class PbByteBuffer {

    /**
     * The low byte comes first: 0x1234 is stored as 0x34, then 0x12.
     */
    public static void putShort(byte[] buf, int offset, short value) {
        buf[offset] = (byte) value;
        buf[offset + 1] = (byte) (value >> 8);
    }

    public static short getShort(byte[] buf, int offset) {
        // The masks stop sign extension. Bytes 0xFF, 0x7F give 0x7FFF (32767); without the masks,
        // 0xFF would become -1 and set every bit.
        return (short) ((buf[offset] & 0xff) | ((buf[offset + 1] & 0xff) << 8));
    }

    /**
     * Copies length bytes of src (from srcOffset) into buf at offset.
     */
    public static void putBytes(byte[] buf, int offset, byte[] src, int srcOffset, int length) {
        System.arraycopy(src, srcOffset, buf, offset, length);
    }

    /**
     * Copies length bytes of buf (from offset) into dest at destOffset.
     */
    public static void getBytes(byte[] buf, int offset, byte[] dest, int destOffset, int length) {
        System.arraycopy(buf, offset, dest, destOffset, length);
    }
}
