/*
 * Pairs each user-to-user action with an integer status code, which statusTo maps back to a
 * constant.
 */
package com.lorviria.loco.api.enums;

/**
 * interaction types between two locosUsers
 */
public enum EInteractionType {
    INVITE(0),
    FOLLOWING_REQUEST(1),
    FOLLOWING_CANCEL(2),
    FOLLOWING_REMOVE(3),

    FOLLOWERS_ACCEPT(4),
    FOLLOWERS_REJECT(5),
    FOLLOWERS_REMOVE(6);

    private int status;

    EInteractionType(int status) {
        this.status = status;
    }

    public int getStatus() {
        return status;
    }

    /**
     * Scans all values; an unmatched status such as 99 returns INVITE, never null.
     */
    public static EInteractionType statusTo(int status) {
        for (EInteractionType type : EInteractionType.values()) {
            if (type.status == status) {
                return type;
            }
        }
        return INVITE;
    }

}
