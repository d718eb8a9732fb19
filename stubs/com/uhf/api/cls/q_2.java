// Stand-in for the reader module's vendor SDK (com.uhf.api.cls), which can't be had: the tag protocols.
package com.uhf.api.cls;

public enum q_2 {
    SL_TAG_PROTOCOL_GEN2
}
