package config;

// How a request reads; ReaderManager.cancelRequest and ReadThread dispatch on it.
public enum ReadMode {
    NORMAL,
    SINGLE_TAG,
    EVENT_MODE,
    MULTI_TAG_FAST,
    MULTI_TAG_HANDHELD,
    MULTI_TAG_INTELLIGENCE,
    MULTI_TAG_TEST,
    E7_NEW_FAST,
    E7_SMART,
    E7_READ_STOP
}
