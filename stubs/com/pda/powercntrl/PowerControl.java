// Plain stand-in for the handheld's power switch of the reader module, a device.
package com.pda.powercntrl;

public class PowerControl {
}
