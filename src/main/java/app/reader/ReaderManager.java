/*
 * Drives a reader through one static t_2 object built in the static block and shared with
 * ReaderHolder. initReader opens the port, writes the inventory-protocol setting and empties the
 * state's listener vectors. start registers callbacks and launches a k_2 thread for the chosen
 * inventory mode. stopReading removes those callbacks, joins that thread in the CT and E7StopP
 * modes, and writes the saved fast-mode byte back. The instance implements d and c_2, so a and b
 * forward tag lists and errors to the main thread through uiHandler, while cancelRequest maps the
 * pending ReadConfig to the matching stop action.
 */
package app.reader;

import base.ManagerBase;

import messages.ErrorPost;

import android.os.Handler;
import android.os.Looper;

import com.pda.powercntrl.PowerControl;
import com.uhf.api.cls.JniModuleAPI;
import com.uhf.api.cls.c_2;
import com.uhf.api.cls.d;
import com.uhf.api.cls.g;
import com.uhf.api.cls.i_2;
import com.uhf.api.cls.j_2;
import com.uhf.api.cls.k_2;
import com.uhf.api.cls.l_2;
import com.uhf.api.cls.m_2;
import com.uhf.api.cls.n_2;
import com.uhf.api.cls.o_2;
import com.uhf.api.cls.p_2;
import com.uhf.api.cls.q_2;
import com.uhf.api.cls.t_2;

import config.ReadConfig;

import listeners.ErrorListener;
import listeners.TagListListener;

import model.InvTagFilter;

import tasks.TagListPost;

import java.util.AbstractList;
import java.util.Vector;

public final class ReaderManager extends ManagerBase implements d, c_2 {

    public static final t_2 state;
    public static final ReaderManager instance;
    public static final PowerControl powerControl;
    public static final Handler uiHandler;

    static {
        // Builds the one t_2 used by every method here; r.w holds 24 values and r.x 16, which
        // start compares with the device's hop table for the RG_NA and RG_PRC regions, r.b is the
        // one-element array handed to InitReader_Notype, and the four vectors start empty.
        t_2 reader = new t_2();
        reader.k = 0;
        reader.r = 0;
        reader.v = new Vector<>();
        reader.w = new int[]{915750, 927250, 902750, 914250, 925250, 904750, 916250, 926750, 903250, 913250, 921250, 906250,
                917250, 924250, 905750, 915250, 923750, 907750, 919250, 926250, 908750, 910250, 922750, 912250};
        reader.x = new int[]{922625, 924375, 920625, 922375, 924125, 920875, 922875, 923875, 921125, 922125, 923625, 921375,
                923375, 921875, 923125, 921625};
        reader.b = new int[1];
        reader.a = new JniModuleAPI();
        reader.c = new Vector<>();
        reader.d = new Vector<>();
        reader.e = new Vector<>();
        reader.f = new Vector<>();
        state = reader;
        instance = new ReaderManager();
        powerControl = new PowerControl();
        uiHandler = new Handler(Looper.getMainLooper());
    }

    /**
     * Set by callers; cancelRequest reads its readMode and clears it, and nothing else in this
     * class assigns it.
     */
    public    ReadConfig request;

    /**
     * Read by a and b; while null, tag lists or errors arriving there are dropped.
     */
    public TagListListener listListener;
    public ErrorListener errorListener;


    /**
     * normalTask is only flagged through running in NORMAL mode; multiTagTask receives
     * stopReading() in the SINGLE_TAG, MULTI_TAG_FAST, MULTI_TAG_HANDHELD and E7_NEW_FAST cancel
     * paths.
     */
    public ReadThread normalTask;
    public ReadThread multiTagTask;

