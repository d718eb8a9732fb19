// Stand-in for the reader module's vendor SDK (com.uhf.api.cls), which can't be had: the inventory protocols.
package com.uhf.api.cls;

public class m_2 {
    public int a;
    public Object[] b;
}
