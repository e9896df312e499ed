// Stand-in for the terminal maker's device service manager (a device: the connection to the
// terminal's system service). No service to bind here: init hands out a plain printer that writes
// each ticket as a PNG file (see AidlPrinter).
package com.obtatec.cloudpos.service;

import android.content.Context;

import com.obtatec.cloudpos.aidl.printer.AidlPrinter;

public class DeviceServiceManager {
    private static final DeviceServiceManager INSTANCE = new DeviceServiceManager();

    private AidlPrinter printer;

    public static DeviceServiceManager getInstance() {
        return INSTANCE;
    }

    /** A new printer on each call, so it writes to the cache dir of the context last given. */
    public synchronized void init(Context context) {
        Context app = context.getApplicationContext();
        printer = new AidlPrinter(app != null ? app : context);
    }

    public synchronized void exit(Context context) {
        printer = null;
    }

    /** Null until init has run. */
    public synchronized AidlPrinter getPrintManager() {
        return printer;
    }
}
