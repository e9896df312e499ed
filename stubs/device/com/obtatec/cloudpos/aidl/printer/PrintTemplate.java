// Stand-in for the terminal maker's print template (com.obtatec.cloudpos.aidl.printer): collects
// TextUnits and lays them out, with android.graphics, into one bitmap of a ticket's width (384 px),
// black text on white, long lines wrapped at spaces.
package com.obtatec.cloudpos.aidl.printer;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Typeface;

import java.util.ArrayList;
import java.util.List;

public class PrintTemplate {
    private static final int WIDTH = 384;
    private static final PrintTemplate INSTANCE = new PrintTemplate();

    private final List<TextUnit> units = new ArrayList<>();
    private Typeface typeface = Typeface.DEFAULT;

    public static PrintTemplate getInstance() {
        return INSTANCE;
    }

    /** typefaceName null: the default font. */
    public synchronized void init(Context context, String typefaceName) {
        typeface = typefaceName == null ? Typeface.DEFAULT : Typeface.create(typefaceName, Typeface.NORMAL);
    }

    public synchronized void clear() {
        units.clear();
    }

    public synchronized void add(TextUnit unit) {
        units.add(unit);
    }

    public synchronized Bitmap getPrintBitmap() {
        List<Paint> paints = new ArrayList<>();
        List<List<String>> lines = new ArrayList<>();
        float height = 0;
        for (TextUnit unit : units) {
            Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
            paint.setColor(Color.BLACK);
            paint.setTypeface(typeface);
            paint.setTextSize(unit.fontSize);
            paint.setFakeBoldText(unit.bold);
            List<String> unitLines = new ArrayList<>();
            for (String line : unit.text.split("\n", -1)) {
                wrap(line, paint, unitLines);
            }
            paints.add(paint);
            lines.add(unitLines);
            height += unitLines.size() * lineHeight(paint);
        }

        Bitmap bitmap = Bitmap.createBitmap(WIDTH, Math.max(1, (int) Math.ceil(height)), Bitmap.Config.ARGB_8888);
        bitmap.eraseColor(Color.WHITE);
        Canvas canvas = new Canvas(bitmap);
        float y = 0;
        for (int i = 0; i < units.size(); i++) {
            Paint paint = paints.get(i);
            for (String line : lines.get(i)) {
                float x = 0;
                if (units.get(i).align == Align.CENTER) {
                    x = Math.max(0, (WIDTH - paint.measureText(line)) / 2);
                }
                canvas.drawText(line, x, y - paint.ascent(), paint);
                y += lineHeight(paint);
            }
        }
        return bitmap;
    }

    /** The font's line spacing, at least the text size (fonts without metrics give 0). */
    private static float lineHeight(Paint paint) {
        return Math.max(paint.getFontSpacing(), paint.getTextSize());
    }

    /** Adds the line cut into pieces that fit the width, breaking at a space where there is one. */
    private static void wrap(String line, Paint paint, List<String> out) {
        String rest = line;
        do {
            int end = rest.length();
            while (end > 1 && paint.measureText(rest, 0, end) > WIDTH) {
                end--;
            }
            if (end < rest.length()) {
                int space = rest.lastIndexOf(' ', end);
                if (space > 0) {
                    end = space;
                }
            }
            out.add(rest.substring(0, end));
            rest = end < rest.length() && rest.charAt(end) == ' ' ? rest.substring(end + 1) : rest.substring(end);
        } while (!rest.isEmpty());
    }
}
