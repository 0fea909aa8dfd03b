/*
 * Reacts to a failed API call, given an Android context and the exception it raised. The only case
 * handled, an invalid verification code, prints a message to standard output and reports nothing
 * back to the caller.
 */
package com.lorviria.loco.api;

import android.content.Context;

import com.lorviria.loco.api.exceptions.LocoException;

public class ErrorHandle {


    private LocoException e;
    private Context context;

    public ErrorHandle(Context context, LocoException e) {
        this.context = context;
        this.e = e;
    }

    /**
     * Returns false on every path, including when the context or exception is null, so callers
     * can't use the result to tell handled from unhandled.
     */
    public boolean handle() {
        if (context == null || e == null) {
            return false;
        }

        switch (e.getCode()) {
            case LocoException.INVALID_VERIFICATION_CODE:
                System.out.println("Kod Hatal\u0131\u0131");
                break;
        }


        return false;
    }
}
