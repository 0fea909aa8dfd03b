/*
 * Pairs each user status with an integer code; 1 to 7 and the negatives -1 and -2 are assigned.
 */
package com.lorviria.loco.api.enums;

public enum EUserStatus {

    USER_NOT_REGISTERED(1),
    USER_INVITED(2),
    USER_REGISTERED_INVITED_BY_OTHER(3),
    USER_REGISTERED_INVITED(4),
    SENT_FOLLOW_REQUEST(5),
    USER_FOLLOWING(6),
    USER_INVITED_BUT_NOT_REGISTERED(7),

    CAN_INVITE(-1),
    ON_LOCO(-2);

    private int status;

    EUserStatus(int status) {
        this.status = status;
    }

    public int getStatus() {
        return status;
    }


    /**
     * Unknown codes, such as 0 or 8, return USER_NOT_REGISTERED rather than null.
     */
    public static EUserStatus statusTo(int source) {
        for (EUserStatus s : EUserStatus.values()) {
            if (s.status == source) {
                return s;
            }
        }
        return USER_NOT_REGISTERED;
    }

}
