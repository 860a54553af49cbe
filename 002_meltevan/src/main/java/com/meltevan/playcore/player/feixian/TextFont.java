/*
 * A bean for one line of dot-matrix text: its text, font size and font type can only be read here,
 * and the generated per-character glyph bytes can only be set.
 */
package com.meltevan.playcore.player.feixian;

import java.util.List;

/**
 * 一行点阵文字：文字、字号、字体，以及生成的每字点阵
 */
public class TextFont {
    private String text;
    private int fontSize;
    private String fontType;
    private List<byte[]> fontList;

    public String getText() {
        return text;
    }

    public int getFontSize() {
        return fontSize;
    }

    public String getFontType() {
        return fontType;
    }

    public void setFontList(List<byte[]> fontList) {
        this.fontList = fontList;
    }
}
