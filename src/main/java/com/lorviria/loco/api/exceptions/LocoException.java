/*
 * Checked exception carrying a message and an integer code that callers compare with getCode(); -1
 * marks a message-only failure and -2 a wrapped throwable.
 */
package com.lorviria.loco.api.exceptions;

public class LocoException extends Exception {

    public static final int INVALID_VERIFICATION_CODE = 1006;
    public static final int PREVIOUSLY_INVITED = 1013;
    public static final int ACCOUNT_DID_NOT_VERIFY = 1036;
    public static final int ACCOUNT_SELF_DELETED = 1040;

    private String message;
    private int code;


    /**
     * The message is not passed to super, but getMessage() is overridden to return the field, so
     * callers still see it.
     */
    public LocoException(String message) {
        this.message = message;
        this.code = -1;
    }

    public LocoException(String message, int code) {
        super(message);
        this.message = message;
        this.code = code;
    }

    /**
     * Wrapping leaves the message empty rather than copying the cause's text, so getMessage()
     * returns "" here.
     */
    public LocoException(Throwable throwable) {
        super(throwable);
        this.message = "";
        this.code = -2;
    }

    public LocoException(Throwable throwable, String message, int code) {
        super(throwable);
        this.message = message;
        this.code = code;
    }

    @Override
    public String getMessage() {
        return message;
    }

    public void setMessage(String message) {
        this.message = message;
    }

    public int getCode() {
        return code;
    }

    public void setCode(int code) {
        this.code = code;
    }
}
