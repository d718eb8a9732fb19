/*
 * Connects to the tag file named by the tags property, printing the result, and returns without
 * reading if that fails. It then reads through ReaderManager.start until one list arrives and
 * stops, then reads again through a ReadThread in MULTI_TAG_FAST, registered as the manager's
 * request and multiTagTask and ended by cancelRequest. Each list's EPCs and each error are
 * printed, and lists counts arrivals so waitForList can see a new one.
 */
package example;

import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import app.reader.ReadThread;
import app.reader.ReaderManager;
import com.uhf.api.cls.l_2;
import com.uhf.api.cls.o_2;
import com.uhf.api.cls.s_2;
import com.uhf.api.cls.t_2;
import config.ReadConfig;
import config.ReadMode;
import listeners.ErrorListener;
import listeners.TagListListener;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.concurrent.atomic.AtomicInteger;

/**
 * The README's example: reads the tags of a tag file (-Dtags=path, by default tags.txt beside this
 * class) through ReaderManager.start, then through a ReadThread, and prints what arrives.
 */
@RunWith(RobolectricTestRunner.class)
public class ReadTagsExample {
    /**
     * Atomic, as the listener may run on a thread other than the test's.
     */
    private final AtomicInteger lists = new AtomicInteger();

    @Test
    public void readTags() throws InterruptedException {
        String port = System.getProperty("tags", "src/test/java/example/tags.txt");
        ReaderManager manager = ReaderManager.instance;
        o_2 init = manager.initReader(port);
        System.out.println("initReader(" + port + "): " + init + " (code " + init.code + ")");
        if (init != o_2.MT_OK_ERR) return;

        TagListListener printTags = tags -> {
            StringBuilder line = new StringBuilder("  tags:");
            for (Object tag : tags) line.append(' ').append(t_2.m(((s_2) tag).e0));
            System.out.println(line);
            lists.incrementAndGet();
        };
        ErrorListener printError = error -> System.out.println("  error: " + error + " (code " + error.code + ")");

        ReadConfig config = new ReadConfig();
        config.itMode = l_2.IT_MODE_CT;
        config.frequencies = new int[]{915250};
        config.antennas = new int[]{1};
        System.out.println("ReaderManager.start: " + ReaderManager.start(config, printTags, printError));
        waitForList();
        System.out.println("ReaderManager.stopReading: " + ReaderManager.stopReading());
        shadowOf(Looper.getMainLooper()).idle();

        config.readMode = ReadMode.MULTI_TAG_FAST;
        ReadThread thread = new ReadThread(config, ReaderManager.state, printTags, printError);
        // Set before the thread starts so cancelRequest can find and end it.
        manager.request = config;
        manager.multiTagTask = thread;
        thread.running = true;
        thread.start();
        System.out.println("ReadThread started in " + config.readMode);
        waitForList();
        System.out.println("cancelRequest: " + manager.cancelRequest());
        // Waits without a time limit for the thread to end.
        thread.join();
        // Delivers anything still posted to the main looper.
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Runs the main looper until a tag list has arrived, for five seconds at most. */
    private void waitForList() throws InterruptedException {
        // Waits for the count to rise past its value now; after five seconds it returns without
        // failing.
        int before = lists.get();
        long deadline = System.currentTimeMillis() + 5000;
        while (lists.get() == before && System.currentTimeMillis() < deadline) {
            Thread.sleep(20);
            shadowOf(Looper.getMainLooper()).idle();
        }
    }
}
