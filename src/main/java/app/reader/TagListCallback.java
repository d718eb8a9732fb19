/*
 * Relays each tag list the reader delivers through a onto ReaderManager's shared uiHandler as a
 * CallbackTask carrying this callback, the list, the value 3 and false.
 */
package app.reader;

import listeners.TagListListener;
import tasks.CallbackTask;

import com.uhf.api.cls.d;

import java.util.AbstractList;

// Forwards read tag lists to the main handler.
public final class TagListCallback implements d {
    public final TagListListener listener;

    public TagListCallback(TagListListener listener) {
        this.listener = listener;
    }

    @Override
    public final void a(AbstractList tags) {
        ReaderManager.uiHandler.post(new CallbackTask(this, tags, 3, false));
    }
}
