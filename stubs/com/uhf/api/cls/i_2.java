// Stand-in for the reader module's vendor SDK (com.uhf.api.cls), which can't be had: a named custom parameter.
package com.uhf.api.cls;

public class i_2 {
    public String a;
    public byte[] b;
}
