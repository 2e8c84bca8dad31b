/*
 * Extends SpannableStringBuilder with chainable appends that attach spans only to the text just
 * appended, plus static helpers that span a whole string. Instance methods go through a private
 * setSpan that uses the flag field, so setFlag affects only spans added later. The static spanText
 * helpers always use SPAN_EXCLUSIVE_EXCLUSIVE.
 */
package com.pingan.common.widget;

import android.text.SpannableString;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.style.ImageSpan;

public class Spanny extends SpannableStringBuilder {
    private int flag = Spanned.SPAN_EXCLUSIVE_EXCLUSIVE;

    public Spanny() {
        super("");
    }

    public Spanny(CharSequence text) {
        super(text);
    }

    public Spanny(CharSequence text, Object what) {
        super(text);
        setSpan(what, 0, text.length());
    }

    public Spanny(CharSequence text, Object... what) {
        super(text);
        for (Object o : what) {
            setSpan(o, 0, length());
        }
    }

    public static SpannableString spanText(CharSequence input, Object... what) {
        SpannableString s = new SpannableString(input);
        for (Object o : what) {
            s.setSpan(o, 0, input.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        }
        return s;
    }

    public static SpannableString spanText(CharSequence input, Object what) {
        SpannableString s = new SpannableString(input);
        s.setSpan(what, 0, input.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        return s;
    }

    /**
     * The length is taken before appending, so each span covers exactly the new text. For example,
     * a builder holding "ab" plus "cd" spans positions 2 to 4.
     */
    public Spanny append(CharSequence text, Object... what) {
        int len = text.length();
        append(text);
        for (Object o : what) {
            setSpan(o, length() - len, length());
        }
        return this;
    }

    public Spanny append(CharSequence text, Object what) {
        int len = text.length();
        append(text);
        setSpan(what, length() - len, length());
        return this;
    }

    /**
     * Prefixes a "." and puts the image span on that one character only. For example, length 4
     * plus "xy" appends ".xy", giving length 7, with the span covering 4 to 5.
     */
    public Spanny append(CharSequence text, ImageSpan what) {
        CharSequence textResult = "." + text;
        int len = textResult.length();
        append(textResult);
        setSpan(what, length() - len, length() - len + 1);
        return this;
    }

    /**
     * Returns Spanny so that chained calls keep access to the overloads.
     */
    @Override
    public Spanny append(CharSequence text) {
        super.append(text);
        return this;
    }

    @Deprecated
    public Spanny appendText(CharSequence text) {
        append(text);
        return this;
    }

    public interface GetSpan {
        Object getSpan();
    }

    public void setFlag(int flag) {
        this.flag = flag;
    }

    private void setSpan(Object what, int start, int end) {
        setSpan(what, start, end, flag);
    }

    /**
     * Scans the current text left to right and asks value for a new span at each match, because a
     * span object already attached to a Spannable is moved rather than added again. Matches do not
     * overlap, so "aa" in "aaa" is spanned only at 0.
     */
    public Spanny findAndSpan(CharSequence t, GetSpan value) {
        int start = 0;
        while (start != -1) {
            start = toString().indexOf(t.toString(), start);
            if (start != -1) {
                setSpan(value.getSpan(), start, start + t.length());
                start += t.length();
            }
        }
        return this;
    }
}
