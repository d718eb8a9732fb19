// Stand-in for the reader module's vendor SDK (com.uhf.api.cls), which can't be had: an error listener.
package com.uhf.api.cls;

public interface c_2 {
    void b(o_2 error);
}
