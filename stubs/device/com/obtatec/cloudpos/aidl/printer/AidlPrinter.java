// Stand-in for the terminal maker's printer service (com.obtatec.cloudpos.aidl.printer.AidlPrinter,
// a device). A plain printer: it keeps the queued images, and printRuiQueue writes them one under
// the other as one PNG file into the folder named by the system property "obtatec.printer.dir"
// (default: the app's cache dir), then calls the listener.
package com.obtatec.cloudpos.aidl.printer;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.os.RemoteException;
import android.util.Log;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

public class AidlPrinter {
    /** System property naming the folder the printed tickets go to. */
    public static final String DIR_PROPERTY = "obtatec.printer.dir";
    private static final String TAG = "AidlPrinter";
    /** getPrinterState: paper present, ready. */
    private static final int STATE_NORMAL = 0;
    /** onError code: the ticket could not be written. */
    private static final int ERROR_WRITE = -1;

    private final Context context;
    private final List<Bitmap> images = new ArrayList<>();
    private final List<Integer> offsets = new ArrayList<>();
    private int gray = 1;
    private int printed;

    public AidlPrinter(Context context) {
        this.context = context;
    }

    public int getPrinterState() throws RemoteException {
        return STATE_NORMAL;
    }

    public void setPrinterGray(int gray) throws RemoteException {
        this.gray = gray;
    }

    /** Queues an image; offset is its left margin in pixels. */
    public synchronized void addRuiImage(Bitmap bitmap, int offset) throws RemoteException {
        if (bitmap == null) {
            throw new RemoteException("null image");
        }
        images.add(bitmap);
        offsets.add(Math.max(offset, 0));
    }

    public void printRuiQueue(AidlPrinterListener listener) throws RemoteException {
        File ticket;
        try {
            ticket = writeQueue();
        } catch (IOException | RuntimeException e) {
            Log.e(TAG, "ticket not written: " + e);
            if (listener != null) {
                listener.onError(ERROR_WRITE);
            }
            return;
        }
        Log.i(TAG, "ticket printed (gray " + gray + "): " + ticket);
        if (listener != null) {
            listener.onPrintFinish();
        }
    }

    private synchronized File writeQueue() throws IOException {
        int width = 1;
        int height = 0;
        for (int i = 0; i < images.size(); i++) {
            width = Math.max(width, offsets.get(i) + images.get(i).getWidth());
            height += images.get(i).getHeight();
        }
        Bitmap page = Bitmap.createBitmap(width, Math.max(height, 1), Bitmap.Config.ARGB_8888);
        page.eraseColor(Color.WHITE);
        Canvas canvas = new Canvas(page);
        int y = 0;
        for (int i = 0; i < images.size(); i++) {
            canvas.drawBitmap(images.get(i), offsets.get(i), y, null);
            y += images.get(i).getHeight();
        }
        images.clear();
        offsets.clear();

        String dirName = System.getProperty(DIR_PROPERTY);
        File dir = dirName != null ? new File(dirName) : context.getCacheDir();
        if (!dir.isDirectory() && !dir.mkdirs()) {
            throw new IOException("cannot create " + dir);
        }
        File file = new File(dir, String.format(Locale.ROOT, "ticket-%d-%03d.png", System.currentTimeMillis(), ++printed));
        try (OutputStream out = new FileOutputStream(file)) {
            if (!page.compress(Bitmap.CompressFormat.PNG, 100, out)) {
                throw new IOException("PNG encoding failed");
            }
        }
        return file;
    }
}
