package errors;

import app.reader.ErrorCallback;

import com.uhf.api.cls.o_2;

// Gives an error to an ErrorCallback's listener on the thread that runs it.
public final class ErrorTask implements Runnable {
    public final ErrorCallback callback;
    public final o_2 error;

    public ErrorTask(ErrorCallback callback, o_2 error) {
        this.callback = callback;
        this.error = error;
    }

    @Override
    public void run() {
        callback.listener.b(error);
    }
}
