// Stand-in for the reader module's vendor SDK (com.uhf.api.cls), which can't be had: a tag as read.
package com.uhf.api.cls;

public class s_2 {
    /** Antenna. */
    public int f0;
    public int X;
    public byte[] Z = new byte[2];
    /** Protocol control word. */
    public byte[] c0 = new byte[2];
    /** CRC. */
    public byte[] d0 = new byte[2];
    /** EPC. */
    public byte[] e0;
    /** Data. */
    public byte[] Y;
}
