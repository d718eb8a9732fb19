/*
 * Relays each error code the reader reports through b onto ReaderManager's shared uiHandler,
 * wrapping it with this callback in an ErrorTask that runs on that handler's thread.
 */
package app.reader;

import errors.ErrorTask;
import listeners.ErrorListener;

import com.uhf.api.cls.c_2;
import com.uhf.api.cls.o_2;

// Forwards reader errors to the main handler.
public final class ErrorCallback implements c_2 {
    public final ErrorListener listener;

    public ErrorCallback(ErrorListener listener) {
        this.listener = listener;
    }

    @Override
    public final void b(o_2 errorCode) {
        ReaderManager.uiHandler.post(new ErrorTask(this, errorCode));
    }
}
