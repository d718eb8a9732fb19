/*
 * Runs a background tag-reading loop in one of two modes chosen by the constructor, and posts
 * results through handler, which the four-argument constructor binds to the main looper. Kind 0
 * applies the configured read mode's parameter, registers ReaderManager.instance and the error
 * listener on the shared ReaderManager.state, calls c with the antennas, then repeatedly takes a
 * count from b and fetches that many tags with a. Kind 1 writes an Ex10fastmode custom parameter,
 * then repeatedly runs TagInventory_Raw and unpacks each GetNextTag_BaseType record itself under
 * the reader's lock. Both loops run while running holds and post each full batch as a TagListPost
 * and each failure as an ErrorPost.
 */
package app.reader;

import tasks.TagListPost;
import messages.ErrorPost;
import config.ReadConfig;
import listeners.ErrorListener;
import listeners.TagListListener;

import android.os.Handler;
import android.os.Looper;
import android.os.SystemClock;

import com.uhf.api.cls.i_2;
import com.uhf.api.cls.n_2;
import com.uhf.api.cls.o_2;
import com.uhf.api.cls.s_2;
import com.uhf.api.cls.t_2;

import java.util.ArrayList;

// Kind 0 sets up the session and reads tags through the reader's listeners;
// kind 1 switches Ex10 fast mode off and polls a raw inventory.
public final class ReadThread extends Thread {
    public Handler handler;
    public long delayMs;
    /**
     * Written by stopReading or by the loop and read at the top of each pass, so volatile makes a
     * stop from another thread visible and the loop ends after its current pass.
     */
    public volatile boolean running;
    /**
     * Fixed per constructor: 0 from the four-argument one, 1 from the no-argument one; run takes
     * the default branch for any value but 0.
     */
    public final int kind;
    public ReadConfig readConfig;
    public t_2 reader;
    public TagListListener tagListener;
    public ErrorListener errorListener;

    public ReadThread() {
        kind = 1;
    }

    public ReadThread(ReadConfig readConfig, t_2 reader, TagListListener tagListener, ErrorListener errorListener) {
        kind = 0;
        handler = new Handler(Looper.getMainLooper());
        // Pause between batches in both loops.
        delayMs = 50L;
        this.readConfig = readConfig;
        this.reader = reader;
        this.tagListener = tagListener;
        this.errorListener = errorListener;
    }

    /**
     * Clears the flag first so the loop exits, then removes the manager from both of the shared
     * reader's lists and the error listener from d, undoing the registration made in run.
     */
    public void stopReading() {
        running = false;
        reader.d();
        ReaderManager manager = ReaderManager.instance;
        t_2 managerReader = ReaderManager.state;
        managerReader.c.remove(manager);
        managerReader.d.remove(manager);
        managerReader.d.remove(errorListener);
    }

