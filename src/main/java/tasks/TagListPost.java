package tasks;

import app.reader.ReadThread;
import listeners.TagListListener;

import java.util.AbstractList;

// Gives a tag list to its listener on the thread that runs it. Kinds 20 and 21 come from a ReadThread
// target, whose tagListener receives it; kind 22 comes from ReaderManager with the TagListListener
// itself as target.
public final class TagListPost implements Runnable {
    public final int kind;
    public final Object target;
    public final AbstractList tags;

    public TagListPost(int kind, Object target, AbstractList tags) {
        this.kind = kind;
        this.target = target;
        this.tags = tags;
    }

    @Override
    public void run() {
        switch (kind) {
            case 20:
            case 21:
                ((ReadThread) target).tagListener.a(tags);
                break;
            case 22:
                ((TagListListener) target).a(tags);
                break;
            default:
                break;
        }
    }
}
