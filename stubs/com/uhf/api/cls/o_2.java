// Stand-in for the reader module's vendor SDK (com.uhf.api.cls), which can't be had: the result codes.
package com.uhf.api.cls;

public enum o_2 {
    MT_OK_ERR(0),
    MT_INVALID_PARA(1),
    MT_OP_NOT_SUPPORTED(2),
    MT_OP_INVALID(3);

    public final int code;

    o_2(int code) {
        this.code = code;
    }

    /** The constant of a code; null for a code the SDK does not know. */
    public static o_2 b(int code) {
        for (o_2 value : values()) {
            if (value.code == code) return value;
        }
        return null;
    }
}
