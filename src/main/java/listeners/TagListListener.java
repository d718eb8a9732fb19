package listeners;

import com.uhf.api.cls.d;

// Receives the lists of tags read.
public interface TagListListener extends d {
}
