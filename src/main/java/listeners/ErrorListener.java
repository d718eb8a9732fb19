package listeners;

import com.uhf.api.cls.c_2;

// Receives reader errors; ReadThread adds it to the reader's error listeners.
public interface ErrorListener extends c_2 {
}
