package config;

import com.uhf.api.cls.l_2;

// What a read uses: ReaderManager.start reads itMode, frequencies and dwellTime; ReadThread reads
// readMode, antennas, mask and timeout.
public final class ReadConfig {
    public ReadMode readMode;
    public l_2 itMode;
    public int[] frequencies;
    public int dwellTime;
    public int[] antennas;
    public int mask;
    public short timeout;
}
