/*
 * Splits the field's text into tokens at the separator character for MultiAutoCompleteTextView,
 * and terminateToken closes a completed entry by appending the separator.
 */
package com.bravavo.mercury.ui.widget;

import android.widget.MultiAutoCompleteTextView;

/**
 * Splits the chip field's text into addresses at the separator; a completed address ends with it.
 */
public class ChipTokenizer implements MultiAutoCompleteTextView.Tokenizer {

    private final char separator;

    public ChipTokenizer(ChipMultiAutoCompleteTextView view, char separator) {
        this.separator = separator;
    }

    @Override
    public int findTokenStart(CharSequence text, int cursor) {
        // Scans back to just after the previous separator, or to 0. Example with ',': in "a@x,b@",
        // cursor 6 gives 4, the start of "b@".
        int i = cursor;
        while (i > 0 && text.charAt(i - 1) != separator) {
            i--;
        }
        return i;
    }

    @Override
    public int findTokenEnd(CharSequence text, int cursor) {
        int i = cursor;
        // Scans forward to the next separator, or to the end of the text.
        while (i < text.length() && text.charAt(i) != separator) {
            i++;
        }
        return i;
    }

    @Override
    public CharSequence terminateToken(CharSequence text) {
        // The separator is added unless the text already ends with one; empty text becomes the
        // separator alone.
        return text.length() > 0 && text.charAt(text.length() - 1) == separator ? text : text + String.valueOf(separator);
    }
}
