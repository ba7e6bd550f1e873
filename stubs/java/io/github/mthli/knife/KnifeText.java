// Stand-in for Knife's KnifeText (io.github.mthli:knife rich-text EditText), which no registry serves.
package io.github.mthli.knife;

import android.content.Context;
import android.graphics.Typeface;
import android.text.Editable;
import android.text.Spanned;
import android.text.style.StyleSpan;
import android.widget.EditText;

/**
 * EditText with bold styling kept as StyleSpan(BOLD) spans in its text. bold(true) on a selection
 * makes it bold, bold(false) takes bold away from it (cutting spans that reach outside). With no
 * selection, the change applies to what is typed next at the cursor. Bold spans grow at their end,
 * so typing right after bold text stays bold.
 */
public class KnifeText extends EditText {
    public static final int FORMAT_BOLD = 0x01;

    public KnifeText(Context context) {
        super(context);
    }

    public void bold(boolean valid) {
        int start = getSelectionStart();
        int end = getSelectionEnd();
        removeBold(start, end);
        if (valid) {
            // A zero-length span must be inclusive at both ends to take in text typed at the cursor.
            int flags = start == end ? Spanned.SPAN_INCLUSIVE_INCLUSIVE : Spanned.SPAN_EXCLUSIVE_INCLUSIVE;
            getEditableText().setSpan(new StyleSpan(Typeface.BOLD), start, end, flags);
        }
    }

    /**
     * @return for FORMAT_BOLD: with a selection, whether every selected character is bold; with
     * none, whether text typed at the cursor would be bold. Other formats are not kept: false.
     */
    public boolean contains(int format) {
        if (format != FORMAT_BOLD) {
            return false;
        }
        int start = getSelectionStart();
        int end = getSelectionEnd();
        if (start == end) {
            return typesBold(start);
        }
        for (int i = start; i < end; i++) {
            if (!isBold(i)) {
                return false;
            }
        }
        return true;
    }

    private boolean isBold(int index) {
        Editable text = getEditableText();
        for (StyleSpan span : text.getSpans(index, index + 1, StyleSpan.class)) {
            if (span.getStyle() == Typeface.BOLD && text.getSpanStart(span) <= index && text.getSpanEnd(span) > index) {
                return true;
            }
        }
        return false;
    }

    private boolean typesBold(int cursor) {
        Editable text = getEditableText();
        for (StyleSpan span : text.getSpans(cursor, cursor, StyleSpan.class)) {
            if (span.getStyle() != Typeface.BOLD) {
                continue;
            }
            int spanStart = text.getSpanStart(span);
            int spanEnd = text.getSpanEnd(span);
            int flags = text.getSpanFlags(span);
            boolean startInclusive = (flags & Spanned.SPAN_POINT_MARK_MASK) == Spanned.SPAN_INCLUSIVE_EXCLUSIVE
                    || (flags & Spanned.SPAN_POINT_MARK_MASK) == Spanned.SPAN_INCLUSIVE_INCLUSIVE;
            boolean endInclusive = (flags & Spanned.SPAN_POINT_MARK_MASK) == Spanned.SPAN_EXCLUSIVE_INCLUSIVE
                    || (flags & Spanned.SPAN_POINT_MARK_MASK) == Spanned.SPAN_INCLUSIVE_INCLUSIVE;
            if ((spanStart < cursor && cursor < spanEnd)
                    || (cursor == spanEnd && endInclusive)
                    || (cursor == spanStart && startInclusive)) {
                return true;
            }
        }
        return false;
    }

    /**
     * Takes bold away from [start, end). Parts of a span outside the range stay bold; the part
     * before the range no longer grows, so text typed at start is plain.
     */
    private void removeBold(int start, int end) {
        Editable text = getEditableText();
        for (StyleSpan span : text.getSpans(start, end, StyleSpan.class)) {
            if (span.getStyle() != Typeface.BOLD) {
                continue;
            }
            int spanStart = text.getSpanStart(span);
            int spanEnd = text.getSpanEnd(span);
            text.removeSpan(span);
            if (spanStart < start) {
                text.setSpan(new StyleSpan(Typeface.BOLD), spanStart, start, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
            }
            if (spanEnd > end) {
                text.setSpan(new StyleSpan(Typeface.BOLD), end, spanEnd, Spanned.SPAN_EXCLUSIVE_INCLUSIVE);
            }
        }
    }
}
