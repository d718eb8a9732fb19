// Stand-in for the reader module's vendor SDK (com.uhf.api.cls), which can't be had: the inventory modes.
package com.uhf.api.cls;

public enum l_2 {
    IT_MODE_CT,
    IT_MODE_E7CT,
    IT_MODE_E7,
    IT_MODE_E7v2,
    IT_MODE_E7StopP,
    IT_MODE_S2
}
