/*
 * Supplies an InputFilter that rejects any typed or pasted text containing whitespace.
 */
package com.solmero.wing.GlobalFuncs;

import android.text.InputFilter;
import android.text.Spanned;

public class TextFieldRemoveWhiteLimitCount {

    public InputFilter filter = new InputFilter() {
        @Override
        public CharSequence filter(CharSequence source, int start, int end, Spanned dest, int dstart, int dend) {
            for (int i = start; i < end; i++) {
                if (Character.isWhitespace(source.charAt(i))) {
                    // An empty string drops the whole insertion, so pasting "a b" adds nothing,
                    // while null accepts it unchanged.
                    return "";
                }
            }
            return null; }
    };

}
