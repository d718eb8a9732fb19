// Stand-in for the reader module's vendor SDK (com.uhf.api.cls), which can't be had: the antenna powers.
package com.uhf.api.cls;

public class g {
    public int a;
    public Entry[] b;

    public static class Entry {
        /** Antenna id. */
        public int a;
        /** Read power. */
        public short b;
        /** Write power. */
        public short c;
    }
}
