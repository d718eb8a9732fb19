/*
 * Tests ReaderManager and ReadThread against a reader whose port is a temporary tag file listing
 * two tags, the second with data after its EPC. Before each test the shared manager's request and
 * listeners are cleared and initReader connects the file; after each, the reader's o is put back
 * to IT_MODE_CT and stopReading runs. Tag lists and errors are gathered in copy-on-write lists
 * that the listeners fill, and idleUntil runs the main looper while polling them, so posts to that
 * looper are delivered.
 */
package app.reader;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Handler;
import android.os.Looper;

import com.uhf.api.cls.i_2;
import com.uhf.api.cls.j_2;
import com.uhf.api.cls.l_2;
import com.uhf.api.cls.n_2;
import com.uhf.api.cls.o_2;
import com.uhf.api.cls.p_2;
import com.uhf.api.cls.s_2;
import com.uhf.api.cls.t_2;
import config.ReadConfig;
import config.ReadMode;
import listeners.ErrorListener;
import listeners.TagListListener;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.File;
import java.nio.file.Files;
import java.util.AbstractList;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.function.BooleanSupplier;

@RunWith(RobolectricTestRunner.class)
public class ReaderTest {
    /**
     * The EPCs of the tag file's two lines, in file order; each list read is expected in this
     * order.
     */
    private static final List<String> EPCS = List.of("E20000000000000000000001", "E2000000000000000000AB12");

    @Rule
    public TemporaryFolder folder = new TemporaryFolder();

    /**
     * Both are static singletons shared by every test, which is why connect and stop reset them.
     */
    private final ReaderManager manager = ReaderManager.instance;
    private final t_2 state = ReaderManager.state;
    private final List<AbstractList> lists = new CopyOnWriteArrayList<>();
    private final List<o_2> errors = new CopyOnWriteArrayList<>();
    private final TagListListener tagListener = lists::add;
    private final ErrorListener errorListener = errors::add;
    private File tagFile;

    @Before
    public void connect() throws Exception {
        tagFile = folder.newFile("tags.txt");
        // The second line carries data after a space, which the raw-record test expects back as
        // CAFE.
        Files.write(tagFile.toPath(), List.of("E20000000000000000000001", "E2000000000000000000AB12 CAFE"));
        // A request or listener left by an earlier test would otherwise reach this one.
        manager.request = null;
        manager.listListener = null;
        manager.errorListener = null;
        assertEquals(o_2.MT_OK_ERR, manager.initReader(tagFile.getPath()));
    }

    @After
    public void stop() {
        // o is reset to the CT mode before stopping, so the next test does not start from an E7
        // mode a test set.
        state.o = l_2.IT_MODE_CT;
        ReaderManager.stopReading();
    }

    @Test
    public void initReaderConnectsAReadableFileAndResetsTheHandleOnFailure() {
        // Listeners are added first so the check below shows initReader empties both lists.
        state.c.add(manager);
        state.d.add(manager);
        assertEquals(o_2.MT_OK_ERR, manager.initReader(tagFile.getPath()));
        // The handle is in slot 0 and is non-zero once connected.
        assertNotEquals(0, state.b[0]);
        assertTrue(state.c.isEmpty() && state.d.isEmpty());

        // A missing file fails to connect, and the handle goes back to 0 instead of keeping the
        // earlier one.
        assertNotEquals(o_2.MT_OK_ERR, manager.initReader(new File(folder.getRoot(), "missing").getPath()));
        assertEquals(0, state.b[0]);
    }

