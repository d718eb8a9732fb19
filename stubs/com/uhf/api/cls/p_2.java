// Stand-in for the reader module's vendor SDK (com.uhf.api.cls), which can't be had: the frequency regions.
package com.uhf.api.cls;

public enum p_2 {
    RG_NA,
    RG_PRC
}
