/*
 * Replacement for Spanner (lt.neworld:spanner), a helper for building styled text, which is not
 * served anywhere reachable. Spanner is a SpannableStringBuilder whose append can attach a span.
 */
package lt.neworld.spanner;

/**
 * Makes the span object attached to each piece of text it is appended with.
 */
public abstract class Span {

    abstract Object build();
}
