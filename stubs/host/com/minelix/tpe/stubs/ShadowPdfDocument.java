// Stand-in for the native PDF renderer behind android.graphics.pdf.PdfDocument (Robolectric has
// none: startPage throws). Each page gets a Canvas on a white Bitmap of the page size; writeTo
// writes a small valid PDF with one page per finished page, each page showing its bitmap as an
// image (DeviceRGB, FlateDecode). The Java part of PdfDocument (checks, getPages, close) stays real.
package com.minelix.tpe.stubs;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.pdf.PdfDocument;
import android.graphics.pdf.PdfDocument.Page;
import android.graphics.pdf.PdfDocument.PageInfo;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import java.util.zip.DeflaterOutputStream;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.RealObject;
import org.robolectric.util.ReflectionHelpers;
import org.robolectric.util.ReflectionHelpers.ClassParameter;

/**
 * Unlike the platform, which draws each page into a native PDF canvas that keeps text and shapes
 * as vector content, this stub draws every page onto a white ARGB_8888 bitmap sized one pixel per
 * page unit. It writes each finished page as a single embedded image, so all drawing comes out
 * rasterized.
 */
@Implements(PdfDocument.class)
public class ShadowPdfDocument {
    @RealObject private PdfDocument realDocument;

    private final List<Bitmap> finishedPages = new ArrayList<>();
    private Bitmap currentPage;

    /** A non-zero handle, so the real PdfDocument counts itself open until close(). */
    @Implementation
    protected long nativeCreateDocument() {
        // The platform returns the handle of a newly created native document here; this stub
        // creates nothing native and always returns the fixed value 1.
        return 1;
    }

    @Implementation
    protected Page startPage(PageInfo pageInfo) {
        ReflectionHelpers.callInstanceMethod(realDocument, "throwIfClosed");
        ReflectionHelpers.callInstanceMethod(realDocument, "throwIfCurrentPageNotFinished");
        if (pageInfo == null) {
            throw new IllegalArgumentException("page cannot be null");
        }
        currentPage = Bitmap.createBitmap(pageInfo.getPageWidth(), pageInfo.getPageHeight(), Bitmap.Config.ARGB_8888);
        currentPage.eraseColor(Color.WHITE);
        Page page = ReflectionHelpers.callConstructor(Page.class,
                ClassParameter.from(Canvas.class, new Canvas(currentPage)),
                ClassParameter.from(PageInfo.class, pageInfo));
        ReflectionHelpers.setField(realDocument, "mCurrentPage", page);
        return page;
    }

    /** Called by the real finishPage once the page is checked, before its canvas is released. */
    @Implementation
    protected void nativeFinishPage(long nativeDocument) {
        finishedPages.add(currentPage);
        currentPage = null;
    }

    @Implementation
    protected void nativeClose(long nativeDocument) {
        finishedPages.clear();
        currentPage = null;
    }

    @Implementation
    protected void nativeWriteTo(long nativeDocument, OutputStream out, byte[] chunk) throws IOException {
        Pdf pdf = new Pdf();
        pdf.text("%PDF-1.4\n%\u00e2\u00e3\u00cf\u00d3\n");
        int count = finishedPages.size();
        StringBuilder kids = new StringBuilder();
        for (int i = 0; i < count; i++) {
            kids.append(3 + 3 * i).append(" 0 R ");
        }
        pdf.object(1, "<< /Type /Catalog /Pages 2 0 R >>");
        pdf.object(2, "<< /Type /Pages /Kids [" + kids.toString().trim() + "] /Count " + count + " >>");
        for (int i = 0; i < count; i++) {
            Bitmap bitmap = finishedPages.get(i);
            int w = bitmap.getWidth();
            int h = bitmap.getHeight();
            int page = 3 + 3 * i;
            pdf.object(page, "<< /Type /Page /Parent 2 0 R /MediaBox [0 0 " + w + " " + h + "]"
                    + " /Resources << /XObject << /Im0 " + (page + 2) + " 0 R >> >> /Contents " + (page + 1) + " 0 R >>");
            pdf.stream(page + 1, "", ("q " + w + " 0 0 " + h + " 0 0 cm /Im0 Do Q").getBytes(StandardCharsets.US_ASCII));
            pdf.stream(page + 2, "/Type /XObject /Subtype /Image /Width " + w + " /Height " + h
                    + " /ColorSpace /DeviceRGB /BitsPerComponent 8 /Filter /FlateDecode ", rgbDeflated(bitmap));
        }
        pdf.finish(2 + 3 * count);
        pdf.bytes.writeTo(out);
        out.flush();
    }

    private static byte[] rgbDeflated(Bitmap bitmap) throws IOException {
        int w = bitmap.getWidth();
        int h = bitmap.getHeight();
        int[] row = new int[w];
        byte[] rgb = new byte[w * 3];
        ByteArrayOutputStream deflated = new ByteArrayOutputStream();
        try (DeflaterOutputStream zip = new DeflaterOutputStream(deflated)) {
            for (int y = 0; y < h; y++) {
                bitmap.getPixels(row, 0, w, 0, y, w, 1);
                for (int x = 0; x < w; x++) {
                    // Transparent pixels count as the white paper under them.
                    int c = row[x];
                    int a = c >>> 24;
                    rgb[3 * x] = (byte) ((((c >> 16) & 0xff) * a + 255 * (255 - a)) / 255);
                    rgb[3 * x + 1] = (byte) ((((c >> 8) & 0xff) * a + 255 * (255 - a)) / 255);
                    rgb[3 * x + 2] = (byte) (((c & 0xff) * a + 255 * (255 - a)) / 255);
                }
                zip.write(rgb);
            }
        }
        return deflated.toByteArray();
    }

    /** The file being written, with the offset of each object for the cross-reference table. */
    private static final class Pdf {
        final ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        final List<Integer> offsets = new ArrayList<>();

        void text(String s) {
            byte[] b = s.getBytes(StandardCharsets.ISO_8859_1);
            bytes.write(b, 0, b.length);
        }

        void object(int number, String body) {
            begin(number);
            text(body + "\nendobj\n");
        }

        void stream(int number, String dictionary, byte[] data) {
            begin(number);
            text("<< " + dictionary + "/Length " + data.length + " >>\nstream\n");
            bytes.write(data, 0, data.length);
            text("\nendstream\nendobj\n");
        }

        private void begin(int number) {
            while (offsets.size() < number) {
                offsets.add(0);
            }
            offsets.set(number - 1, bytes.size());
            text(number + " 0 obj\n");
        }

        void finish(int objectCount) {
            int xref = bytes.size();
            StringBuilder table = new StringBuilder("xref\n0 " + (objectCount + 1) + "\n0000000000 65535 f \n");
            for (int i = 0; i < objectCount; i++) {
                table.append(String.format(Locale.ROOT, "%010d 00000 n \n", offsets.get(i)));
            }
            table.append("trailer\n<< /Size ").append(objectCount + 1).append(" /Root 1 0 R >>\n")
                    .append("startxref\n").append(xref).append("\n%%EOF\n");
            text(table.toString());
        }
    }
}
