// Stand-in for the chat UI library's smiley helper (outside chat service); not the vendor's code.
package com.hyphenate.easeui.utils;

import android.content.Context;
import android.text.Spannable;
import android.text.SpannableString;

/** Text with the input's smiley codes drawn as pictures. */
public class EaseSmileUtils {
    /**
     * The text as a Spannable keeping its spans. The stand-in's input offers no smiley codes, so
     * there are none to replace (emoji arrive as Unicode characters and draw themselves).
     */
    public static Spannable getSmiledText(Context context, CharSequence text) {
        return new SpannableString(text);
    }
}