    @Test
    public void startReadsUntilStopReadingRestoresTheFastModeFlag() throws Exception {
        // The fast-mode flag is stored as 1, so after start and stopReading it is expected to read
        // 1 again.
        state.i(n_2.MTR_PARAM_CUSTOM, fastMode(1));
        ReadConfig config = ctConfig();
        assertEquals(o_2.MT_OK_ERR, ReaderManager.start(config, tagListener, errorListener));
        idleUntil(() -> !lists.isEmpty());
        assertEquals(EPCS, epcs(lists.get(0)));

        assertEquals(o_2.MT_OK_ERR, ReaderManager.stopReading());
        assertFalse(state.n.isAlive());
        // flag serves as a probe: h copies the kept parameter's bytes into flag.b, so byte 0
        // becomes the stored flag.
        i_2 flag = fastMode(0);
        state.h(n_2.MTR_PARAM_CUSTOM, flag);
        assertEquals(1, flag.b[0]);
        // Pending posts are run so any error raised while stopping would reach errors before the
        // check.
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(errors.isEmpty());

        lists.clear();
        List<AbstractList> nextLists = new CopyOnWriteArrayList<>();
        // A second start with a new listener; the first listener must receive nothing more.
        assertEquals(o_2.MT_OK_ERR, ReaderManager.start(ctConfig(), nextLists::add, errorListener));
        idleUntil(() -> !nextLists.isEmpty());
        assertTrue("a stopped start's listener still gets lists", lists.isEmpty());
        ReaderManager.stopReading();

        // With the flag at 0 and IT_MODE_E7StopP, the flag read after stopping stays 0.
        state.i(n_2.MTR_PARAM_CUSTOM, fastMode(0));
        config.itMode = l_2.IT_MODE_E7StopP;
        assertEquals(o_2.MT_OK_ERR, ReaderManager.start(config, tagListener, errorListener));
        assertEquals(o_2.MT_OK_ERR, ReaderManager.stopReading());
        state.h(n_2.MTR_PARAM_CUSTOM, flag);
        assertEquals(0, flag.b[0]);

        config.itMode = l_2.IT_MODE_E7;
        // start refuses IT_MODE_E7 with MT_OP_NOT_SUPPORTED.
        assertEquals(o_2.MT_OP_NOT_SUPPORTED, ReaderManager.start(config, tagListener, errorListener));
    }

    @Test
    public void multiTagReadThreadReadsUntilCancelRequest() throws Exception {
        ReadThread thread = multiTagThread(null);
        thread.start();
        idleUntil(() -> !lists.isEmpty());
        assertEquals(EPCS, epcs(lists.get(0)));
        // While the thread reads, the manager is among the reader's tag list listeners in c.
        assertTrue(state.c.contains(manager));

        assertEquals(o_2.MT_OK_ERR, manager.cancelRequest());
        thread.join(5000);
        assertFalse(thread.isAlive());
        assertFalse(state.c.contains(manager));
        // With the request cancelled, a second cancelRequest returns MT_INVALID_PARA.
        assertEquals(o_2.MT_INVALID_PARA, manager.cancelRequest());
    }

    @Test
    public void rawReadThreadDecodesRecordsUntilCancelRequest() throws Exception {
        ReadConfig config = ctConfig();
        config.readMode = ReadMode.NORMAL;
        // Built by hand in NORMAL mode: posts go to the main looper, and the thread is registered
        // as normalTask so cancelRequest can reach it.
        ReadThread thread = new ReadThread();
        thread.handler = new Handler(Looper.getMainLooper());
        thread.reader = state;
        thread.readConfig = config;
        thread.delayMs = 10;
        thread.tagListener = tagListener;
        thread.running = true;
        manager.request = config;
        manager.normalTask = thread;
        thread.start();
        idleUntil(() -> !lists.isEmpty());
        assertEquals(EPCS, epcs(lists.get(0)));
        // Antenna 1 comes from byte 1 of the raw record, and the data field is decoded as CAFE.
        s_2 tag = (s_2) lists.get(0).get(1);
        assertEquals(1, tag.f0);
        assertEquals("CAFE", t_2.m(tag.Y));

        assertEquals(o_2.MT_OK_ERR, manager.cancelRequest());
        // cancelRequest clears running itself, before the thread has ended.
        assertFalse(thread.running);
        thread.join(5000);
        assertFalse(thread.isAlive());
    }

    @Test
    public void eventModeForwardsListsUntilCancelRequest() throws Exception {
        // start's own listener discards lists, so any list in lists comes through the manager,
        // registered in c, to listListener.
        manager.listListener = tagListener;
        state.c.add(manager);
        ReaderManager.start(ctConfig(), tags -> { }, errorListener);
        idleUntil(() -> !lists.isEmpty());
        assertEquals(EPCS, epcs(lists.get(0)));

        ReadConfig request = new ReadConfig();
        // An EVENT_MODE request makes cancelRequest take the manager out of c.
        request.readMode = ReadMode.EVENT_MODE;
        manager.request = request;
        assertEquals(o_2.MT_OK_ERR, manager.cancelRequest());
        assertFalse(state.c.contains(manager));
    }

