// Stand-in for the terminal maker's print template text unit (com.obtatec.cloudpos.aidl.printer):
// a text with its font size, alignment and boldness, laid out by PrintTemplate.
package com.obtatec.cloudpos.aidl.printer;

public class TextUnit {
    static final int DEFAULT_FONT_SIZE = 24;

    final String text;
    final int fontSize;
    final Align align;
    boolean bold;

    public TextUnit(String text) {
        this(text, DEFAULT_FONT_SIZE, Align.LEFT);
    }

    public TextUnit(String text, int fontSize, Align align) {
        this.text = text != null ? text : "";
        this.fontSize = fontSize;
        this.align = align != null ? align : Align.LEFT;
    }

    public TextUnit setBold(boolean bold) {
        this.bold = bold;
        return this;
    }
}
