// Stand-in for the reader module's vendor SDK (com.uhf.api.cls), which can't be had: a frequency hop table.
package com.uhf.api.cls;

public class j_2 {
    /** The frequencies, in kHz. */
    public int[] a;
    /** How many of them are used. */
    public int b;
}
