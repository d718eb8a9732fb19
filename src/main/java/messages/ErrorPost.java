package messages;

import app.reader.ReadThread;
import listeners.ErrorListener;

import com.uhf.api.cls.o_2;

// Gives an error to its listener on the thread that runs it. Kinds 17 and 18 come from a ReadThread
// target, whose errorListener receives it when set; kind 19 comes from ReaderManager with the
// ErrorListener itself as target.
public final class ErrorPost implements Runnable {
    public final Object target;
    public final o_2 error;
    public final int kind;

    public ErrorPost(Object target, o_2 error, int kind) {
        this.target = target;
        this.error = error;
        this.kind = kind;
    }

    @Override
    public void run() {
        switch (kind) {
            case 17:
            case 18: {
                ErrorListener listener = ((ReadThread) target).errorListener;
                if (listener != null) listener.b(error);
                break;
            }
            case 19:
                ((ErrorListener) target).b(error);
                break;
            default:
                break;
        }
    }
}
