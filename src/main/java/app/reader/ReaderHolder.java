/*
 * Singleton holder whose state field shares the t_2 object held in ReaderManager.state.
 */
package app.reader;

import base.HolderBase;

import com.uhf.api.cls.t_2;

public final class ReaderHolder extends HolderBase {

    public static final ReaderHolder holder = new ReaderHolder();
    public final t_2 state = ReaderManager.state;

}
