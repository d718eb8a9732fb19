// Stand-in for the reader module's vendor SDK (com.uhf.api.cls), which can't be had: the reader. It keeps
// its parameters and reads tags through the module driver, JniModuleAPI.
package com.uhf.api.cls;

import java.lang.reflect.Array;
import java.lang.reflect.Field;
import java.util.Arrays;
import java.util.Map;
import java.util.Vector;
import java.util.concurrent.ConcurrentHashMap;

public class t_2 {
    public JniModuleAPI a;
    /** The module handle, in slot 0. */
    public int[] b;
    /** Tag list listeners. */
    public Vector<d> c;
    /** Error listeners. */
    public Vector<c_2> d;
    public Vector<Object> e;
    public Vector<Object> f;
    public Vector<Object> v;
    /** Set while the reader's own thread (k_2) is to go on reading. */
    public volatile boolean g;
    public int i;
    public int k;
    public int r;
    public int t;
    public int u;
    public long m;
    public long p;
    public long q;
    public Thread n;
    public l_2 o;
    public int[] s;
    public int[] w;
    public int[] x;

    private final Map<Object, Object> parameters = new ConcurrentHashMap<>();
    private volatile boolean reading;
    private int[] inventoryList = new int[0];
    private int inventoryOption;

    /** Keeps a parameter; a custom one (i_2) under its name. */
    public o_2 i(n_2 key, Object value) {
        parameters.put(parameterKey(key, value), value);
        return o_2.MT_OK_ERR;
    }

    /** Copies a kept parameter into the caller's object, into the arrays that it holds. */
    public o_2 h(n_2 key, Object out) {
        Object kept = parameters.get(parameterKey(key, out));
        if (kept == null) return o_2.MT_INVALID_PARA;
        copy(kept, out);
        return o_2.MT_OK_ERR;
    }

    /** Starts asynchronous reading over the first count entries of the list. */
    public o_2 c(int count, int option, int[] list) {
        inventoryList = Arrays.copyOf(list, count);
        inventoryOption = option;
        reading = true;
        return o_2.MT_OK_ERR;
    }

    /** One inventory round; the number of tags found goes to count[0]. Once stopped, none are found. */
    public synchronized o_2 b(int[] count) {
        count[0] = 0;
        if (!reading) return o_2.MT_OK_ERR;
        return o_2.b(a.TagInventory_Raw(b[0], inventoryList, inventoryList.length, (short) inventoryOption, count));
    }

    /** Fetches the next tag of the last round into tag. */
    public synchronized o_2 a(s_2 tag) {
        if (!reading) return o_2.MT_OP_INVALID;
        byte[] raw = new byte[230];
        o_2 result = o_2.b(a.GetNextTag_BaseType(b[0], raw));
        if (result != o_2.MT_OK_ERR) return result;
        int epcEnd = 17 + ((raw[13] & 0xff) << 8 | raw[14] & 0xff);
        int dataLength = (raw[epcEnd + 2] & 0xff) << 8 | raw[epcEnd + 3] & 0xff;
        tag.f0 = raw[1];
        tag.c0 = Arrays.copyOfRange(raw, 15, 17);
        tag.e0 = Arrays.copyOfRange(raw, 17, epcEnd);
        tag.d0 = Arrays.copyOfRange(raw, epcEnd, epcEnd + 2);
        tag.Y = Arrays.copyOfRange(raw, epcEnd + 4, epcEnd + 4 + dataLength);
        return o_2.MT_OK_ERR;
    }

    /** Stops asynchronous reading. */
    public o_2 d() {
        reading = false;
        return o_2.MT_OK_ERR;
    }

    /** A device-side call whose effect no caller shows. */
    public o_2 j() {
        return o_2.MT_OK_ERR;
    }

    /** A device-side call whose effect no caller shows. */
    public o_2 k(int frequency, int[] table) {
        return o_2.MT_OK_ERR;
    }

    /** The bytes in upper-case hex. */
    public static String m(byte[] bytes) {
        StringBuilder text = new StringBuilder();
        for (byte value : bytes) text.append(String.format("%02X", value));
        return text.toString();
    }

    private static Object parameterKey(n_2 key, Object value) {
        return key == n_2.MTR_PARAM_CUSTOM ? ((i_2) value).a : key;
    }

    private static void copy(Object from, Object to) {
        if (to.getClass().isArray()) {
            System.arraycopy(from, 0, to, 0, Math.min(Array.getLength(from), Array.getLength(to)));
            return;
        }
        try {
            for (Field field : to.getClass().getFields()) {
                Object value = field.get(from);
                Object own = field.get(to);
                if (own != null && value != null && own.getClass().isArray()) {
                    copy(value, own);
                } else {
                    field.set(to, value);
                }
            }
        } catch (IllegalAccessException e) {
            throw new IllegalStateException(e);
        }
    }
}