    /**
     * Holds the state lock for the whole setup, so two concurrent initReader calls cannot
     * interleave the open and the parameter writes; the result is whatever o_2.b makes of
     * InitReader_Notype's return, and only MT_OK_ERR leads to configuration.
     */
    public    o_2 initReader(String port) {
        synchronized ( state ) {
            t_2 r = state ;
            o_2 result = o_2.b(
                    r.a.InitReader_Notype(r.b, port, 1));
            if (result == o_2.MT_OK_ERR) {

                // On success one entry is written under MTR_PARAM_TAG_INVPOTL: m_2.a is set to 1
                // and b to a one-element array holding an InvTagFilter(6, false) with value 30 and
                // the GEN2 protocol.
                m_2 invProtocols = new m_2();
                invProtocols.a = 1;
                InvTagFilter filter = new InvTagFilter(6, false);
                filter.value = 30;
                filter.protocol = q_2.SL_TAG_PROTOCOL_GEN2;
                invProtocols.b = new InvTagFilter[1];
                invProtocols.b[0] = filter;

                r.i(n_2.MTR_PARAM_TAG_INVPOTL, invProtocols);

                String antennaPowers = "";
                g antpower = new g();

                r.h(n_2.MTR_PARAM_RF_ANTPOWER, antpower);
                for ( int i = 0; i < antpower.a; ++i) {
                    antennaPowers += "antid:" + antpower.b[i].a;
                    antennaPowers += " rp:" + (int) antpower.b[i].b;
                    antennaPowers += " wp:" + (int) antpower.b[i].c;
                }
                // All four vectors are emptied, including r.c and r.d that start fills with
                // callbacks, so callbacks from before a reconnect are dropped and start must
                // register them again.
                r.c.clear();
                r.d.clear();
                r.e.clear();
                r.f.clear();
            } else {
                // On failure the first slot of r.b is zeroed; the returned result is not changed.
                r.b[0] = 0;
            }

            return result;
        }
    }



    /**
     * Posts the list to the main looper inside a TagListPost with 22, so listListener runs on the
     * UI thread rather than the thread that delivered the tags.
     */
    @Override
    public    void  a(AbstractList tags){
        if(listListener!=null){
            uiHandler.post(new TagListPost(22,listListener,tags));
        }
    }


    /**
     * Same hand-off for errors: an ErrorPost with 19 runs errorListener on the main thread.
     */
    @Override
    public    void  b(o_2 error){
        if(errorListener!=null){
            uiHandler.post(new ErrorPost(errorListener,error,19));
        }
    }
    /**
     * Returns MT_INVALID_PARA when no request is pending; otherwise clears request before
     * dispatching on its readMode, so a repeated call also gets MT_INVALID_PARA.
     */
    public    o_2   cancelRequest(){
        if(request==null){
            return o_2.MT_INVALID_PARA;
        }
        ReadConfig rq = request;
        request = null;
        // NORMAL only sets normalTask.running false and does not wait; SINGLE_TAG, MULTI_TAG_FAST,
        // MULTI_TAG_HANDHELD and E7_NEW_FAST call multiTagTask.stopReading() when a task exists,
        // and these cases, like unknown modes, return MT_OK_ERR even when the task is null.
        switch(rq.readMode){
            case NORMAL:
                if(normalTask!=null) {
                    normalTask.running = false;
                }
                break;
            case SINGLE_TAG:
                if(multiTagTask!=null)multiTagTask.stopReading();
                break;
            // EVENT_MODE only unregisters this instance from r.c and r.d; it leaves the callbacks
            // start added and any running thread alone.
            case EVENT_MODE:
                state.c.remove(instance);
                state.d.remove(instance);
                return o_2.MT_OK_ERR;
            case MULTI_TAG_FAST:
                if(multiTagTask!=null)multiTagTask.stopReading();
                break;
            case MULTI_TAG_HANDHELD:
                if(multiTagTask!=null)multiTagTask.stopReading();
                break;
            // These four modes hand off to the static stopReading and return its result.
            case MULTI_TAG_INTELLIGENCE:
                return stopReading();
            case MULTI_TAG_TEST:
                return stopReading();
            case E7_NEW_FAST:
                if(multiTagTask!=null)multiTagTask.stopReading();
                break;
            case E7_SMART:
                return stopReading();
            case E7_READ_STOP:
                return stopReading();
            default:
                break;

        }
        return o_2.MT_OK_ERR;

    }