    @Test
    public void aTagFileRemovedWhileReadingReachesTheErrorListener() throws Exception {
        ReadThread thread = multiTagThread(errorListener);
        // Deleting the file before the first round makes the inventory fail with MT_OP_INVALID,
        // which must reach the thread's error listener and end the thread.
        assertTrue(tagFile.delete());
        thread.start();
        idleUntil(() -> !errors.isEmpty());
        assertEquals(o_2.MT_OP_INVALID, errors.get(0));
        thread.join(5000);
        assertFalse(thread.isAlive());

        errors.clear();
        // newFile recreates an empty tags.txt at the path tagFile still names, so the delete below
        // removes it again while start is reading.
        assertEquals(o_2.MT_OK_ERR, manager.initReader(folder.newFile("tags.txt").getPath()));
        ReaderManager.start(ctConfig(), tagListener, errorListener);
        assertTrue(tagFile.delete());
        idleUntil(() -> !errors.isEmpty());
        assertEquals(o_2.MT_OP_INVALID, errors.get(0));
    }

    @Test
    public void naRegionReplacesA50EntryHopTableAndKeepsOtherFrequencies() throws Exception {
        state.i(n_2.MTR_PARAM_FREQUENCY_REGION, new p_2[]{p_2.RG_NA});
        // Under the NA region a 50-entry hop table comes back as the reader's w.
        assertArrayEquals(state.w, hopTableAfterStart(new int[50]));

        int[] others = new int[24];
        // A 24-entry table from 865000 in steps of 250 kHz, ending at 870750, must come back
        // unchanged.
        for (int i = 0; i < others.length; i++) others[i] = 865000 + 250 * i;
        assertArrayEquals(others, hopTableAfterStart(others));
    }

    /** A ReadThread in MULTI_TAG_FAST, ready to start, as the manager's request. */
    private ReadThread multiTagThread(ErrorListener threadErrors) {
        ReadConfig config = ctConfig();
        config.readMode = ReadMode.MULTI_TAG_FAST;
        // running is set by the caller, and the config becomes the request so cancelRequest finds
        // multiTagTask.
        ReadThread thread = new ReadThread(config, state, tagListener, threadErrors);
        thread.running = true;
        manager.request = config;
        manager.multiTagTask = thread;
        return thread;
    }

    private int[] hopTableAfterStart(int[] frequencies) {
        j_2 table = new j_2();
        table.a = frequencies;
        // b holds how many entries are used, here the whole array.
        table.b = frequencies.length;
        state.i(n_2.MTR_PARAM_FREQUENCY_HOPTABLE, table);
        ReaderManager.start(ctConfig(), tagListener, errorListener);
        ReaderManager.stopReading();
        // now.a starts null, so h's copy sets it to the kept table's array itself.
        j_2 now = new j_2();
        state.h(n_2.MTR_PARAM_FREQUENCY_HOPTABLE, now);
        return now.a;
    }

    /**
     * CT mode, one frequency at 915250 kHz and antenna 1; readMode stays null.
     */
    private static ReadConfig ctConfig() {
        ReadConfig config = new ReadConfig();
        config.itMode = l_2.IT_MODE_CT;
        config.frequencies = new int[]{915250};
        config.antennas = new int[]{1};
        return config;
    }

    /**
     * Custom parameters are kept under their name, so each call with this name replaces the stored
     * flag; 22 bytes, flag in byte 0.
     */
    private static i_2 fastMode(int flag) {
        i_2 custom = new i_2();
        custom.a = "Reader/Ex10fastmode";
        custom.b = new byte[22];
        custom.b[0] = (byte) flag;
        return custom;
    }

    private static List<String> epcs(AbstractList tags) {
        List<String> epcs = new ArrayList<>();
        // Each EPC is given as upper-case hex, matching EPCS.
        for (Object tag : tags) epcs.add(t_2.m(((s_2) tag).e0));
        return epcs;
    }

    /** Runs the main looper until done, for five seconds at most. */
    private static void idleUntil(BooleanSupplier done) throws InterruptedException {
        long deadline = System.currentTimeMillis() + 5000;
        while (true) {
            // The looper is run before each check, so a post already queued counts on the first
            // pass; after 5000 ms the assert fails the test.
            shadowOf(Looper.getMainLooper()).idle();
            if (done.getAsBoolean()) return;
            assertTrue("timed out", System.currentTimeMillis() < deadline);
            Thread.sleep(10);
        }
    }
}
