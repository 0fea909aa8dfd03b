/*
 * Replacement for Spanner (lt.neworld:spanner), a helper for building styled text, which is not
 * served anywhere reachable. Spanner is a SpannableStringBuilder whose append can attach a span.
 */
package lt.neworld.spanner;

import android.text.SpannableStringBuilder;
import android.text.Spanned;

public class Spanner extends SpannableStringBuilder {

    public Spanner() {
    }

    @Override
    public Spanner append(CharSequence text) {
        super.append(text);
        return this;
    }

    public Spanner append(CharSequence text, Span span) {
        int start = length();
        super.append(text);
        setSpan(span.build(), start, length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        return this;
    }
}
