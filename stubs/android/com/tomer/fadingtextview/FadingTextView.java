/*
 * Replacement for FadingTextView (com.tomer:fadingtextview), a TextView that fades between texts,
 * which is not served anywhere reachable. The app only declares it in a layout and casts it, so
 * it is a plain TextView.
 */
package com.tomer.fadingtextview;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.TextView;

public class FadingTextView extends TextView {

    public FadingTextView(Context context) {
        super(context);
    }

    public FadingTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
