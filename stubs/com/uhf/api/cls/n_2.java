// Stand-in for the reader module's vendor SDK (com.uhf.api.cls), which can't be had: the reader's parameter keys.
package com.uhf.api.cls;

public enum n_2 {
    MTR_PARAM_POTL_GEN2_SESSION,
    MTR_PARAM_CUSTOM,
    MTR_PARAM_TAG_INVPOTL,
    MTR_PARAM_RF_ANTPOWER,
    MTR_PARAM_FREQUENCY_REGION,
    MTR_PARAM_FREQUENCY_HOPTABLE
}