    @Override
    public final void run() {
        switch (kind) {
            case 0: {
                super.run();
                // Starts as success so modes without a session step, including E7_NEW_FAST whose
                // result is not kept, go straight on to registration.
                o_2 result = o_2.MT_OK_ERR;
                ReadConfig config = readConfig;
                // Select the Gen2 session, or enable Ex10 fast mode, for the configured mode
                switch (config.readMode) {
                    case SINGLE_TAG:
                        result = ReaderHolder.holder.state.i(
                                n_2.MTR_PARAM_POTL_GEN2_SESSION, new int[]{0});
                        break;
                    case MULTI_TAG_FAST:
                        result = ReaderHolder.holder.state.i(
                                n_2.MTR_PARAM_POTL_GEN2_SESSION, new int[]{1});
                        break;
                    case MULTI_TAG_HANDHELD:
                        result = ReaderHolder.holder.state.i(
                                n_2.MTR_PARAM_POTL_GEN2_SESSION, new int[]{1});
                        break;
                    case E7_NEW_FAST: {
                        i_2 e7 = new i_2();
                        e7.a = "Reader/Ex10fastmode";
                        // Two leading bytes followed by the twenty values 0 to 19 written by the
                        // loop; the kind-1 path writes the same layout with a 0 first byte and
                        // zeroes.
                        byte[] e7data = new byte[22];
                        e7data[0] = 1;
                        e7data[1] = 20;
                        for (int i = 0; i < 20; i++) e7data[i + 2] = (byte) i;
                        e7.b = e7data;
                        ReaderHolder.holder.state.i(n_2.MTR_PARAM_CUSTOM, e7);
                        break;
                    }
                    default:
                        break;
                }
                if (result != o_2.MT_OK_ERR) {
                    handler.post(new ErrorPost(this, result, 17));
                } else {
                    // Register the manager callbacks on the shared reader
                    ReaderManager manager = ReaderManager.instance;
                    manager.listListener = tagListener;
                    // Registers on the static ReaderManager.state, not on the reader passed in, so
                    // stopReading must clean the same static object.
                    t_2 rd = ReaderManager.state;
                    rd.c.remove(manager);
                    // Removing before the contains check leaves the manager in c once when run is
                    // started again.
                    if (!rd.c.contains(manager)) rd.c.add(manager);
                    manager.errorListener = this.errorListener;
                    rd.d.remove(manager);
                    // A null listener is only left unregistered, while the manager is still
                    // removed from d.
                    if (this.errorListener != null) {
                        if (!rd.d.contains(this.errorListener)) {
                            rd.d.add(this.errorListener);
                        }
                    }
                    int[] antArr = config.antennas;
                    int ant = antArr.length;
                    // Passes the antenna count, the mask and the array itself; a failure here
                    // posts one error and the thread ends without polling.
                    result = reader.c(ant, config.mask, antArr);
                    if (result != o_2.MT_OK_ERR) {
                        handler.post(new ErrorPost(this, result, 17));
                    } else {
                        while (running) {
                            int[] value = new int[1];
                            result = reader.b(value);
                            if (result != o_2.MT_OK_ERR) {
                                handler.post(new ErrorPost(this, result, 17));
                                // stopReading clears running, so the continue re-tests the flag
                                // and leaves the loop.
                                stopReading();
                                continue;
                            }
                            int count = value[0];
                            // No list is posted for a zero or negative count.
                            if (count <= 0) {
                                continue;
                            }
                            ArrayList<s_2> tags = new ArrayList<>();
                            int k = 0;
                            for (; k < count; k++) {
                                s_2 tag = new s_2();
                                result = reader.a(tag);
                                if (result != o_2.MT_OK_ERR) {
                                    // Stop fetching; the partial list is dropped
                                    break;
                                }
                                t_2.m(tag.e0);
                                tags.add(tag);
                            }
                            // k reaches count only when every fetch succeeded; for count 3 with a
                            // failure on the second tag, k stays 1 and nothing is posted.
                            if (k >= count) {
                                handler.post(new TagListPost(20, this, tags));
                            }
                            // Paces polling so a batch is posted at most about every 50 ms by
                            // default.
                            SystemClock.sleep(delayMs);
                        }
                    }
                }
                return;
            }
            default: {
                super.run();
                // Runs once before the loop, and its result is not checked.
                i_2 unforce = new i_2();
                unforce.a = "Reader/Ex10fastmode";
                byte[] unforceData = new byte[22];
                unforceData[0] = 0;
                unforceData[1] = 20;
                for (int i = 0; i < 20; i++) unforceData[i + 2] = 0;
                unforce.b = unforceData;
                ReaderHolder.holder.state.i(n_2.MTR_PARAM_CUSTOM, unforce);
                readLoop:
                while (running) {
                    int[] value = new int[1];
                    ReadConfig config = readConfig;
                    int[] antArr = config.antennas;
                    int ant = antArr.length;
                    short timeout = config.timeout;
                    o_2 result;
                    // Locking the reader object keeps the inventory and each record fetch from
                    // interleaving with other code that locks the same object.
                    synchronized (reader) {
                        result = o_2.b(reader.a.TagInventory_Raw(reader.b[0], antArr, ant, timeout, value));
                    }
                    if (result != o_2.MT_OK_ERR) {
                        handler.post(new ErrorPost(this, result, 18));
                        // Unlike kind 0, this branch only clears the flag and leaves the reader
                        // registrations in place.
                        running = false;
                        continue;
                    }
                    int count = value[0];
                    if (count <= 0) {
                        continue;
                    }
                    ArrayList<s_2> tags = new ArrayList<>();
                    for (int k = 0; k < count; k++) {
                        s_2 tag = new s_2();
                        o_2 tagResult;
                        boolean recordComplete = true;
                        synchronized (reader) {
                            // Fixed 230-byte record buffer; every offset below is checked against
                            // its length before use.
                            byte[] raw = new byte[230];
                            tagResult = o_2.b(reader.a.GetNextTag_BaseType(reader.b[0], raw));
                            if (tagResult == o_2.MT_OK_ERR) {
                                // Unpack the raw tag record into the tag fields
                                tag.f0 = raw[1];
                                // Big-endian 32-bit value from bytes 3 to 6; bytes 3..6 of 00 00
                                // 01 2C give 300.
                                tag.X = (raw[3] & 0xff) << 24 | (raw[4] & 0xff) << 16 | (raw[5] & 0xff) << 8
                                        | raw[6] & 0xff;
                                byte[] header = tag.Z;
                                header[0] = raw[11];
                                header[1] = raw[12];
                                // Big-endian EPC length from bytes 13 and 14, with the EPC itself
                                // starting at byte 17.
                                int epcLength = (raw[13] & 0xff) << 8 | (raw[14] & 0xff);
                                byte[] pc = tag.c0;
                                pc[0] = raw[15];
                                pc[1] = raw[16];
                                // The EPC, two CRC bytes and two data-length bytes end at index
                                // epcLength + 20, so epcLength may be at most 209 for index 229 to
                                // stay inside the buffer.
                                if (epcLength > raw.length - 21) {
                                    recordComplete = false;
                                } else {
                                    System.arraycopy(raw, 17, tag.e0 = new byte[epcLength], 0, epcLength);
                                    byte[] crc = tag.d0;
                                    crc[0] = raw[17 + epcLength];
                                    crc[1] = raw[epcLength + 18];
                                    // With epcLength 12, the EPC fills bytes 17 to 28, the CRC 29
                                    // and 30, the data length 31 and 32, and data starts at 33.
                                    int dataLength = (raw[epcLength + 19] & 0xff) << 8 | (raw[epcLength + 20] & 0xff);
                                    int dataOffset = epcLength + 21;
                                    // For dataOffset 33, at most 197 data bytes fit; a larger
                                    // length marks the record incomplete instead of overrunning
                                    // the buffer.
                                    if (dataLength > raw.length - dataOffset) {
                                        recordComplete = false;
                                    } else {
                                        byte[] data = tag.Y = new byte[dataLength];
                                        if (dataLength > 0) {
                                            System.arraycopy(raw, dataOffset, data, 0, dataLength);
                                        }
                                    }
                                }
                            }
                        }
                        // One bad or truncated record drops the whole batch, including tags
                        // already unpacked, and restarts the inventory after the pause.
                        if (tagResult != o_2.MT_OK_ERR || !recordComplete) {
                            SystemClock.sleep(this.delayMs);
                            continue readLoop;
                        }
                        t_2.m(tag.e0);
                        tags.add(tag);
                    }
                    // Reached only when all count records were unpacked, so each posted list is
                    // complete.
                    handler.post(new TagListPost(21, this, tags));
                    SystemClock.sleep(this.delayMs);
                }
                return;
            }
        }
    }
}
