// Stand-in for the terminal maker's print template alignment (com.obtatec.cloudpos.aidl.printer):
// where PrintTemplate places a TextUnit's lines across the ticket.
package com.obtatec.cloudpos.aidl.printer;

public enum Align {
    LEFT,
    CENTER
}
