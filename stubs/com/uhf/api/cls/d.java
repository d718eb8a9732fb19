// Stand-in for the reader module's vendor SDK (com.uhf.api.cls), which can't be had: a tag list listener.
package com.uhf.api.cls;

import java.util.AbstractList;

public interface d {
    void a(AbstractList tags);
}