    /**
     * Static, so it neither stores req nor sets the instance listeners; the given listeners reach
     * the state only through the TagListCallback and ErrorCallback added to r.c and r.d, and the
     * contains checks rely on those callbacks' equals.
     */
    public static o_2 start(final ReadConfig req , final TagListListener listListener , final ErrorListener errorListener){


        TagListCallback multiTagListener = new TagListCallback(listListener);
        t_2 r =  state;
        if(!r.c.contains(multiTagListener))
            r.c.add(multiTagListener);

        ErrorCallback errorCallback = new ErrorCallback(errorListener);
        if(!r.d.contains(errorCallback))
            r.d.add(errorCallback);
        // frequencyhopnum is frequencytable.length, so a null frequencies array throws here, after
        // the callbacks are already registered.
        l_2 mode = req.itMode;
        int[] frequencytable = req.frequencies;
        int frequencyhopnum = frequencytable.length;

        int dwell_time = req.dwellTime;

        // The mode is stored before it is checked, so after an unsupported mode returns
        // MT_OP_NOT_SUPPORTED stopReading still dispatches on it; only CT, E7CT and E7StopP start
        // reading.
        r.o = mode;
        o_2 result;
        if (mode != l_2.IT_MODE_CT && mode != l_2.IT_MODE_E7CT) {
            if (mode == l_2.IT_MODE_E7) {
                result = o_2.MT_OP_NOT_SUPPORTED;
            } else if (mode == l_2.IT_MODE_E7v2) {
                result = o_2.MT_OP_NOT_SUPPORTED;
            } else if (mode == l_2.IT_MODE_E7StopP) {
                // E7StopP skips the hop-table check; after r.h fills current its byte 0 is saved
                // in r.r for stopReading, and the value written back has byte 0 set to 1, byte 1
                // set to 20 and bytes 2 to 21 zero.
                r.s = frequencytable;
                r.t = frequencyhopnum;
                r.u = dwell_time;
                // remember the current fast-mode flag, then switch it on
                i_2 custom = new i_2();
                custom.a = "Reader/Ex10fastmode";
                byte[] value = new byte[22];
                byte[] current = custom.b = new byte[22];
                r.h(n_2.MTR_PARAM_CUSTOM, custom);
                r.r = current[0];
                value[0] = 1;
                value[1] = 20;
                for (int i = 0; i < 20; i++) {
                    value[i + 2] = 0;
                }
                custom.b = value;
                r.i(n_2.MTR_PARAM_CUSTOM, custom);
                // If r.c fails its code is returned at once with no thread started; on success r.g
                // is set, the k_2 task gets 0 and r.i becomes 4, and the thread is kept in r.n for
                // stopReading to join.
                result = r.c(frequencyhopnum, dwell_time, frequencytable);
                if (result != o_2.MT_OK_ERR) {
                    return result;
                }
                r.j();
                r.g = true;
                k_2 task = new k_2(r, 0);
                Thread thread = r.n = new Thread(task);
                r.i = 4;
                thread.start();
            } else {
                result = o_2.MT_OP_NOT_SUPPORTED;
            }
        } else {
            // CT and E7CT first query the frequency region; if that query fails or the region is
            // neither RG_NA nor RG_PRC, the hop table is left as it is.
            p_2[] region = new p_2[1];
            o_2 regionResult = r.h(n_2.MTR_PARAM_FREQUENCY_REGION, region);
            if (regionResult == o_2.MT_OK_ERR) {
                if (region[0] == p_2.RG_NA || region[0] == p_2.RG_PRC) {
                    j_2 hopTable = new j_2();
                    // A failed hop-table query is not returned: the check is skipped and result is
                    // later overwritten by r.c.
                    result = r.h(n_2.MTR_PARAM_FREQUENCY_HOPTABLE, hopTable);
                    if (result == o_2.MT_OK_ERR) {
                        int[] naTable = r.w;
                        if (region[0] == p_2.RG_NA) {
                            // For RG_NA a 50-entry table is replaced by r.w outright, a 24-entry
                            // table only when every entry also appears in r.w, and any other size
                            // is kept; for example 24 entries with one value missing from r.w
                            // break out at that entry and the device table stays unchanged.
                            int count = hopTable.b;
                            boolean replace;
                            if (count == 50) {
                                replace = true;
                            } else if (count == naTable.length) {
                                // every entry has to be one of the NA frequencies
                                replace = false;
                                for (int idx = 0; idx < hopTable.b; idx++) {
                                    boolean found = false;
                                    for (int k = 0; k < naTable.length; k++) {
                                        if (hopTable.a[idx] == naTable[k]) {
                                            found = true;
                                            break;
                                        }
                                    }
                                    if (!found) {
                                        break;
                                    }
                                    // replace becomes true only when the loop reaches the last
                                    // index without breaking, that is, after all entries matched.
                                    if (idx == hopTable.b - 1) {
                                        replace = true;
                                    }
                                }
                            } else {
                                replace = false;
                            }
                            if (replace) {
                                j_2 newTable = new j_2();
                                newTable.b = naTable.length;
                                newTable.a = naTable;
                                // The new table reuses the r.w array itself, in r.w's order; a
                                // failed write ends start before any reader thread exists.
                                result = r.i(n_2.MTR_PARAM_FREQUENCY_HOPTABLE, newTable);
                                if (result != o_2.MT_OK_ERR) {
                                    return result;
                                }
                            }
                        } else if (region[0] == p_2.RG_PRC) {
                            // For RG_PRC any table with 16 entries, the length of r.x, is replaced
                            // by r.x; other sizes are kept.
                            int count = hopTable.b;
                            int[] prcTable = r.x;
                            boolean replace;
                            if (count == 16) {
                                replace = true;
                            } else if (count == prcTable.length) {
                                replace = false;
                                for (int idx = 0; idx < hopTable.b; idx++) {
                                    boolean found = false;
                                    for (int k = 0; k < prcTable.length; k++) {
                                        if (hopTable.a[idx] == prcTable[k]) {
                                            found = true;
                                            break;
                                        }
                                    }
                                    if (!found) {
                                        break;
                                    }
                                    if (idx == hopTable.b - 1) {
                                        replace = true;
                                    }
                                }
                            } else {
                                replace = false;
                            }
                            if (replace) {
                                j_2 newTable = new j_2();
                                newTable.b = prcTable.length;
                                newTable.a = prcTable;
                                result = r.i(n_2.MTR_PARAM_FREQUENCY_HOPTABLE, newTable);
                                if (result != o_2.MT_OK_ERR) {
                                    return result;
                                }
                            }
                        }
                        if (result != o_2.MT_OK_ERR) {
                            return result;
                        }
                    }
                }
            }
            // Both CT modes store table, count and dwell time in r.s, r.t and r.u and save byte 0
            // of the current fast-mode setting in r.r; byte 0 written back is 1 for E7CT and 0 for
            // CT, so a device holding 1 gets 0 on a CT start and 1 again from stopReading.
            r.s = frequencytable;
            r.t = frequencyhopnum;
            r.u = dwell_time;
            // remember the current fast-mode flag, then set it for the chosen mode
            i_2 custom = new i_2();
            custom.a = "Reader/Ex10fastmode";
            byte[] value = new byte[22];
            byte[] current = custom.b = new byte[22];
            r.h(n_2.MTR_PARAM_CUSTOM, custom);
            r.r = current[0];
            if (r.o == l_2.IT_MODE_E7CT) {
                value[0] = 1;
            } else {
                value[0] = 0;
            }
            value[1] = 20;
            for (int i = 0; i < 20; i++) {
                value[i + 2] = 0;
            }
            custom.b = value;
            r.i(n_2.MTR_PARAM_CUSTOM, custom);
            // The result of r.c is what start returns; the reader thread below is started only
            // when it succeeds.
            result = r.c(frequencyhopnum, dwell_time, frequencytable);
            if (result != o_2.MT_OK_ERR) {
                return result;
            }
            // r.j runs and r.g is set before the thread starts; this k_2 gets 1 and r.i is 0,
            // unlike the E7StopP branch.
            r.j();
            r.g = true;
            k_2 task = new k_2(r, 1);
            Thread thread = r.n = new Thread(task);
            r.i = 0;
            thread.start();
        }
        return result;
    }


