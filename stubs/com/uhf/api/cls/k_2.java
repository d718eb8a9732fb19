// Stand-in for the reader module's vendor SDK (com.uhf.api.cls), which can't be had: the reader's own
// reading thread. While the reader's g is set it runs inventory rounds, gives each non-empty tag list to
// every listener in the reader's c and each error to every listener in its d.
package com.uhf.api.cls;

import java.util.ArrayList;

public class k_2 implements Runnable {
    private final t_2 reader;
    /** Kept as given. */
    public final int kind;

    public k_2(t_2 reader, int kind) {
        this.reader = reader;
        this.kind = kind;
    }

    @Override
    public void run() {
        while (reader.g) {
            int[] count = new int[1];
            o_2 result = reader.b(count);
            if (result != o_2.MT_OK_ERR) {
                for (c_2 listener : reader.d.toArray(new c_2[0])) listener.b(result);
            } else if (count[0] > 0) {
                ArrayList<s_2> tags = new ArrayList<>();
                for (int k = 0; k < count[0] && result == o_2.MT_OK_ERR; k++) {
                    s_2 tag = new s_2();
                    result = reader.a(tag);
                    tags.add(tag);
                }
                // A fetch fails only when reading was stopped meanwhile: the round is dropped.
                if (result == o_2.MT_OK_ERR) {
                    for (d listener : reader.c.toArray(new d[0])) listener.a(tags);
                }
            }
            try {
                Thread.sleep(50);
            } catch (InterruptedException e) {
                return;
            }
        }
    }
}
