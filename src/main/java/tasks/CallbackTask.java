package tasks;

import app.reader.TagListCallback;

import java.util.AbstractList;

// Gives a tag list to a TagListCallback's listener on the thread that runs it; kind 3 is the tag list.
public final class CallbackTask implements Runnable {
    public final TagListCallback callback;
    public final AbstractList tags;
    public final int kind;
    public final boolean flag;

    public CallbackTask(TagListCallback callback, AbstractList tags, int kind, boolean flag) {
        this.callback = callback;
        this.tags = tags;
        this.kind = kind;
        this.flag = flag;
    }

    @Override
    public void run() {
        if (kind == 3) {
            callback.listener.a(tags);
        }
    }
}