    /**
     * Works on the shared state rather than the instance; it unregisters this instance and every
     * TagListCallback and ErrorCallback, so listeners from all earlier starts stop receiving
     * results.
     */
    public static   o_2 stopReading(){
        ReaderManager manager = instance;
        t_2 r = state;
        r.c.remove(manager);
        r.d.remove(manager);
        // The callbacks that start() added are removed too, so they don't pile up over later starts.
        r.c.removeIf(listener -> listener instanceof TagListCallback);
        r.d.removeIf(listener -> listener instanceof ErrorCallback);
        // First pass: CT modes run r.j and fold E7CT into CT so the second pass treats both alike;
        // S2 and E7/E7v2 stamp r.p or r.q with the time and set r.m to the gap between two
        // immediate clock reads, normally 0 or a few milliseconds.
        l_2 mode = r.o;
        if (mode != l_2.IT_MODE_CT && mode != l_2.IT_MODE_E7CT) {
            if (mode != l_2.IT_MODE_E7 && mode != l_2.IT_MODE_E7v2) {
                if (mode == l_2.IT_MODE_S2) {
                    r.p = System.currentTimeMillis();
                    r.m = System.currentTimeMillis() - r.p;
                }
            } else {
                r.q = System.currentTimeMillis();
                r.m = System.currentTimeMillis() - r.q;
            }
        } else {
            r.j();
            if (r.o == l_2.IT_MODE_E7CT) {
                r.o = l_2.IT_MODE_CT;
            }
        }
        // Second pass picks the result: S2 and E7/E7v2 return r.d's result, E7StopP and the CT
        // modes also join the reader thread, and any other mode, including one left by an
        // unsupported start, gets MT_OP_INVALID.
        mode = r.o;
        o_2 result;
        if (mode != l_2.IT_MODE_CT && mode != l_2.IT_MODE_E7CT) {
            if (mode != l_2.IT_MODE_E7 && mode != l_2.IT_MODE_E7v2) {
                if (mode == l_2.IT_MODE_S2) {
                    result = r.d();
                } else if (mode == l_2.IT_MODE_E7StopP) {
                    // r.g is cleared and r.d called before joining r.n, so the join waits for that
                    // thread to end; an interrupt during the wait is only printed and the flag is
                    // still restored.
                    r.g = false;
                    result = r.d();
                    Thread thread = r.n;
                    if (thread != null) {
                        try {
                            thread.join();
                        } catch (InterruptedException e) {
                            e.printStackTrace();
                        }
                    }
                    // restore the fast-mode flag that start() saved before forcing it on
                    i_2 custom = new i_2();
                    custom.a = "Reader/Ex10fastmode";
                    byte[] value = new byte[22];
                    // Byte 0 becomes 0 when r.r was 0 and 1 for any other saved value, so a saved
                    // 5 is written back as 1; bytes 2 to 21 are zero because new Java arrays start
                    // zeroed, matching the layout start wrote.
                    value[0] = (byte) (r.r == 0 ? 0 : 1);
                    value[1] = 20;
                    custom.b = value;
                    r.i(n_2.MTR_PARAM_CUSTOM, custom);
                } else {
                    result = o_2.MT_OP_INVALID;
                }
            } else {
                result = r.d();
                // After r.d, r.k is called with r.s once for E7 and three times for E7v2.
                r.k(915250, r.s);
                if (r.o == l_2.IT_MODE_E7v2) {
                    r.k(902250, r.s);
                    r.k(927250, r.s);
                }
            }
        } else {
            // The CT path repeats the E7StopP shutdown order: clear r.g, call r.d, then join r.n;
            // r.n is not cleared, so a later stop joins a finished thread, which returns at once.
            r.g = false;
            result = r.d();
            Thread thread = r.n;
            if (thread != null) {
                try {
                    thread.join();
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }
            }
            // restore the fast-mode flag saved when reading started
            i_2 custom = new i_2();
            custom.a = "Reader/Ex10fastmode";
            byte[] value = new byte[22];
            // Both branches write the same layout and differ only in byte 0, which again becomes 0
            // or 1 from the saved r.r.
            if (r.r == 0) {
                value[0] = 0;
                value[1] = 20;
                for (int i = 0; i < 20; i++) {
                    value[i + 2] = 0;
                }
                custom.b = value;
                r.i(n_2.MTR_PARAM_CUSTOM, custom);
            } else {
                value[0] = 1;
                value[1] = 20;
                for (int i = 0; i < 20; i++) {
                    value[i + 2] = 0;
                }
                custom.b = value;
                r.i(n_2.MTR_PARAM_CUSTOM, custom);
            }
        }
        return result;
    }

}
