/*
 * Replacement for Spanner (lt.neworld:spanner), a helper for building styled text, which is not
 * served anywhere reachable. Spanner is a SpannableStringBuilder whose append can attach a span.
 */
package lt.neworld.spanner;

import android.text.style.ClickableSpan;
import android.view.View;

public final class Spans {

    private Spans() {
    }

    /**
     * A link-styled span that calls the listener when tapped (the TextView needs
     * LinkMovementMethod).
     */
    public static Span click(final View.OnClickListener listener) {
        return new Span() {
            @Override
            Object build() {
                return new ClickableSpan() {
                    @Override
                    public void onClick(View widget) {
                        listener.onClick(widget);
                    }
                };
            }
        };
    }
}
