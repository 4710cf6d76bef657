/*
 * Stand-in for the bypass markdown library (in.uncod.android.bypass), which Maven Central does not
 * serve: only the members the app calls. markdownToSpannable renders the markdown the sponsored
 * list recommendations use: **bold**, *italic* and [text](url) links.
 */
package in.uncod.android.bypass;

import android.content.Context;
import android.graphics.Typeface;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.style.StyleSpan;
import android.text.style.URLSpan;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class Bypass {

    /**
     * Tried left to right with ** before *, so **a** is bold; text inside a match gets no further
     * markup, and headings or lists stay literal, unlike Bypass.
     */
    private static final Pattern TOKEN = Pattern.compile("\\*\\*(.+?)\\*\\*|\\*(.+?)\\*|\\[(.+?)]\\((.+?)\\)");

    public Bypass(Context context) {
    }

    public CharSequence markdownToSpannable(String markdown) {
        SpannableStringBuilder out = new SpannableStringBuilder();
        if (markdown == null) {
            return out;
        }
        Matcher m = TOKEN.matcher(markdown);
        int last = 0;
        while (m.find()) {
            out.append(markdown, last, m.start());
            int start = out.length();
            if (m.group(1) != null) {
                out.append(m.group(1));
                out.setSpan(new StyleSpan(Typeface.BOLD), start, out.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
            } else if (m.group(2) != null) {
                out.append(m.group(2));
                out.setSpan(new StyleSpan(Typeface.ITALIC), start, out.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
            } else {
                out.append(m.group(3));
                out.setSpan(new URLSpan(m.group(4)), start, out.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
            }
            last = m.end();
        }
        out.append(markdown, last, markdown.length());
        return out;
    }
}
