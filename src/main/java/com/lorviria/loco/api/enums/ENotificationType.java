/*
 * Maps integer notification types from the server to constants; codes 5 and 6 are unassigned, so
 * they resolve to NONE.
 */
package com.lorviria.loco.api.enums;

/**
 * notification types receive from server
 */
public enum ENotificationType {
    NONE(0),
    FOLLOW_REQUEST(1),
    CANCEL_FOLLOW(2),
    REJECT_FOLLOW(3),
    REINSTALL(4),
    ACCEPT_REQUEST(7),
    NO_FOLLOWING(8),
    NO_ONE_ACCEPT_FOLLOW(9),
    SOME_ONE_WANNA_SEE_YOU_BECOME_PREMIUM(10),
    FETCH_CONTACT_LIST(11);

    private int type;

    ENotificationType(int type) {
        this.type = type;
    }

    public int getType() {
        return type;
    }

    /**
     * Linear scan; any unknown code, including 5, 6 or a negative, returns NONE instead of null.
     */
    public static ENotificationType typeTo(int source) {
        for (ENotificationType s : ENotificationType.values()) {
            if (s.type == source) {
                return s;
            }
        }
        return NONE;
    }

}
