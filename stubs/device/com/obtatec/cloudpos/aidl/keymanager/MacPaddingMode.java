// Stand-in for the terminal maker's MAC padding modes (com.obtatec.cloudpos.aidl.keymanager), as
// MacParam uses them: each mode carries the int code sent in the MAC request bundle.
package com.obtatec.cloudpos.aidl.keymanager;

public enum MacPaddingMode {
    /** Pads the data with 0x00 bytes to the block size (MacParam's default code 0). */
    ZERO(0),
    /** ISO/IEC 9797-1 method 2: one 0x80 byte, then 0x00 bytes. */
    ISO9797_M2(1);

    private final int mode;

    MacPaddingMode(int mode) {
        this.mode = mode;
    }

    public int getMode() {
        return mode;
    }
}
